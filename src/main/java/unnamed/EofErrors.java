/*
 * Throws an EOFException reporting the limit and content, with char 8230 appended at the end.
 */
package unnamed;

import java.io.EOFException;

public final class EofErrors {
    public static void throwNewlineNotFound(long limit, Object content) throws EOFException {
        throw new EOFException(("\\n not found: limit=" + limit) + " content=" + content + (char) 8230);
    }
}
