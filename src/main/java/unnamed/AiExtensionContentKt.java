/*
 * Composes one image from an ExtensionPainter, scaled with ContentScale.Fit, after giving the
 * painter the density read from LocalDensity. AiExtensionContent tracks whether its modifier and
 * painter changed since the last composition and skips its body when neither did.
 * AiExtensionContentUpdate is the restart entry that the recompose scope calls to run it again
 * with the same arguments.
 */
package unnamed;

import androidx.compose.foundation.ImageKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.ContentScale;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.unit.Density;

import com.telsatec.aiextension.bean.ExtensionPainter;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AiExtensionContentKt {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public static final void AiExtensionContent(@NotNull Modifier modifier, @NotNull ExtensionPainter painter, @Nullable Composer composer, final int changed) {
        int dirty;
        Composer startRestartGroup = composer.startRestartGroup(-924377299);
        // When the caller's changed bits for the modifier slot (mask 6) are empty, the modifier is
        // compared with the stored value: 4 marks it different, 2 marks it the same.
        if ((changed & 6) == 0) {
            dirty = (startRestartGroup.changed(modifier) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // The painter gets the same check in the next slot, with 32 for different and 16 for the
        // same, and changedInstance compares it by identity.
        if ((changed & 48) == 0) {
            dirty |= startRestartGroup.changedInstance(painter) ? 32 : 16;
        }
        // The body is skipped only when both arguments are marked unchanged and bit 1 is clear.
        // For example, dirty 18 (2 | 16) skips, while 20 (4 | 16) runs.
        if (startRestartGroup.shouldExecute((dirty & 19) != 18, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-924377299, dirty, -1, "com.telsatec.aiextension.ui.AiExtensionContent (AiExtensionContent.kt:10)");
            }
            final Density density = startRestartGroup.consume(CompositionLocalsKt.getLocalDensity());
            ContentScale fit = ContentScale.Companion.getFit();
            // The density is set on the painter before Image draws it.
            painter.updateDensity(density);
            // Shifts the painter's bits right by 3 into Image's first slot and the modifier's bits
            // left by 6 into its third slot, matching each argument's position.
            ImageKt.Image(painter, null, modifier, null, fit, 0.0f, null, startRestartGroup, (dirty >> 3) & 14 | 24624 | ((dirty << 6) & 896), 104);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            startRestartGroup.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new Function2() {
                public final Object invoke(Object composerArg, Object forceArg) {
                    Unit AiExtensionContentUpdate;
                    AiExtensionContentUpdate = AiExtensionContentKt.AiExtensionContentUpdate(modifier, painter, changed, (Composer) composerArg, ((Integer) forceArg).intValue());
                    return AiExtensionContentUpdate;
                }
            });
        }
    }

    public static Unit AiExtensionContentUpdate(Modifier modifier, ExtensionPainter extensionPainter, int changed, Composer composer, int force) {
        // Adding bit 1 forces the restarted call to run its body instead of skipping it.
        AiExtensionContent(modifier, extensionPainter, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}
