/*
 * Throws an IllegalStateException whose message joins message, stateCode and conversation with no
 * separators.
 */
package unnamed;

public final class StateErrors3 {
    public static void throwIllegalState(String message, int stateCode, Object conversation) {
        // For example, ("state ", 3, "x") gives "state 3x", and a null conversation adds "null".
        String text = new StringBuilder(message).append(stateCode).append(conversation).toString();
        throw new IllegalStateException(text.toString());
    }
}
