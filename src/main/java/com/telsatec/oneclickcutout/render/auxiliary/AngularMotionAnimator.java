/*
 * Angle-specific comparison rules for OffsetAnimator, treating values as degrees on a circle.
 * isBefore, distance and isNear all wrap at 360, so 350 and 10 count as 20 apart rather than 340.
 * The constructor passes the three float suppliers straight to the base class.
 */
package com.telsatec.oneclickcutout.render.auxiliary;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.functions.Function0;

import unnamed.NonNull;

@StabilityInferred(parameters = 0)
public final class AngularMotionAnimator extends OffsetAnimator {
   public static final int $stable = 8;

   public AngularMotionAnimator(@NonNull Function0<Float> snapRange, @NonNull Function0<Float> stopThreshold, @NonNull Function0<Float> offset) {
      super(snapRange, stopThreshold, offset);
   }

   @Override
   public boolean isBefore(float value, float other) {
      // normalize both angles to [0, 360)
      float normalizedValue = value % 360.0F;
      float normalizedOther = other % 360.0F;
      // Java's % keeps the dividend's sign, so -30 % 360 is -30, which is shifted here to 330.
      if (normalizedValue < (float)0) {
         normalizedValue += 360.0F;
      }

      if (normalizedOther < (float)0) {
         normalizedOther += 360.0F;
      }

      // Other is unwrapped so it lies at or after value; for example, value 350 and other 10
      // become 350 and 370, a gap of 20, so value is before other. A gap of exactly 180 counts as
      // not before.
      float result = normalizedOther;
      if (normalizedOther < normalizedValue) {
         result = normalizedOther + 360.0F;
      }

      return result - normalizedValue < (float)180;
   }

   @Override
   public float distance(float value, float other) {
      // Takes the shorter way round: 10 and 350 differ by 340, which folds to 20.
      float difference = Math.abs(value - other) % 360.0F;
      return difference > 180.0F ? 360.0F - difference : difference;
   }

   @Override
   public boolean isNear(float value, float other) {
      // Two angles are near when the shortest arc between them is under 0.001 degrees.
      return (double)this.distance(value, other) < 0.001;
   }
}
