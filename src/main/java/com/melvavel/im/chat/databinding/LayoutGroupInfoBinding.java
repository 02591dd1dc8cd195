/*
 * Gives typed access to the nine children of the layout_group_info layout: two TextViews, an
 * ImageView, a RecyclerView and five views typed as plain View. bind looks them up in a fixed
 * order and builds the binding only when every one is found; the first missing ID stops the lookup
 * and is reported by full resource name in a NullPointerException. A binding that exists therefore
 * always has all nine fields non-null. The inflate overloads only create the view tree, optionally
 * attach it, and defer to bind.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.melvavel.im.chat.R;

public final class LayoutGroupInfoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView groupSettingNameTv;

    @NonNull
    public final ImageView groupSettingAvatar;

    @NonNull
    public final RecyclerView chatGroupInfoRv;

    @NonNull
    public final View chatManageInfoQrCode;

    @NonNull
    public final View chatManageRightArrow;

    @NonNull
    public final View groupNameLayout;

    @NonNull
    public final TextView chatGroupCount;

    @NonNull
    public final View itemOperateAdd;

    @NonNull
    public final View itemOperateDel;

    private LayoutGroupInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView groupSettingNameTv, @NonNull ImageView groupSettingAvatar, @NonNull RecyclerView chatGroupInfoRv, @NonNull View chatManageInfoQrCode, @NonNull View chatManageRightArrow, @NonNull View groupNameLayout, @NonNull TextView chatGroupCount, @NonNull View itemOperateAdd, @NonNull View itemOperateDel) {
        this.rootView = rootView;
        this.groupSettingNameTv = groupSettingNameTv;
        this.groupSettingAvatar = groupSettingAvatar;
        this.chatGroupInfoRv = chatGroupInfoRv;
        this.chatManageInfoQrCode = chatManageInfoQrCode;
        this.chatManageRightArrow = chatManageRightArrow;
        this.groupNameLayout = groupNameLayout;
        this.chatGroupCount = chatGroupCount;
        this.itemOperateAdd = itemOperateAdd;
        this.itemOperateDel = itemOperateDel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutGroupInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutGroupInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        View root = inflater.inflate(R.layout.layout_group_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutGroupInfoBinding bind(@NonNull View rootView) {
        int id;
        // Each step sets id before its lookup, so when a lookup returns null and breaks out, id
        // names that view. For example, if group_setting_name_tv is found but group_setting_avatar
        // is not, id holds group_setting_avatar and the later seven lookups never run.
        missingId: {
            id = R.id.group_setting_name_tv;
            TextView groupSettingNameTv = rootView.findViewById(id);
            if (groupSettingNameTv == null) break missingId;
            id = R.id.group_setting_avatar;
            ImageView groupSettingAvatar = rootView.findViewById(id);
            if (groupSettingAvatar == null) break missingId;
            id = R.id.chat_group_info_rv;
            RecyclerView chatGroupInfoRv = rootView.findViewById(id);
            if (chatGroupInfoRv == null) break missingId;
            id = R.id.chat_manage_info_qr_code;
            View chatManageInfoQrCode = rootView.findViewById(id);
            if (chatManageInfoQrCode == null) break missingId;
            id = R.id.chat_manage_right_arrow;
            View chatManageRightArrow = rootView.findViewById(id);
            if (chatManageRightArrow == null) break missingId;
            id = R.id.group_name_layout;
            View groupNameLayout = rootView.findViewById(id);
            if (groupNameLayout == null) break missingId;
            id = R.id.chat_group_count;
            TextView chatGroupCount = rootView.findViewById(id);
            if (chatGroupCount == null) break missingId;
            id = R.id.item_operate_add;
            View itemOperateAdd = rootView.findViewById(id);
            if (itemOperateAdd == null) break missingId;
            id = R.id.item_operate_del;
            View itemOperateDel = rootView.findViewById(id);
            if (itemOperateDel == null) break missingId;
            // Only reached after all nine lookups succeed; the root must still be a LinearLayout
            // or the cast throws.
            return new LayoutGroupInfoBinding((LinearLayout) rootView, groupSettingNameTv, groupSettingAvatar, chatGroupInfoRv, chatManageInfoQrCode, chatManageRightArrow, groupNameLayout, chatGroupCount, itemOperateAdd, itemOperateDel);
        }
        // Turns the failing int ID into a readable name such as one ending in
        // id/group_setting_avatar for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
