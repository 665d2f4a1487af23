/*
 * Draws a settings row whose content is a shared composable from SettingChangeIcon2, shown with no
 * ripple indication. Content runs inside a restart group and registers itself to run again on
 * recomposition. Every instance reports the same fixed item key.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;

@StabilityInferred(parameters = 0)
public final class SettingChangeIcon extends SettingItem2 {
    public static final int STABILITY_BITS = 8;

    /**
     * All instances share this key, so two of them in one keyed list would collide.
     */
    public final Object iconName = "SettingChangeIcon";

    @Override
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public void Content(Composer $composer, int $changed) {
        Composer $composer2 = $composer.startRestartGroup(-1818129141);
        // With bit 0 of $changed set, the first argument is true and the body runs. Otherwise the
        // composer may skip it.
        if ($composer2.shouldExecute(($changed & 1) != 0, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1818129141, $changed, -1, "com.ralbenex.account.setting.SettingChangeIcon.Content (SettingChangeIcon.kt:36)");
            }
            ContainerComposablesKt.WithNoRippleIndication(SettingChangeIcon2.INSTANCE.getComposable(), $composer2, 6);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer2.skipToGroupEnd();
        }
        // A null scope means the body read no state that could need a rerun, so nothing is
        // registered.
        ScopeUpdateScope scopeUpdateScopeEndRestartGroup = $composer2.endRestartGroup();
        if (scopeUpdateScopeEndRestartGroup != null) {
            scopeUpdateScopeEndRestartGroup.updateScope((composer, i) -> recomposeContent(SettingChangeIcon.this, $changed, composer, i));
        }
    }

    /**
     * OR-ing in 1 sets bit 0, so a restart always passes true to shouldExecute. For example, i = 0
     * becomes 1.
     */
    public static Unit recomposeContent(SettingChangeIcon settingChangeIcon, int i, Composer composer, int i2) {
        settingChangeIcon.Content(composer, RecomposeScopeImplKt.updateChangedFlags(i | 1));
        return Unit.INSTANCE;
    }

    @Override
    public Object itemKey() {
        return this.iconName;
    }
}
