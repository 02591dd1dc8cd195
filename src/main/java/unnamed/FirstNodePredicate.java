/*
 * Stateless java.util.function Predicate over FirstNode values whose result comes from
 * NodeAdapter.testFirstNode; and, negate and or use the interface's default combinators.
 */
package unnamed;

import com.melvavel.imsdk.contact.adapter.NodeAdapter;
import com.melvavel.imsdk.contact.bean.FirstNode;

import java.util.function.Predicate;

public final class FirstNodePredicate implements Predicate {
    public FirstNodePredicate() {
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object x0) {
        // A value that is not a FirstNode throws ClassCastException before NodeAdapter is called.
        return NodeAdapter.testFirstNode((FirstNode) x0);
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
