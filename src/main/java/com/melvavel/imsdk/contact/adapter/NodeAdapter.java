package com.melvavel.imsdk.contact.adapter;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.melvavel.imsdk.contact.bean.FirstNode;
import com.melvavel.imsdk.contact.bean.SecondNode;

import java.util.Set;

/** The contact tree's rules on roots. */
public class NodeAdapter {
    /** Selects the root's rows that are in nodes; expand opens a root that has one. */
    public static void updateFirstNode(Set nodes, boolean expand, FirstNode root) {
        // A null root, or one with no rows, is left as it is.
        if (!testFirstNode(root)) return;
        for (BaseNode node : root.getChildNode()) {
            // contains uses SecondNode.equals, so a row matches by peer, not by identity.
            if (!nodes.contains(node)) continue;
            ((SecondNode) node).setSelected(true);
            if (expand) root.setExpanded(true);
        }
    }

    /** A root with rows under it. */
    public static boolean testFirstNode(FirstNode root) {
        return root != null && root.getChildNode() != null && !root.getChildNode().isEmpty();
    }
}
