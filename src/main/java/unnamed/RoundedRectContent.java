/*
 * Builds a rectangle outline with rounded corners as an Android Path for a Lottie drawable. The
 * position, size and corner-radius animations are registered on the layer and call back here. Any
 * change clears pathValid and asks the drawable to redraw, so getPath rebuilds the outline only on
 * the first call after a change and otherwise returns the cached path. attachChildren collects
 * simultaneous trim paths, which are applied to the finished outline, and picks up a corner-radius
 * modifier that is used when the shape's own radius is zero.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.util.List;

public class RoundedRectContent implements BaseAnimation.AnimationListener, KeyPathElement, PathShape {
   /**
    * Reused for every rebuild: it is reset, not replaced, so callers always get this same Path
    * instance.
    */
   public final Path path = new Path();
   /**
    * Scratch bounds for each corner arc, overwritten before every arcTo call.
    */
   public final RectF rect = new RectF();
   public final String name;
   public final boolean hidden;
   public final LottieDrawable drawable;
   public final BaseAnimation<?, PointF> position;
   public final BaseAnimation<?, PointF> size;
   public final BaseAnimation<?, Float> roundness;
   public final TrimPaths trimPaths = new TrimPaths();
   @Nullable
   public BaseAnimation<Float, Float> cornerRadius = null;
   /**
    * Starts false by default, so the first getPath call builds the path.
    */
   public boolean pathValid;

   public RoundedRectContent(LottieDrawable drawable, BaseLayer3 layer, RectangleShape rectShape) {
      super();
      this.name = rectShape.getName();
      // When true, getPath returns an empty path. The shape has no hidden flag; reversed only
      // names its drawing direction, so the rectangle is always drawn.
      this.hidden = false;
      this.drawable = drawable;
      this.position = rectShape.getPosition().createAnimation();
      this.size = rectShape.getSize().createAnimation();
      this.roundness = rectShape.getCornerRadius().createAnimation();
      layer.addAnimation(this.position);
      layer.addAnimation(this.size);
      layer.addAnimation(this.roundness);
      this.position.addUpdateListener(this);
      this.size.addUpdateListener(this);
      this.roundness.addUpdateListener(this);
   }

   @Override
   public void onValueChanged() {
      this.invalidate();
   }

   @Override
   public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
      MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
   }

   @Override
   public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
      // Property keys are compared by identity. Any other key is ignored.
      if (property == LottieProperty.l) {
         this.size.setValueCallback((LottieValueCallback<PointF>) callback);
      } else if (property == LottieProperty.n) {
         this.position.setValueCallback((LottieValueCallback<PointF>) callback);
      } else if (property == LottieProperty.m) {
         this.roundness.setValueCallback((LottieValueCallback<Float>) callback);
      }
   }

   private void invalidate() {
      this.pathValid = false;
      this.drawable.invalidateSelf();
   }

   @Override
   public void attachChildren(List<Content> contentsBefore, List<Content> contentsAfter) {
      int i = 0;

      int count;
      // If several CornerRadiusContent entries come before this shape, the last one wins. A trim
      // path that is not SIMULTANEOUSLY is skipped.
      for(count = contentsBefore.size(); i < count; ++i) {
         Content content = contentsBefore.get(i);
         if (content instanceof TrimPathContent) {
            TrimPathContent trimPath = (TrimPathContent)content;
            if (trimPath.getType() == TrimPathShape.Type.SIMULTANEOUSLY) {
               this.trimPaths.addTrimPath(trimPath);
               // Listening makes trim changes invalidate the cached path, the same way this
               // shape's own animations do.
               trimPath.addListener(this);
               continue;
            }
         }

         if (content instanceof CornerRadiusContent) {
            CornerRadiusContent cornerRadiusContent = (CornerRadiusContent)content;
            this.cornerRadius = cornerRadiusContent.getCornerRadius();
         }
      }

   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public Path getPath() {
      if (this.pathValid) {
         return this.path;
      } else {
         this.path.reset();
         if (this.hidden) {
            this.pathValid = true;
            return this.path;
         } else {
            // Position is the rectangle's center, so each edge lies half the size away from it.
            PointF size = this.size.getValue();
            float halfWidth = size.x / 2.0F;
            float halfHeight = size.y / 2.0F;
            float radius = this.roundness == null ? 0.0F : this.roundness.getValue();
            // Fall back to a rounded-corners modifier when the shape has no radius of its own.
            if (radius == 0.0F && this.cornerRadius != null) {
               // Example: size 100x40 gives halfWidth 50 and halfHeight 20, so a modifier radius
               // of 30 becomes 20.
               radius = Math.min(this.cornerRadius.getValue(), Math.min(halfWidth, halfHeight));
            }

            // Caps the radius at half the shorter side. Example: roundness 25 on a 100x40
            // rectangle becomes 20, which turns both short sides into full semicircles.
            float xOffset = Math.min(halfWidth, halfHeight);
            if (radius > xOffset) {
               radius = xOffset;
            }

            PointF position = this.position.getValue();
            // The outline starts on the right edge just below the top-right arc and runs down,
            // then left along the bottom, up the left side and right along the top, with y growing
            // downward. The corner arcs sweep 0-90, 90-180, 180-270 and 270-360 degrees.
            this.path.moveTo(position.x + halfWidth, position.y - halfHeight + radius);
            this.path.lineTo(position.x + halfWidth, position.y + halfHeight - radius);
            if (radius > 0.0F) {
               // Each arc's bounds are a square of side 2*radius placed in its corner. With
               // forceMoveTo false, arcTo joins the arc to the current point with a line.
               this.rect.set(position.x + halfWidth - 2.0F * radius, position.y + halfHeight - 2.0F * radius, position.x + halfWidth, position.y + halfHeight);
               this.path.arcTo(this.rect, 0.0F, 90.0F, false);
            }

            this.path.lineTo(position.x - halfWidth + radius, position.y + halfHeight);
            if (radius > 0.0F) {
               this.rect.set(position.x - halfWidth, position.y + halfHeight - 2.0F * radius, position.x - halfWidth + 2.0F * radius, position.y + halfHeight);
               this.path.arcTo(this.rect, 90.0F, 90.0F, false);
            }

            this.path.lineTo(position.x - halfWidth, position.y - halfHeight + radius);
            if (radius > 0.0F) {
               this.rect.set(position.x - halfWidth, position.y - halfHeight, position.x - halfWidth + 2.0F * radius, position.y - halfHeight + 2.0F * radius);
               this.path.arcTo(this.rect, 180.0F, 90.0F, false);
            }

            this.path.lineTo(position.x + halfWidth - radius, position.y - halfHeight);
            if (radius > 0.0F) {
               this.rect.set(position.x + halfWidth - 2.0F * radius, position.y - halfHeight, position.x + halfWidth, position.y - halfHeight + 2.0F * radius);
               this.path.arcTo(this.rect, 270.0F, 90.0F, false);
            }

            // The trim is applied after the path is closed, so it cuts the complete outline.
            this.path.close();
            this.trimPaths.apply(this.path);
            this.pathValid = true;
            return this.path;
         }
      }
   }
}
