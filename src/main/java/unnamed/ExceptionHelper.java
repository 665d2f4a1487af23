/*
 * Builds an IllegalStateException whose message joins the String.valueOf text of three values, so
 * null shows as "null", attaches the given cause, and throws it.
 */
package unnamed;

public final class ExceptionHelper {
    public static void throwIllegalState(Object obj, Object obj1, Object obj2, Throwable cause) {
        String message1 = String.valueOf(obj);
        String message2 = String.valueOf(obj1);
        String message3 = String.valueOf(obj2);
        String message4 = message1 + message2 + message3;
        IllegalStateException exception = new IllegalStateException(
                message4,
                cause
        );
        throw exception;
    }
}
