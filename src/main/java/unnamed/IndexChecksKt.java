/*
 * Throws IndexOutOfBoundsException carrying the given message and never returns normally.
 */
package unnamed;

public final class IndexChecksKt {
    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }
}
