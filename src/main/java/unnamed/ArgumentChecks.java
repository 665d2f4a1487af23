/*
 * Throws IllegalArgumentException whose message is the text followed by three values and one
 * character.
 */
package unnamed;

public final class ArgumentChecks {
    public static void throwIllegalArgument(String message, Object v1, Object v2, Object v3, int v4) {
        throw new IllegalArgumentException(new StringBuilder(message).append(v1).append(v2).append(v3).append((char) v4)
                .toString());
    }
}
