/*
 * LipstickFeature, created with 5 and a MakeupConfig, that reads and writes
 * lipstickFullnessStrength on that config.
 */
package unnamed;

import androidx.annotation.FloatRange;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

public final class LipstickFullnessParam extends LipstickFeature {
   public LipstickFullnessParam(@NonNull2 MakeupConfig config) {
      super(5, config);
   }

   @FloatRange(
           from = 0.0,
           to = 1.0
   )
   public final float getLipstickFullness() {
      return this.getMakeupConfig().lipstickFullnessStrength;
   }

   public final void setLipstickFullness(@FloatRange(from = 0.0,to = 1.0) float strength) {
      // The value passes through clampToUnit before it is stored where the getter reads it.
      this.getMakeupConfig().lipstickFullnessStrength = this.clampToUnit(strength);
   }
}
