/*
 * Shows the chat name and a clear-history button, both built in code. The button asks the message
 * manager to clear this chat's messages. A failure shows a toast and keeps the screen open. A
 * success returns RESULT_OK with isClearHistory set to true and finishes.
 */
package com.melvavel.im.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.owen.im.OIM;

/** A one-to-one chat's management: clearing its history, which the chat screen reloads on return. */
public class SingleChatManageActivity extends Activity {
    /**
     * Returns the Intent instead of starting it, so the caller can launch it for a result and act
     * on isClearHistory.
     */
    public static Intent createIntent(Context context, String chatId, String chatName, String chatAvatar,
                                      boolean disabled, boolean isFileHelper) {
        Intent intent = new Intent(context, SingleChatManageActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        intent.putExtra("disabled", disabled);
        intent.putExtra("isFileHelper", isFileHelper);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(getIntent().getStringExtra("chatName"));
        Button clear = new Button(this);
        clear.setText(R.string.chat_clear_history);
        // The chat id is read from the extras at tap time, the same id that createIntent stored.
        clear.setOnClickListener(v -> OIM.getInstance().getMessageManager().clearMessages(getIntent().getStringExtra("chatId"), 0, success -> {
            if (!success) {
                // The screen stays open after a failure, so the user can tap clear again.
                ToastUtil.show(R.string.chat_message_toast_delete_fail);
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("isClearHistory", true));
            finish();
        }));
        root.addView(name);
        root.addView(clear);
        setContentView(root);
    }
}
