/*
 * Always throws IllegalStateException whose message is prefix followed by the string form of
 * value; a null value appends "null".
 */
package unnamed;

public final class IllegalStateThrower2 {
    public static void throwWithMessage(String prefix, Object value) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IllegalStateException(message.toString());
    }
}
