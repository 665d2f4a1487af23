/*
 * Buffers writes in a Buffer2 in front of a BodySink. Each write method appends to buffer and then
 * calls emit, which hands bytes to the sink once whole segments are available. flush and close
 * push out everything left and then flush or close the sink. The closed flag, set by close, makes
 * later writes, emit and flush fail. outputStream2 exposes the same write path as a java.io
 * OutputStream.
 */
package unnamed;

import okio.ByteString;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import kotlin.jvm.JvmField;

public final class RealBufferedSink implements ByteSink {

    /**
     * This is the downstream receiver. Only emit, emitCompleteSegments, flush and close hand it
     * bytes.
     */
    @JvmField
    public final @NonNull2 BodySink sink;

    /**
     * Staging buffer: bytes written here wait until an emit, flush or close path moves them to
     * sink.
     */
    @JvmField
    public final @NonNull2 Buffer2 buffer;

    /**
     * Set only in close and never cleared. close sets it even when writing to or closing the sink
     * throws.
     */
    @JvmField
    public boolean closed;

    public RealBufferedSink(@NonNull2 BodySink sink) {
        this.sink = sink;
        this.buffer = new Buffer2();
    }

    @Override
    public @NonNull2 OutputStream outputStream2() {
        // Adapter that routes OutputStream calls into this sink, so every stream write also emits
        // complete segments.
        return (OutputStream) new OutputStream() {
            @Override
            public void close() {
                RealBufferedSink.this.close();
            }

            @Override
            public void flush() throws IOException {
                // Flushing the stream after close is silently ignored, whereas flush on the sink
                // itself would fail.
                if (!RealBufferedSink.this.closed) {
                    RealBufferedSink.this.flush();
                }
            }

            @Override
            public @NonNull2 String toString() {
                return RealBufferedSink.this + ".outputStream()";
            }

            @Override
            public void write(@NonNull2 byte[] data, int offset, int byteCount) {
                // A closed sink fails here through StateChecks2, not StateGuards as in the direct
                // write methods.
                if (RealBufferedSink.this.closed) {
                    StateChecks2.fail("closed");
                    return;
                }
                RealBufferedSink.this.buffer.write(data, offset, byteCount);
                RealBufferedSink.this.emit();
            }

            @Override
            public void write(int b) {
                if (RealBufferedSink.this.closed) {
                    StateChecks2.fail("closed");
                    return;
                }
                RealBufferedSink.this.buffer.writeByte((byte) b);
                RealBufferedSink.this.emit();
            }
        };
    }

    @Override
    public @NonNull2 Buffer2 getBuffer() {
        return this.buffer;
    }

    @Override
    public @NonNull2 Buffer2 getBufferDeprecated() {
        return this.buffer;
    }

    @Override
    public boolean isOpen() {
        return !this.closed;
    }

    /**
     * Timeouts come straight from the underlying sink; the buffer adds none.
     */
    @Override
    public @NonNull2 Timeout timeout() {
        return this.sink.timeout();
    }

    @Override
    public @NonNull2 String toString() {
        return "buffer(" + this.sink + ")";
    }

    /**
     * Moves byteCount bytes from source into the buffer, then emits whatever complete segments
     * result.
     */
    @Override
    public void writeSegment(@NonNull2 Buffer2 source, long byteCount) {
        if (!this.closed) {
            this.buffer.writeSegment(source, byteCount);
            emit();
        } else {
            StateGuards.fail("closed");
        }
    }

    /**
     * Each write method from here down follows one pattern: refuse when closed, append to buffer,
     * then return emit(), which returns this sink so calls can be chained.
     */
    @Override
    public @NonNull2 ByteSink write(@NonNull2 byte[] source) {
        if (!this.closed) {
            this.buffer.write(source);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink write(@NonNull2 byte[] source, int offset, int byteCount) {
        if (!this.closed) {
            this.buffer.write(source, offset, byteCount);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeByte(int b) {
        if (!this.closed) {
            this.buffer.writeByte(b);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeHexInt(int v) {
        if (!this.closed) {
            this.buffer.writeHexInt(v);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeInt(int i) {
        if (!this.closed) {
            this.buffer.writeInt(i);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeIntLe(int i) {
        if (!this.closed) {
            this.buffer.writeIntLe(i);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeLong(long v) {
        if (!this.closed) {
            this.buffer.writeLong(v);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeLongHex(long v) {
        if (!this.closed) {
            this.buffer.writeLongHex(v);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeLongLe(long v) {
        if (!this.closed) {
            this.buffer.writeLongLe(v);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeShort(int s) {
        if (!this.closed) {
            this.buffer.writeShort(s);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeBuffer(@NonNull2 ByteString byteString) {
        if (!this.closed) {
            this.buffer.writeBuffer(byteString);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeSlice(@NonNull2 ByteString byteString, int offset, int byteCount) {
        if (!this.closed) {
            this.buffer.writeSlice(byteString, offset, byteCount);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeDecimalLong(long v) {
        if (!this.closed) {
            this.buffer.writeDecimalLong(v);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeUtf8(@NonNull2 String string) {
        if (!this.closed) {
            this.buffer.writeUtf8(string);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeString(@NonNull2 String string, int beginIndex, int endIndex) {
        if (!this.closed) {
            this.buffer.writeString(string, beginIndex, endIndex);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeUtf8Code(int codePoint) {
        if (!this.closed) {
            this.buffer.writeUtf8Code(codePoint);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeTextWithCharset(@NonNull2 String string, @NonNull2 Charset charset) {
        if (!this.closed) {
            this.buffer.writeTextWithCharset(string, charset);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public @NonNull2 ByteSink writeStringWithCharset(@NonNull2 String string, int beginIndex, int endIndex, @NonNull2 Charset charset) {
        if (!this.closed) {
            this.buffer.writeStringWithCharset(string, beginIndex, endIndex, charset);
            return emit();
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public int write(@NonNull2 ByteBuffer source) throws IOException {
        if (!this.closed) {
            // Returns the byte count reported by the buffer, taken before emit runs.
            int result = this.buffer.write(source);
            emit();
            return result;
        }
        StateGuards.fail("closed");
        return 0;
    }

    /**
     * Reads chunks of at most 8192 bytes until the source returns -1, emitting after each one. A
     * 20000-byte source might give reads of 8192, 8192 and 3616 bytes, then -1, and 20000 is
     * returned.
     */
    @Override
    public long readAllFrom(@NonNull2 Source2 source) throws IOException {
        long totalBytesRead = 0;
        while (true) {
            long readCount = source.read(this.buffer, 8192L);
            if (readCount != -1) {
                totalBytesRead += readCount;
                emit();
            } else {
                return totalBytesRead;
            }
        }
    }

    /**
     * Requires exactly byteCount bytes. Asking for 10 when the source gives 6 and then -1 ends in
     * throwEof, after the 6 bytes were already buffered and emitted. A zero or negative count
     * returns at once.
     */
    @Override
    public @NonNull2 ByteSink writeSource(@NonNull2 Source2 source, long byteCount) throws IOException {
        ByteSink result = this;
        while (byteCount > 0) {
            long bytesRead = source.read(this.buffer, byteCount);
            if (bytesRead != -1) {
                byteCount -= bytesRead;
                emit();
            } else {
                ExceptionsKt2.throwEof();
                return null;
            }
        }
        return result;
    }

    // Writes only the complete segments of the buffer to the underlying sink.
    @Override
    public @NonNull2 ByteSink emit() {
        // The try and sneakyThrow let the sink's checked exceptions pass out of a method that
        // declares none.
        try {
            if (!this.closed) {
                // Only complete segments go out, so a partly filled tail segment stays buffered
                // until more bytes arrive or flush or close runs.
                long byteCount = this.buffer.completeSegmentByteCount();
                if (byteCount > 0) {
                    this.sink.writeSegment(this.buffer, byteCount);
                }
                return this;
            }
            StateGuards.fail("closed");
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Writes the whole buffer to the underlying sink.
    @Override
    public @NonNull2 ByteSink emitCompleteSegments() throws IOException {
        if (!this.closed) {
            // Unlike emit, this sends the whole buffer, including a partly filled last segment,
            // but it does not flush the sink.
            long byteCount = this.buffer.size();
            if (byteCount > 0) {
                this.sink.writeSegment(this.buffer, byteCount);
            }
            return this;
        }
        StateGuards.fail("closed");
        return null;
    }

    @Override
    public void flush() throws IOException {
        if (this.closed) {
            StateGuards.fail("closed");
            return;
        }
        if (this.buffer.size() > 0) {
            BodySink bodySink = this.sink;
            Buffer2 buffer2 = this.buffer;
            bodySink.writeSegment(buffer2, buffer2.size());
        }
        // The sink is flushed even when the buffer was empty.
        this.sink.flush();
    }

    @Override
    public void close() {
        // A second close returns at once without touching the sink.
        if (this.closed) {
            return;
        }
        // Keeps the first failure: a write failure wins over a later close failure, and the sink
        // is still closed when the write failed.
        Throwable thrownFromFlush = null;
        try {
            if (this.buffer.size() > 0) {
                this.sink.writeSegment(this.buffer, this.buffer.size());
            }
        } catch (Throwable t) {
            thrownFromFlush = t;
        }
        try {
            this.sink.close();
        } catch (Throwable t2) {
            if (thrownFromFlush == null) {
                thrownFromFlush = t2;
            }
        }
        // The sink is marked closed before rethrowing, so a failed close is not retried.
        this.closed = true;
        if (thrownFromFlush != null) {
            throw sneakyThrow(thrownFromFlush);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
