/*
 * Renders a Poisson result's bitmap masked by the shape of a foreground bitmap, after mapping the
 * foreground's transform into the background bitmap's coordinate space. The output bitmap comes
 * from an optional pool or is newly allocated. The method returns the output bitmap, the result
 * bounds and the foreground-to-background matrix, or null when the result is not a BitmapLayer2,
 * the background matrix cannot be inverted, or an Exception is thrown.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import kotlin.Triple;

import org.jetbrains.annotations.Nullable;

public final class MaskedBitmapRenderer {
    /**
     * When bit 0 of i is set the given pool is replaced with null before rendering.
     */
    public static Triple renderMaskedDefaults(PoissonResult poissonResult, BitmapPool2 bitmapPool2, int i, Object obj) {
        if ((i & 1) != 0) {
            bitmapPool2 = null;
        }
        return renderMasked(poissonResult, bitmapPool2);
    }

    @Nullable
    public static final Triple<Bitmap, Rect, Matrix> renderMasked(@NonNull2 PoissonResult poissonResult, @Nullable BitmapPool2 bitmapPool2) {
        Bitmap outBitmap;
        poissonResult.getClass();
        try {
            if (!(poissonResult.getResult() instanceof BitmapLayer2)) {
                return null;
            }
            Matrix targetMatrix = poissonResult.getKey().getBackgroundTransformableEvent().buildMatrix(poissonResult.getKey().getBackgroundBitmap().getWidth(), poissonResult.getKey().getBackgroundBitmap().getHeight());
            Matrix maskMatrix = poissonResult.getKey().getForegroundTransformableEvent().buildMatrix(poissonResult.getKey().getForegroundBitmap().getWidth(), poissonResult.getKey().getForegroundBitmap().getHeight());
            Matrix matrix = new Matrix();
            // A singular background transform has no inverse, so nothing can be mapped into its
            // space and the method gives up.
            if (!targetMatrix.invert(matrix)) {
                return null;
            }
            // preConcat makes the foreground transform apply first and the inverse background
            // transform second.
            matrix.preConcat(maskMatrix);
            Bitmap bitmap = ((BitmapLayer2) poissonResult.getResult()).getBitmap();
            Rect bounds = ((BitmapLayer2) poissonResult.getResult()).copyRect();
            // The pool is only asked when one is given; a null from the pool also falls back to a
            // new ARGB_8888 bitmap of the result bitmap's size.
            if (bitmapPool2 == null || (outBitmap = bitmapPool2.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888)) == null) {
                outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                outBitmap.getClass();
            }
            Canvas canvas = new Canvas(outBitmap);
            // The scale is bitmap width over bounds width: bounds 200 wide and a 100-pixel bitmap
            // give 0.5, and the translate below then puts the bounds' top-left corner at the
            // output origin.
            float width = 1.0f / ((float) bounds.width() / bitmap.getWidth());
            canvas.scale(width, width);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.translate(-(float) bounds.left, -(float) bounds.top);
            Matrix matrix2 = new Matrix();
            matrix.invert(matrix2);
            // From here on drawing uses foreground bitmap coordinates, so the clip and the
            // foreground draw use the foreground's own rectangle.
            canvas.concat(matrix);
            Rect rect = new Rect();
            poissonResult.getKey().getForegroundBitmap().rectF().round(rect);
            canvas.clipRect(rect);
            poissonResult.getKey().getForegroundBitmap().draw(canvas, paint);
            // SRC_IN keeps the result's pixels only where the foreground left alpha, which
            // produces the mask.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Concatenating the inverse returns to bounds-relative space before the result is
            // drawn into bounds, while the clip set above stays in effect.
            canvas.concat(matrix2);
            canvas.drawBitmap(bitmap, (Rect) null, bounds, paint);
            // It is the layer's source bitmap that goes back to the pool, while outBitmap is
            // returned to the caller.
            if (bitmapPool2 != null) {
                bitmapPool2.put(bitmap);
            }
            return new Triple<>(outBitmap, bounds, matrix);
        } catch (Exception unused) {
            return null;
        }
    }
}
