/*
 * Appends one value to a prefix and always throws the text as IllegalStateException.
 */
package unnamed;

public final class IllegalStateUtils {
    public static void throwIllegalState(String s, Object value) {
        throw new IllegalStateException(new StringBuilder(s).append(value).toString());
    }
}
