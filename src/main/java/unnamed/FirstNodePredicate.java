package unnamed;

import com.melvavel.imsdk.contact.adapter.NodeAdapter;
import com.melvavel.imsdk.contact.bean.FirstNode;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

/**
 * Stateless predicate that tests FirstNode values with NodeAdapter.testFirstNode.
 */
public final class FirstNodePredicate implements Predicate {
    public FirstNodePredicate() {
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object x0) {
        return NodeAdapter.testFirstNode((FirstNode) x0);
    }

    public Predicate and(Predicate other) {
        return Predicate$_CC.$default$and(this, other);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate other) {
        return Predicate$_CC.$default$or(this, other);
    }
}
