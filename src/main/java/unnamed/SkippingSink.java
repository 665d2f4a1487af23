/*
 * Consumes written bytes by skipping them in the source buffer; flush and close do nothing, and
 * Timeout.NONE never expires.
 */
package unnamed;

import okio.Buffer;
import okio.Sink;
import okio.Timeout;
import java.io.EOFException;

/**
 * 丢弃所有写入字节的接收器。
 */
public final class SkippingSink implements Sink {

    @Override
    public void write(@NonNull2 Buffer source, long byteCount) throws EOFException {
        // Buffer.skip throws EOFException if byteCount exceeds what the buffer holds.
        source.skip(byteCount);
    }

    @Override
    public void flush() {

    }

    @Override
    public @NonNull2 Timeout timeout() {
        return Timeout.NONE;
    }

    @Override
    public void close() {

    }
}
