package unnamed;

import androidx.core.util.Predicate;

/**
 * The and, negate and or of androidx.core.util.Predicate, for the predicates that override them.
 */
public final class PredicateCombiner {
    /**
     * and and or short-circuit: other is not tested once the first result decides.
     */
    public static Predicate and(Predicate predicate, Predicate other) {
        return value -> predicate.test(value) && other.test(value);
    }

    public static Predicate negate(Predicate predicate) {
        return value -> !predicate.test(value);
    }

    public static Predicate or(Predicate predicate, Predicate other) {
        return value -> predicate.test(value) || other.test(value);
    }
}
