/*
 * Throws IndexOutOfBoundsException with the message followed by the index and the map's string
 * form.
 */
package unnamed;

public final class IndexChecks {
    public static void throwIndexOutOfBounds(String message, int index, Object map) {
        throw new IndexOutOfBoundsException(new StringBuilder(message).append(index).append(map).toString());
    }
}
