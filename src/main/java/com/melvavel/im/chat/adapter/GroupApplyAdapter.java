/*
 * Binds group join requests in one of two modes. Mode 2 shows checkboxes for batch handling. Any
 * other mode shows agree/refuse buttons for pending rows and a final status for the rest. Checked
 * rows are kept in selectedItems keyed by adapter position. toggleSelection and clearSelection
 * change that map and report whether every pending row is checked to the SelectModeChangeListener.
 * selectAll changes it without reporting. Each bind also builds clickable name spans that open a
 * contact detail screen, colors the group name, and picks a role label by language.
 */
package com.melvavel.im.chat.adapter;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.melvavel.base.utils.ClickSpan;
import com.melvavel.base.utils.IntentUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.GroupApplyListApi;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.melvavel.jimsdk.language.MultiLanguageUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.RoleConfigEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GroupApplyAdapter extends BaseQuickAdapter<GroupApplyListApi.Result.RecordsBean, BaseViewHolder> {

    /**
     * Keys are adapter positions at selection time, so they no longer match rows if items are
     * inserted or removed without clearing.
     */
    public SparseArray<GroupApplyListApi.Result.RecordsBean> selectedItems = new SparseArray<>();
    public boolean allSelected;
    public boolean hideGroupName;
    /**
     * 2 shows checkboxes; any other value shows the action buttons or the final status.
     */
    public int mode;
    public SelectModeChangeListener selectModeListener;
    public int language;
    public HashMap<Integer, RoleConfigEntity> roleConfigMap;//key 是 roleId

    public GroupApplyAdapter(int layoutResId, int mode, boolean hideGroupName) {
        super(layoutResId);
        this.hideGroupName = hideGroupName;
        this.mode = mode;
        language = MultiLanguageUtil.getInstance().getLanguage();
        roleConfigMap = OIM.getInstance().getRoleConfigManager().getRoleConfigMap();
        addChildClickViewIds(R.id.checkBox, R.id.item_group_apply_root, R.id.avatar, R.id.agree_btn, R.id.refuse_btn);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, GroupApplyListApi.Result.RecordsBean item) {
        // The item's current position is the key looked up in selectedItems.
        int position = getItemPosition(item);
        if (mode == 2) {
            helper.setGone(R.id.checkBox, false);
            helper.setGone(R.id.agree_or_refuse_group, true);
            helper.setGone(R.id.status_tv, true);
            // Only status 1 (pending) can be checked; every other status shows a disabled box.
            if (item.getBeStatus() == 1) {
                if (selectedItems.indexOfKey(position) >= 0) {
                    helper.setBackgroundResource(R.id.checkBox, R.drawable.ic_checkbox_checked);
                } else {
                    helper.setBackgroundResource(R.id.checkBox, R.drawable.ic_check_box_uncheck);
                }
            } else {
                helper.setBackgroundResource(R.id.checkBox, R.drawable.ic_checkbox_disable);
            }
        } else {
            helper.setGone(R.id.checkBox, true);
            if (item.getBeStatus() == 1) {
                helper.setGone(R.id.agree_or_refuse_group, false);
                helper.setGone(R.id.status_tv, true);
            } else {
                helper.setGone(R.id.agree_or_refuse_group, true);
                helper.setGone(R.id.status_tv, false);
                // Among settled requests, status 4 shows as agreed in the primary color and any
                // other status shows as refused in grey.
                if (item.getBeStatus() == 4) {
                    helper.setText(R.id.status_tv, getContext().getString(R.string.group_apply_agreed));
                    helper.setTextColorRes(R.id.status_tv, R.color.colorPrimary);
                } else {
                    helper.setText(R.id.status_tv, getContext().getString(R.string.group_apply_refused));
                    helper.setTextColorRes(R.id.status_tv, R.color.color_999999);
                }
            }
        }

        helper.setGone(R.id.postscript_tv, TextUtils.isEmpty(item.getBeDesc()));
        helper.setGone(R.id.group_name_tv, hideGroupName);
        String groupTip = getContext().getString(R.string.group_apply_group_name_template, item.getGroupName());
        TextView groupNameTv = helper.findView(R.id.group_name_tv);
        // highlightName returns null when the template or group name is empty, and the label is
        // then cleared.
        SpannableStringBuilder groupNameSpannableStringBuilder = highlightName(groupTip, item.getGroupName());
        groupNameTv.setText(groupNameSpannableStringBuilder == null ? "" : groupNameSpannableStringBuilder);
        TextView applyTv = helper.findView(R.id.apply_tv);
        String name = getContext().getString(R.string.group_apply_title_template, item.getBeInviteNickname(), item.getUserNickName());
        helper.setText(R.id.postscript_tv, getContext().getString(R.string.postscript_content_template, item.getBeDesc()));
        applyTv.setText(buildApplyText(item, name, item.getBeInviteNickname(), item.getUserNickName()));
        // Needed so the ClickSpan regions in the text receive taps.
        applyTv.setMovementMethod(LinkMovementMethod.getInstance());
        ImageView avatar = helper.findView(R.id.avatar);
        avatar.setImageBitmap(null);
        ImageLoader
                .getInstance()
                .load(item.getBeUserAvatarFileName())
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(avatar);
        String roleName;
        // Writes the resolved role names onto the item on every bind. A roleId missing from the
        // map leaves both names empty, which hides the label below.
        if (roleConfigMap.get(item.getRoleId()) != null) {
            item.setRoleName(roleConfigMap.get(item.getRoleId()).getRoleName());
            item.setRoleNameEn(roleConfigMap.get(item.getRoleId()).getEnName());
        } else {
            item.setRoleName("");
            item.setRoleNameEn("");
        }
        // Languages 1 and 2 use roleName, and 0 follows the device locale, using roleName only for
        // "zh". Any other value uses roleNameEn.
        if (language == 1 || language == 2) {
            roleName = item.getRoleName();
        } else if (language == 0) {
            if ("zh".equals(Locale.getDefault().getLanguage())) {
                roleName = item.getRoleName();
            } else {
                roleName = item.getRoleNameEn();
            }
        } else {
            roleName = item.getRoleNameEn();
        }
        if (!TextUtils.isEmpty(roleName)) {
            helper.setVisible(R.id.tv_role_name, true);
            helper.setText(R.id.tv_role_name, roleName);
        } else {
            // setVisible false keeps the view's space in the layout, unlike setGone.
            helper.setVisible(R.id.tv_role_name, false);
        }
    }


    /**
     * Flips one position, redraws that row, then recomputes allSelected, which also notifies the
     * listener.
     */
    public void toggleSelection(int position) {
        if (selectedItems.indexOfKey(position) >= 0) {
            selectedItems.remove(position);
        } else {
            selectedItems.put(position, getItem(position));
        }
        notifyItemChanged(position);
        updateSelectAllState();
    }

    /**
     * Stores every current position of a pending request (status 1), the only ones that can be
     * checked. It does not call notifySelectMode, unlike toggleSelection and clearSelection.
     */
    public void selectAll() {
        allSelected = true;
        for (int i = 0; i < getData().size(); i++) {
            if (getItem(i).getBeStatus() == 1) selectedItems.put(i, getItem(i));
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        allSelected = false;
        selectedItems.clear();
        notifyDataSetChanged();
        notifySelectMode();
    }

    /**
     * The order follows SparseArray key order, which is ascending position.
     */
    public List<GroupApplyListApi.Result.RecordsBean> getSelectedRecords() {
        List<GroupApplyListApi.Result.RecordsBean> result = new ArrayList<>();

        for (int i = 0; i < selectedItems.size(); i++) {
            result.add(selectedItems.valueAt(i));
        }
        return result;
    }

    /**
     * For example, 3 pending records and 3 selected keys give true. An empty list with nothing
     * selected also gives true, because 0 equals 0.
     */
    public final void updateSelectAllState() {
        // Compares the count of pending requests only, so it is correct as long as keys stay
        // within the current positions.
        int pending = 0;
        for (GroupApplyListApi.Result.RecordsBean record : getData()) {
            if (record.getBeStatus() == 1) pending++;
        }
        allSelected = pending == selectedItems.size();
        notifySelectMode();
    }

    public void setSelectModeListener(SelectModeChangeListener selectModeListener) {
        this.selectModeListener = selectModeListener;
    }

    public final void notifySelectMode() {
        if (selectModeListener != null) {
            selectModeListener.onSelectModeChanged(allSelected);
        }
    }

    /**
     * The first span runs from index 0 to the length of name, so title must begin with name. The
     * second span covers the first occurrence of name2, which must appear in title. For example,
     * title "Ann invited Bob" gives 0..3 for "Ann" and 12..15 for "Bob".
     */
    public final SpannableStringBuilder buildApplyText(GroupApplyListApi.Result.RecordsBean bean, String title, String name, String name2) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
        int nameStart = 0;
        int nameEnd = name.length();
        spannableStringBuilder.setSpan(new ClickSpan(getContext(), R.color.color_333333) {
            @Override
            public void onClick(@NonNull View widget) {
                // Both spans open the contact detail screen by class name. The first passes the
                // invited user's id and the second the applicant's uid.
                Intent intent = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity");
                intent.putExtra("userId", bean.getBeInviteUserId());
                GroupApplyAdapter.this.getContext().startActivity(intent);
            }
        }, nameStart, nameEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int name2Start = title.indexOf(name2);
        int name2End = name2Start + name2.length();
        spannableStringBuilder.setSpan(new ClickSpan(getContext(), R.color.colorPrimary) {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity");
                intent.putExtra("userId", bean.getUserUid());
                GroupApplyAdapter.this.getContext().startActivity(intent);
            }
        }, name2Start, name2End, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Colors the first occurrence of replacement inside source with the primary color. For
     * example, "Group: Team" with "Team" colors indexes 7..11. It returns null if either string is
     * empty.
     */
    public final SpannableStringBuilder highlightName(String source, String replacement) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(replacement)) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(source);
        int startIndex = source.indexOf(replacement);
        int endIndex = startIndex + replacement.length();
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public interface SelectModeChangeListener {
        void onSelectModeChanged(boolean isSelectAll);
    }
}
