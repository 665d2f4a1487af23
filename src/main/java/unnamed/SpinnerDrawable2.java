/*
 * Drawable that keeps its drawn rectangle equal to its bounds and builds a 1200 ms keyframe
 * animator over two integer tracks.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Rect;

public class SpinnerDrawable2 extends RectDrawingNode
{
    @Override
    public void onBoundsChange(Rect bounds)
    {
        setRect(toRectF(bounds));
    }

    @Override
    public ValueAnimator createAnimator()
    {
        // At 0.5 the first track has already reached -180 while the second is still 0; the second
        // reaches -180 only at 1.0.
        float[] time = {0.0f, 0.5f, 1.0f};
        return new KeyframeBuilder(this)
            .withValues(time, new Integer[] {0, -180, -180})
            .withSecondaryValues(time, new Integer[] {0, 0, -180})
            .withDuration(1200L)
            .withFractions(time)
            .build();
    }
}
