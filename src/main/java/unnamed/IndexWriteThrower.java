/*
 * Always throws ArrayIndexOutOfBoundsException, with a message showing the int as a char and the
 * failing index.
 */
package unnamed;

public final class IndexWriteThrower {
    public static void throwWriteError(int ch, int idx) {
        ArrayIndexOutOfBoundsException exception = new ArrayIndexOutOfBoundsException(
                "Failed writing " + ((char) ch) + " at index " + idx
        );
        throw exception;
    }
}
