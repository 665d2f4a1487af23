/*
 * Builds the message by appending the string form of lhs to message, then throws it as an
 * IllegalStateException.
 */
package unnamed;

public final class Checks3 {

    public static void throwIllegalState(String message, Object lhs) {
        Object obj = new StringBuilder(message).append(lhs).toString();
        throw new IllegalStateException(obj.toString());
    }
}
