/*
 * Builds an ALPHA_8 mask with the same size as the source bitmap and draws it into a bitmap taken
 * from a Glide BitmapPool. The alpha is inverted through a color matrix, and a shared canvas is
 * borrowed and handed back around the single draw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.compose.runtime.internal.StabilityInferred;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

@StabilityInferred(parameters = 1)
public final class BitmapAlphaMask {
    public static final int stabilityParameter = 0;
    @NonNull2
    public static final BitmapAlphaMask INSTANCE = new BitmapAlphaMask();

    /**
     * The first three rows leave RGB unchanged. The last row computes alpha as 255 minus the
     * source alpha, so opaque pixels become clear and clear pixels become opaque; for example,
     * alpha 200 becomes 55.
     */
    private static final float[] DIMINISHED = {
            1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.0f, -1.0f, 255.0f
    };

    public final @NonNull2 Bitmap toAlphaMask(@NonNull2 Bitmap bitmap, @NonNull2 BitmapPool pool) {
        Bitmap dst = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);

        Paint paint = PaintHelper.INSTANCE.newPaint();
        paint.setColorFilter(new ColorMatrixColorFilter(DIMINISHED));

        Canvas canvas = CanvasUtils2.INSTANCE.obtainCanvas();
        canvas.setBitmap(dst);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Only the canvas is recycled; the result bitmap from the pool is returned and is not put
        // back here.
        CanvasUtils2.INSTANCE.recycleCanvas(canvas);

        return dst;
    }
}
