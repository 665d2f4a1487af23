/*
 * Implements a buffered sink. Data is appended to a RealBufferedSink's in-memory buffer and later
 * written to its downstream sink. Each write helper appends to the buffer and then returns the
 * result of the sink's own emit. emit forwards the whole buffer, while emitCompleteSegments
 * forwards only the count that completeSegmentByteCount reports. Every operation except timeout,
 * toString, readFrom and readAll checks the closed flag first: close returns quietly on a closed
 * sink, and the others call StateChecks2.fail("closed").
 */
package unnamed;

import okio.ByteString;
import java.io.IOException;

public final class RealBufferedSinkKt {
    @NonNull2
    public static final BufferedSink emit(@NonNull2 RealBufferedSink realBufferedSink) throws IOException {
        if (!realBufferedSink.closed) {
            long size = realBufferedSink.buffer.size();
            if (size > 0) {
                realBufferedSink.sink.write(realBufferedSink.buffer, size);
            }
            return realBufferedSink;
        }
        StateChecks2.fail("closed");
        return null;
    }

    @NonNull2
    public static final BufferedSink emitCompleteSegments(@NonNull2 RealBufferedSink realBufferedSink) throws IOException {
        if (!realBufferedSink.closed) {
            long completeSegmentByteCount = realBufferedSink.buffer.completeSegmentByteCount();
            if (completeSegmentByteCount > 0) {
                realBufferedSink.sink.write(realBufferedSink.buffer, completeSegmentByteCount);
            }
            return realBufferedSink;
        }
        StateChecks2.fail("closed");
        return null;
    }

    /**
     * Calling close more than once is harmless: a closed sink returns at once.
     */
    public static final void close(@NonNull2 RealBufferedSink realBufferedSink) {
        if (realBufferedSink.closed) {
            return;
        }
        // Keeps the first throwable so that the downstream close still runs even when the final
        // write fails. A failure from close itself is kept only if the write succeeded.
        Throwable th = null;
        try {
            if (realBufferedSink.buffer.size() > 0) {
                BodySink body = realBufferedSink.sink;
                Buffer2 buffer = realBufferedSink.buffer;
                body.write(buffer, buffer.size());
            }
        } catch (Throwable th2) {
            th = th2;
        }
        try {
            realBufferedSink.sink.close();
        } catch (Throwable th3) {
            if (th == null) {
                th = th3;
            }
        }
        // The flag is set before anything is rethrown, so a failed close still leaves the sink
        // closed for later calls.
        realBufferedSink.closed = true;
        if (th != null) {
            // sneakyThrow lets a checked exception escape even though close declares none.
            throw sneakyThrow(th);
        }
    }

    /**
     * Writes the whole buffer out before flushing downstream, so the flush also covers bytes that
     * were still held here.
     */
    public static final void flush(@NonNull2 RealBufferedSink realBufferedSink) throws IOException {
        if (!realBufferedSink.closed) {
            if (realBufferedSink.buffer.size() > 0) {
                BodySink body = realBufferedSink.sink;
                Buffer2 buffer = realBufferedSink.buffer;
                body.write(buffer, buffer.size());
            }
            realBufferedSink.sink.flush();
            return;
        }
        StateChecks2.fail("closed");
    }

    @NonNull2
    public static final Timeout timeout(@NonNull2 RealBufferedSink realBufferedSink) {
        // Delegates straight to the downstream sink, with no closed check.
        return realBufferedSink.sink.timeout();
    }

    @NonNull2
    public static final String toString(@NonNull2 RealBufferedSink realBufferedSink) {
        // For example, this yields "buffer(X)", where X is the downstream sink's own string form.
        return "buffer(" + realBufferedSink.sink + ")";
    }

    @NonNull2
    public static final BufferedSink write(@NonNull2 RealBufferedSink realBufferedSink, @NonNull2 ByteString byteString2) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeBuffer(byteString2);
            // Appends first, then calls the sink's emit and returns its result.
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    @NonNull2
    public static final BufferedSink write(@NonNull2 RealBufferedSink realBufferedSink, @NonNull2 ByteString byteString2, int i2, int i3) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeSlice(byteString2, i2, i3);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    /**
     * Reads exactly j2 bytes from source2, looping because a single read may return fewer. For
     * example, j2 = 100 with reads of 60 and then 40 finishes after two passes and two emits. If
     * the source ends first, throwEof is raised, and bytes already read stay in the buffer or have
     * already been sent on.
     */
    @NonNull2
    public static final BufferedSink readFrom(@NonNull2 RealBufferedSink realBufferedSink, @NonNull2 Source2 source2, long j2) throws IOException {
        while (j2 > 0) {
            long read = source2.read(realBufferedSink.buffer, j2);
            if (read == -1) {
                ExceptionsKt2.throwEof();
                return null;
            }
            j2 -= read;
            realBufferedSink.emit();
        }
        return realBufferedSink;
    }

    @NonNull2
    public static final BufferedSink write(@NonNull2 RealBufferedSink realBufferedSink, @NonNull2 byte[] bArr) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.write(bArr);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    @NonNull2
    public static final BufferedSink write(@NonNull2 RealBufferedSink realBufferedSink, @NonNull2 byte[] bArr, int i2, int i3) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.write(bArr, i2, i3);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    /**
     * Unlike the other write overloads, this one returns nothing. It moves j2 bytes from buffer2
     * with writeSegment and then emits.
     */
    public static final void write(@NonNull2 RealBufferedSink realBufferedSink, @NonNull2 Buffer2 buffer2, long j2) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeSegment(buffer2, j2);
            realBufferedSink.emit();
        } else {
            StateChecks2.fail("closed");
        }
    }

    /**
     * Drains source2 in reads of up to 8192 bytes, emitting after each one, until a read returns
     * -1. It returns the total number of bytes read, which is 0 for a source that is already
     * exhausted.
     */
    public static final long readAll(@NonNull2 RealBufferedSink realBufferedSink, @NonNull2 Source2 source2) throws IOException {
        long j2 = 0;
        while (true) {
            long read = source2.read(realBufferedSink.buffer, 8192L);
            if (read == -1) {
                return j2;
            }
            j2 += read;
            realBufferedSink.emit();
        }
    }

    @NonNull2
    public static final BufferedSink writeByte(@NonNull2 RealBufferedSink realBufferedSink, int i2) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeByte(i2);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    @NonNull2
    public static final BufferedSink writeDecimalLong(@NonNull2 RealBufferedSink realBufferedSink, long j2) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeDecimalLong(j2);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    @NonNull2
    public static final BufferedSink writeHexadecimalLong(@NonNull2 RealBufferedSink realBufferedSink, long j2) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeLongHex(j2);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    @NonNull2
    public static final BufferedSink writeInt(@NonNull2 RealBufferedSink realBufferedSink, int i2) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeInt(i2);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    @NonNull2
    public static final BufferedSink writeIntLe(@NonNull2 RealBufferedSink realBufferedSink, int i2) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeIntLe(i2);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    @NonNull2
    public static final BufferedSink writeLong(@NonNull2 RealBufferedSink realBufferedSink, long j2) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeLong(j2);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    @NonNull2
    public static final BufferedSink writeLongLe(@NonNull2 RealBufferedSink realBufferedSink, long j2) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeLongLe(j2);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    @NonNull2
    public static final BufferedSink writeShort(@NonNull2 RealBufferedSink realBufferedSink, int i2) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeShort(i2);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    @NonNull2
    public static final BufferedSink writeShortLe(@NonNull2 RealBufferedSink realBufferedSink, int i2) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeShortLe(i2);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    @NonNull2
    public static final BufferedSink writeUtf8(@NonNull2 RealBufferedSink realBufferedSink, @NonNull2 String str) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeUtf8(str);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    @NonNull2
    public static final BufferedSink writeUtf8(@NonNull2 RealBufferedSink realBufferedSink, @NonNull2 String str, int i2, int i3) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeString(str, i2, i3);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    @NonNull2
    public static final BufferedSink writeUtf8CodePoint(@NonNull2 RealBufferedSink realBufferedSink, int i2) {
        if (!realBufferedSink.closed) {
            realBufferedSink.buffer.writeUtf8Code(i2);
            return realBufferedSink.emit();
        }
        StateChecks2.fail("closed");
        return null;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic type erasure means the cast to T is never checked at run time, so the original
        // throwable propagates unchanged. The RuntimeException return type only lets callers write
        // "throw sneakyThrow(th)".
        throw (T) thrown;
    }
}
