/*
 * Static helpers for streams, readers and files. Past their argument checks, the read and write
 * helpers close the stream they are given, through closeQuietly or a finally block. readBytes,
 * readLines and writeFileFromStream report failure by printing the stack trace and returning null,
 * an empty list or false. readFully lets its IOException through, and deleteContents logs its
 * failures.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class IoUtils {
    public static final Charset US_ASCII_CHARSET = StandardCharsets.US_ASCII;
    public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    /**
     * A null argument is a no-op; checked exceptions from close are swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                // Runtime exceptions are rethrown before the catch-all below can swallow them, so
                // they reach the caller.
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes everything under dir, but not dir itself, recursing first so a directory is emptied
     * before its own delete. Example: dir/a/journal is kept, so deleting a fails and is logged.
     */
    public static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or can't be read; nothing is deleted
        // then.
        if (files == null) {
            Logs.log("not a readable directory: ", dir);
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            // Files named "journal" are kept at every level. A failed delete is logged and the
            // loop goes on with the rest.
            if (!"journal".equals(file.getName()) && !file.delete()) {
                Logs.log("failed to delete file: ", file);
                continue;
            }
        }
    }

    /**
     * Reads 1024-char chunks until read returns -1 and returns the whole text. The reader is
     * closed even when reading throws, and the IOException propagates.
     */
    public static String readFully(Reader reader) throws IOException {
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

    /** True for null, empty and whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** All bytes of the stream, which is closed; null when reading fails. */
    public static byte[] readBytes(InputStream in) {
        // A null stream returns null at once.
        if (in == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Failure yields null, not the bytes read so far; the finally block still closes the
            // stream.
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The stream's lines in the named charset (the platform default when the name is blank); the stream is
     * closed. An empty list when reading fails.
     */
    public static List<String> readLines(InputStream in, String charsetName) {
        List<String> lines = new ArrayList<>();
        if (in == null) return lines;
        try {
            // Charset.forName throws runtime exceptions for unknown or illegal names, which the
            // catch below turns into an empty list.
            Charset charset = isBlank(charsetName) ? Charset.defaultCharset() : Charset.forName(charsetName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A fresh empty list is returned, so lines read before the failure are dropped.
            return new ArrayList<>();
        } finally {
            closeQuietly(in);
        }
    }

    /** Writes the whole stream to the file at filePath (parent folders made), closing the stream. */
    public static boolean writeFileFromStream(String filePath, InputStream in) {
        // On this early return a non-null stream is left open and stays the caller's to close.
        if (isBlank(filePath) || in == null) return false;
        File file = new File(filePath);
        File parent = file.getParentFile();
        // Missing parent folders are created; if that fails, the stream is closed and false is
        // returned.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            closeQuietly(in);
            return false;
        }
        OutputStream out = null;
        try {
            // FileOutputStream replaces any existing file's contents.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // True only after the whole stream is copied; after an IOException the file may hold
            // part of the data.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            // out is still null if opening the file failed, which closeQuietly ignores.
            closeQuietly(out);
        }
    }
}
