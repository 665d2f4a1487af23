/*
 * Passes slider color changes on to a Compose color callback. Each change turns the int into a
 * Compose Color, stores it in selectedColor and passes it to the callback with false. Releasing
 * the slider sends the stored color with true and then clears the callback, so it must be set
 * again before the next drag reports anything. selectedColor starts as Color.Unspecified, so a
 * release with no change before it reports that value.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(
   parameters = 0
)
public final class ColorSliderListener implements ColorListener2 {
   public static final int STABLE_FLAGS = 8;
   public long selectedColor;
   @Nullable
   public Function2<? super Color, ? super Boolean, Unit> colorCallback;

   public ColorSliderListener() {
      super();
      this.selectedColor = Color.Companion.getUnspecified_0d7_KjU();
   }

   @Nullable
   public final Function2<Color, Boolean, Unit> getColorCallback() {
      return (Function2<Color, Boolean, Unit>)this.colorCallback;
   }

   public final void setColorCallback(@Nullable Function2<? super Color, ? super Boolean, Unit> colorCallback) {
      this.colorCallback = colorCallback;
   }

   @Override
   public void onColorChanged(@Nullable Object sliderView, int rgb, boolean change) {
      // ColorKt.Color(int) reads the int as packed ARGB. The stored value is reused later by
      // onStopTrackingTouch.
      this.selectedColor = ColorKt.Color(rgb);
      Function2<? super Color, ? super Boolean, Unit> callback = this.colorCallback;
      if (callback != null) {
         Color color = Color.box_impl(this.selectedColor);
         // False marks an in-progress value; the release path sends true.
         Boolean finished = false;
         callback.invoke(color, finished);
      }

   }

   @Override
   public void onStartTrackingTouch(@Nullable Object sliderView) {
   }

   // Reports the final color once and then drops the callback.
   @Override
   public void onStopTrackingTouch(@Nullable Object sliderView) {
      Function2<? super Color, ? super Boolean, Unit> callback = this.colorCallback;
      if (callback != null) {
         Color color = Color.box_impl(this.selectedColor);
         Boolean finished = true;
         callback.invoke(color, finished);
      }

      this.colorCallback = null;
   }
}
