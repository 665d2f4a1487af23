/*
 * Concatenates a prefix with four appended values and always throws the text as an
 * IllegalArgumentException.
 */
package unnamed;

public final class IllegalArgumentUtils {
    public static void throwIllegalArgument(String s, int first, Object second, int third, Object fourth) {
        throw new IllegalArgumentException(new StringBuilder(s).append(first).append(second).append(third).append(fourth).toString());
    }
}
