/*
 * Renders an image layer into a new ARGB bitmap of the layer's own size, drawing through a copy of
 * the configured matrix so the shared transform itself is never changed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class ScaledBitmapRenderer {
    public static final int DEFAULT_SIZE = 8;
    public final int height;
    @NonNull2
    public final Matrix transform;
    public final int width;

    public ScaledBitmapRenderer(int width, int height, @NonNull2 Matrix matrix) {
        this.width = width;
        this.height = height;
        this.transform = matrix;
    }

    @NonNull2
    public final BitmapLayer render(@NonNull2 ImageWrapper layer) {
        Bitmap createBitmap = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Matrix matrix = new Matrix(this.transform);
        // Rescale the transform when the layer size differs from the configured size
        if (layer.getWidth() != width || layer.getHeight() != height) {
            // Example: configured size 200x100 and layer 100x50 give scale 2 on both axes;
            // preScale applies it before the transform and postScale undoes it afterwards, so a
            // translation of 40 in the transform becomes 20 for the smaller layer.
            float scaleX = (float) width / layer.getWidth();
            float scaleY = (float) height / layer.getHeight();
            matrix.preScale(scaleX, scaleY);
            matrix.postScale(1.0f / scaleX, 1.0f / scaleY);
        }
        layer.draw(canvas, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return new BitmapLayer(createBitmap);
    }
}
