/*
 * Animates an image transform back into its allowed scale and pan range. checkBounds must run
 * first: it records the starting translation and scale and flags which viewport edges lie outside
 * bounds, testing as if the scale were clamped to maxScale, and says whether an animation is
 * needed. On each frame, onAnimationUpdate moves the scale and translation from those recorded
 * start values toward their targets by the animated fraction. It applies the changes to the
 * transformer as relative steps and then invalidates the view. bounds and viewport are held by
 * reference and read after transformer updates.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.ranges.RangesKt;

@StabilityInferred(parameters = 0)
public final class ZoomBoundsAnimator implements ValueAnimator.AnimatorUpdateListener {
   public static final int STABLE_FLAGS = 8;
   @NonNull
   public final Invalidatable view;
   @NonNull
   public final ImageTransform2 transformer;
   @NonNull
   public final RectF bounds;
   @NonNull
   public final RectF viewport;
   public float startTranslateX;
   public float startTranslateY;
   public float currentScale;
   public int contentWidth;
   public int contentHeight;
   public boolean outLeft;
   public boolean outRight;
   public boolean outTop;
   public boolean outBottom;
   public float minScale;
   @NonNull
   public PointF focalPoint;
   public float maxScale;

   public ZoomBoundsAnimator(@NonNull Invalidatable view, @NonNull ImageTransform2 transformer, @NonNull RectF bounds, @NonNull RectF viewport) {
      super();
      this.view = view;
      this.transformer = transformer;
      this.bounds = bounds;
      this.viewport = viewport;
      this.currentScale = 1.0F;
      this.contentWidth = 1;
      this.contentHeight = 1;
      this.minScale = 1.0F;
      this.focalPoint = new PointF();
      // Float.MAX_VALUE leaves the scale with no upper limit until setMaxScale is called.
      this.maxScale = Float.MAX_VALUE;
   }

   public final float getMinScale() {
      return this.minScale;
   }

   public final void setMinScale(float minScale) {
      this.minScale = minScale;
   }

   @NonNull
   public final PointF getFocalPoint() {
      return this.focalPoint;
   }

   public final void setFocalPoint(@NonNull PointF focalPoint) {
      focalPoint.getClass();
      this.focalPoint = focalPoint;
   }

   public final int getContentHeight() {
      return this.contentHeight;
   }

   public final void setContentHeight(int contentHeight) {
      this.contentHeight = contentHeight;
   }

   public final float getMaxScale() {
      return this.maxScale;
   }

   public final void setMaxScale(float maxScale) {
      this.maxScale = maxScale;
   }

   public final int getContentWidth() {
      return this.contentWidth;
   }

   public final void setContentWidth(int contentWidth) {
      this.contentWidth = contentWidth;
   }

   // Records the start state and returns true when scale or position has to be animated back into range.
   public final boolean checkBounds() {
      this.transformer.ensureUpdated();
      this.startTranslateX = this.transformer.getTranslationX();
      this.startTranslateY = this.transformer.getTranslationY();
      this.currentScale = this.transformer.getScaleX();
      // Clears the flags left by an earlier check so that they cannot steer the next animation.
      this.outLeft = this.outRight = this.outTop = this.outBottom = false;
      // Below minScale it returns at once with no edge flags, so the update takes the branch that
      // zooms toward focalPoint.
      if (this.currentScale < this.minScale) {
         return true;
      } else {
         float scaleFactor;
         if (this.currentScale > this.maxScale) {
            // Example: currentScale 4 with maxScale 3 gives a factor of 0.75, and that factor is
            // undone below.
            scaleFactor = this.maxScale / this.currentScale;
            this.transformer.scaleAtCenter(scaleFactor, scaleFactor);
         } else {
            scaleFactor = 1.0F;
         }

         this.transformer.ensureUpdated();
         // Left is tested before right and top before bottom, so at most one flag is set on each
         // axis.
         if (this.viewport.left < this.bounds.left) {
            this.outLeft = true;
         } else if (this.viewport.right > this.bounds.right) {
            this.outRight = true;
         }

         if (this.viewport.top < this.bounds.top) {
            this.outTop = true;
         } else if (this.viewport.bottom > this.bounds.bottom) {
            this.outBottom = true;
         }

         // Undo the temporary clamp to the maximum scale used for the bounds test.
         if (scaleFactor != 1.0F) {
            this.transformer.scaleAtCenter(1.0F / scaleFactor, 1.0F / scaleFactor);
            this.transformer.ensureUpdated();
         }

         if (!this.outLeft && !this.outTop && !this.outRight && !this.outBottom && this.minScale <= this.currentScale && this.currentScale <= this.maxScale) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public void onAnimationUpdate(@NonNull ValueAnimator animator) {
      animator.getClass();
      float fraction = animator.getAnimatedFraction();
      float remaining = 1.0F - fraction;
      float scale = this.transformer.getScaleX();
      if (scale < this.minScale) {
         float minScale = this.minScale;
         // Interpolates the absolute scale from the recorded start to minScale, then divides by
         // the present scale to get a multiplier. Example: start 0.5, min 1, fraction 0.5 gives a
         // target of 0.75; at a present scale of 0.6 the step is 1.25.
         float scaleStep = (this.currentScale * remaining + minScale * fraction) / scale;
         this.transformer.scaleAtCenter(scaleStep, scaleStep);
         float translationX = this.transformer.getTranslationX();
         float translationY = this.transformer.getTranslationY();
         // Translation moves from its recorded start toward focalPoint and is applied as a
         // difference from the current translation.
         float targetX = this.focalPoint.x * fraction + this.startTranslateX * remaining;
         float targetY = this.focalPoint.y * fraction + remaining * this.startTranslateY;
         this.transformer.translateBy(targetX - translationX, targetY - translationY);
      } else {
         if (scale > this.maxScale) {
            // Same interpolation as the minimum case, this time toward maxScale, with no
            // focal-point translation.
            float scaleStep = (this.currentScale * (1.0F - fraction) + this.maxScale * fraction) / scale;
            this.transformer.scaleAtCenter(scaleStep, scaleStep);
         }

         float translationX = this.transformer.getTranslationX();
         float translationY = this.transformer.getTranslationY();
         this.transformer.ensureUpdated();
         float targetX;
         if (this.outRight) {
            // Target is max(contentWidth - viewport width, 0). Example: width 1000 in an 800
            // viewport with start 300 gives 200, so fraction 0.5 yields 250.
            targetX = RangesKt.coerceAtLeast((float)this.contentWidth - this.viewport.width(), 0.0F) * fraction + (1.0F - fraction) * this.startTranslateX;
         } else {
            targetX = translationX;
            if (this.outLeft) {
               // Target is min(contentWidth - viewport width, 0), which is 0 unless the content is
               // narrower than the viewport.
               targetX = RangesKt.coerceAtMost((float)this.contentWidth - this.viewport.width(), 0.0F) * fraction + (1.0F - fraction) * this.startTranslateX;
            }
         }

         // The vertical axis uses the same rule with contentHeight and viewport height. With no
         // flag on an axis, its delta is zero.
         float targetY = translationY;
         if (this.outBottom) {
            targetY = RangesKt.coerceAtLeast((float)this.contentHeight - this.viewport.height(), 0.0F) * fraction + (1.0F - fraction) * this.startTranslateY;
         } else if (this.outTop) {
            targetY = RangesKt.coerceAtMost((float)this.contentHeight - this.viewport.height(), 0.0F) * fraction + (1.0F - fraction) * this.startTranslateY;
         }

         this.transformer.translateBy(targetX - translationX, targetY - translationY);
      }

      // Invalidates on every frame so each interpolated step is drawn.
      this.view.invalidate();
   }
}
