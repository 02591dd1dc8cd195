/*
 * Static pass-through returning the successors of a node in a Guava Graph.
 */
package unnamed;

import com.google.common.graph.Graph;

public final class GraphSuccessors {
    public static Iterable successors(Graph graph, Object node) {
        return graph.successors(node);
    }
}
