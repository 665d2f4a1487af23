/*
 * Holds a fixed source bitmap together with a replaceable cached bitmap and an optional path
 * label, and adapts them to the AbstractImageFitter contract without cropping. The constructor
 * takes its size from the source bitmap, and getEmptyBitmap later reads that size back. setBitmap
 * clears the label, so setBitmapWithName has to store the path after setting the bitmap, not
 * before.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.source.ImageSource;

import org.jetbrains.annotations.Nullable;

/**
 * 薄封装：不裁剪，只负责“持有当前 Bitmap”
 */
@StabilityInferred(parameters = 0)
public final class BitmapSourceImage extends AbstractImageFitter {
    public static final int STABILITY_BITS = 8;
    @NonNull2
    public final ImageSource source;
    @NonNull2
    public final Bitmap sourceBitmap;

    /**
     * 当前持有的位图，可能为 null。
     */
    public @Nullable Bitmap cachedBitmap;
    /**
     * 当前位图对应的路径，可能为 null。
     */
    public @Nullable String label;

    public BitmapSourceImage(
            @NonNull2
            ImageSource source, @NonNull2 Bitmap bitmap) {
        this.source = source;
        this.sourceBitmap = bitmap;
        setCurrentSize(bitmap.getWidth(), bitmap.getHeight());
    }

    @NonNull2
    @Override
    public Bitmap getFallbackBitmap() {
        return sourceBitmap;
    }

    @NonNull2
    @Override
    public Bitmap getEmptyBitmap() {
        // A new blank bitmap of the current size is created on each call; nothing is kept for
        // reuse.
        Bitmap createdBitmap = Bitmap.createBitmap(getCurrentWidth(), getCurrentHeight(), Bitmap.Config.ARGB_8888);
        return createdBitmap;
    }

    @Override
    public void setBitmap(@Nullable Bitmap bitmap) {
        this.cachedBitmap = bitmap;
        // Any new bitmap, including null, drops the previous label; keeping a label needs a later
        // loadFromPath call.
        label = null;
    }

    @Override
    public void setBitmapWithName(@Nullable Bitmap bitmap, @Nullable String path) {
        setBitmap(bitmap);
        // Order matters: setBitmap nulls the label, so storing the path first would lose it.
        loadFromPath(path);
    }

    @Override
    public void loadFromPath(@Nullable String path) {
        this.label = path;
    }

    @Override
    @Nullable
    public Bitmap getPreviewBitmap() {
        Bitmap bitmap = this.cachedBitmap;
        if (bitmap != null) {
            // Hands out a mutable ARGB_8888 copy rather than cachedBitmap itself, so drawing on
            // the preview leaves the cached bitmap unchanged; null when nothing is cached.
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return null;
    }

    @Override
    @NonNull2
    public ImageSource getImageSource() {
        return source;
    }

    @Override
    @Nullable
    public Bitmap getBitmap() {
        return cachedBitmap;
    }

    @Override
    @Nullable
    public String getSourceKey() {
        return label;
    }
}
