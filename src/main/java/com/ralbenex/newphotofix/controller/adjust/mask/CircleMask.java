/*
 * Circular adjustment mask that a user can tap, drag and pinch. The controller keeps a base circle
 * in canvas coordinates plus a transformed copy; prepareDraw centres the base circle, and the
 * gesture methods then edit the transformed shape. TouchHandler callbacks run in a set order:
 * shouldHandleEvent records hit flags, canTransform or onBeginTouch recompute the centre bounds
 * and radius range, and then onTransform or onMove apply changes clamped by those ranges. Each
 * change goes through controller.onShapeChanged, invalidate and refreshBase. Drawing uses a single
 * lazily built dashed Paint that is reconfigured for the fill, the outline and the handles, with a
 * cached radial gradient whenever the centre and edge alphas differ.
 */
package com.ralbenex.newphotofix.controller.adjust.mask;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.Log;
import android.view.MotionEvent;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.unit.Dp;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.Nullable;

import unnamed.CircleShape;
import unnamed.FloatRange2;
import unnamed.MaskController;
import unnamed.NonNull2;
import unnamed.Range2D;
import unnamed.RenderSurface;
import unnamed.SourceFlow;
import unnamed.TouchHandler;

@StabilityInferred(parameters = 1)
public final class CircleMask extends ShapeMask implements TouchHandler.Listener {
   public final int mode;
   @NonNull2
   public final MaskController controller;
   /**
    * Centre and edge alphas on the 0 to 255 scale used by Color.argb; with the defaults 255 and 0
    * the fill fades from opaque red at the centre to transparent at the edge.
    */
   public int alpha = 255;
   public int edgeAlpha = 0;

   /**
    * Hit flags written in shouldHandleEvent and read later in the same gesture by canDragHandle,
    * canTransform and onTouchStart.
    */
   public boolean insideCircle;
   public boolean insideHandle;

   /**
    * Gradient cache; the key records the radius and alphas the cached gradient (possibly null) was
    * built from.
    */
   @Nullable
   public RadialGradient gradient;
   @Nullable
   public RadialGradientKey gradientKey;
   /**
    * Built on first getPaint, because the stroke and dash sizes need density conversion through
    * the state.
    */
   @NonNull2
   public final Lazy paintLazy = LazyKt.lazy(this::createDashPaint);
   /**
    * Allowed range for the circle centre, filled by updateBounds and used by onTransform to limit
    * translation.
    */
   @NonNull2
   public final Range2D bounds = new Range2D(null, null, 3, null);
   /**
    * Radius of the transformed shape captured in onBeginTouch; onDrag measures its radius change
    * from this value.
    */
   public float baseRadius;
   /**
    * Minimum and maximum radius, set by updateRadius before any resize.
    */
   @NonNull2
   public final FloatRange2 radiusAnimator = new FloatRange2(0.0F, 0.0F, 3, null);
   @NonNull2
   public final Lazy touchHandlerLazy = LazyKt.lazy(this::createTouchHandler);

   public CircleMask(@NonNull2 MaskConstantState state) {
      super(state);
      // Mode 1 is what getState2 stores and what setState expects back.
      this.mode = 1;
      this.controller = new MaskController(getConfig());
   }

   @Override
   public int getMode() {
      return this.mode;
   }

   @Override
   public void onPrepare() {
      super.onPrepare();
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      // Marks the controller dirty so the shape is recomputed after the base update.
      this.controller.setDirty(true);
   }

   // Centers the base circle on the canvas with a quarter of the shorter side as radius
   @Override
   public void prepareDraw() {
      CircleShape baseShape = this.controller.getBaseShape();

      // An empty canvas collapses the centre, radius and control point to zero; syncShape still
      // runs below.
      if (this.isEmptySize(getSize())) {
         baseShape.setCenter(Offset.Companion.getZero_F1C5BW0());
         baseShape.setRadius(0F);
         baseShape.setCtlPoint(Offset.Companion.getZero_F1C5BW0());
      } else {
         // For a 1080 by 720 canvas the radius is min(1080, 720) / 4 = 180 and the centre is (540,
         // 360).
         baseShape.setRadius((float) Math.min((int) (this.getSize() >> 32), (int) (this.getSize() & 0xFFFFFFFFL)) / 4.0F);
         float x = (int) (this.getSize() >> 32) / 2.0F;
         float y = (int) (this.getSize() & 0xFFFFFFFFL) / 2.0F;

         // Offsets pack x into the upper 32 bits and y into the lower 32 bits as raw float bits,
         // the same layout decoded everywhere else in this class.
         baseShape.setCenter(Offset.constructor_impl(((long) Float.floatToRawIntBits(x) << 32) | (Float.floatToRawIntBits(y) & 0xFFFFFFFFL)));
         // The control point sits on the circle's right edge at the centre's height, so the
         // example gives (720, 360).
         float ctlX = Float.intBitsToFloat((int) (baseShape.getCenterOffset() >> 32)) + baseShape.getRadiusValue();
         float ctlY = Float.intBitsToFloat((int) (baseShape.getCenterOffset() & 0xFFFFFFFFL));

         baseShape.setCtlPoint(Offset.constructor_impl(((long) Float.floatToRawIntBits(ctlX) << 32) | (Float.floatToRawIntBits(ctlY) & 0xFFFFFFFFL)));
      }

      this.controller.syncShape();
   }

   @Override
   @NonNull2
   public State getState2() {
      // Saves the mode, the centre alpha and the controller points; the edge alpha is not part of
      // the saved state.
      return new State(this.getMode(), this.getAlpha(), this.controller.getPoints());
   }

   @Override
   public void setState(@NonNull2 State state) {
      // A state from another mode is logged and ignored, leaving the points and alpha untouched.
      if (state.getLayer() != this.getMode()) {
         Log.w("CircleMask", "restoreData: mode mismatch, expected " + this.getMode() + ", but got " + state.getLayer() + ", ignore restore");
      } else {
         this.controller.setPoints(state.getPoints());
         this.setAlpha(state.getAlpha());
         // Invalidates even when setAlpha returned early because the alpha was unchanged, since
         // the points may still differ.
         this.invalidate();
      }
   }

   @Override
   public void draw(@NonNull2 Canvas canvas) {
      drawShape(canvas);
   }

   @Override
   public void drawFilterBase(@NonNull2 RenderSurface render) {
      CircleShape baseShape = this.controller.getBaseShape();
      // The render surface gets the base circle in canvas coordinates, not the transformed shape.
      render.setCircle(
              Float.intBitsToFloat((int) (baseShape.getCenterOffset() >> 32)),
              Float.intBitsToFloat((int) (baseShape.getCenterOffset() & 0xFFFFFFFFL)),
              baseShape.getRadiusValue()
      );
   }

   @Override
   public int getAlpha() {
      return this.alpha;
   }

   @Override
   public void setAlpha(int alpha) {
      // The early return skips a redundant invalidate when the alpha is unchanged.
      if (alpha == this.alpha) {
         return;
      }

      this.alpha = alpha;
      this.invalidate();
   }

   @Override
   public void drawFilterOverlay(@NonNull2 RenderSurface render) {
      // The centre alpha goes first and the edge alpha second, both passed through toUnitAlpha.
      render.setAlphas(this.toUnitAlpha(this.alpha), this.toUnitAlpha(this.edgeAlpha));
   }

   public final void drawShape(Canvas canvas) {
      CircleShape shape = this.controller.getShape();
      CircleShape baseShape = this.controller.getBaseShape();

      // One Paint is shared by all passes, so each apply call must come before the draw it
      // configures.
      Paint paint = this.getPaint();

      // draw the filled mask area
      if (this.isNotRealTimeUpdate()) {
         // The filled area is drawn from the base shape through the listener's matrix, and only
         // when isNotRealTimeUpdate reports true.
         this.applyPaint(paint);
         baseShape.drawTransformed(canvas, this.getListener(), paint);
      }

      // draw shape
      if (this.getVisible()) {
         // The dashed outline and both handles appear only while visible: one handle at the
         // control point for resizing and one at the centre for moving, both drawn at
         // getTouchRadius.
         this.applyStrokePaint(paint);
         shape.draw(canvas, paint);

         // draw touch handle
         this.applyFillPaint(paint);

         canvas.drawCircle(
                 Float.intBitsToFloat((int) (shape.getCtlPointOffset() >> 32)),
                 Float.intBitsToFloat((int) (shape.getCtlPointOffset() & 0xFFFFFFFFL)),
                 this.getTouchRadius(),
                 paint
         );

         // draw move handle
         canvas.drawCircle(
                 Float.intBitsToFloat((int) (shape.getCenterOffset() >> 32)),
                 Float.intBitsToFloat((int) (shape.getCenterOffset() & 0xFFFFFFFFL)),
                 this.getTouchRadius(),
                 paint
         );

      }
   }

   private Paint createDashPaint() {
      // Flag 1 is Paint.ANTI_ALIAS_FLAG. With a density of 3 the stroke is 3 px wide and dashes
      // run 6 px on and 6 px off.
      Paint paint = new Paint(1);
      float strokeWidth = this.toPx_0680j_4(Dp.constructor_impl(1F));
      paint.setStrokeWidth(strokeWidth);

      float[] intervals = new float[2];

      intervals[0] = this.toPx_0680j_4(Dp.constructor_impl(2F));
      intervals[1] = this.toPx_0680j_4(Dp.constructor_impl(2F));

      DashPathEffect dashEffect = new DashPathEffect(intervals, 0.0F);
      paint.setPathEffect(dashEffect);

      return paint;
   }

   public final Paint getPaint() {
      return (Paint) this.paintLazy.getValue();
   }

   public final void applyPaint(Paint paint) {
      paint.setStyle(Paint.Style.FILL);
      // Equal alphas give a solid red fill with no shader. Otherwise the colour is opaque white so
      // the gradient shader supplies both colour and alpha.
      if (this.alpha == this.edgeAlpha) {
         paint.setColor(Color.argb(this.alpha, 255, 0, 0));
         paint.setShader(null);
         return;
      }

      paint.setColor(-1);
      paint.setShader(this.getGradient());
   }

   // Cached radial gradient, rebuilt only when radius or alphas change
   public final RadialGradient getGradient() {
      CircleMask.RadialGradientKey key = this.gradientKey;
      CircleShape baseShape = this.controller.getBaseShape();

      // The gradient is rebuilt only when there is no key yet or the radius or either alpha no
      // longer matches it.
      if (key == null || !matchesKey(key, baseShape, this.alpha, this.edgeAlpha)) {
         RadialGradient newGradient;
         // A gradient needs a positive radius, at least one non-zero alpha and two different
         // alphas; otherwise null is cached. The gradient is centred at (0, 0), not at the circle
         // centre.
         if (baseShape.getRadiusValue() > 0.0F && (this.alpha > 0 || this.edgeAlpha > 0) && this.alpha != this.edgeAlpha) {
            newGradient = new RadialGradient(
                    0.0F,
                    0.0F,
                    baseShape.getRadiusValue(),
                    Color.argb(this.alpha, 255, 0, 0),
                    Color.argb(this.edgeAlpha, 255, 0, 0),
                    Shader.TileMode.CLAMP
            );
         } else {
            newGradient = null;
         }

         RadialGradient result = newGradient;
         // The key is stored even when the result is null, so a null gradient is reused until its
         // inputs change.
         this.gradientKey = new CircleMask.RadialGradientKey(baseShape.getRadiusValue(), this.alpha, this.edgeAlpha);
         this.gradient = result;
         return result;
      } else {
         return this.gradient;
      }
   }

   public final boolean isPointInCircle2(float targetX, float targetY, float centerX, float centerY, float radius) {
      float dx = targetX - centerX;
      float dy = targetY - centerY;

      // Squared distances avoid a square root and the boundary counts as inside: a target at (3,
      // 4) from the centre with radius 5 gives 25 <= 25.
      return dx * dx + dy * dy <= radius * radius;
   }

   public final boolean isInsideCircle(CircleShape shape, float eventX, float eventY) {
      float centerX = Float.intBitsToFloat((int) (shape.getCenterOffset() >> 32));
      float centerY = Float.intBitsToFloat((int) (shape.getCenterOffset() & 0xFFFFFFFFL));
      return this.isPointInCircle2(eventX, eventY, centerX, centerY, shape.getRadiusValue());
   }

   public final boolean isOnHandle(CircleShape shape, float touchX, float touchY) {
      float ctlX = Float.intBitsToFloat((int) (shape.getCtlPointOffset() >> 32));
      float ctlY = Float.intBitsToFloat((int) (shape.getCtlPointOffset() & 0xFFFFFFFFL));
      // The handle hit area has a fixed 20 dp radius around the control point of the transformed
      // shape.
      float handleRadius = this.toPx_0680j_4(Dp.constructor_impl(20.0F));
      return this.isPointInCircle2(touchX, touchY, ctlX, ctlY, handleRadius);
   }

   // resize by dragging the control point, keeping the radius within limits
   public final void onDrag(float touchX, float touchY) {
      CircleShape shape = this.controller.getShape();

      float centerX = Float.intBitsToFloat((int) (shape.getCenterOffset() >> 32));
      float centerY = Float.intBitsToFloat((int) (shape.getCenterOffset() & 0xFFFFFFFFL));
      // The finger's distance from the centre is the radius the user is asking for.
      float distance = (float) Math.hypot(touchX - centerX, touchY - centerY);
      boolean changed = false;

      FloatRange2 radiusRange = this.radiusAnimator;
      float startRadius = this.baseRadius;

      // moveWithin receives the start radius and the change needed to reach the finger distance;
      // for example baseRadius 200 and distance 360 gives a delta of 160.
      float delta = -startRadius + distance;
      float radius = radiusRange.moveWithin(startRadius, delta);

      // If the returned radius equals the finger distance, the control point goes exactly under
      // the finger.
      if (radius == distance) {
         changed = shape.setControlPoint(touchX, touchY);
      } else {
         float dist = (float) Math.hypot(touchX - Float.intBitsToFloat((int) (shape.getCenterOffset() >> 32)), touchY - Float.intBitsToFloat((int) (shape.getCenterOffset() & 0xFFFFFFFFL)));
         float ctlX = touchX;
         float ctlY = touchY;

         // Otherwise the control point is put on the ray from the centre through the finger at the
         // returned radius. For centre (540, 360), finger (900, 360) and radius 300 that is (840,
         // 360). A finger exactly on the centre has no direction, so nothing changes.
         if (dist > 0.0F) {
            float dirX = (touchX - Float.intBitsToFloat((int) (shape.getCenterOffset() >> 32))) / dist;
            float dirY = (touchY - Float.intBitsToFloat((int) (shape.getCenterOffset() & 0xFFFFFFFFL))) / dist;
            ctlX = Float.intBitsToFloat((int) (shape.getCenterOffset() >> 32)) + dirX * radius;
            ctlY = Float.intBitsToFloat((int) (shape.getCenterOffset() & 0xFFFFFFFFL)) + dirY * radius;
            if (shape.setControlPoint(ctlX, ctlY)) {
               changed = true;
            }
         }
      }

      // The same change sequence as onTransform runs, and only when the shape actually moved.
      if (changed) {
         this.controller.onShapeChanged();
         this.invalidate();
         this.refreshBase();
      }
   }

   @Override
   public void showAndRefresh() {
      // Marks the controller dirty before the superclass shows and refreshes.
      this.controller.setDirty(true);
      super.showAndRefresh();
   }

   @Override
   public void onRenderSkipped() {
      // A skipped render leaves the controller dirty so the next render recomputes.
      this.controller.setDirty(true);
   }

   @Override
   public void onFirstTouch(float touchX, float touchY, @NonNull2 MotionEvent event) {
      event.getClass();

      // A tap on a hidden mask shows it, and a tap outside a visible circle hides it; a tap inside
      // does nothing.
      if (this.isTapEvent(event)) {
         if (!this.getVisible()) {
            this.setVisible2(true);
            return;
         }

         CircleShape shape = this.controller.getShape();

         if (!this.isInsideCircle(shape, touchX, touchY)) {
            this.setVisible2(false);
         }
      }
   }

   @Override
   public boolean onBeginTouch(float touchX, float touchY, @NonNull2 MotionEvent event) {
      event.getClass();

      // While hidden, the touch is accepted but baseRadius is not captured.
      if (!this.getVisible()) {
         return true;
      }

      CircleShape shape = this.controller.getShape();
      this.baseRadius = shape.getRadiusValue();
      // A degenerate circle refuses the drag, and updateRadius must run before onMove so onDrag
      // clamps against the current limits.
      if (this.baseRadius <= 0.0F) {
         return false;
      }
      this.updateRadius();
      return true;
   }

   @Override
   public void onMove(float touchX, float deltaY, @NonNull2 MotionEvent event) {
      event.getClass();
      // Both values are handed to onDrag, which treats them as absolute touch coordinates.
      this.onDrag(touchX, deltaY);
   }

   @Override
   public void onTouchStart(float eventX, float eventY) {
      // Relies on insideCircle as set by shouldHandleEvent for the same event stream.
      if (!this.getVisible()) {
         this.setVisible2(true);
         this.invalidate();
      } else if (!this.insideCircle) {
         this.setVisible2(false);
         this.invalidate();
      }
   }

   @Override
   public void cancel() {
      TouchHandler.Listener.super.cancel();
   }

   @Override
   public boolean canDragHandle(@NonNull2 MotionEvent event) {
      event.getClass();
      // A handle drag needs a visible mask and a down event that hit the handle.
      return this.getVisible() && this.insideHandle;
   }

   @Override
   public boolean shouldHandleEvent(@NonNull2 MotionEvent event) {
      event.getClass();

      // When hidden, both flags are cleared so an earlier hit cannot carry over into this gesture.
      if (!this.getVisible()) {
         this.insideHandle = false;
         this.insideCircle = false;
         return true;
      }

      float touchX = event.getX();
      float touchY = event.getY();

      // Both tests use the transformed shape and can be true together when the handle overlaps the
      // circle.
      this.insideHandle = this.isOnHandle(this.controller.getShape(), touchX, touchY);
      this.insideCircle = this.isInsideCircle(this.controller.getShape(), touchX, touchY);

      return true;
   }

   @Override
   public void beforeChange(@NonNull2 Matrix matrix) {
   }

   @Override
   public void afterChange(@NonNull2 Matrix matrix) {
      // A matrix change marks the controller dirty and redraws; beforeChange does nothing.
      this.controller.setDirty(true);
      this.invalidate();
   }

   // Limits the radius between four touch radii and the scaled canvas diagonal
   public final void updateRadius() {
      CircleShape baseShape = this.controller.getBaseShape();
      CircleShape scaledShape = this.controller.getShape();

      if (baseShape.getRadiusValue() <= 0.0F || scaledShape.getRadiusValue() <= 0.0F) {
         return;
      }

      float width = (float) (int) (this.getSize() >> 32);
      float height = (float) (int) (this.getSize() & 0xFFFFFFFFL);
      float diagonal = (float) Math.hypot(width, height);
      // The maximum radius is the canvas diagonal scaled by the transformed-to-base radius ratio;
      // for 1080 by 720 the diagonal is about 1298, and a ratio of 360 / 180 = 2 gives about 2596.
      float maxRadius = diagonal * (scaledShape.getRadiusValue() / baseShape.getRadiusValue());

      float touchRadius = this.getTouchRadius();
      float minRadius = touchRadius * 4.0F;

      // The minimum is four touch radii, capped at the maximum so the range's start never exceeds
      // its end.
      float startRadius = RangesKt.coerceAtMost(minRadius, maxRadius);
      this.radiusAnimator.setStart(startRadius);
      this.radiusAnimator.setEnd(maxRadius);
   }

   // Limits the center so it stays within the scaled canvas area
   public final void updateBounds() {
      CircleShape baseShape = this.controller.getBaseShape();
      CircleShape scaledShape = this.controller.getShape();

      if (baseShape.getRadiusValue() <= 0.0F || scaledShape.getRadiusValue() <= 0.0F) {
         return;
      }

      float viewWidth = (float) (int) (this.getSize() >> 32);
      float viewHeight = (float) (int) (this.getSize() & 0xFFFFFFFFL);

      // These are the distances from the base centre to each canvas edge.
      float offsetLeft = Float.intBitsToFloat((int) (baseShape.getCenterOffset() >> 32)) - (float) 0;
      float offsetRight = viewWidth - Float.intBitsToFloat((int) (baseShape.getCenterOffset() >> 32));
      float offsetTop = Float.intBitsToFloat((int) (baseShape.getCenterOffset() & 0xFFFFFFFFL)) - (float) 0;
      float offsetBottom = viewHeight - Float.intBitsToFloat((int) (baseShape.getCenterOffset() & 0xFFFFFFFFL));

      float scale = scaledShape.getRadiusValue() / baseShape.getRadiusValue();

      // The edge distances are scaled and measured from the transformed centre. With base centre
      // (540, 360) on 1080 by 720, scale 2 and transformed centre (600, 400), x runs from -480 to
      // 1680 and y from -320 to 1120.
      float minX = Float.intBitsToFloat((int) (scaledShape.getCenterOffset() >> 32)) - offsetLeft * scale;
      float maxX = Float.intBitsToFloat((int) (scaledShape.getCenterOffset() >> 32)) + offsetRight * scale;
      float minY = Float.intBitsToFloat((int) (scaledShape.getCenterOffset() & 0xFFFFFFFFL)) - offsetTop * scale;
      float maxY = Float.intBitsToFloat((int) (scaledShape.getCenterOffset() & 0xFFFFFFFFL)) + offsetBottom * scale;

      this.bounds.setXStart(minX);
      this.bounds.setXEnd(maxX);
      this.bounds.setYStart(minY);
      this.bounds.setYEnd(maxY);
   }

   // pinch scale and drag translation
   @Override
   public void onTransform(long eventTime, long dragOffsetRaw, float scaleFactor, float rotationDegrees) {
      if (!this.getVisible()) {
         return;
      }

      CircleShape shape = this.controller.getShape();
      boolean changed = false;

      // A factor of 1 skips the resize; for radius 200 and factor 1.1 the requested delta is 20,
      // which moveWithin limits to the radius range.
      if (scaleFactor != 1.0F) {
         float oldRadius = shape.getRadiusValue();
         float deltaRadius = oldRadius * scaleFactor - oldRadius;
         FloatRange2 radiusRange = this.radiusAnimator;

         float delta = deltaRadius;
         float radius = radiusRange.moveWithin(oldRadius, delta);

         if (shape.resizeRadius(radius)) {
            changed = true;
         }
      }

      // A non-zero drag offset moves the centre through bounds.scaleOffset, which works from the
      // limits set in updateBounds.
      if (!Offset.equals_impl0(dragOffsetRaw, Offset.Companion.getZero_F1C5BW0())) {
         long centerOffset = shape.getCenterOffset();

         float offsetX = Float.intBitsToFloat((int) (dragOffsetRaw >> 32));
         float offsetY = Float.intBitsToFloat((int) (dragOffsetRaw & 0xFFFFFFFFL));
         Range2D centerBounds = this.bounds;

         long newCenter = centerBounds.scaleOffset(centerOffset, offsetX, offsetY);

         if (shape.translate(newCenter)) {
            changed = true;
         }
      }

      if (changed) {
         this.controller.onShapeChanged();
         this.invalidate();
         this.refreshBase();
      }
   }

   /**
    * Value type for the cache check in getGradient, with equals and hashCode over the radius and
    * both alphas.
    */
   public static final class RadialGradientKey {
      public final float radius;
      public final int centerAlpha;
      public final int edgeAlpha;

      public RadialGradientKey(float radius, int centerAlpha, int edgeAlpha) {
         this.radius = radius;
         this.centerAlpha = centerAlpha;
         this.edgeAlpha = edgeAlpha;
      }

      public final float getRadius() {
         return this.radius;
      }

      public final int getCenterAlpha() {
         return this.centerAlpha;
      }

      public final int getEdgeAlpha() {
         return this.edgeAlpha;
      }

      public static CircleMask.RadialGradientKey copyDefault(CircleMask.RadialGradientKey key,
                                                             float radius,
                                                             int centerAlpha,
                                                             int edgeAlpha,
                                                             int mask,
                                                             Object context) {
         // Bits 1, 2 and 4 swap the radius, centre alpha and edge alpha arguments for the key's
         // own values; mask 5, for example, keeps the key's radius and edge alpha and uses the
         // given centre alpha.
         if ((mask & 1) != 0) {
            radius = key.radius;
         }

         if ((mask & 2) != 0) {
            centerAlpha = key.centerAlpha;
         }

         if ((mask & 4) != 0) {
            edgeAlpha = key.edgeAlpha;
         }

         return key.copy(radius, centerAlpha, edgeAlpha);
      }

      @NonNull2
      public final CircleMask.RadialGradientKey copy(float radius, int centerAlpha, int edgeAlpha) {
         return new CircleMask.RadialGradientKey(radius, centerAlpha, edgeAlpha);
      }

      @Override
      public boolean equals(@Nullable Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof CircleMask.RadialGradientKey)) {
            return false;
         } else {
            CircleMask.RadialGradientKey key = (CircleMask.RadialGradientKey) other;
            // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, whereas
            // matchesKey compares the radius with ==.
            if (Float.compare(this.radius, key.radius) != 0) {
               return false;
            } else if (this.centerAlpha != key.centerAlpha) {
               return false;
            } else {
               return this.edgeAlpha == key.edgeAlpha;
            }
         }
      }

      public final int getCenterAlphaValue() {
         return this.centerAlpha;
      }

      public final int getEdgeAlphaValue() {
         return this.edgeAlpha;
      }

      public final float getRadiusValue() {
         return this.radius;
      }

      @Override
      public int hashCode() {
         int radiusHash = Float.hashCode(this.radius);
         // Combines the three fields with the usual multiply-by-31 scheme, matching the fields
         // used in equals.
         return (radiusHash * 31 + Integer.hashCode(this.centerAlpha)) * 31 + Integer.hashCode(this.edgeAlpha);
      }

      @Override
      @NonNull2
      public String toString() {
         return "RadialGradientKey(radius=" + this.radius + ", centerAlpha=" + this.centerAlpha + ", edgeAlpha=" + this.edgeAlpha + ")";
      }
   }

   @Override
   public boolean canTransform(@NonNull2 MotionEvent event) {
      event.getClass();

      // A transform is allowed on a visible mask when the down event hit the circle or any current
      // pointer is inside it, and the centre bounds and radius range are refreshed before
      // onTransform uses them.
      boolean canDrag = this.getVisible() && (this.insideCircle || this.isPointerInside(event));
      if (canDrag) {
         this.updateBounds();
         this.updateRadius();
      }

      return canDrag;
   }

   @Override
   public boolean onTouchEvent(@NonNull2 MotionEvent event) {
      event.getClass();
      // The handler is created on the first event, with this mask as its listener for every
      // callback above.
      return this.getTouchHandler().onTouchEvent(event);
   }

   private TouchHandler createTouchHandler() {
      return new TouchHandler(this.getContext(), this);
   }

   public final TouchHandler getTouchHandler() {
      return (TouchHandler) this.touchHandlerLazy.getValue();
   }

   // true if any pointer lies inside the circle
   public final boolean isPointerInside(MotionEvent event) {
      CircleShape shape = this.controller.getShape();

      int pointerCount = event.getPointerCount();
      boolean hitAny = false;

      // The loop stops at the first pointer found inside the transformed circle.
      for (int index = 0; index < pointerCount && !hitAny; ++index) {
         float px = event.getX(index);
         float py = event.getY(index);

         hitAny = this.isInsideCircle(shape, px, py);
      }

      return hitAny;
   }

   public final boolean matchesKey(CircleMask.RadialGradientKey key, CircleShape shape, int centerAlpha, int edgeAlpha) {
      // Exact float equality, so any change in radius forces getGradient to rebuild.
      return key.getRadiusValue() == shape.getRadiusValue()
              && key.getCenterAlphaValue() == centerAlpha
              && key.getEdgeAlphaValue() == edgeAlpha;
   }
}
