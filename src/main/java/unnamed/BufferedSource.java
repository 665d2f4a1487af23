/*
 * Declares a buffered byte source that is also an NIO ReadableByteChannel, so one object can serve
 * both APIs. It exposes its Buffer2, a peeking view and an InputStream view. It also offers reads
 * of bytes, numbers, strings, lines and byte strings, selection from option lists, searches, skips
 * and byte-count requests. Every method that reads, searches, skips or requests declares
 * IOException.
 */
package unnamed;

import okio.ByteString;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import kotlin.DeprecationLevel;
import kotlin.ReplaceWith;
import org.jetbrains.annotations.Nullable;

public interface BufferedSource extends Source2, ReadableByteChannel {
   @NonNull2
   Buffer2 getBuffer();

   @kotlin.Deprecated(
      level = DeprecationLevel.WARNING,
      message = "moved to val: use getBuffer() instead",
      replaceWith = @ReplaceWith(
   expression = "buffer",
   imports = {}
)
   )
   @NonNull2
   Buffer2 buffer();

   /**
    * The second overload adds a start offset and a count within the given ByteString.
    */
   boolean rangeEquals(long offset, @NonNull2 ByteString bytes) throws IOException;

   boolean rangeEquals(long offset, @NonNull2 ByteString bytes, int bytesOffset, int byteCount) throws IOException;

   @NonNull2
   BufferedSource peek();

   @NonNull2
   InputStream inputStream();

   @NonNull2
   String readUtf8() throws IOException;

   @NonNull2
   String readUtf8(long byteCount) throws IOException;

   /**
    * The return is nullable, unlike the strict line readers below, so callers must check the
    * result.
    */
   @Nullable
   String readUtf8LineOrNull() throws IOException;

   @NonNull2
   String readUtf8LineStrict() throws IOException;

   @NonNull2
   String readUtf8LineStrict(long limit) throws IOException;

   int select(@NonNull2 ItemSizes options) throws IOException;

   /**
    * Generic over the element type of the given SizedList. The result is nullable, so callers must
    * handle null.
    */
   @Nullable
   <T> T readTyped(@NonNull2 SizedList<T> options) throws IOException;

   @NonNull2
   byte[] readByteArray() throws IOException;

   @NonNull2
   byte[] readByteArray(long byteCount) throws IOException;

   /**
    * Returns an int, whereas readFully returns nothing and gives the caller no count back.
    */
   int read(@NonNull2 byte[] sink) throws IOException;

   void readFully(@NonNull2 byte[] sink) throws IOException;

   int read(@NonNull2 byte[] sink, int offset, int byteCount) throws IOException;

   void readFully(@NonNull2 Buffer2 sink, long byteCount) throws IOException;

   long readAll(@NonNull2 Sink2 sink) throws IOException;

   @NonNull2
   String readString(long byteCount, @NonNull2 Charset charset) throws IOException;

   @NonNull2
   String readString(@NonNull2 Charset charset) throws IOException;

   byte readByte() throws IOException;

   @NonNull2
   ByteString readByteString() throws IOException;

   @NonNull2
   ByteString readByteString(long byteCount) throws IOException;

   int readUtf8CodePoint() throws IOException;

   short readShort() throws IOException;

   short readShortLe() throws IOException;

   int readInt() throws IOException;

   int readIntLe() throws IOException;

   long readLong() throws IOException;

   long readLongLe() throws IOException;

   long readDecimalLong() throws IOException;

   long readHexadecimalUnsignedLong() throws IOException;

   void skip(long byteCount) throws IOException;

   /**
    * The three overloads take a byte plus optional fromIndex and toIndex longs. The ByteString and
    * indexOfElement forms below follow the same pattern.
    */
   long indexOf(byte b) throws IOException;

   long indexOf(byte b, long fromIndex) throws IOException;

   long indexOf(byte b, long fromIndex, long toIndex) throws IOException;

   long indexOf(@NonNull2 ByteString bytes) throws IOException;

   long indexOf(@NonNull2 ByteString bytes, long fromIndex) throws IOException;

   long indexOf(@NonNull2 ByteString bytes, long fromIndex, long toIndex) throws IOException;

   long indexOfElement(@NonNull2 ByteString targetBytes) throws IOException;

   long indexOfElement(@NonNull2 ByteString targetBytes, long fromIndex) throws IOException;

   /**
    * request answers with a boolean. require returns nothing, so any failure can only come back
    * through its declared IOException.
    */
   boolean request(long byteCount) throws IOException;

   void require(long byteCount) throws IOException;

   /**
    * Declares IOException, so even this check may touch the underlying source.
    */
   boolean exhausted() throws IOException;
}
