/*
 * Returns, not throws, a new FileSystemException; its one-argument constructor stores the string
 * as the exception's file.
 */
package unnamed;

import java.nio.file.FileSystemException;

public final class FileExceptions {
    public static FileSystemException newFileSystemException(String message) {
        return new FileSystemException(message);
    }
}
