/*
 * Shows a labelled horizontal slider driven by a FacialRemodelingSliderParam and keeps a
 * PainterSliderState remembered across recompositions. Change flags for each argument are gathered
 * into $dirty, and the body is skipped when nothing relevant changed. Otherwise the state is
 * synced to value and handed, with the three callbacks, to HorizontalTextSlider. When the restart
 * group closes, a lambda is registered so Compose can rerun the function later with the same
 * arguments.
 */
package unnamed;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.res.StringResources_androidKt;

import com.ralbenex.commont.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.Nullable;

public final class FacialRemodelingSliderKt {
    public static Unit FacialRemodelingSlider$lambda$0(float value, FacialRemodelingSliderParam param, Function3 onValueChange, Function1 onValueChangeFinished, Function1 onValueChangeStart, Modifier modifier, int i, int n, Composer $composer, int force) {
        // This is the rerun entry for recomposition. Bit 0 is set on the original flags so the
        // call counts as forced, and n is passed again so the modifier default is applied anew.
        FacialRemodelingSlider(value, param, onValueChange, onValueChangeFinished, onValueChangeStart, modifier, $composer, RecomposeScopeImplKt.updateChangedFlags(i | 1), n);
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public static final void FacialRemodelingSlider(float value, @NonNull2 FacialRemodelingSliderParam param, @NonNull2 final Function3<? super SliderScope, ? super Float, ? super Boolean, Unit> onValueChange, @NonNull2 Function1<? super SliderScope, Unit> onValueChangeFinished, @NonNull2 Function1<? super SliderScope, Unit> onValueChangeStart, @Nullable Modifier modifier, @Nullable Composer $composer, int i, int n) {
        int $dirty = i;
        $composer = $composer.startRestartGroup(-232848150);
        // Each argument owns a three-bit group in $dirty starting at bit 1: value uses bits 1-3,
        // param bits 4-6, then one group per callback, and modifier bits 16-18. When the caller
        // gave no flags for an argument, the composer is asked and the changed or unchanged code
        // is written, for example 4 or 2 for value.
        if ((i & 6) == 0) {
            $dirty |= $composer.changed(value) ? 4 : 2;
        }
        if ((i & 0x30) == 0) {
            $dirty |= $composer.changed(param) ? 32 : 16;
        }
        if ((i & 0x180) == 0) {
            $dirty |= $composer.changedInstance(onValueChange) ? 256 : 128;
        }
        if ((i & 0xC00) == 0) {
            $dirty |= $composer.changedInstance(onValueChangeFinished) ? 2048 : 1024;
        }
        if ((i & 0x6000) == 0) {
            $dirty |= $composer.changedInstance(onValueChangeStart) ? 16384 : 8192;
        }
        // Bit 0x20 of n means the modifier was omitted, so its group is marked static and it is
        // not compared.
        if ((n & 0x20) != 0) {
            $dirty |= 0x30000;
        } else if ((i & 0x30000) == 0) {
            $dirty |= $composer.changed(modifier) ? 131072 : 65536;
        }
        // The body is skipped only when every group reports unchanged (2 + 16 + 128 + 1024 + 8192
        // + 65536 = 74898) and bit 0, the forced flag, is clear.
        if ($composer.shouldExecute(($dirty & 0x12493) != 74898, $dirty & 1)) {
            if ((n & 0x20) != 0) {
                modifier = Modifier.Companion;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-232848150, $dirty, -1, "com.ralbenex.bodybeautify.controller.facialremodeling.components.FacialRemodelingSlider (FacialRemodelingSlider.kt:22)");
            }
            // The slider state is recreated whenever param changes
            boolean invalid = ($dirty & 0x70) == 32;
            Object object = $composer.rememberedValue();
            // A new state gets setTracking(true), and value only seeds it here, because later
            // values are pushed into the existing state below without rebuilding it.
            if (invalid || object == Composer.Companion.getEmpty()) {
                PainterSliderState it = HorizontalTextSliderKt.createSliderStateWithDefaults(param.component1(), param.component2(), value, 0.0f, 0.0f, 0.0f, 0.0f, param.component3(), false, 376, null);
                object = it;
                it.setTracking(true);
                $composer.updateRememberedValue(object);
            }
            PainterSliderState sliderState = (PainterSliderState)object;
            // This runs on every executed pass, so a new value from the caller moves the
            // remembered state after going through the state's own coercion.
            sliderState.coerceAndSetValue(value);
            String label = StringResources_androidKt.stringResource(R.string.level, $composer, 0);
            Arrangement.HorizontalOrVertical horizontalArrangement = Arrangement.INSTANCE.getCenter();
            // Shifting $dirty up by 15 lines each callback's group up with that argument's
            // position in HorizontalTextSlider; for example, onValueChange moves from bits 7-9 to
            // bits 22-24, the eighth argument. The modifier group is shifted down by 15 into bits
            // 1-3 for the first argument, and 0x180000 marks the arrangement as static.
            int shifted = $dirty << 15;
            HorizontalTextSliderKt.HorizontalTextSlider(modifier, label, null, null, sliderState, 0L, horizontalArrangement, onValueChange, onValueChangeFinished, onValueChangeStart, $composer, $dirty >> 15 & 0xE | 0x180000 | 0x1C00000 & shifted | 0xE000000 & shifted | shifted & 0x70000000, 44);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
        ScopeUpdateScope scope = $composer.endRestartGroup();
        if (scope != null) {
            Modifier finalModifier = modifier;
            scope.updateScope((nextComposer, force) -> FacialRemodelingSlider$lambda$0(value, param, onValueChange, onValueChangeFinished, onValueChangeStart, finalModifier, i, n, nextComposer, force));
        }
    }
}
