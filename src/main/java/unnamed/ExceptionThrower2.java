/*
 * Joins the message, three arguments and arg3 taken as a char (65 appends A), then throws the
 * result as IllegalStateException.
 */
package unnamed;

public final class ExceptionThrower2 {
    public static void throwIllegalState(String message, Object arg0, Object arg1, Object arg2, int arg3) {
        String text = new StringBuilder(message).append(arg0).append(arg1).append(arg2).append((char) arg3).toString();
        throw new IllegalStateException(text.toString());
    }
}
