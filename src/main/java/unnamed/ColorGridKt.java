/*
 * A composable color grid. ColorGrid fills in defaults for omitted arguments and emits an empty
 * Spacer carrying a ColorGridElement built from j, the size and color arguments and the pick
 * listener. The caller's change mask (i3) and default mask (i4) decide which arguments are
 * compared and which are replaced. If nothing changed, the body is skipped. Each call registers a
 * restart lambda that re-enters through colorGridRecompose with the same arguments.
 * ColorGridPreview shows one fixed configuration with a no-op listener.
 */
package unnamed;

import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.tooling.preview.Preview;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

public final class ColorGridKt {

    /**
     * 颜色网格选择器
     */
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public static final void ColorGrid(final long j, @Nullable Modifier modifier, int i, int i2, float f, float f2, long j2, @NonNull2 Function1<? super Color, Unit> onColorPickedListener, @Nullable Composer composer, final int i3, final int i4) {
        int i5;
        Modifier modifier2;
        int i6;
        int i7;
        float f3;
        float f4;
        long j3;
        final float f5;
        final long j4;
        final float f6;
        final Modifier modifier3;
        final int i8;
        final int i9;
        final Composer startRestartGroup = composer.startRestartGroup(252792993);
        // Each parameter owns a three-bit slot in i5. When the caller left a slot unset, changed()
        // writes 4 (changed) or 2 (same) into it; for j that slot is bits 1 to 3.
        if ((i3 & 6) == 0) {
            i5 = (startRestartGroup.changed(j) ? 4 : 2) | i3;
        } else {
            i5 = i3;
        }
        // Bit n of i4 marks parameter n as omitted. An omitted argument gets 3 in its slot (48
        // here for the modifier), so it is never compared, and its default is filled in later.
        int i11 = i4 & 2;
        if (i11 != 0) {
            i5 |= 48;
            modifier2 = modifier;
        } else {
            modifier2 = modifier;
            if ((i3 & 48) == 0) {
                i5 |= startRestartGroup.changed(modifier2) ? 32 : 16;
            }
        }
        int i12 = i4 & 4;
        if (i12 != 0) {
            i5 |= 384;
            i6 = i;
        } else {
            i6 = i;
            if ((i3 & 384) == 0) {
                i5 |= startRestartGroup.changed(i6) ? 256 : 128;
            }
        }
        int i13 = i4 & 8;
        if (i13 != 0) {
            i5 |= 3072;
            i7 = i2;
        } else {
            i7 = i2;
            if ((i3 & 3072) == 0) {
                i5 |= startRestartGroup.changed(i7) ? 2048 : 1024;
            }
        }
        int i14 = i4 & 16;
        if (i14 != 0) {
            i5 |= 24576;
            f3 = f;
        } else {
            f3 = f;
            if ((i3 & 24576) == 0) {
                i5 |= startRestartGroup.changed(f3) ? 16384 : 8192;
            }
        }
        int i15 = i4 & 32;
        if (i15 != 0) {
            i5 |= 196608;
            f4 = f2;
        } else {
            f4 = f2;
            if ((i3 & 196608) == 0) {
                i5 |= startRestartGroup.changed(f4) ? 131072 : 65536;
            }
        }
        int i16 = i4 & 64;
        if (i16 != 0) {
            i5 |= 1572864;
            j3 = j2;
        } else {
            j3 = j2;
            if ((i3 & 1572864) == 0) {
                i5 |= startRestartGroup.changed(j3) ? 1048576 : 524288;
            }
        }
        // The listener has no default bit; unless the caller already set its slot, it is compared
        // by instance rather than by equals.
        if ((i3 & 12582912) == 0) {
            i5 |= startRestartGroup.changedInstance(onColorPickedListener) ? 8388608 : 4194304;
        }
        // The body runs unless the masked test shows every compared parameter unchanged; bit 0 of
        // i5 is passed to shouldExecute separately.
        if (startRestartGroup.shouldExecute((4793491 & i5) != 4793490, i5 & 1)) {
            // Defaults apply only in the executing branch: modifier becomes Modifier.Companion_2,
            // i and i2 become 12, f and f2 become zero dp, and j2 becomes white.
            if (i11 != 0) {
                modifier2 = Modifier.Companion_2;
            }
            if (i12 != 0) {
                i6 = 12;
            }
            if (i13 != 0) {
                i7 = 12;
            }
            if (i14 != 0) {
                f3 = Dp.constructor_impl(0);
            }
            if (i15 != 0) {
                f4 = Dp.constructor_impl(0);
            }
            if (i16 != 0) {
                j3 = Color.Companion.getWhite_0d7_KjU();
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(252792993, i5, -1, "com.example.commont.widget.colorpicker.widget.ColorGrid (ColorGrid.kt:65)");
            }
            // The Spacer's modifier chain ends with a ColorGridElement built from the resolved
            // values and the listener.
            SpacerKt.Spacer(modifier2.then(new ColorGridElement(j, i6, i7, f3, f4, j3, onColorPickedListener, null)), startRestartGroup, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            // Resolved values are copied into finals so the restart lambda can capture them.
            f5 = f3;
            j4 = j3;
            f6 = f4;
            modifier3 = modifier2;
            i8 = i6;
            i9 = i7;
        } else {
            // When skipped, the previous composition stays and the arguments are captured as
            // received.
            startRestartGroup.skipToGroupEnd();
            modifier3 = modifier2;
            f5 = f3;
            j4 = j3;
            f6 = f4;
            i8 = i6;
            i9 = i7;
        }
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new Function2() {
                @Override
                public final Object invoke(Object obj, Object obj2) {
                    // The original i3 and i4 are passed again, so defaults are re-resolved the
                    // same way on every restart.
                    return colorGridRecompose(j, modifier3, i8, i9, f5, f6, j4, onColorPickedListener, i3, i4, (Composer) obj, ((Integer) obj2).intValue());
                }
            });
        }
    }



    /**
     * 颜色网格预览
     */
    @Preview
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public static final void ColorGridPreview(@Nullable Composer composer, final int i) {
        Composer startRestartGroup = composer.startRestartGroup(1318308069);
        if (startRestartGroup.shouldExecute(i != 0, i & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1318308069, i, -1, "com.example.commont.widget.colorpicker.widget.ColorGridPreview (ColorGrid.kt:706)");
            }
            Modifier.Companion companion = Modifier.Companion_2;
            long black_0d7_KjU = Color.Companion.getBlack_0d7_KjU();
            float strokeWidth = Dp.constructor_impl(2);
            long green_0d7_KjU = Color.Companion.getGreen_0d7_KjU();
            float cornerRadius = Dp.constructor_impl(8);
            // The listener is remembered on first composition, so the same instance is passed each
            // time and changedInstance sees no change.
            Object rememberedValue = startRestartGroup.rememberedValue();
            if (rememberedValue == Composer.Companion_2.getEmpty()) {
                rememberedValue = NoOpColorListener.INSTANCE;
                startRestartGroup.updateRememberedValue(rememberedValue);
            }
            // i4 is 8, which sets only the default bit for i2, so the 0 passed there becomes 12.
            // Meanwhile i gets 10, f gets the 8 dp value and f2 gets the 2 dp value.
            ColorGrid(black_0d7_KjU, companion, 10, 0, cornerRadius, strokeWidth, green_0d7_KjU, (Function1) rememberedValue, startRestartGroup, 14377398, 8);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            startRestartGroup.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new Function2() {
                @Override
                public final Object invoke(Object obj, Object obj2) {
                    return colorGridPreviewRecompose(i, (Composer) obj, ((Integer) obj2).intValue());
                }
            });
        }

    }

    public static Unit colorGridRecompose(long j, Modifier modifier, int i, int i2, float f, float f2, long j2, Function1 onColorPickedListener, int i3, int i4, Composer composer, int i5) {
        // Bit 0 is set on the change mask before re-entering, and updateChangedFlags adjusts it
        // for the restart; the default mask i4 is reused as is.
        ColorGrid(j, modifier, i, i2, f, f2, j2, onColorPickedListener, composer, RecomposeScopeImplKt.updateChangedFlags(i3 | 1), i4);
        return Unit.INSTANCE;
    }

    public static Unit colorGridPreviewRecompose(int i, Composer composer, int i2) {
        // This is the same re-entry path for the preview, with bit 0 set on its change mask.
        ColorGridPreview(composer, RecomposeScopeImplKt.updateChangedFlags(i | 1));
        return Unit.INSTANCE;
    }

}
