/*
 * A GaugeElement, constructed with -1, that draws nothing and reacts to nothing. Hit tests,
 * scaling and transforms all return false, and the change callbacks and the outline and content
 * drawing do nothing. The one exception is drawMasked, which still paints the image.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.graphics.AndroidCanvas_androidKt;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.Canvas;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.graphics.drawscope.Stroke;

@StabilityInferred(parameters = 0)
public final class EmptyDrawLayer extends GaugeElement {
    public static final int $stable = 8;

    @Override
    public void drawOutline(@NonNull2 DrawScope drawScope, @NonNull2 Brush brush, @NonNull2 Stroke stroke, @NonNull2 Stroke strokeStyle) {
    }

    public EmptyDrawLayer() {
        super(-1);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // No point is ever reported as inside this layer.
        return false;
    }

    @Override
    public boolean scaleBy(float scale, float pivotX, float pivotY) {
        return false;
    }

    @Override
    public void onProgressChanged(float currentProgress, float minProgress) {
    }

    @Override
    public void onValueChanged(float currentValue, float minValue) {
    }

    @Override
    public void onOffsetChanged(long dragAmount, long position) {
    }

    @Override
    public boolean onTransform(float centroidX, float centroidY, float angle) {
        return false;
    }

    @Override
    public void drawContent(@NonNull2 DrawScope scope) {
    }

    @Override
    public void drawMasked(@NonNull2 DrawScope drawScope, @NonNull2 Bitmap imageData, @NonNull2 Bitmap maskBuffer, @NonNull2 Matrix resetTransform, @NonNull2 Paint paint, @NonNull2 PorterDuffXfermode xfermode) {
        Canvas canvas2 = drawScope.getDrawContext().getCanvas();
        // Only imageData is drawn, using resetTransform and paint, straight onto the native
        // Android canvas. maskBuffer and xfermode are not used, so no masking takes place.
        AndroidCanvas_androidKt.getNativeCanvas(canvas2).drawBitmap(imageData, resetTransform, paint);
    }
}
