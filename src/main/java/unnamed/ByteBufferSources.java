/*
 * Adapts a ByteBuffer to a Source2 that reads from a slice of it. Each read hands the sink a
 * window of at most byteCount bytes and reports end of data with -1 once the slice position
 * reaches its capacity.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import kotlin.ranges.RangesKt;

public final class ByteBufferSources {
    @NonNull2
    public static final Source2 asSource(@NonNull2 ByteBuffer byteBuffer) {

        return new Source2() {
            private final ByteBuffer slicedBuffer;
            private final int capacity;

            {
                // The slice starts at position 0 over the remaining bytes, so reads move the
                // slice's position and not the caller's buffer's.
                this.slicedBuffer = byteBuffer.slice();
                this.capacity = this.slicedBuffer.capacity();

            }
            @Override
            public IoTimeout timeout() {
                return IoTimeout.NONE;
            }

            @Override
            public void close() {
            }

            @Override
            public long read(Buffer2 sink, long byteCount) throws IOException {
                if (slicedBuffer.position() == capacity) {
                    return -1;
                }

                // Expose at most byteCount bytes past the current position to the sink
                int raisedLimit = RangesKt.coerceAtMost((int) (slicedBuffer.position() + byteCount), capacity);
                ((Buffer) slicedBuffer).limit(raisedLimit);
                return sink.write(slicedBuffer);
            }
        };
    }
}
