/*
 * Builds a one-element set by passing a single-item array to ImmutableSets.unmodifiableSetOf.
 */
package unnamed;

import java.util.Set;

public final class SetUtils {

    public static Set setOf(Object obj) {
        Object[] elements = new Object[ 1 ];
        elements[ 0 ] = obj;
        return ImmutableSets.unmodifiableSetOf(elements);
    }
}
