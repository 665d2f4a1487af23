/*
 * Returns a fixed-size two-element list. add and remove throw UnsupportedOperationException.
 */
package unnamed;

import java.util.List;

public final class PairLists {
    public static List pairOf(Object first, Object second) {
        return java.util.Arrays.asList(new Object[]{first, second});
    }
}
