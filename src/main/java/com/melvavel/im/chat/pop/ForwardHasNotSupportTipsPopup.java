package com.melvavel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.melvavel.im.chat.R;
import com.melvavel.base.view.custom.CustomRightPrimaryPopup;

/** Asks before forwarding a selection of which some messages cannot be forwarded. */
public class ForwardHasNotSupportTipsPopup extends CustomRightPrimaryPopup {
    public ForwardHasNotSupportTipsPopup(@NonNull Context context) {
        // The empty title leaves only the message; the confirm action is set through the base
        // popup.
        super(context, "", context.getString(R.string.chat_forward_not_support_tips));
    }
}
