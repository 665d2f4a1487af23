/*
 * Always throws IndexOutOfBoundsException, with a message made of message followed by i, obj,
 * arrayLength and newCapacity, appended in that order.
 */
package unnamed;

public final class IndexErrors {
    public static void throwIndexError(String message, int i, Object obj, int arrayLength, int newCapacity) {
        String errorMessage = new StringBuilder(message)
            .append(i)
            .append(obj)
            .append(arrayLength)
            .append(newCapacity)
            .toString();
        throw new IndexOutOfBoundsException(errorMessage);
    }
}
