/*
 * Wraps an OkHttp ResponseBody so that reading its bytes reports percentage progress to an
 * optional listener. source() lazily builds one buffered source over a ForwardingSource that
 * counts bytes as they pass through. contentType and contentLength delegate to the wrapped body.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    public final ResponseBody wrappedBody;
    public final ProgressListener3 listener;
    public BufferedSource cachedSource;

    public ProgressResponseBody(@NonNull ResponseBody wrappedBody, @Nullable ProgressListener3 listener) {
        this.wrappedBody = wrappedBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return wrappedBody.contentType();
    }

    @Override
    public long contentLength() {
        return wrappedBody.contentLength();
    }

    @NonNull
    @Override
    public BufferedSource source() {

        // Cached so every call returns the same stream, keeping a single running byte count.
        if (cachedSource == null) {
            cachedSource = Okio.buffer(source(wrappedBody.source()));
        }
        return cachedSource;
    }

    public final Source source(Source source) {

        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;


                // Progress is reported only when the length is known, since -1 means unknown. The
                // percentage is total*100/length, e.g. 512 of 2048 bytes gives 25. A zero length
                // throws ArithmeticException, which the catch swallows along with listener
                // exceptions.
                if (listener != null && bytesRead != -1 && wrappedBody.contentLength() != -1) {

                    try {
                        listener.onProgress((int) ((totalBytesRead * 100) / wrappedBody.contentLength()));
                    } catch (Exception ignored) {

                    }


                }

                return bytesRead;


            }
        };
    }
}
