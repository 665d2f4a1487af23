/*
 * Always throws IllegalArgumentException, with the four arguments joined without separators: ("bad
 * ", 1, "x", 2) gives "bad 1x2".
 */
package unnamed;

public final class IllegalArgumentThrower3 {
    public static void throwWithDetails(String prefix, int firstValue, Object secondValue, int thirdValue) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(firstValue).append(secondValue).append(thirdValue).toString());
    }
}
