/*
 * Throws an IllegalStateException whose message joins the four arguments in order.
 */
package unnamed;

public final class Checks2 {
    public static void failWithMessage(String tag, Object msg, Object targetMsg, Object currentMsg) {
        throw new IllegalStateException(tag + msg + targetMsg + currentMsg);
    }
}
