/*
 * Holds one shared composable lambda that draws the label of a "view all" text button inside a
 * RowScope, using the string resource search_view_all at 14 sp. The lambda is built once, under
 * key 721689210, when the class loads. It is reused through the static field or its getter instead
 * of being rebuilt at each call site.
 */
package unnamed;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.unit.TextUnitKt;

import com.telsatec.search.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.NotNull;

public final class MaterialLayoutSingletons {
    @NotNull
    public static final MaterialLayoutSingletons INSTANCE = new MaterialLayoutSingletons();
    @NotNull
    public static Function3<RowScope, Composer, Integer, Unit> lambda$721689210 = (Function3<RowScope, Composer, Integer, Unit>) (Function3) ComposableLambdaKt.composableLambdaInstance(721689210, false,
            (Function3<RowScope, Composer, Integer, Unit>) MaterialLayoutSingletons::viewAllContent);

    /** Content of the "view all" text button. */
    public static Unit viewAllContent(RowScope scope, Composer composer, int changed) {
        // Runs the body unless the composer may skip it. The first argument is false only when bit
        // 0 of changed is clear and bit 4 is set; for example, changed = 16 gives (16 & 17) == 16.
        // The value changed & 1 is passed as the second flag.
        if (composer.shouldExecute((changed & 17) != 16, changed & 1)) {
            // Trace start and trace end are paired, and both are emitted only while a composition
            // trace is active.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(721689210, changed, -1, "com.telsatec.search.material.ComposableSingletons$MaterialLayoutKt.lambda$721689210.<anonymous> (MaterialLayout.kt:72)");
            }
            TextKt.Text_Nvy7gAk(StringResources_androidKt.stringResource(R.string.search_view_all, composer, 0), null, 0L, null, TextUnitKt.getSp(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 24576, 0, 262126);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // When skipped, the group is closed without emitting anything, so the text drawn
            // earlier stays in place.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    @NotNull
    public final Function3<RowScope, Composer, Integer, Unit> getLambda$721689210() {
        return lambda$721689210;
    }
}
