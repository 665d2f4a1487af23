package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;

public interface CanvasView extends BaseCanvasView {
    void setBackgroundFill(@NonNull2 BackgroundSource backgroundSource, @ColorInt int color);
    /**
     * May return null, so callers must check before use.
     */
    @Nullable3
    Bitmap renderBitmap(boolean includeEditMask);
    void reset8();
    void clear3();
    void invalidate();
    void recycle();
}
