/*
 * Confirm dialog with an empty title and the friend-request message; its confirm action goes to
 * the listener.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.melvavel.base.view.custom.CustomRightPrimaryPopup;
import com.melvavel.im.chat.R;

/** Asks before a friend request is sent to the chat's peer. */
public class FriendApplyConfirmPopup extends CustomRightPrimaryPopup {
    public FriendApplyConfirmPopup(@NonNull Context context) {
        super(context, "", context.getString(R.string.chat_friend_apply_tips));
    }

    /**
     * Sets the base popup's confirm action and returns this, so it can be chained after the
     * constructor.
     */
    public FriendApplyConfirmPopup setOnConfirmListener(OnConfirmListener listener) {
        setOnConfirmClickListener(listener);
        return this;
    }
}
