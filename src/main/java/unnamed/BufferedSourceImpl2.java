/*
 * Wraps a Source2 with a Buffer2 so callers can read bytes, numbers, strings and lines without
 * handling chunk boundaries themselves. Most reads first make sure enough bytes are buffered,
 * through require/request or a refill loop that pulls from the source in 8192-byte requests, and
 * then let the buffer do the decoding. Whole-content reads call fillFrom to drain the source into
 * the buffer first. The closed flag and the buffer are shared with the InputStream view, so bytes
 * read through either side are consumed from the same place. Searches resume after each refill
 * instead of rescanning bytes already checked.
 */
package unnamed;

import okio.ByteString;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import kotlin.jvm.JvmField;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import org.jetbrains.annotations.NotNull;

public final class BufferedSourceImpl2 implements BufferedSource {

    /**
     * Set by close() and never cleared in this class; reads, searches and the InputStream view
     * check it before touching the source.
     */
    @JvmField
    public boolean closed;

    /**
     * Holds bytes pulled from the source but not yet consumed; its size is how much can be read
     * without another source call.
     */
    @NotNull
    @JvmField
    public final Buffer2 buffer = new Buffer2();

    @NotNull
    @JvmField
    public final Source2 source;

    public BufferedSourceImpl2(@NotNull Source2 source) {
        this.source = source;
    }

    @Override
    @NotNull
    public Buffer2 buffer() {
        return this.buffer;
    }

    @Override
    @NotNull
    public Buffer2 getBuffer() {
        return this.buffer;
    }

    @Override
    public boolean isOpen() {
        return !this.closed;
    }

    @Override
    @NotNull
    public Timeout timeout() {
        return this.source.timeout();
    }

    @Override
    @NotNull
    public String toString() {
        return "buffer(" + this.source + ')';
    }

    public static void noop() {
    }

    /**
     * The flag guard means a second close does not close the source again; anything still buffered
     * is discarded, so read-ahead data does not survive close.
     */
    @Override
    public void close() throws IOException {
        if (!this.closed) {
            this.closed = true;
            this.source.close();
            this.buffer.clear();
        }
    }

    /**
     * Returns at most what is already buffered and fetches one chunk only when the buffer is
     * empty. E.g. with 100 bytes buffered and j = 8192, 100 bytes move and the source is not
     * touched. A zero count on an empty buffer returns 0 without a fetch, and -1 reports end of
     * source.
     */
    @Override
    public long read(@NotNull Buffer2 sink, long j) throws IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        if (j < 0) {
            ArgChecks.throwNegative("byteCount < 0: ", j);
            return 0L;
        }
        if (this.closed) {
            CoroutineErrors.fail("closed");
            return 0L;
        }
        if (this.buffer.size() == 0) {
            if (j == 0) {
                return 0L;
            }
            if (this.source.read(this.buffer, 8192) == -1) {
                return -1L;
            }
        }
        return this.buffer.read(sink, Math.min(j, this.buffer.size()));
    }

    /**
     * True only when nothing is buffered and a refill attempt reports end of source; any bytes
     * that attempt brings in stay buffered for later reads.
     */
    @Override
    public boolean exhausted() throws IOException {
        if (!this.closed) {
            return this.buffer.exhausted() && this.source.read(this.buffer, 8192) == -1;
        }
        CoroutineErrors.fail("closed");
        return false;
    }

    /**
     * Same as request, but a source that ends short goes to the EOF path instead of returning
     * false.
     */
    @Override
    public void require(long j) throws IOException {
        if (request(j)) {
            return;
        }
        ExceptionsKt2.throwEof();
    }

    /**
     * Refills in 8192-byte requests until at least j bytes are buffered; if the source ends first
     * it returns false and leaves whatever arrived in the buffer. A request for 0 bytes succeeds
     * at once.
     */
    @Override
    public boolean request(long j) throws IOException {
        if (j < 0) {
            ArgChecks.throwNegative("byteCount < 0: ", j);
            return false;
        }
        if (this.closed) {
            CoroutineErrors.fail("closed");
            return false;
        }
        while (this.buffer.size() < j) {
            if (this.source.read(this.buffer, 8192) == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * The source is drained to its end first, so this returns everything that remains.
     */
    @Override
    @NotNull
    public ByteString readByteString() throws IOException {
        this.buffer.fillFrom(this.source);
        return this.buffer.readByteString();
    }

    @Override
    @NotNull
    public String readString(@NotNull Charset charset) throws IOException {
        Intrinsics.checkNotNullParameter(charset, "charset");
        this.buffer.fillFrom(this.source);
        return this.buffer.readString(charset);
    }

    @Override
    public long indexOf(@NotNull ByteString bytes) throws IOException {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        return indexOf(bytes, 0L);
    }

    /**
     * After each miss the buffer is refilled and the search resumes at the first position where a
     * match could still cross the old end. E.g. a 4-byte pattern with 10 bytes buffered resumes at
     * 10 - 4 + 1 = 7; Math.max stops the start from moving backwards.
     */
    @Override
    public long indexOf(@NotNull ByteString bytes, long j) throws IOException {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        if (this.closed) {
            CoroutineErrors.fail("closed");
            return 0L;
        }
        while (true) {
            long jIndexOf = this.buffer.indexOf(bytes, j);
            if (jIndexOf != -1) {
                return jIndexOf;
            }
            long jSize = this.buffer.size();
            if (this.source.read(this.buffer, 8192) == -1) {
                return -1L;
            }
            j = Math.max(j, (jSize - bytes.size()) + 1);
        }
    }

    @Override
    public long indexOfFrom(@NotNull ByteString byteString) throws IOException {
        Intrinsics.checkNotNullParameter(byteString, "bytes");
        return indexOfFrom(byteString, 0L);
    }

    /**
     * Delegates to the range search with no upper bound.
     */
    @Override
    public long indexOfFrom(@NotNull ByteString bytes, long j) throws IOException {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        return indexOf(bytes, j, Long.MAX_VALUE);
    }

    @Override
    public boolean rangeEquals(long j, @NotNull ByteString bytes) throws IOException {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        return rangeEquals(j, bytes, 0, bytes.size());
    }

    /**
     * Compares bytes[i, i + i2) with the source at offset j by searching only the window [j, j +
     * 1), so a hit can only start at j. A negative count or offset, or a range beyond the array,
     * gives false; an empty range gives true.
     */
    @Override
    public boolean rangeEquals(long j, @NotNull ByteString bytes, int i, int i2) throws IOException {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        if (this.closed) {
            CoroutineErrors.fail("closed");
            return false;
        }
        if (i2 < 0 || j < 0) {
            return false;
        }
        if (i >= 0 && i + i2 <= bytes.size()) {
            if (i2 == 0) {
                return true;
            }
            if (BufferOps.indexOfRange(this, bytes, i, i2, j, j + 1) != -1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long indexOf(byte b) throws IOException {
        return indexOf(b, 0L, Long.MAX_VALUE);
    }

    @Override
    public long indexOf(byte b, long startIndex) throws IOException {
        return indexOf(b, startIndex, Long.MAX_VALUE);
    }

    /**
     * Searches [startIndex, endIndex) and refills as needed. Once the buffer already reaches
     * endIndex it stops without refilling, because new bytes would lie outside the range. E.g.
     * start 0, end 100, 40 bytes buffered and no match: one refill, then the next pass searches
     * 40..100.
     */
    @Override
    public long indexOf(byte b, long startIndex, long endIndex) throws IOException {
        if (this.closed) {
            CoroutineErrors.fail("closed");
            return 0L;
        }
        if (0 > startIndex || startIndex > endIndex) {
            TipState.throwIndexRange("fromIndex=", startIndex, " toIndex=", endIndex);
            return 0L;
        }
        while (startIndex < endIndex) {
            long jIndexOf = this.buffer.indexOf(b, startIndex, endIndex);
            if (jIndexOf != -1) {
                return jIndexOf;
            }
            long jSize = this.buffer.size();
            if (jSize >= endIndex || this.source.read(this.buffer, 8192) == -1) {
                return -1L;
            }
            startIndex = Math.max(startIndex, jSize);
        }
        return -1L;
    }

    @Override
    public long indexOf(@NotNull ByteString bytes, long j, long j2) throws IOException {
        return BufferOps.indexOf(this, bytes, 0, 0, j, j2, 6, null);
    }

    /**
     * After each refill only the byte count completeSegmentByteCount reports is written, so the
     * partial tail can keep filling. Once the source ends, the tail is written in one go and
     * counted too. E.g. counts of 8192 and 8192, then a 500-byte tail, return 16884.
     */
    @Override
    public long readAll(@NotNull BodySink sink) throws IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        long j = 0;
        while (this.source.read(this.buffer, 8192) != -1) {
            long jCompleteSegmentByteCount = this.buffer.completeSegmentByteCount();
            if (jCompleteSegmentByteCount > 0) {
                j += jCompleteSegmentByteCount;
                sink.write(this.buffer, jCompleteSegmentByteCount);
            }
        }
        if (this.buffer.size() <= 0) {
            return j;
        }
        long jSize = j + this.buffer.size();
        Buffer2 buffer = this.buffer;
        sink.write(buffer, buffer.size());
        return jSize;
    }

    @Override
    @NotNull
    public ByteString readByteString(long j) throws IOException {
        // The whole count is required up front, so a short source fails before anything is
        // consumed; the other fixed-length readers below follow the same pattern.
        require(j);
        return this.buffer.readByteString(j);
    }

    @Override
    @NotNull
    public String readString(long j, @NotNull Charset charset) throws IOException {
        Intrinsics.checkNotNullParameter(charset, "charset");
        require(j);
        return this.buffer.readString(j, charset);
    }

    /**
     * A result of -2 from selectIndex means the buffered prefix cannot yet decide, so the loop
     * refills and retries, while -1 means no option matches. On a match, that option's bytes are
     * skipped and its index is returned. If the source ends while the result is still undecided,
     * -1 is returned.
     */
    @Override
    public int select(@NotNull ItemSizes options) throws IOException {
        Intrinsics.checkNotNullParameter(options, "options");
        if (this.closed) {
            CoroutineErrors.fail("closed");
            return 0;
        }
        do {
            int iSelectIndex = Fetcher.selectIndex(this.buffer, options, true);
            if (iSelectIndex != -2) {
                if (iSelectIndex == -1) {
                    return -1;
                }
                this.buffer.skip(options.getSizes()[iSelectIndex].size());
                return iSelectIndex;
            }
        } while (this.source.read(this.buffer, 8192) != -1);
        return -1;
    }

    @Override
    @Nullable
    public <T> T select(@NotNull SizedList<T> options) throws IOException {
        Intrinsics.checkNotNullParameter(options, "options");
        // The index from the ItemSizes overload picks the element, and -1 maps to null.
        int iSelect = select(options.getSizes());
        if (iSelect == -1) {
            return null;
        }
        return options.get(iSelect);
    }

    @Override
    @NotNull
    public byte[] readByteArray() throws IOException {
        this.buffer.fillFrom(this.source);
        return this.buffer.readByteArray();
    }

    @Override
    @NotNull
    public byte[] readByteArray(long j) throws IOException {
        require(j);
        return this.buffer.readByteArray(j);
    }

    @Override
    public int read(@NotNull ByteBuffer sink) throws IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        // One chunk is fetched only when nothing is buffered; how much lands in the ByteBuffer is
        // left to the buffer.
        if (this.buffer.size() != 0 || this.source.read(this.buffer, 8192) != -1) {
            return this.buffer.read(sink);
        }
        return -1;
    }

    @Override
    public int read(@NotNull byte[] sink) throws IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        return read(sink, 0, sink.length);
    }

    @Override
    public int read(@NotNull byte[] sink, int offset, int byteCount) throws IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        // Bounds are checked before any fetch. The count is capped at what is buffered, so a call
        // can return fewer bytes than asked, and the min with an int keeps the cast from changing
        // the value.
        BodyChecks.checkOffsetAndCount(sink.length, offset, byteCount);
        if (this.buffer.size() == 0) {
            if (byteCount == 0) {
                return 0;
            }
            if (this.source.read(this.buffer, 8192) == -1) {
                return -1;
            }
        }
        return this.buffer.read(sink, offset, (int) Math.min(byteCount, this.buffer.size()));
    }

    @Override
    public byte readByte() throws IOException {
        require(1L);
        return this.buffer.readByte();
    }

    @Override
    public void readFully(@NotNull byte[] bytes) throws IOException {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        // i is where the next chunk copied on the short-source path lands, starting at the array's
        // beginning.
        int i = 0;
        try {
            require(bytes.length);
        } catch (EOFException e) {
            // Hand out whatever is buffered before rethrowing.
            while (this.buffer.size() > 0) {
                int i3 = this.buffer.read(bytes, i, (int) this.buffer.size());
                if (i3 == -1) {
                    ReadChecks.unexpectedEnd();
                    return;
                }
                i += i3;
            }
            throw e;
        }
        // require succeeded, so at least bytes.length bytes are buffered and the whole array can
        // be filled.
        this.buffer.readFully(bytes);
    }

    @Override
    public void readFully(@NotNull Buffer2 sink, long byteCount) throws IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        try {
            require(byteCount);
        } catch (EOFException e) {
            // On a short source the buffered bytes go into sink before the EOF propagates, so the
            // caller still gets the partial data.
            sink.fillFrom(this.buffer);
            throw e;
        }
        this.buffer.readFully(sink, byteCount);
    }

    /**
     * Each fixed-width read requires its exact size first (4 for an int, 8 for a long, 2 for a
     * short), so the buffer never decodes a partial value.
     */
    @Override
    public int readIntLe() throws IOException {
        require(4L);
        return this.buffer.readIntLe();
    }

    /**
     * Peeks one byte further on each step to find where the number ends, so the whole run of ASCII
     * digits is buffered before the buffer parses it. '-' (45) is accepted only at offset 0. E.g.
     * for "-12x", offsets 0 to 2 pass, 'x' at 3 stops the scan, and the buffer parses from what is
     * now buffered.
     */
    @Override
    public long readDecimalLong() throws IOException {
        require(1L);
        long j = 0;
        while (true) {
            long j2 = j + 1;
            if (!request(j2)) {
                return this.buffer.readDecimalLong();
            }
            byte b = this.buffer.getByte(j);
            if ((b < 48 || b > 57) && (j != 0 || b != 45)) {
                // A first byte that is neither a digit nor '-' goes to the format error, with its
                // value in hex.
                if (j == 0) {
                    String hexString = Integer.toString(b, CharsKt.checkRadix(16));
                    Intrinsics.checkNotNullExpressionValue(hexString, "toString(this, checkRadix(radix))");
                    NumberFormatThrower.throwNumberFormat("Expected a digit or '-' but was 0x", hexString);
                    return 0L;
                }
                return this.buffer.readDecimalLong();
            }
            j = j2;
        }
    }

    /**
     * Uses the same peek-ahead scan as readDecimalLong over the ASCII ranges 0-9, a-f and A-F; no
     * sign is accepted, and a bad first byte goes to the format error.
     */
    @Override
    public long readHexadecimalUnsigned() throws IOException {
        require(1L);
        long j = 0;
        while (true) {
            long j2 = j + 1;
            if (!request(j2)) {
                return this.buffer.readHexadecimalUnsigned();
            }
            byte b = this.buffer.getByte(j);
            if ((b >= 48 && b <= 57) || ((b >= 97 && b <= 102) || (b >= 65 && b <= 70))) {
                j = j2;
            } else {
                if (j == 0) {
                    String hexString = Integer.toString(b, CharsKt.checkRadix(16));
                    Intrinsics.checkNotNullExpressionValue(hexString, "toString(this, checkRadix(radix))");
                    NumberFormatThrower.throwNumberFormat("Expected leading [0-9a-fA-F] character but was 0x", hexString);
                    return 0L;
                }
                return this.buffer.readHexadecimalUnsigned();
            }
        }
    }

    @Override
    public long readLongLe() throws IOException {
        require(8L);
        return this.buffer.readLongLe();
    }

    @Override
    public int readInt() throws IOException {
        require(4L);
        return this.buffer.readInt();
    }

    @Override
    public long readLong() throws IOException {
        require(8L);
        return this.buffer.readLong();
    }

    @Override
    public short readShortLe() throws IOException {
        require(2L);
        return this.buffer.readShortLe();
    }

    @Override
    public short readShort() throws IOException {
        require(2L);
        return this.buffer.readShort();
    }

    @Override
    @NotNull
    public String readUtf8LineStrict(long j) throws IOException {
        if (j >= 0) {
            // Allows one byte past the limit so that a line of exactly limit bytes followed by
            // '\n' is still found. Long.MAX_VALUE is left as it is so the sum cannot overflow.
            long j2 = j == Long.MAX_VALUE ? j : 1 + j;
            long jIndexOf = indexOf((byte) 10, 0L, j2);
            if (jIndexOf != -1) {
                return Fetcher.readUtf8Line(this.buffer, jIndexOf);
            }
            // Also accepts a '\r' at the limit followed by '\n' just past the window. E.g. limit
            // 5: bytes 0 to 4 are text, byte 5 is '\r' and byte 6 is '\n', so the 5-byte line is
            // accepted.
            if (j2 < Long.MAX_VALUE && request(j2) && this.buffer.getByte(j2 - 1) == 13 && request(1 + j2) && this.buffer.getByte(j2) == 10) {
                return Fetcher.readUtf8Line(this.buffer, j2);
            }
            // Up to 32 bytes are copied rather than read for the failure message, so the buffered
            // data stays in place.
            Buffer2 buffer2 = new Buffer2();
            Buffer2 buffer22 = this.buffer;
            buffer22.copyTo(buffer2, 0L, Math.min(32L, buffer22.size()));
            EofErrors.throwNewlineNotFound(Math.min(this.buffer.size(), j), buffer2.readByteString().utf8());
            return null;
        }
        ArgChecks.throwNegative("limit < 0: ", j);
        return null;
    }

    @Override
    @NotNull
    public String readUtf8LineStrict() throws IOException {
        return readUtf8LineStrict(Long.MAX_VALUE);
    }

    @Override
    @NotNull
    public String readUtf8() throws IOException {
        this.buffer.fillFrom(this.source);
        return this.buffer.readUtf8();
    }

    @Override
    @NotNull
    public String readUtf8(long j) throws IOException {
        require(j);
        return this.buffer.readUtf8(j);
    }

    @Override
    public int readUtf8CodePoint() throws IOException {
        // E.g. a lead byte of 0xE2 matches 1110xxxx, so three bytes are required; a lead byte
        // below 0x80 needs only the one byte already required.
        require(1L);
        byte b = this.buffer.getByte(0L);
        // Make sure the whole UTF-8 sequence announced by the lead byte is buffered.
        if ((b & 224) == 192) {
            require(2L);
        } else if ((b & 240) == 224) {
            require(3L);
        } else if ((b & 248) == 240) {
            require(4L);
        }
        return this.buffer.readUtf8CodePoint();
    }

    @Override
    @Nullable
    public String readUtf8Line() throws IOException {
        // The unbounded search drains the source if needed, so a miss means everything left is
        // already buffered.
        long jIndexOf = indexOf((byte) 10);
        if (jIndexOf != -1) {
            return Fetcher.readUtf8Line(this.buffer, jIndexOf);
        }
        // Remaining bytes without a '\n' form the final line; null comes back only when nothing at
        // all is left.
        if (this.buffer.size() != 0) {
            return readUtf8(this.buffer.size());
        }
        return null;
    }

    /**
     * Discards buffered bytes chunk by chunk, refilling as needed. If the source ends before j
     * bytes are skipped, it takes the EOF path, and the chunks already skipped stay discarded.
     */
    @Override
    public void skip(long j) throws IOException {
        if (this.closed) {
            CoroutineErrors.fail("closed");
            return;
        }
        while (j > 0) {
            if (this.buffer.size() == 0 && this.source.read(this.buffer, 8192) == -1) {
                ExceptionsKt2.throwEof();
                return;
            }
            long jMin = Math.min(j, this.buffer.size());
            this.buffer.skip(jMin);
            j -= jMin;
        }
    }

    @Override
    @NotNull
    public BufferedSource peek() {
        // Returns a new buffered source layered over a PeekSource built from this one.
        return Okio.buffer(new PeekSource(this));
    }

    @Override
    @NotNull
    public InputStream inputStream() {
        // Shares this object's buffer and closed flag, so reads through the stream and through
        // this source consume the same bytes; closing the stream closes this source.
        return new InputStream() {
            @Override
            public int available() {
                if (BufferedSourceImpl2.this.closed) {
                    StreamErrors.fail("closed");
                    return 0;
                }
                // Counts only bytes already buffered, clamped to the int range, and never calls
                // the source.
                return (int) Math.min(BufferedSourceImpl2.this.buffer.size(), 2147483647L);
            }

            @Override
            public void close() throws IOException {
                BufferedSourceImpl2.this.close();
            }

            @Override
            public int read() throws IOException {
                if (BufferedSourceImpl2.this.closed) {
                    StreamErrors.fail("closed");
                    return 0;
                }
                if (BufferedSourceImpl2.this.buffer.size() == 0 && BufferedSourceImpl2.this.source.read(BufferedSourceImpl2.this.buffer, 8192) == -1) {
                    return -1;
                }
                // The mask maps the signed byte into 0..255, so a data byte can never be mistaken
                // for the -1 end marker.
                return BufferedSourceImpl2.this.buffer.readByte() & 255;
            }

            @Override
            public int read(byte[] data, int offset, int byteCount) throws IOException {
                Intrinsics.checkNotNullParameter(data, "data");
                if (BufferedSourceImpl2.this.closed) {
                    StreamErrors.fail("closed");
                    return 0;
                }
                BodyChecks.checkOffsetAndCount(data.length, offset, byteCount);
                if (BufferedSourceImpl2.this.buffer.size() == 0 && BufferedSourceImpl2.this.source.read(BufferedSourceImpl2.this.buffer, 8192) == -1) {
                    return -1;
                }
                return BufferedSourceImpl2.this.buffer.read(data, offset, byteCount);
            }

            @Override
            public String toString() {
                return BufferedSourceImpl2.this + ".inputStream()";
            }

            @Override
            public long transferTo(OutputStream out) throws IOException {
                Intrinsics.checkNotNullParameter(out, "out");
                if (!BufferedSourceImpl2.this.closed) {
                    long j = 0;
                    while (true) {
                        if (BufferedSourceImpl2.this.buffer.size() == 0 && BufferedSourceImpl2.this.source.read(BufferedSourceImpl2.this.buffer, 8192) == -1) {
                            return j;
                        }
                        // The count is taken before the write, because the write consumes the
                        // buffered bytes.
                        j += BufferedSourceImpl2.this.buffer.size();
                        Buffer2.writeTo$default(BufferedSourceImpl2.this.buffer, out, 0L, 2, null);
                    }
                } else {
                    StreamErrors.fail("closed");
                    return 0L;
                }
            }
        };
    }
}
