/*
 * Shows the icon-selection dialog in Jetpack Compose: selectItemDialog renders LogoItemDialog with
 * the app icon's items when an icon is given, and renders nothing when the icon is null. It
 * records parameter changes in the changed bitmask so that unchanged work can be skipped. It also
 * registers recomposeSelectItemDialog as the restart callback so the scope can rerun with the same
 * arguments.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SettingChangeIconKt {

    public static Unit recomposeSelectItemDialog(AppIcon appIcon, Function0 onResult, Function0 onDismiss, int changed, Composer composer, int recomposeFlags) {
        // Setting bit 0 of changed forces the rerun instead of letting it be skipped.
        selectItemDialog(appIcon, onResult, onDismiss, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public static final void selectItemDialog(final AppIcon appIcon, final Function0<Unit> onResult, final Function0<Unit> onDismiss, Composer composer, final int changed) {
        Composer startRestartGroup = composer.startRestartGroup(-15020868);
        // Each parameter has three bits after bit 0. A parameter the caller has not already
        // classified is compared here, giving 4 if it changed or 2 if it is the same. onResult and
        // onDismiss use the slots at 16/32 and 128/256.
        int dirty = (changed & 6) == 0 ? (startRestartGroup.changed(appIcon) ? 4 : 2) | changed : changed;
        if ((changed & 48) == 0) {
            dirty |= startRestartGroup.changedInstance(onResult) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= startRestartGroup.changedInstance(onDismiss) ? 256 : 128;
        }
        // Mask 147 picks bit 0 and the low bit of each parameter slot; a result of 146 means all
        // three parameters are the same, so the body may be skipped.
        if (!startRestartGroup.shouldExecute((dirty & 147) != 146, dirty & 1)) {
            startRestartGroup.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-15020868, dirty, -1, "com.ralbenex.account.setting.SelectItemDialog (SettingChangeIcon.kt:108)");
            }
            if (appIcon == null) {
                // Distinct group keys keep the null and non-null branches apart, so switching
                // between them replaces the dialog's content.
                startRestartGroup.startReplaceGroup(-809921052);
            } else {
                startRestartGroup.startReplaceGroup(-809921051);
                // The masks pass on only the onResult and onDismiss bits, which sit in the same
                // slots as LogoItemDialog's second and third parameters.
                LogoItemDialogKt.LogoItemDialog(appIcon.getItems(), onResult, onDismiss, startRestartGroup, (dirty & 112) | (dirty & 896));
            }
            startRestartGroup.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope((restartComposer, restartFlags) -> recomposeSelectItemDialog(appIcon, onResult, onDismiss, changed, restartComposer, restartFlags));
        }
    }

    public static final void showSelectItemDialog(AppIcon appIcon, Function0<Unit> onResult, Function0<Unit> onDismiss, Composer composer, int changed) {
        selectItemDialog(appIcon, onResult, onDismiss, composer, changed);
    }
}
