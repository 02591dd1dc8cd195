/*
 * Creates an empty android.util.ArraySet, returned as a plain Set.
 */
package unnamed;

import android.util.ArraySet;

import java.util.Set;

public final class SetFactory {
    public static <E> Set<E> create() {
        return new ArraySet<>();
    }
}
