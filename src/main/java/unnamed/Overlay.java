/*
 * Drawable node contract: draw paints onto a Canvas under a Matrix with an optional DropShadow,
 * and mapBounds writes bounds into a RectF.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.Nullable;
import com.airbnb.lottie.utils.DropShadow;

public interface Overlay extends NamedNode {
    void draw(Canvas canvas, Matrix matrix, int i, @Nullable DropShadow drawCallback);

    void mapBounds(RectF rectF, Matrix matrix, boolean z);
}
