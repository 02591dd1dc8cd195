/*
 * Predicate that accepts BaseNode values found in a captured set; and, negate and or use the
 * interface defaults.
 */
package unnamed;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.Set;
import java.util.function.Predicate;

public final class NodeSetPredicate implements Predicate {
    public final Set nodes;

    public NodeSetPredicate(Set nodes) {
        this.nodes = nodes;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object x0) {
        // Membership follows the set's own equality rules, and the set is not copied, so later
        // additions or removals by the caller change what passes.
        return this.nodes.contains((BaseNode) x0);
    }

    public Predicate and(Predicate other) {
        return Predicate.super.and(other);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate other) {
        return Predicate.super.or(other);
    }
}
