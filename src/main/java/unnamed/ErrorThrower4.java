/*
 * Throws an IllegalArgumentException whose message is the text followed directly by three values'
 * string forms.
 */
package unnamed;

public final class ErrorThrower4 {
    public static void throwIllegalArgument(String message, Object first, Object second, Object third) {
        throw new IllegalArgumentException(new StringBuilder(message).append(first).append(second).append(third).toString());
    }
}
