package unnamed;

import java.nio.ByteBuffer;

/**
 * A metadata entry carrying the image's bytes in a buffer (read by ImageDecoderUtils'
 * createImageSource).
 */
public final class DirectBufferMetadata extends CacheSnapshot.Metadata {

    @NonNull2
    public final ByteBuffer buffer;

    public DirectBufferMetadata(@NonNull2 ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @NonNull2
    public final ByteBuffer getBuffer() {
        return this.buffer;
    }
}
