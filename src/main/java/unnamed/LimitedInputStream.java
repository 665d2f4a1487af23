/*
 * Wraps a stream and forwards reads, skips and close to it. available() reports a fixed 2^30 until
 * any read returns -1, and reports 0 after that.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reports a large available count until the wrapped stream reaches its end.
 */
public final class LimitedInputStream extends InputStream {
    /**
     * Starts at 2^30 and only ever changes to 0, which checkEnd sets.
     */
    public int available = 1073741824;

    @NonNullType
    public final InputStream wrapped;

    public LimitedInputStream(@NonNullType InputStream wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int available() {
        return this.available;
    }

    @Override
    public void close() throws IOException {
        this.wrapped.close();
    }

    @Override
    public int read() throws IOException {
        return checkEnd(this.wrapped.read());
    }

    @Override
    public long skip(long j) throws IOException {
        // Skips are forwarded without touching the available count, even when they reach the end.
        return this.wrapped.skip(j);
    }

    @Override
    public int read(@NonNullType byte[] bytes) throws IOException {
        return checkEnd(this.wrapped.read(bytes));
    }

    @Override
    public int read(@NonNullType byte[] bytes, int offset, int length) throws IOException {
        return checkEnd(this.wrapped.read(bytes, offset, length));
    }

    public final int checkEnd(int bytesRead) {
        if (bytesRead == -1) {
            this.available = 0;
        }
        return bytesRead;
    }
}
