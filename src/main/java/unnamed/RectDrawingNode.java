/*
 * Draws its bounds rectangle with the paint it is given and provides no animator.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

public class RectDrawingNode extends AnimatedNode{
    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        // Nothing is drawn while the bounds are unset.
        if(getBounds()!=null){
            canvas.drawRect(getBounds(),paint);
        }
    }

    @Override
    public ValueAnimator createAnimator() {
        return null;
    }
}
