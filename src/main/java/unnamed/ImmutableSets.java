/*
 * Builds a read-only set from an array; a null element throws NullPointerException, and a repeated
 * element is logged and makes the method return null instead of a set.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class ImmutableSets {
   public static Set unmodifiableSetOf(Object[] a_elements) {
      HashSet<Object> set = new HashSet<>(a_elements.length);
      for (Object element : a_elements) {
         Objects.requireNonNull(element);
         if (!set.add(element)) {
            Logger3.logError("duplicate element: ", element);
            return null;
         }
      }

      // The backing HashSet is local, so the returned view is the only way to reach it.
      return Collections.unmodifiableSet(set);
   }
}
