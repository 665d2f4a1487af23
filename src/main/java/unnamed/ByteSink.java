/*
 * Declares a buffered byte sink that is also a WritableByteChannel. Data is written through an
 * exposed SegmentBuffer, and every write method returns a ByteSink so calls can be chained.
 * Besides the writes, it offers emit, emitCompleteSegments and flush, an OutputStream view, and
 * readAllFrom, which takes a Source2 and returns a long count.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;

import kotlin.DeprecationLevel;
import kotlin.ReplaceWith;

public interface ByteSink extends BodySink, WritableByteChannel {
   /**
    * acceptBuffer remains only as a deprecated alias, and the annotation names getBuffer as its
    * replacement.
    */
   @kotlin.Deprecated(level = DeprecationLevel.WARNING, message = "moved to val: use getBuffer() instead", replaceWith = @ReplaceWith(expression = "buffer", imports = {}))
   @NonNull2
   SegmentBuffer acceptBuffer();

   @NonNull2
   ByteSink emit() throws IOException;

   @NonNull2
   ByteSink emitCompleteSegments() throws IOException;

   @Override
   void flush() throws IOException;

   @NonNull2
   SegmentBuffer getBuffer();

   long readAllFrom(@NonNull2 Source2 source) throws IOException;

   @NonNull2
   OutputStream outputStream2();

   @NonNull2
   ByteSink writeLongText(long value) throws IOException;

   @NonNull2
   ByteSink write(@NonNull2 byte[] source) throws IOException;

   /**
    * offset and byteCount select the part of source that is written.
    */
   @NonNull2
   ByteSink write(@NonNull2 byte[] source, int offset, int byteCount) throws IOException;

   @NonNull2
   ByteSink writeBuffer(@NonNull2 ByteBlock byteString) throws IOException;

   @NonNull2
   ByteSink writeByte(int b) throws IOException;

   @NonNull2
   ByteSink writeHexInt(int i) throws IOException;

   @NonNull2
   ByteSink writeInt(int i) throws IOException;

   @NonNull2
   ByteSink writeIntLe(int i) throws IOException;

   @NonNull2
   ByteSink writeLong(long v) throws IOException;

   @NonNull2
   ByteSink writeLongHex(long v) throws IOException;

   @NonNull2
   ByteSink writeLongLe(long v) throws IOException;

   @NonNull2
   ByteSink writeShort(int s) throws IOException;

   @NonNull2
   ByteSink writeSlice(@NonNull2 ByteBlock content, int offset, int byteCount) throws IOException;

   @NonNull2
   ByteSink writeSource(@NonNull2 Source2 source, long byteCount) throws IOException;

   /**
    * beginIndex and endIndex bound the part of string that is written.
    */
   @NonNull2
   ByteSink writeString(@NonNull2 String string, int beginIndex, int endIndex) throws IOException;

   @NonNull2
   ByteSink writeStringWithCharset(@NonNull2 String string, int beginIndex, int endIndex, @NonNull2 Charset charset) throws IOException;

   @NonNull2
   ByteSink writeTextWithCharset(@NonNull2 String string, @NonNull2 Charset charset) throws IOException;

   @NonNull2
   ByteSink writeUtf8(@NonNull2 String string) throws IOException;

   @NonNull2
   ByteSink writeUtf8Code(int codePoint) throws IOException;
}
