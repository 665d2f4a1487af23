/*
 * Always throws, wrapping the given throwable in a RuntimeException.
 */
package unnamed;

public final class ThrowableUtils {

    public static void rethrow(final Throwable x) {
        throw new RuntimeException(x);
    }
}
