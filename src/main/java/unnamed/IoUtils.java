package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class IoUtils {
    public static final Charset US_ASCII_CHARSET = StandardCharsets.US_ASCII;
    public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    /**
     * Null is ignored. Runtime exceptions from close are rethrown, and checked ones are swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    public static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null for a non-directory or on an I/O error.
        if (files == null) {
            Logs.log("not a readable directory: ", dir);
            return;
        }
        for (File file : files) {
            // Subdirectories are emptied first because File.delete fails on a directory that is
            // not empty.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            // Files named "journal" are kept at every level. The first failed delete stops the
            // loop and leaves the rest.
            if (!"journal".equals(file.getName()) && !file.delete()) {
                Logs.log("failed to delete file: ", file);
                break;
            }
        }
    }

    public static String readFully(Reader reader) throws IOException {
        // The reader is closed in every case. Reads go in 1024-char chunks until read returns -1.
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[1024];
            while (true) {
                int count = reader.read(buffer);
                if (count != -1) {
                    writer.write(buffer, 0, count);
                } else {
                    return writer.toString();
                }
            }
        } finally {
            reader.close();
        }
    }
}
