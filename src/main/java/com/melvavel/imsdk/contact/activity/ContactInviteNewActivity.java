/*
 * Loads every stored friend and group into one checkbox list, ticks those whose id is in the
 * preselected set, and tracks ticks in a local set. On Done it walks the list in its loaded order
 * and turns each ticked entry into a result: type 306 for a friend, 305 for a group. It stores
 * that list in GroupSendTransfer and posts true on the bus before closing. Leaving without Done
 * stores nothing.
 */
package com.melvavel.imsdk.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.base.utils.LiveDataBus;
import com.melvavel.im.chat.bean.ContactSelectVO;
import com.melvavel.imsdk.contact.R;
import com.melvavel.imsdk.contact.util.GroupSendTransfer;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.db.entity.GroupListEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks a broadcast's recipients from the user's friends and groups. The ids in GroupSendTransfer
 * start out chosen; Done leaves the choice there and posts "groupSend".
 */
public class ContactInviteNewActivity extends AppCompatActivity {
    /**
     * Ids currently ticked, with friend uids and group ids side by side as idOf gives them. It
     * starts as a copy of the preselected ids, so unticking here leaves GroupSendTransfer's set as
     * it was.
     */
    private final Set<String> chosen = new HashSet<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, ContactInviteNewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_invite_new);
        chosen.addAll(GroupSendTransfer.getInstance().getPreselected());
        List<ContactSelectVO> all = new ArrayList<>();
        for (ContactEntity contact : DbManager.getInstance().getContactDao().getAllContacts()) all.add(new ContactSelectVO(contact));
        for (GroupListEntity group : DbManager.getInstance().getGroupListDao().getAllGroups()) all.add(new ContactSelectVO(group));
        BaseQuickAdapter<ContactSelectVO, BaseViewHolder> adapter = new BaseQuickAdapter<ContactSelectVO, BaseViewHolder>(R.layout.item_check, all) {
            @Override
            protected void convert(BaseViewHolder holder, ContactSelectVO item) {
                CheckBox box = holder.getView(R.id.cb_item);
                // Rows are recycled, so the previous item's listener is dropped before setChecked.
                // Otherwise restoring this item's state would fire it and add or remove the
                // previous item's id.
                box.setOnCheckedChangeListener(null);
                box.setText(item.getName());
                box.setChecked(chosen.contains(idOf(item)));
                box.setOnCheckedChangeListener((view, checked) -> {
                    if (checked) chosen.add(idOf(item));
                    else chosen.remove(idOf(item));
                });
            }
        };
        ((RecyclerView) findViewById(R.id.rv)).setAdapter(adapter);
        findViewById(R.id.tv_done).setOnClickListener(v -> {
            List<GroupSendTransfer.ResultModel> results = new ArrayList<>();
            for (ContactSelectVO vo : all) {
                if (!chosen.contains(idOf(vo))) continue;
                // The type value picks which entity the row wraps: 306 reads the contact's avatar,
                // any other value the group's.
                results.add(vo.type == 306
                        ? new GroupSendTransfer.ResultModel(vo.contact.getAvatar(), idOf(vo), vo.getName(), null, null, 306)
                        : new GroupSendTransfer.ResultModel(vo.group.getGroupAvatar(), idOf(vo), vo.getName(), null, null, 305));
            }
            GroupSendTransfer.getInstance().setResults(results);
            LiveDataBus.getInstance().with("groupSend").setValue(true);
            finish();
        });
    }

    /**
     * A friend row's id is its uid; every other row's id is the group id.
     */
    private static String idOf(ContactSelectVO vo) {
        return vo.type == 306 ? vo.contact.getFriendUserUID() : vo.group.getGroupId();
    }
}
