/*
 * Consumer that captures a node set and an expandAll flag so that, for each FirstNode given to
 * accept, NodeAdapter.updateFirstNode runs with those captured values; andThen is the interface
 * default.
 */
package unnamed;

import com.melvavel.imsdk.contact.adapter.NodeAdapter;
import com.melvavel.imsdk.contact.bean.FirstNode;

import java.util.Set;
import java.util.function.Consumer;

public final class NodeSelectionConsumer implements Consumer {
    public final boolean expandAll;
    public final Set nodes;

    public NodeSelectionConsumer(Set nodes, boolean expandAll) {
        this.nodes = nodes;
        this.expandAll = expandAll;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object x0) {
        // The set is the caller's instance, not a copy, so the caller and every accept call work
        // on the same set.
        NodeAdapter.updateFirstNode(this.nodes, this.expandAll, (FirstNode) x0);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
