/*
 * Predicate that accepts values equal to one stored ComponentName; and, negate and or defer to
 * PredicateCombiner.
 */
package unnamed;

import android.content.ComponentName;

import androidx.core.util.Predicate;

public final class ComponentNamePredicate implements Predicate {
    public final ComponentName component;

    public ComponentNamePredicate(ComponentName component) {
        this.component = component;
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object value) {
        // ComponentName equality compares package and class names; a null argument gives false, a
        // non-ComponentName throws ClassCastException, and a null stored component throws
        // NullPointerException.
        return this.component.equals((ComponentName) value);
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
