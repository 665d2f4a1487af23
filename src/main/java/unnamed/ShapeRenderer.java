package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.Size;

public interface ShapeRenderer {

    void setProgress(float progress);

    boolean drawSegment(@gfc Canvas canvas, float startX, float startY, float endX, float endY,
                        @gfc @Size(2) float[] pattern, float divPos, @gfc Paint paint);
}
