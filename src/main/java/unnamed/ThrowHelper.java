/*
 * Builds a message from a prefix and four appended values, then throws it wrapped around the given
 * cause.
 */
package unnamed;

public final class ThrowHelper {
    public static void throwWithMessage(String msg, Object extent1, Object extent2, Object extent3, Object extent4, Throwable t) throws RuntimeException {
        String fullMsg = new StringBuilder(msg).append(extent1).append(extent2).append(extent3).append(extent4).toString();
        throw new RuntimeException(fullMsg, t);
    }
}
