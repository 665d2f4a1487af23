package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import org.jetbrains.annotations.NotNull;

/**
 * Every method holds the lock on this, because setting the channel position and then reading or
 * writing is two steps on one shared position.
 */
public final class FileChannelStorage extends p57 {
    @NotNull
    public final FileChannel channel;

    public FileChannelStorage(boolean writable, @NotNull FileChannel channel) {
        super(writable);
        this.channel = channel;
    }

    // Closes the channel.
    @Override
    public synchronized void p() throws IOException {
        this.channel.close();
    }

    // Forces content and metadata to storage.
    @Override
    public synchronized void q() throws IOException {
        this.channel.force(true);
    }

    // Reads until the range is full or end of file; -1 if nothing was read.
    @Override
    public synchronized int t(long position, @NotNull byte[] buffer, int offset, int length) throws IOException {
        int readSum;
        // Another call between setting the position and reading could move it; the lock keeps both
        // steps together.
        this.channel.position(position);
        ByteBuffer dst = ByteBuffer.wrap(buffer, offset, length);
        readSum = 0;
        // Short reads loop: length 100 with 60 bytes left before end of file returns 60.
        while (readSum < length) {
            int num = this.channel.read(dst);
            if (num != -1) {
                readSum += num;
            } else if (readSum == 0) {
                return -1;
            } else {
                break;
            }
        }
        return readSum;
    }

    // Grows the file with zeros or truncates it to the new length.
    @Override
    public void u(long newLength) throws IOException {
        // x takes the same lock; Java monitors are reentrant, so the nested call does not block.
        synchronized (this) {
            long currentLength = size();
            long delta = newLength - currentLength;
            if (delta > 0) {
                // Size 10 and newLength 25 write 15 zero bytes starting at offset 10.
                byte[] fill = new byte[(int) delta];
                x(currentLength, fill, 0, (int) delta);
            } else {
                // A delta of zero also lands here; truncating to the current size leaves it
                // unchanged.
                this.channel.truncate(newLength);
            }
        }
    }

    // Current size of the channel.
    @Override
    public synchronized long v() throws IOException {
        return this.channel.size();
    }

    // Writes the range at the given position.
    @Override
    public synchronized void x(long position, @NotNull byte[] buffer, int offset, int length) throws IOException {
        this.channel.position(position);
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, offset, length);
        this.channel.write(byteBuffer);
    }
}
