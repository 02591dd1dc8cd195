/*
 * Builds its form in code: a text field, a pin checkbox and a save button stacked vertically. It
 * pre-fills them from noticeJson when that is given. Save sends the chat id, the notice id, the
 * current text and the pin as 1 or 0 through GroupNoticeSaveApi. Only the success callback sets
 * the result and closes the screen, so a failed request leaves the form open for another try.
 */
package com.melvavel.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.melvavel.base.utils.GsonUtils;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.GroupNoticeSaveApi;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.owen.im.internal.connect.db.model.GroupEntity;

/** Writes a new group notice (empty noticeJson and noticeId) or edits one; RESULT_OK once saved. */
public class GroupNoticeActivity extends AppCompatActivity {

    /**
     * Launched for a result with request code 102, which the caller uses to recognise this
     * screen's RESULT_OK in onActivityResult.
     */
    public static void start(Activity activity, String chatId, int groupRole, String noticeJson, String noticeId) {
        Intent intent = new Intent(activity, GroupNoticeActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", groupRole);
        intent.putExtra("noticeJson", noticeJson);
        intent.putExtra("noticeId", noticeId);
        activity.startActivityForResult(intent, 102);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_notice);
        EditText content = new EditText(this);
        CheckBox pin = new CheckBox(this);
        pin.setText(R.string.group_notice_pin);
        Button save = new Button(this);
        save.setText(R.string.menu_save);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(content);
        layout.addView(pin);
        layout.addView(save);
        setContentView(layout);

        String noticeJson = getIntent().getStringExtra("noticeJson");
        // TextUtils.isEmpty is true for both null and "", so a new notice starts blank and
        // unpinned.
        if (!TextUtils.isEmpty(noticeJson)) {
            GroupEntity.GroupNoticeDTO notice = GsonUtils.getGson().fromJson(noticeJson, GroupEntity.GroupNoticeDTO.class);
            content.setText(notice.getContent());
            // A topStatus of 1 ticks the pin box, the same value that save sends for a ticked box.
            pin.setChecked(notice.getTopStatus() == 1);
        }
        // The text and pin are read at tap time, so edits made after opening are sent. A ticked
        // box sends 1 and an unticked one 0. The notice id goes out as given, which is empty for a
        // new notice.
        save.setOnClickListener(v -> HttpEngine.request(this,
                new GroupNoticeSaveApi(getIntent().getStringExtra("chatId"), getIntent().getStringExtra("noticeId"),
                        content.getText().toString(), pin.isChecked() ? 1 : 0),
                new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Object> data) {
                        // The result carries no data; the caller only learns that the save
                        // succeeded.
                        setResult(RESULT_OK);
                        finish();
                    }
                }));
    }
}
