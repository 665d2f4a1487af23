/*
 * Presents a base image at a fixed scale: it reports the base size multiplied by the scale
 * factors, rounded to whole pixels, and draws the base layer on a canvas scaled by the same
 * factors. The scaled size is cached in two fields, computed in the constructor and again whenever
 * onBoundsChanged fires, so getWidth and getHeight return the cache instead of recomputing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.math.MathKt;

@StabilityInferred(parameters = 0)
public final class ScaledDrawable extends BaseDrawProxy {
   public static final int STABILITY = 8;
   public int scaledWidth;
   public int scaledHeight;
   public final float scaleX;
   public final float scaleY;

   public ScaledDrawable(@NonNull ImageWrapper base, float scaleX, float scaleY) {
      super(base);
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      this.updateSize();
   }

   public final float getScaleX() {
      return this.scaleX;
   }

   public final float getScaleY() {
      return this.scaleY;
   }

   // Recomputes the reported size from the base size and the scale factors.
   public final void updateSize() {
      // super.getWidth is needed because this class's getWidth returns the cached scaled value;
      // base width 101 at scale 0.5 gives 50.5, which roundToInt rounds to 51.
      float width = (float)super.getWidth() * this.scaleX;
      int ix = MathKt.roundToInt(width);
      this.scaledWidth = ix;
      float height = (float)super.getHeight() * this.scaleY;
      int iy = MathKt.roundToInt(height);
      this.scaledHeight = iy;
   }

   @Override
   public void onBoundsChanged(@NonNull ImageWrapper oldBase, @NonNull ImageWrapper newBase) {
      this.updateSize();
   }

   @Override
   public int getHeight() {
      return this.scaledHeight;
   }

   @Override
   public int getWidth() {
      return this.scaledWidth;
   }

   @Override
   public void drawContent(@NonNull Canvas canvas, @Nullable Paint paint) {
      canvas.scale(this.scaleX, this.scaleY);
      this.getLayer().draw(canvas, paint);
   }
}
