/*
 * Callback contract for the frames of one HTTP/2 stream, using OkHttp's header and error-code
 * types and an Okio source for body bytes. Each call names its stream by id, and data calls also
 * pass the byte count to consume and whether the peer finished the stream. NONE is one shared
 * handler that accepts every frame and discards its body bytes.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import kotlin.jvm.JvmField;

public interface FrameHandler {
    @NonNull
    Companion COMPANION = Companion.INSTANCE;

    @NonNull
    @JvmField
    FrameHandler NONE = new Companion.NoOpFrameHandler();

    boolean onData(int streamId, @NonNull okio.BufferedSource source, int byteCount, boolean inFinished) throws IOException;

    boolean onHeaders(int streamId, @NonNull List<okhttp3.internal.http2.Header> headerBlock);

    boolean onHeadersEnd(int streamId, @NonNull List<okhttp3.internal.http2.Header> headerBlock, boolean inFinished);

    void onReset(int streamId, @NonNull okhttp3.internal.http2.ErrorCode errorCode);

    final class Companion {
        @NonNull
        public static final Companion INSTANCE = new Companion();

        public static final class NoOpFrameHandler implements FrameHandler {

            @Override
            public void onReset(int streamId, @NonNull okhttp3.internal.http2.ErrorCode errorCode) {
                // getClass() serves only as a null check, so a null errorCode throws
                // NullPointerException here.
                errorCode.getClass();
            }

            @Override
            public boolean onHeaders(int streamId, @NonNull List<okhttp3.internal.http2.Header> headerBlock) {
                headerBlock.getClass();
                return true;
            }

            @Override
            public boolean onHeadersEnd(int streamId, @NonNull List<okhttp3.internal.http2.Header> headerBlock, boolean inFinished) {
                headerBlock.getClass();
                return true;
            }

            @Override
            public boolean onData(int streamId, @NonNull okio.BufferedSource source, int byteCount, boolean inFinished) throws IOException {
                source.getClass();
                // Consumes exactly byteCount bytes so the next read from source starts after this
                // frame's data. Okio's skip throws EOFException if the source runs out first.
                source.skip(byteCount);
                return true;
            }
        }
    }
}
