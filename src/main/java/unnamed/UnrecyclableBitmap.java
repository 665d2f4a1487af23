/*
 * BitmapLayer over a bitmap whose recycle() is overridden with an empty body, so recycling through
 * this layer does nothing.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class UnrecyclableBitmap extends BitmapLayer {
    public static final int $stable = 8;

    public UnrecyclableBitmap(@NotNull Bitmap bitmap) {
        super(bitmap);
    }

    @Override
    public void recycle() {
    }
}
