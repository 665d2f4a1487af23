/*
 * Returns a fixed-size list holding exactly one element, which may be null, backed by a new array.
 */
package unnamed;

import java.util.List;

public final class ListUtils2 {
    public static List singletonList(Object element) {
        return java.util.Arrays.asList(new Object[]{element});
    }
}
