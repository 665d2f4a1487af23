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

    boolean onData(int streamId, @NonNull BufferedSource source, int byteCount, boolean inFinished) throws IOException;

    boolean onHeaders(int streamId, @NonNull List<HeaderField> headerBlock);

    boolean onHeadersEnd(int streamId, @NonNull List<HeaderField> headerBlock, boolean inFinished);

    void onReset(int streamId, @NonNull ErrorCode errorCode);

    final class Companion {
        @NonNull
        public static final Companion INSTANCE = new Companion();

        public static final class NoOpFrameHandler implements FrameHandler {

            @Override
            public void onReset(int streamId, @NonNull ErrorCode errorCode) {
                // getClass only forces a NullPointerException on null. The reset itself is
                // ignored.
                errorCode.getClass();
            }

            @Override
            public boolean onHeaders(int streamId, @NonNull List<HeaderField> headerBlock) {
                headerBlock.getClass();
                // Always returns true, whatever the headers contain.
                return true;
            }

            @Override
            public boolean onHeadersEnd(int streamId, @NonNull List<HeaderField> headerBlock, boolean inFinished) {
                headerBlock.getClass();
                return true;
            }

            @Override
            public boolean onData(int streamId, @NonNull BufferedSource source, int byteCount, boolean inFinished) throws IOException {
                source.getClass();
                // Consumes exactly byteCount bytes so this frame's payload is not left unread in
                // the source.
                source.skip(byteCount);
                return true;
            }
        }
    }
}
