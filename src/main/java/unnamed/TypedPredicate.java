package unnamed;

import androidx.core.util.Predicate;

/**
 * Pairs a class with a predicate and accepts the values of that class that the predicate accepts.
 */
public final class TypedPredicate implements Predicate {
    public final Predicate predicate;
    public final Class type;

    public TypedPredicate(Class type, Predicate predicate) {
        this.type = type;
        this.predicate = predicate;
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object value) {
        // The value is passed uncast, so any type may reach the check.
        return this.type.isInstance(value) && this.predicate.test(this.type.cast(value));
    }

    @Override // androidx.core.util.Predicate
    public Predicate and(Predicate other) {
        return PredicateCombiner.and(this, other);
    }

    @Override // androidx.core.util.Predicate
    public Predicate negate() {
        return PredicateCombiner.negate(this);
    }

    @Override // androidx.core.util.Predicate
    public Predicate or(Predicate other) {
        return PredicateCombiner.or(this, other);
    }
}
