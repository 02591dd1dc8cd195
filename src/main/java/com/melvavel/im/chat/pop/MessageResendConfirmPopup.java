/*
 * Confirm dialog with an empty title and the resend message; its confirm and cancel behaviour
 * comes from CustomRightPrimaryPopup.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.melvavel.im.chat.R;
import com.melvavel.base.view.custom.CustomRightPrimaryPopup;

/** Asks before a failed message is sent again. */
public class MessageResendConfirmPopup extends CustomRightPrimaryPopup {
    public MessageResendConfirmPopup(@NonNull Context context) {
        super(context, "", context.getString(R.string.chat_message_resend_tips));
    }
}
