/*
 * Guesses whether a buffered source holds text by scanning its leading code points, through a peek
 * that leaves the source unconsumed.
 */
package unnamed;

import okio.BufferedSource;

import java.io.EOFException;
import java.io.IOException;

public final class PrintableChecks {

    public static final boolean isProbablyUtf8(@NonNull2 BufferedSource source, long byteCount) throws IOException {
        source.getClass();
        try {
            BufferedSource prefix = source.peek();
            // The limit counts code points, not bytes, so a limit of 16 may examine more than 16
            // bytes.
            for (long i = 0; i < byteCount; i++) {
                if (prefix.exhausted()) return true;
                int codePoint = prefix.readUtf8CodePoint();
                // Control characters such as NUL fail the check; whitespace controls like tab and
                // newline pass.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }
    public static boolean isProbablyUtf8$default(BufferedSource bufferedSource, long j, int i, Object obj) throws IOException {
        // Bit 0 of the mask set means byteCount was omitted, so the scan runs until the source is
        // exhausted.
        return isProbablyUtf8(bufferedSource, (i & 1) != 0 ? Long.MAX_VALUE : j);
    }
}
