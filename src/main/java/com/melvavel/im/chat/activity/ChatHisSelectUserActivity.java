/*
 * Lists the senders a chat-history filter can choose from as a multi-choice list and pre-ticks the
 * ones already held in ChatHisTransfer. On confirm it stores the ticked ids back in
 * ChatHisTransfer, posts hisType on a LiveDataBus key and closes. Row i of the list always stands
 * for userIds.get(i), so the order in which initView fills userIds decides which id each tick maps
 * to. For a group the rows appear only after the member fetch returns. For a one-to-one chat they
 * appear at once.
 */
package com.melvavel.im.chat.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.utils.LiveDataBus;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.databinding.ActivityChatHisSelectUserBinding;
import com.melvavel.im.chat.utils.ChatHisTransfer;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GroupGetMemberListener;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the senders a chat-history tab shows (hisType 2 files, 1 media): the group's members, or
 * both sides of a one-to-one chat; the choice goes back through ChatHisTransfer and the tab's event.
 */
public class ChatHisSelectUserActivity extends BaseActivity<ActivityChatHisSelectUserBinding> {
    /**
     * Kept in step with the list rows by index. The rows' labels can differ from these ids, since
     * group rows show nicknames.
     */
    private final List<String> userIds = new ArrayList<>();

    @Override
    public void initView() {
        setTitle(getString(R.string.chat_history_select_user));
        String chatId = getIntent().getStringExtra("chatId");
        // The list fills only in onSuccess. If the fetch fails, onFail does nothing, the list
        // stays empty and confirming sends an empty result.
        if (getIntent().getBooleanExtra("isGroup", false)) {
            OIM.getInstance().getGroupMemberManager().getMembers(chatId, new GroupGetMemberListener() {
                @Override
                public void onSuccess(List<GroupMember> members) {
                    List<String> names = new ArrayList<>();
                    for (GroupMember m : members) {
                        userIds.add(m.getUserUid());
                        names.add(m.getUserNickname());
                    }
                    showUsers(names);
                }

                @Override
                public void onFail(int code, String msg) {
                }
            });
        } else {
            // The current user comes first and chatId second, because in a one-to-one chat the
            // chat id is the other side's user id.
            userIds.addAll(Arrays.asList(OIM.getInstance().getCore().getUserId(), chatId));
            // userIds doubles as the label list here, so these rows show raw ids rather than
            // names.
            showUsers(userIds);
        }
    }

    private void showUsers(List<String> names) {
        mBinding.lvUsers.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mBinding.lvUsers.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Ticks each row whose id is already selected. This relies on the labels and userIds
        // having the same length and order.
        for (int i = 0; i < userIds.size(); i++) {
            mBinding.lvUsers.setItemChecked(i, ChatHisTransfer.getInstance().getSelectedUserIds().contains(userIds.get(i)));
        }
    }

    @Override
    public void onEvent() {
        click(mBinding.btConfirm, v -> {
            List<ChatHisTransfer.ResultModel> results = new ArrayList<>();
            for (int i = 0; i < userIds.size(); i++) {
                // Only the id is carried forward; the second ResultModel field is left empty.
                if (mBinding.lvUsers.isItemChecked(i)) results.add(new ChatHisTransfer.ResultModel(userIds.get(i), ""));
            }
            ChatHisTransfer.getInstance().setResults(results);
            // hisType defaults to 2. Only 1 selects the media key, so 2 or any other value posts
            // on the file key, and the posted value is hisType itself.
            int hisType = getIntent().getIntExtra("hisType", 2);
            LiveDataBus.getInstance().with(hisType == 1 ? "chatHisMediaSelectUser" : "chatHisFileSelectUser").setValue(hisType);
            finish();
        });
    }
}
