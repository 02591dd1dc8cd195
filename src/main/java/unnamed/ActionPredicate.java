package unnamed;

import android.net.Uri;

import androidx.core.util.Predicate;

/**
 * Wraps a string so it can be tested against a Uri through IntentSanitizer.Builder.
 */
public final class ActionPredicate implements Predicate {
    public final String value;

    public ActionPredicate(String value) {
        this.value = value;
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object value) {
        // The tested value must be a Uri, or the cast throws ClassCastException.
        return this.value.equals(((Uri) value).getAuthority());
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
