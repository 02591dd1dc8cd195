/*
 * Predicate that accepts a Uri whose authority equals the stored string; and, negate and or hand
 * off to PredicateCombiner to build combined predicates.
 */
package unnamed;

import android.net.Uri;

import androidx.core.util.Predicate;

public final class AuthorityPredicate implements Predicate {
    public final String authority;

    public AuthorityPredicate(String authority) {
        this.authority = authority;
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object value) {
        // A non-Uri value throws ClassCastException and a null stored authority throws
        // NullPointerException, while a Uri with no authority gives false because equals(null) is
        // false.
        return this.authority.equals(((Uri) value).getAuthority());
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
