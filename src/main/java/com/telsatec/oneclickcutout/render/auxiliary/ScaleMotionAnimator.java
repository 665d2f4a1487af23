/*
 * A scale-factor variant of OffsetAnimator: values are scales compared by ratio, and each update
 * receives a multiplicative step. update returns 1 for the neutral factor. Otherwise it either
 * tries to snap (step, while not active) or absorbs the drag (applyDrag, while active). A snap
 * returns the factor that lands exactly on the target and switches to the active state. While
 * active, factors are multiplied into offset until it passes the stop threshold. resetState sets
 * offset to 1, the neutral product.
 */
package com.telsatec.oneclickcutout.render.auxiliary;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.functions.Function0;

import unnamed.NonNull;

@StabilityInferred(parameters = 0)
public final class ScaleMotionAnimator extends OffsetAnimator {
   public static final int $stable = 8;

   public ScaleMotionAnimator(@NonNull Function0<Float> snapRange, @NonNull Function0<Float> stopThreshold, @NonNull Function0<Float> offset) {
      super(snapRange, stopThreshold, offset);
   }

   @Override
   public float step(float value, float scale) {
      // Growing factors (above 1) can only snap to a target above the value, and shrinking ones
      // only to a target below it.
      return scale > (float)1 ? this.settleUpward(value, scale) : this.settleDownward(value, scale);
   }

   @Override
   public boolean isBefore(float value, float other) {
      return value < other;
   }

   /**
    * The value is held still (factor 1) while factors accumulate. Once |offset| reaches the stop
    * threshold, the animator deactivates and lets only the current factor through. For example,
    * with offset 1, threshold 1.2 and factors 1.1 then 1.1, offset becomes 1.1 (held) and then
    * 1.21 (released, 1.1 returned).
    */
   @Override
   public float applyDrag(float value, float scale) {
      this.setOffset(this.getOffset() * scale);
      if (Math.abs(this.getOffset()) >= this.getStopThresholdValue()) {
         this.setActive(false, true);
         return scale;
      } else {
         return (float)1;
      }
   }

   @Override
   public float distance(float value, float other) {
      // Ratio of the larger to the smaller value; e.g. 2 and 2.5 give 1.25, equal values give 1.
      return value > other ? value / other : other / value;
   }

   @Override
   public boolean isNear(float value, float other) {
      return (double)Math.abs(value - other) < 0.001;
   }

   /**
    * Snapping needs the target below the current value and value × scale within the snap range by
    * ratio. For example, value 2, target 1.5 and scale 0.8 give 1.6, a ratio of about 1.067; with
    * a snap range of 1.1 this returns 0.75, and 2 × 0.75 lands on 1.5.
    */
   @Override
   public float settleDownward(float value, float scale) {
      // snap onto the target when shrinking towards it
      if (this.isBefore(this.getTargetValue(), value) && this.distance(value * scale, this.getTargetValue()) <= this.getSnapRangeValue()) {
         this.setActive(true, true);
         return this.getTargetValue() / value;
      }
      return scale;
   }

   @Override
   public void resetState() {
      this.setIdle(true);
      this.setOffset((float)1);
   }

   /**
    * This is the mirror case for growing. For example, value 1, target 1.5 and scale 1.4 give 1.4,
    * a ratio of about 1.071; within a snap range of 1.1 this returns 1.5, so 1 × 1.5 hits the
    * target.
    */
   @Override
   public float settleUpward(float value, float scale) {
      // snap onto the target when growing towards it
      if (this.isBefore(value, this.getTargetValue()) && this.distance(value * scale, this.getTargetValue()) <= this.getSnapRangeValue()) {
         this.setActive(true, true);
         return this.getTargetValue() / value;
      }
      return scale;
   }

   @Override
   public float update(float value, float scale) {
      // update marks the animator non-idle before checking for the neutral factor 1, which passes
      // through unchanged.
      float result = (float)1;
      this.setIdle(false);
      if (scale == result) {
         return result;
      } else {
         result = !this.getActive() ? this.step(value, scale) : this.applyDrag(value, scale);
         return result;
      }
   }
}
