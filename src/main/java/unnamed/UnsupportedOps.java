/*
 * Holds a helper that always throws UnsupportedOperationException with no message.
 */
package unnamed;

public final class UnsupportedOps {
    public static void throwUnsupported() {
        throw new UnsupportedOperationException();
    }
}
