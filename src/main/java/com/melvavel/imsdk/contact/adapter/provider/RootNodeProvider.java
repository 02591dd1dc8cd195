/*
 * Renders root nodes of the contact tree as view type 0. A tap on the row body expands or
 * collapses it through the owning node adapter, passing true for animation and notification. A tap
 * on the checkbox is only handed to the listener. The box's checked state is redrawn from
 * FirstNode.isSelected at the next bind.
 */
package com.melvavel.imsdk.contact.adapter.provider;

import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.imsdk.contact.R;
import com.melvavel.imsdk.contact.bean.FirstNode;

/** A root row: its title and whether all of it is selected; a tap opens or closes it, the box selects it. */
public class RootNodeProvider extends BaseNodeProvider {
    public interface onClickListener {
        void onClick(FirstNode node);
    }

    /**
     * Optional; null until setOnClickListener is called.
     */
    private onClickListener listener;

    public RootNodeProvider() {
        addChildClickViewIds(R.id.cb_select);
    }

    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    /**
     * Must differ from SecondNodeProvider's 1 so roots and rows get their own layouts.
     */
    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_contact_select_root;
    }

    @Override
    public void convert(BaseViewHolder holder, BaseNode item) {
        FirstNode node = (FirstNode) item;
        holder.setText(R.id.tv_title, node.getTitle());
        holder.<android.widget.CheckBox>getView(R.id.cb_select).setChecked(node.isSelected());
    }

    @Override
    public void onClick(BaseViewHolder holder, View view, BaseNode data, int position) {
        getAdapter().expandOrCollapse(position, true, true, null);
    }

    @Override
    public void onChildClick(BaseViewHolder holder, View view, BaseNode data, int position) {
        if (listener != null) listener.onClick((FirstNode) data);
    }
}
