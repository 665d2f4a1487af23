/*
 * Always throws, with the value appended straight after the message and no separator.
 */
package unnamed;

public final class IllegalArgumentThrower {
    public static void throwWithValue(String message, long value) {
        String text = new StringBuilder(message).append(value).toString();
        throw new IllegalArgumentException(text);
    }
}
