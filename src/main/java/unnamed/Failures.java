/*
 * Throws IllegalStateException, with a message that is either given whole or built from a prefix
 * and three values.
 */
package unnamed;

public final class Failures {

    /** Always throws, with the message as it is. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message, Object param1, Object param2, Object param3) {
        // No separators are added: "n=" with 1, 2, 3 gives "n=123".
        String errorMessage = new StringBuilder(message).append(param1).append(param2).append(param3).toString();
        throw new IllegalStateException(errorMessage);
    }
}
