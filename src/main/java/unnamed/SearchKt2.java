/*
 * Two index helpers. decodeCharPair packs two adjacent characters into one int, and binarySearch
 * searches the index range [i2, i3) using a comparator supplied by the caller.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class SearchKt2 {

    public static final int decodeCharPair(@NonNull2 String str, int i2) {
        // Shifts the first char left by 7 bits and adds the second, so chars 1 and 2 give 130. i2
        // + 1 must lie inside the string.
        return (str.charAt(i2) << 7) + str.charAt(i2 + 1);
    }

    // Returns the found index, or -(insertionPoint) - 1 when the comparator never hits zero.
    public static final int binarySearch(int i2, int i3, @NonNull2 Function1<? super Integer, Integer> function1) {
        int i4 = i3 - 1;
        while (i2 <= i4) {
            int i5 = (i2 + i4) / 2;
            int i6 = function1.invoke(Integer.valueOf(i5)).intValue();
            // A negative result moves the search left, and a positive one moves it right. For
            // example, in range 0 to 10 where every result is positive, i2 ends at 10, and the
            // method returns -11.
            if (i6 < 0) {
                i4 = i5 - 1;
            } else {
                if (i6 <= 0) {
                    return i5;
                }
                i2 = i5 + 1;
            }
        }
        return -i2 - 1;
    }
}
