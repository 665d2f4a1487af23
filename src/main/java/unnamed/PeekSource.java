package unnamed;

import java.io.IOException;
import org.jetbrains.annotations.Nullable;

/**
 * A source that reads ahead in the buffer of a [BufferedSource] without consuming its data.
 */
public final class PeekSource implements Source2 {

    @NonNull2
    public final BufferedSource source;

    @NonNull2
    public final Buffer2 buffer;

    /**
     * Snapshot of the upstream buffer's first segment and its read position. A change in either
     * means the upstream was consumed.
     */
    @Nullable
    public Segment head;

    public int headPos;

    /**
     * Offset in the upstream buffer of the next byte this source returns.
     */
    public long position;

    public boolean closed;

    public PeekSource(@NonNull2 BufferedSource source) {
        this.source = source;
        this.buffer = source.getBuffer();
        this.head = buffer.head;
        // With an empty buffer there is no snapshot yet. The first read that finds buffered data
        // takes it.
        this.headPos = head != null ? head.pos : -1;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public long read(@NonNull2 Buffer2 sink, long byteCount) throws IOException {
        if (byteCount >= 0L) {
            if (!closed) {
                if (head != null) {
                    // Make sure that the upstream buffer was not consumed since peeking began
                    Segment expectedHead = head;
                    Segment offendingHead = buffer.head;
                    if (expectedHead != offendingHead) {
                        StateFailure.fail("Peek source is invalid because upstream source was used");
                        return 0L;
                    }
                    // Same segment with a moved read position still means bytes were consumed.
                    if (headPos != offendingHead.pos) {
                        StateFailure.fail("Peek source is invalid because upstream source was used");
                        return 0L;
                    }
                }
                // A zero-byte read still validates the snapshot but never asks upstream for data.
                if (byteCount == 0L) return 0L;

                // Ask the upstream source to buffer at least one more byte.
                if (!source.request(position + 1L)) return -1L;
                if (head == null && buffer.head != null) {
                    head = buffer.head;
                    headPos = head.pos;
                }

                // Copy from the buffer into the sink.
                long toCopy = Math.min(byteCount, buffer.size() - position);
                buffer.copyTo(sink, position, toCopy);
                position += toCopy;
                return toCopy;
            }
            StateFailure.fail("closed");
        } else {
            ArgumentFailure.fail("byteCount < 0: ", byteCount);
        }
        return 0L;
    }

    @Override
    @NonNull2
    public Timeout timeout() {
        return source.timeout();
    }
}
