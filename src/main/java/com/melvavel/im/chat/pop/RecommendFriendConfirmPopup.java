package com.melvavel.im.chat.pop;

import android.content.Context;

import com.melvavel.im.chat.R;
import com.melvavel.imsdk.contact.bean.SecondNode;

import java.util.List;

/** Asks before sending a friend's contact card to the chats chosen. */
public class RecommendFriendConfirmPopup extends MessageForwardConfirmPopup {
    public RecommendFriendConfirmPopup(Context context, String name, List<SecondNode> targets) {
        // name fills the placeholder in chat_forward_confirm_card; targets go to the forward
        // confirm as given.
        super(context, context.getString(R.string.chat_forward_confirm_card, name), targets);
    }
}
