/*
 * Copies a collection into a read-only set presized to the input's size; duplicates collapse, so
 * [a, a, b] yields two elements.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class ImmutableSets2 {
    public static Set unmodifiableCopy(Collection in) {
        HashSet set = new HashSet<>(in.size());
        // Null elements are rejected.
        for (Object o : in) {
            // A null throws NullPointerException partway through the loop, and the partial copy is
            // discarded.
            Objects.requireNonNull(o);
            set.add(o);
        }
        return Collections.unmodifiableSet(set);
    }
}
