package unnamed;

import com.melvavel.im.chat.adapter.ForwardNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

/**
 * Stateless predicate that tests BaseNode values with ForwardNodeAdapter.isSecondNodeBase.
 */
public final class ForwardNodePredicate implements Predicate {
    public ForwardNodePredicate() {
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object x0) {
        return ForwardNodeAdapter.isSecondNodeBase((BaseNode) x0);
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
