/*
 * Compose code for a selector that forwards a Modifier and a FormatSetting to
 * IndicatorOutlinedGroupButton, plus a preview that feeds it a fixed sample state. Each composable
 * compares its arguments' change flags and skips its body when nothing changed. It then registers
 * a restart lambda, routed through the update helpers, so the runtime can recompose it alone with
 * the same arguments.
 */
package unnamed;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.tooling.preview.Preview;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public final class FormatSelectorKt {
    public static Unit updateFormatSelectorPreview(int i, Composer composer, int i2) {
        // OR-ing in 1 sets the lowest flag bit, which shouldExecute reads through i & 1, before
        // the flags are adjusted for the restarted call.
        FormatSelectorPreview(composer, RecomposeScopeImplKt.updateChangedFlags(i | 1));
        return Unit.INSTANCE;
    }

    public static Unit updateFormatSelector(Modifier modifier, FormatSetting formatSetting, int i, Composer composer, int i2) {
        FormatSelector(modifier, formatSetting, composer, RecomposeScopeImplKt.updateChangedFlags(i | 1));
        return Unit.INSTANCE;
    }

    /**
     * Builds the sample state that the preview's remembered provider returns.
     */
    public static ContentScope createSampleState() {
        return new ContentScope("test", 100, 100, 100, true, false, false, 96, null);
    }

    @Composable
    public static final void FormatSelector(@NotNull Modifier modifier, @NotNull FormatSetting formatSetting, @Nullable Composer composer, int i) {
        int i3;
        Composer composerImplStartRestartGroup = composer.startRestartGroup(-531784866);
        // Bits 1-2 describe modifier. When the caller left them at 0 the composer is asked, and 4
        // (changed) or 2 (same) is recorded.
        if ((i & 6) == 0) {
            i3 = (composerImplStartRestartGroup.changed(modifier) ? 4 : 2) | i;
        } else {
            i3 = i;
        }
        // Bits 4-5 do the same for formatSetting, compared by instance: 32 when changed, 16 when
        // not.
        if ((i & 48) == 0) {
            i3 |= composerImplStartRestartGroup.changedInstance(formatSetting) ? 32 : 16;
        }
        // (i3 & 19) == 18 only when both arguments are reported unchanged and bit 0 is clear,
        // which is the only case where the body is skipped. E.g. 2 | 16 = 18 skips, while 4 | 16 =
        // 20 runs.
        if (composerImplStartRestartGroup.shouldExecute((i3 & 19) != 18, i3 & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-531784866, i3, -1, "com.example.exporter.fragment.export.ui.FormatSelector (FormatSelector.kt:12)");
            }
            // The mask 126 passes on only the two arguments' flag bits, matching the child's first
            // two parameters.
            IndicatorOutlinedGroupButtonKt.IndicatorOutlinedGroupButton(modifier, formatSetting, composerImplStartRestartGroup, i3 & 126);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composerImplStartRestartGroup.skipToGroupEnd();
        }
        ScopeUpdateScope scopeUpdateScopeEndRestartGroup = composerImplStartRestartGroup.endRestartGroup();
        // A null scope means there is nothing to restart; otherwise the lambda replays the call
        // with the original arguments.
        if (scopeUpdateScopeEndRestartGroup != null) {
            scopeUpdateScopeEndRestartGroup.updateScope((obj, obj2) -> FormatSelectorKt.updateFormatSelector(modifier, formatSetting, i, obj, obj2));
        }
    }

    @Composable
    @Preview(showBackground = true)
    public static final void FormatSelectorPreview(@Nullable Composer composer, int i) {
        Composer composerImplStartRestartGroup = composer.startRestartGroup(1507516714);
        // With no parameters, the body runs only when the caller passed nonzero flags.
        if (composerImplStartRestartGroup.shouldExecute(i != 0, i & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1507516714, i, -1, "com.example.exporter.fragment.export.ui.FormatSelectorPreview (FormatSelector.kt:21)");
            }
            Modifier modifierPadding_3ABfNKs = PaddingKt.padding_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(10.0F));
            // The provider is created on first composition and kept in the composer, so later
            // recompositions reuse the same instance.
            Object objRememberedValue = composerImplStartRestartGroup.rememberedValue();
            if (objRememberedValue == Composer.Companion_2.getEmpty()) {
                objRememberedValue = (ParameterProvider) FormatSelectorKt::createSampleState;
                composerImplStartRestartGroup.updateRememberedValue(objRememberedValue);
            }
            // Passing 6 fills the modifier's flag bits, so FormatSelector takes them as given
            // without asking the composer, while formatSetting's bits stay 0 and are still
            // checked.
            FormatSelector(modifierPadding_3ABfNKs, new FormatSetting(new UnlockCacheStrategy((ParameterProvider) objRememberedValue)), composerImplStartRestartGroup, 6);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composerImplStartRestartGroup.skipToGroupEnd();
        }
        ScopeUpdateScope scopeUpdateScopeEndRestartGroup = composerImplStartRestartGroup.endRestartGroup();
        if (scopeUpdateScopeEndRestartGroup != null) {
            scopeUpdateScopeEndRestartGroup.updateScope((obj, obj2) -> FormatSelectorKt.updateFormatSelectorPreview(i, obj, obj2));
        }
    }
}
