/*
 * Predicate that passes exactly the instances of SecondNode, subclasses included, and rejects
 * every other node; and, negate and or come from the interface defaults.
 */
package unnamed;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.melvavel.imsdk.contact.bean.SecondNode;

import java.util.function.Predicate;

/**
 * Stateless predicate that tests whether BaseNode values are SecondNode rows.
 */
public final class ForwardNodePredicate implements Predicate {
    public ForwardNodePredicate() {
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object x0) {
        // The BaseNode cast makes a non-node value throw ClassCastException; null passes the cast
        // and isInstance then gives false.
        return SecondNode.class.isInstance((BaseNode) x0);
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
