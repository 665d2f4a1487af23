/*
 * Throws an AmazonClientException carrying the given message and never returns normally.
 */
package unnamed;

import com.amazonaws.AmazonClientException;

public final class ErrorThrower3 {
    public static void throwError(String message) {
        throw new AmazonClientException(message);
    }
}
