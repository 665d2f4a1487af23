/*
 * Exposes one composable lambda for a RowScope content slot. updateTitleLambda is built once, in
 * static initialization, from updateTitle under a fixed key, and getUpdateTitleLambda returns that
 * same instance. updateTitle reads the title string resource and draws it at 16sp in the primary
 * color from TelsaTecColors, or skips when Compose reports that nothing changed.
 */
package unnamed;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.style.TextDecoration;
import androidx.compose.ui.unit.TextUnitKt;

import com.ralbenex.usercenter.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ComposableSingletons {
    @NonNull2
    public static final ComposableSingletons INSTANCE = new ComposableSingletons();

    /**
     * The key passed here is the same number that updateTitle passes to traceEventStart, so both
     * identify this one lambda.
     */
    @NonNull2
    public static Function3<RowScope, Composer, Integer, Unit> updateTitleLambda = (Function3<RowScope, Composer, Integer, Unit>) (Function3) ComposableLambdaKt.composableLambdaInstance(-1237547463,
            false, (Function3<RowScope, Composer, Integer, Unit>) ComposableSingletons::updateTitle);

    // Bold, underlined update title text inside a row button
    public static Unit updateTitle(RowScope scope, Composer composer, int changed) {
        // (changed & 0x11) != 16 counts the inputs as changed unless bit 4 is set and bit 0 is
        // clear. For example, changed = 16 gives false, which lets the composer skip when it has
        // earlier output.
        if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
            // traceEventStart and traceEventEnd are both guarded by the same check, so they stay
            // paired.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1237547463, changed, -1, "com.ralbenex.account.activity.ComposableSingletons$AboutUsFragmentKt.lambda$-1237547463.<anonymous> (AboutUsFragment.kt:125)");
            }
            String title = StringResources_androidKt.stringResource(R.string.update_title, composer, 0);
            long fontSize = TextUnitKt.getSp(16);
            // The trailing integers are Compose's generated change and default bit masks for this
            // positional call. Adding, removing or moving an argument means updating them to
            // match.
            TextKt.Text_Nvy7gAk(title, null, TelsaTecColors.INSTANCE.getPrimaryColor(), null, fontSize, null, FontWeight.Companion.getBold(), null, 0L,
                    TextDecoration.Companion.getUnderline(), null, 0L, 0, false, 0, 0, null, null, composer, 806903808,
                    0, 261546);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skipping keeps whatever this group emitted before.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    @NonNull2
    public final Function3<RowScope, Composer, Integer, Unit> getUpdateTitleLambda() {
        return updateTitleLambda;
    }
}
