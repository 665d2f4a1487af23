/*
 * Wraps any throwable in an IllegalStateException and throws it, so this never returns normally.
 */
package unnamed;

public final class ExceptionUtils {
    public static void rethrowAsIllegalState(Throwable t) {
        throw new IllegalStateException(t);
    }
}
