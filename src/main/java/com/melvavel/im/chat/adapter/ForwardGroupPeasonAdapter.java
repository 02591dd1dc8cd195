package com.melvavel.im.chat.adapter;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.pop.MessageForwardConfirmPopup;
import com.melvavel.imsdk.contact.bean.SecondNode;

import java.util.List;

/** Friends and groups found by a search, each with whether it is selected. */
public class ForwardGroupPeasonAdapter extends MessageForwardConfirmPopup.ForwardRvAdapter {
    /**
     * Binding comes from ForwardRvAdapter; this only picks the row layout.
     */
    public ForwardGroupPeasonAdapter(List<SecondNode> data, int language) {
        super(R.layout.item_contact_select_node, data);
    }
}
