package com.melvavel.imsdk.contact.activity;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.melvavel.base.ability.CallAbilityManager;
import com.melvavel.im.chat.api.GroupChatCallApi;
import com.melvavel.imsdk.contact.R;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;

/**
 * Starts a group call (extras "mChatId", "isGroupCall", "isGroupCallVideo", "invitedContactIds"), in its plainest
 * form: one button that starts the call in the group; the members learn of it from the call message.
 */
public class ContactRemoveActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String chatId = getIntent().getStringExtra("mChatId");
        boolean isVideo = getIntent().getBooleanExtra("isGroupCallVideo", false);
        Button start = new Button(this);
        start.setText(R.string.chat_call_start);
        // The request goes out first. The local call starts only when the server accepts it; on
        // failure the screen stays open for another tap.
        start.setOnClickListener(v -> HttpEngine.request(this, new GroupChatCallApi(chatId, true, isVideo),
                new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Object> result) {
                        // The video flag comes from the "isGroupCallVideo" extra, false when it is
                        // absent.
                        CallAbilityManager.getInstance().startCall(chatId, null, null, isVideo);
                        finish();
                    }
                }));
        setContentView(start);
    }
}
