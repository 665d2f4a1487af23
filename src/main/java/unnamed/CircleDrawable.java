/*
 * Draws a filled circle of fixed radius at the centre of the drawable's bounds, in one colour
 * whose alpha follows the drawable's alpha.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class CircleDrawable extends AlphaDrawable {
    public static final int STABILITY = 8;
    
    public final float radius;
    
    public final int color;
    
    @NonNull2
    public final Paint paint;
    
    public CircleDrawable(float radius, @ColorInt() int color) {
        super();
        this.radius = radius;
        this.color = color;
        // The paint is built once with fill style and the base colour, and draw reuses it on every
        // call.
        Paint $this$paint_u24lambda_u240 = PaintHelper.INSTANCE.newPaint();
        $this$paint_u24lambda_u240.setStyle(Paint.Style.FILL);
        $this$paint_u24lambda_u240.setColor(color);
        this.paint = $this$paint_u24lambda_u240;
    }
    
    @Override()
    public void draw(@NonNull2 Canvas canvas) {
        // The centre is read from the current bounds on each draw, so the circle follows setBounds
        // while the radius stays fixed.
        canvas.drawCircle(this.getBounds().centerX(), this.getBounds().centerY(), this.radius, this.paint);
    }
    
    @Override()
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // Alpha is applied to the stored base colour, not to the paint's current colour, so
        // repeated calls never compound.
        this.paint.setColor(this.applyAlpha(this.color));
    }
}
