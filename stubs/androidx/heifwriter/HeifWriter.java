// Stand-in for androidx.heifwriter's HeifWriter (not served here): the HEIF file writer. Encoding HEIF
// needs the device's HEVC encoder, which this host has none of, so start() refuses with an
// IllegalStateException and nothing is written; the Builder keeps what callers set.
package androidx.heifwriter;

import android.graphics.Bitmap;

public final class HeifWriter implements AutoCloseable {
    public static final int INPUT_MODE_BITMAP = 2;

    private final String path;
    private final int width;
    private final int height;
    private final int quality;

    private HeifWriter(Builder builder) {
        this.path = builder.path;
        this.width = builder.width;
        this.height = builder.height;
        this.quality = builder.quality;
    }

    /** Refuses: this host has no HEVC encoder to write [path] with. */
    public void start() {
        throw new IllegalStateException("no HEIF encoder for " + path + " (" + width + "x" + height + ", quality " + quality + ")");
    }

    public void addBitmap(Bitmap bitmap) {
        throw new IllegalStateException("HeifWriter was not started");
    }

    public void stop(long timeoutMs) {
        throw new IllegalStateException("HeifWriter was not started");
    }

    @Override
    public void close() {
    }

    public static final class Builder {
        private final String path;
        private final int width;
        private final int height;
        private int quality = 100;

        public Builder(String path, int width, int height, int inputMode) {
            this.path = path;
            this.width = width;
            this.height = height;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public HeifWriter build() {
            return new HeifWriter(this);
        }
    }
}
