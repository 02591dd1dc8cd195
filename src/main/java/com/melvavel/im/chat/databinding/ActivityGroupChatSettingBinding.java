/*
 * Binds the activity_group_chat_setting layout: a NestedScrollView root, two included sub-layouts
 * and fifteen further views. It fails with a named error if any of them is absent. inflate builds
 * the tree and calls bind, which looks up each id in a fixed order inside a labelled block. On the
 * first null, bind leaves the block and reports which id was missing. The two includes are bound
 * through their own binding classes, and every result reaches the private constructor in one call,
 * so a returned binding means every looked-up view was found.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.melvavel.im.chat.R;

public final class ActivityGroupChatSettingBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    /**
     * Nested binding for the view with id group_info_layout, created from that view by
     * LayoutGroupInfoBinding.bind.
     */
    @NonNull
    public final LayoutGroupInfoBinding groupInfoLayout;

    @NonNull
    public final LayoutChatGroupNoticeBinding chatGroupNoticeLayout;

    /**
     * Found by id under the root, separately from rootView, rather than being assigned from the
     * root.
     */
    @NonNull
    public final NestedScrollView nsvContent;

    /**
     * Typed as plain View, so callers must cast before using type-specific methods.
     */
    @NonNull
    public final View qrNoticeLl;

    @NonNull
    public final View groupChatManagerLayout;

    @NonNull
    public final View groupSettingSearchHistory;

    @NonNull
    public final View groupChatManagerNickLayout;

    @NonNull
    public final View groupDeleteHistoryTv;

    @NonNull
    public final View groupQuitTv;

    @NonNull
    public final View noPromtBottomDivider;

    @NonNull
    public final View searchBottomDivider;

    @NonNull
    public final View groupChatManagerUpTop;

    @NonNull
    public final View groupChatManagerNoPromtLayout;

    @NonNull
    public final View joinGroupTv;

    @NonNull
    public final View groupRobotLayout;

    /**
     * Typed as CompoundButton, so callers can set checked state and change listeners without
     * casting.
     */
    @NonNull
    public final CompoundButton groupChatManagerNoPromt;

    @NonNull
    public final CompoundButton groupSettingUpSwitch;

    /**
     * Only stores its arguments. It is private and called only from bind, after every lookup there
     * succeeded.
     */
    private ActivityGroupChatSettingBinding(@NonNull NestedScrollView rootView, @NonNull LayoutGroupInfoBinding groupInfoLayout, @NonNull LayoutChatGroupNoticeBinding chatGroupNoticeLayout, @NonNull NestedScrollView nsvContent, @NonNull View qrNoticeLl, @NonNull View groupChatManagerLayout, @NonNull View groupSettingSearchHistory, @NonNull View groupChatManagerNickLayout, @NonNull View groupDeleteHistoryTv, @NonNull View groupQuitTv, @NonNull View noPromtBottomDivider, @NonNull View searchBottomDivider, @NonNull View groupChatManagerUpTop, @NonNull View groupChatManagerNoPromtLayout, @NonNull View joinGroupTv, @NonNull View groupRobotLayout, @NonNull CompoundButton groupChatManagerNoPromt, @NonNull CompoundButton groupSettingUpSwitch) {
        this.rootView = rootView;
        this.groupInfoLayout = groupInfoLayout;
        this.chatGroupNoticeLayout = chatGroupNoticeLayout;
        this.nsvContent = nsvContent;
        this.qrNoticeLl = qrNoticeLl;
        this.groupChatManagerLayout = groupChatManagerLayout;
        this.groupSettingSearchHistory = groupSettingSearchHistory;
        this.groupChatManagerNickLayout = groupChatManagerNickLayout;
        this.groupDeleteHistoryTv = groupDeleteHistoryTv;
        this.groupQuitTv = groupQuitTv;
        this.noPromtBottomDivider = noPromtBottomDivider;
        this.searchBottomDivider = searchBottomDivider;
        this.groupChatManagerUpTop = groupChatManagerUpTop;
        this.groupChatManagerNoPromtLayout = groupChatManagerNoPromtLayout;
        this.joinGroupTv = joinGroupTv;
        this.groupRobotLayout = groupRobotLayout;
        this.groupChatManagerNoPromt = groupChatManagerNoPromt;
        this.groupSettingUpSwitch = groupSettingUpSwitch;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGroupChatSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGroupChatSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; attaching is done below, and it needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_group_chat_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGroupChatSettingBinding bind(@NonNull View rootView) {
        // id is declared outside the block so that after a break it still holds the id whose
        // lookup failed, for the error message below.
        int id;
        // Labelled block: any break skips the return and lands on the error path. Reaching the
        // return means all seventeen lookups found a view.
        missingId: {
            // id is set before each lookup, so the message names the first view not found. For
            // example, if group_quit_tv is absent, id equals R.id.group_quit_tv at the break, and
            // the later lookups are never attempted.
            id = R.id.group_info_layout;
            View groupInfoLayoutView = rootView.findViewById(id);
            if (groupInfoLayoutView == null) break missingId;
            // The include is bound only after its root view is confirmed non-null, so this call
            // never receives null from here.
            LayoutGroupInfoBinding groupInfoLayout = LayoutGroupInfoBinding.bind(groupInfoLayoutView);
            id = R.id.chat_group_notice_layout;
            View chatGroupNoticeLayoutView = rootView.findViewById(id);
            if (chatGroupNoticeLayoutView == null) break missingId;
            LayoutChatGroupNoticeBinding chatGroupNoticeLayout = LayoutChatGroupNoticeBinding.bind(chatGroupNoticeLayoutView);
            id = R.id.nsv_content;
            // findViewById's generic return is inferred as NestedScrollView here. A view of
            // another type under this id throws ClassCastException at this line instead of taking
            // the missing-id path.
            NestedScrollView nsvContent = rootView.findViewById(id);
            if (nsvContent == null) break missingId;
            id = R.id.qr_notice_ll;
            View qrNoticeLl = rootView.findViewById(id);
            if (qrNoticeLl == null) break missingId;
            id = R.id.group_chat_manager_layout;
            View groupChatManagerLayout = rootView.findViewById(id);
            if (groupChatManagerLayout == null) break missingId;
            id = R.id.group_setting_search_history;
            View groupSettingSearchHistory = rootView.findViewById(id);
            if (groupSettingSearchHistory == null) break missingId;
            id = R.id.group_chat_manager_nick_layout;
            View groupChatManagerNickLayout = rootView.findViewById(id);
            if (groupChatManagerNickLayout == null) break missingId;
            id = R.id.group_delete_history_tv;
            View groupDeleteHistoryTv = rootView.findViewById(id);
            if (groupDeleteHistoryTv == null) break missingId;
            id = R.id.group_quit_tv;
            View groupQuitTv = rootView.findViewById(id);
            if (groupQuitTv == null) break missingId;
            id = R.id.no_promt_bottom_divider;
            View noPromtBottomDivider = rootView.findViewById(id);
            if (noPromtBottomDivider == null) break missingId;
            id = R.id.search_bottom_divider;
            View searchBottomDivider = rootView.findViewById(id);
            if (searchBottomDivider == null) break missingId;
            id = R.id.group_chat_manager_up_top;
            View groupChatManagerUpTop = rootView.findViewById(id);
            if (groupChatManagerUpTop == null) break missingId;
            id = R.id.group_chat_manager_no_promt_layout;
            View groupChatManagerNoPromtLayout = rootView.findViewById(id);
            if (groupChatManagerNoPromtLayout == null) break missingId;
            id = R.id.join_group_tv;
            View joinGroupTv = rootView.findViewById(id);
            if (joinGroupTv == null) break missingId;
            id = R.id.group_robot_layout;
            View groupRobotLayout = rootView.findViewById(id);
            if (groupRobotLayout == null) break missingId;
            id = R.id.group_chat_manager_no_promt;
            // The same inference applies to CompoundButton: a view under this id that is not one
            // throws ClassCastException rather than breaking out.
            CompoundButton groupChatManagerNoPromt = rootView.findViewById(id);
            if (groupChatManagerNoPromt == null) break missingId;
            id = R.id.group_setting_up_switch;
            CompoundButton groupSettingUpSwitch = rootView.findViewById(id);
            if (groupSettingUpSwitch == null) break missingId;
            // The cast requires the layout's root to be a NestedScrollView.
            return new ActivityGroupChatSettingBinding((NestedScrollView) rootView, groupInfoLayout, chatGroupNoticeLayout, nsvContent, qrNoticeLl, groupChatManagerLayout, groupSettingSearchHistory, groupChatManagerNickLayout, groupDeleteHistoryTv, groupQuitTv, noPromtBottomDivider, searchBottomDivider, groupChatManagerUpTop, groupChatManagerNoPromtLayout, joinGroupTv, groupRobotLayout, groupChatManagerNoPromt, groupSettingUpSwitch);
        }
        // Reached only through a break, since the block ends in a return. getResourceName turns
        // the numeric id into its package:type/entry name so the message is readable. The String
        // reuses the label's name, which Java permits because labels have their own namespace.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
