package com.melvavel.im.chat.pop;

import android.content.Context;

import com.melvavel.im.chat.R;
import com.melvavel.imsdk.contact.bean.SecondNode;

import java.util.List;

/** Asks before sending a QR code image to the chats chosen. */
public class QrShareConfirmPopup extends MessageForwardConfirmPopup {
    /**
     * The forward confirm with the QR-code wording as its message; targets are passed on to it.
     */
    public QrShareConfirmPopup(Context context, List<SecondNode> targets) {
        super(context, context.getString(R.string.chat_forward_confirm_qr), targets);
    }
}
