/*
 * Renders leaf rows of the contact tree as view type 1. Each row is labelled with its remark,
 * nickname or group name, and its box is checked from the node's selected flag. A tap on the whole
 * row is passed to the listener. This provider only reads the flag; changing it is up to the
 * listener.
 */
package com.melvavel.imsdk.contact.adapter.provider;

import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.imsdk.contact.R;
import com.melvavel.imsdk.contact.bean.SecondNode;

/** A friend or group row: its name and whether it is selected; a tap reports it. */
public class SecondNodeProvider extends BaseNodeProvider {
    public interface onClickListener {
        void onClick(BaseNode node);
    }

    private final int language;
    private onClickListener listener;

    public SecondNodeProvider(int language) {
        this.language = language;
    }

    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType() {
        // Kept apart from RootNodeProvider's 0 so roots and rows each get their own layout.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_contact_select_node;
    }

    @Override
    public void convert(BaseViewHolder holder, BaseNode item) {
        SecondNode node = (SecondNode) item;
        holder.setText(R.id.tv_name, node.getNickNameOrRemark());
        holder.<android.widget.CheckBox>getView(R.id.cb_select).setChecked(node.isSelected());
    }

    @Override
    public void onClick(BaseViewHolder holder, View view, BaseNode data, int position) {
        if (listener != null) listener.onClick(data);
    }
}
