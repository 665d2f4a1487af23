/*
 * Composable that creates a VerticalSliderState once per composition slot and returns that same
 * instance on every later recomposition.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.ranges.ClosedFloatingPointRange;

public final class VerticalSliderKt {
    @Composable
    @NonNull
    public static final VerticalSliderState rememberVerticalSliderState(@NonNull ClosedFloatingPointRange<Float> closedFloatingPointRange, float f, float f2, @Nullable Composer composer, int $changed) {
        // Trace markers bracket the work only while a trace is being recorded.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-428981239, $changed, -1, "com.ralbenex.commont.widget.compose.slider.rememberVerticalSliderState (VerticalSliderState.kt:18)");
        }
        Object objRememberedValue = composer.rememberedValue();
        // The slot is filled only when empty, so later calls with a different range, f or f2 still
        // get the state built on the first call.
        if (objRememberedValue == Composer.Companion_2.getEmpty()) {
            // Only the range, f and f2 come from the caller; the other values are fixed.
            objRememberedValue = new VerticalSliderState(closedFloatingPointRange, f, f2, 0.0f, 0.0f, 0.0f, 56, null);
            composer.updateRememberedValue(objRememberedValue);
        }
        VerticalSliderState verticalSliderState = (VerticalSliderState) objRememberedValue;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return verticalSliderState;
    }
}
