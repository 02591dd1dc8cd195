package com.melvavel.im.chat.adapter;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.pop.MessageForwardConfirmPopup;
import com.melvavel.imsdk.contact.bean.SecondNode;

import java.util.List;

/** The strip of chosen chats, each with a delete button (bt_delete). */
public class ForwardGroupSelectedAdapter extends MessageForwardConfirmPopup.ForwardRvAdapter {
    public ForwardGroupSelectedAdapter(List<SecondNode> data) {
        super(R.layout.item_contacts_select_seleted_rv, data);
        // Registering bt_delete sends its taps to the child-click listener rather than the
        // item-click listener.
        addChildClickViewIds(R.id.bt_delete);
    }
}
