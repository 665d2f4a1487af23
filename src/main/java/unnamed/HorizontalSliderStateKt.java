/*
 * Composable that builds a RoundedRangeBar from the range, value count and bar height once per
 * call site and returns that same instance on every recomposition.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.ranges.ClosedFloatingPointRange;

import org.jetbrains.annotations.Nullable;

public final class HorizontalSliderStateKt {
   @Composable
   @NonNull2
   public static final RoundedRangeBar rememberHorizontalSliderState(@NonNull2 ClosedFloatingPointRange<Float> valueRange, float valueNumbers, float barHeight, @Nullable Composer $composer, int $changed) {
      valueRange.getClass();
      if (ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventStart(-1930414345, $changed, -1, "com.ralbenex.commont.widget.compose.slider.rememberHorizontalSliderState (HorizontalSliderState.kt:18)");
      }

      // An empty slot means this call site is composing for the first time, so the bar is built
      // and stored. Later calls with other arguments still get the stored bar, because the slot
      // has no keys.
      Object remembered = $composer.rememberedValue();
      if (remembered == Composer.Companion.getEmpty()) {
         RoundedRangeBar created = new RoundedRangeBar(valueRange, valueNumbers, barHeight, 0.0F, 0.0F, 0.0F, false, 120, null);
         $composer.updateRememberedValue(created);
         remembered = created;
      }

      RoundedRangeBar state = (RoundedRangeBar) remembered;
      if (ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventEnd();
      }

      return state;
   }
}
