/*
 * Lists the group's members other than the signed-in user, loaded through the IM member manager. A
 * tap sends one request for that member: an ownership transfer when operateType is 1, otherwise an
 * admin grant carrying the session token. Only a successful reply sets RESULT_OK and closes the
 * screen. A failed load shows the server's message as a toast.
 */
package com.melvavel.imsdk.contact.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvavel.base.utils.ToastUtil;
import com.melvavel.imsdk.contact.api.GroupSetOrRemoveManagerApi;
import com.melvavel.imsdk.contact.api.GroupTransferOwnerApi;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.IRequestApi;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.utils.BusinessCodeManager;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GroupGetMemberListener;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a member of group "mChatId": operateType 1 makes them the owner, 2 an admin. RESULT_OK
 * once the server took the change.
 */
public class GroupContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String chatId = getIntent().getStringExtra("mChatId");
        int operateType = getIntent().getIntExtra("operateType", 0);
        ListView list = new ListView(this);
        setContentView(list);
        // Holds the listed members in the same order as the names given to the ArrayAdapter, so a
        // tapped position indexes straight into it. It stays empty until the load succeeds.
        List<GroupMember> others = new ArrayList<>();
        OIM.getInstance().getGroupMemberManager().loadMembers(chatId, new GroupGetMemberListener() {
            @Override
            public void onSuccess(List<GroupMember> members) {
                List<String> names = new ArrayList<>();
                for (GroupMember m : members) {
                    // The signed-in user is left out, so nobody can pick themselves.
                    if (m.getUserUid().equals(JIMSdk.getInstance().getUserInfo().getUserId())) continue;
                    others.add(m);
                    names.add(m.getUserNickname());
                }
                list.setAdapter(new ArrayAdapter<>(GroupContactActivity.this, android.R.layout.simple_list_item_1, names));
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(BusinessCodeManager.getInstance().getMessage(code, msg));
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            String uid = others.get(position).getUserUid();
            ArrayList<String> uids = new ArrayList<>();
            uids.add(uid);
            // Any operateType other than 1, including the default 0 when the extra is missing,
            // builds the admin request with type 1 for the single uid.
            IRequestApi api = operateType == 1 ? new GroupTransferOwnerApi(chatId, uid)
                    : new GroupSetOrRemoveManagerApi().setToken(JIMSdk.getInstance().getSession().getToken()).setGroupId(chatId).setUids(uids).setType(1);
            HttpEngine.request(this, api, new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {
                @Override
                public void onSucceed(HttpData<Object> data) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        });
    }
}
