/*
 * Throws InvalidObjectException with value appended directly after message, with no separator.
 */
package unnamed;

import java.io.InvalidObjectException;

public final class ObjectStreamErrors {
    public static void throwInvalidObject(String message, int value) throws InvalidObjectException {
        throw new InvalidObjectException(message + value);
    }
}
