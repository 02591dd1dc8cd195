/*
 * Builds the recall confirmation on the shared right-primary popup, passing an empty title and the
 * recall-warning string as its text.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.melvavel.im.chat.R;
import com.melvavel.base.view.custom.CustomRightPrimaryPopup;

/** Asks before a message is recalled. */
public class MessageWithdrawConfirmPopup extends CustomRightPrimaryPopup {
    public MessageWithdrawConfirmPopup(@NonNull Context context) {
        super(context, "", context.getString(R.string.chat_message_withdraw_tips));
    }
}
