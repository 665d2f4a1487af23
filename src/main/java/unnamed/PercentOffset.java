/*
 * Shifts a progress value by a fixed offset, falling back to the mirrored value 100 - progress
 * when the shifted value fails its bound check.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class PercentOffset implements FloatMapper {
   public static final int STABILITY = 0;
   public final float offset;

   public PercentOffset(float offset) {
      this.offset = offset;
   }

   // Shifts down by the offset; outside 0..100 it falls back to 100 - progress.
   @Override
   public float mapPrimary(float progress) {
      // Only the lower bound is checked here: offset 10 and progress 5 give -5, so the result is
      // 95.
      float shifted = progress - this.offset;
      return shifted >= (float)0 ? shifted : 100.0F - progress;
   }

   @Override
   public float mapSecondary(float progress) {
      float shifted = this.offset;
      shifted += progress;
      // With offset 10, progress 95 gives 105, above 100, so the result is 5.
      return shifted <= (float)100 ? shifted : 100.0F - progress;
   }
}
