/*
 * Adapts an OutputStream to BodySink. write drains bytes from the head of a Buffer2's segment
 * chain into the stream, while flush, close and timeout delegate to the wrapped objects.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import org.jetbrains.annotations.NotNull;

public final class OutputStreamSink implements BodySink {
	@NotNull
	public final OutputStream outputStream;
	@NotNull
	public final Timeout timeout;

	public OutputStreamSink(@NotNull OutputStream outputStream, @NotNull Timeout timeout) {
		this.outputStream = outputStream;
		this.timeout = timeout;
	}

	@Override
	public void write(@NotNull Buffer2 source, long byteCount) throws IOException {
		// Rejects a byteCount larger than the buffer holds before anything is written.
		ByteUtils.checkOffsetAndCount(source.size(), 0, byteCount);
		while (byteCount > 0) {
			this.timeout.throwIfReached();
			Segment head = source.head;
			// Each pass checks the timeout, then copies at most one segment's readable bytes. For
			// example, 250 bytes from segments holding 100 and 200 are written as 100, then 150,
			// leaving 50 in the second segment.
			int toCopy = (int) Math.min(byteCount, head.limit - head.pos);
			this.outputStream.write(head.data, head.pos, toCopy);
			head.pos += toCopy;
			byteCount -= (long) toCopy;
			source.setSize(source.size() - ((long) toCopy));
			// A fully read segment is unlinked from the chain and returned to SegmentPool, while a
			// partly read one stays as head.
			if (head.pos == head.limit) {
				source.head = head.pop();
				SegmentPool.recycle(head);
			}
		}
	}

	@Override
	public void flush() throws IOException {
		this.outputStream.flush();
	}

	@Override
	@NotNull
	public Timeout timeout() {
		return this.timeout;
	}

	@Override
	public void close() throws IOException {
		this.outputStream.close();
	}

	@Override
	@NotNull
	public String toString() {
		return "sink(" + this.outputStream + ")";
	}
}
