package unnamed;

import com.ralbenex.bodybeautify.controller.onekey.data.KeyframeSet;

@DslScope
public final class OneKeyRangeItem extends KeyframeSet {
   public OneKeyRangeItem() {
      super(0);
   }

   public final void setFirstRange(float min, float max) {
      // Index 0 is the first range and index 1 is the second.
      this.addKeyframe(0, min, max);
   }

   // Applies the defaults 0 and 100 for the arguments flagged in the mask.
   public static void setFirstRange$default(OneKeyRangeItem item, float min, float max, int mask, Object marker) {
      if ((mask & 1) != 0) {
         min = 0.0F;
      }

      if ((mask & 2) != 0) {
         max = 100.0F;
      }

      item.setFirstRange(min, max);
   }

   public final void setSecondRange(float min, float max) {
      this.addKeyframe(1, min, max);
   }

   // Applies the defaults 0 and 100 for the arguments flagged in the mask.
   public static void setSecondRange$default(OneKeyRangeItem item, float min, float max, int mask, Object marker) {
      if ((mask & 1) != 0) {
         min = 0.0F;
      }

      if ((mask & 2) != 0) {
         max = 100.0F;
      }

      item.setSecondRange(min, max);
   }
}
