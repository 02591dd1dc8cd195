package com.melvavel.imsdk.contact.bean;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A root of the contact tree (type 0 recent conversations, 1 a contact subset, 2 groups), closed
 * until opened. It is selected when every usable row under it is.
 */
public class FirstNode extends BaseExpandNode {
    private boolean showChiled;
    private int type;
    private String title;
    private List<BaseNode> childNode;

    public FirstNode() {
        // A root starts closed until tapped.
        setExpanded(false);
    }

    /**
     * Rows that are turned off, or whose account is disabled, are skipped. A root with no usable
     * rows reads unselected: [] gives false, and [selected, disabled-and-unselected] gives true.
     */
    public boolean isSelected() {
        boolean any = false;
        // A null child list counts as empty.
        for (BaseNode node : childNode == null ? List.<BaseNode>of() : childNode) {
            // Every child must be a SecondNode, or this cast throws.
            SecondNode row = (SecondNode) node;
            if (!row.isEnabled() || row.isStatusDisabled()) continue;
            if (!row.isSelected()) return false;
            any = true;
        }
        return any;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }

    public void setChildNode(List<BaseNode> childNode) { this.childNode = childNode; }
    public void setShowChiled(boolean showChiled) { this.showChiled = showChiled; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
