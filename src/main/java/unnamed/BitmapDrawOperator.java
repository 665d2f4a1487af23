/*
 * A GaugeElement whose only drawing is in drawMasked, which paints the source bitmap onto the
 * native canvas behind the DrawScope. All other drawing and change hooks do nothing, and every
 * transform hook returns false without touching state.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.graphics.AndroidCanvas_androidKt;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.graphics.drawscope.Stroke;

@StabilityInferred(parameters = 0)
public final class BitmapDrawOperator extends GaugeElement {
    public static final int $stable = 8;

    public BitmapDrawOperator() {
        super(4);
    }

    @Override
    public void drawContent(@NonNull2 DrawScope drawScope) {
    }

    @Override
    public void drawMasked(@NonNull2 DrawScope drawScope, @NonNull2 Bitmap bitmap, @NonNull2 Bitmap source, @NonNull2 Matrix matrix, @NonNull2 Paint paint, @NonNull2 PorterDuffXfermode pDMode) {
        // The bitmap and pDMode arguments are not used here. The paint is applied as passed, so
        // any transfer mode it already carries takes effect.
        AndroidCanvas_androidKt.getNativeCanvas(drawScope.getDrawContext().getCanvas()).drawBitmap(source, matrix, paint);
    }

    @Override
    public void drawOutline(@NonNull2 DrawScope drawScope, @NonNull2 Brush color, @NonNull2 Stroke style, @NonNull2 Stroke borderStyle) {
    }

    @Override
    public boolean onTransform(float scale, float angle, float offset) {
        // Returns false without changing anything, as scaleBy and translate2 also do.
        return false;
    }

    @Override
    public boolean scaleBy(float scale, float center, float angle) {
        return false;
    }

    @Override
    public void onValueChanged(float value, float angle) {
    }

    @Override
    public void onProgressChanged(float value, float angle) {
    }

    @Override
    public void onOffsetChanged(long pivot, long transformOffset) {
    }

    @Override
    public boolean translate2(float offset, float angle) {
        return false;
    }
}
