/*
 * Contract for drawing a segment between two points with a paint, a two-float pattern and a
 * divider position, plus a progress setter.
 */
package unnamed;

import androidx.annotation.NonNull;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.Size;

public interface ShapeRenderer {

    void setProgress(float progress);

    boolean drawSegment(@NonNull Canvas canvas, float startX, float startY, float endX, float endY,
                        @NonNull @Size(2) float[] pattern, float divPos, @NonNull Paint paint);
}
