/*
 * Joins the error text and the body's string form into one message and throws it as an
 * AmazonClientException.
 */
package unnamed;

import com.amazonaws.AmazonClientException;

public final class AmazonExceptions {

    public static void throwError(final String error, final Object body) {
        // StringBuilder.append(Object) uses String.valueOf, so a null body is written as "null".
        final String errorMessage = new StringBuilder(error).append(body).toString();

        throw new AmazonClientException(errorMessage);
    }
}
