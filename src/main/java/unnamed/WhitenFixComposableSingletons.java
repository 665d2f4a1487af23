/*
 * Holds two composable lambdas, created once, that draw the text labels for a row on the
 * whiten-fix screen. One shows the manual string and the other the erase string, both as 12 sp
 * Text in medium weight. Each lambda is registered with composableLambdaInstance under a fixed
 * integer key. The same integer appears as the trace key in its content method, so tracing output
 * lines up with the lambda. The getters return the static fields, so any reassignment of those
 * public fields changes what callers receive.
 */
package unnamed;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

import com.ralbenex.body.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class WhitenFixComposableSingletons {
    @NonNull
    public static final WhitenFixComposableSingletons INSTANCE = new WhitenFixComposableSingletons();

    /**
     * Built once at class initialization and reused on every composition instead of allocating a
     * new lambda.
     */
    @NonNull
    public static Function3<RowScope, Composer, Integer, Unit> manualLabelLambda =
            (Function3<RowScope, Composer, Integer, Unit>) (Function3) ComposableLambdaKt.composableLambdaInstance(779620618,
                    false, (Function3<RowScope, Composer, Integer, Unit>) WhitenFixComposableSingletons::manualLabelContent);

    @NonNull
    public static Function3<RowScope, Composer, Integer, Unit> eraseLabelLambda =
            (Function3<RowScope, Composer, Integer, Unit>) (Function3) ComposableLambdaKt.composableLambdaInstance(997540161,
                    false, (Function3<RowScope, Composer, Integer, Unit>) WhitenFixComposableSingletons::eraseLabelContent);

    public static Unit manualLabelContent(RowScope scope, Composer composer, int i) {
        // shouldExecute receives whether (i & 0x11) differs from 16, together with i & 1. For
        // example, i = 16 gives false for the first argument and i = 0 gives true. When it returns
        // false, the group is skipped and nothing is drawn.
        if (composer.shouldExecute((i & 0x11) != 16, i & 1)) {
            // Trace start and end are each guarded by the same check, so they stay paired while
            // tracing runs.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(779620618, i, -1, "com.ralbenex.bodybeautify.controller.whitenfix.ComposableSingletons$WhitenFixUIKt.lambda$779620618.<anonymous> (WhitenFixUI.kt:208)");
            }
            // Passes the manual label string, a 12 sp size and medium weight, with null or zero in
            // the other slots.
            TextKt.Text_Nvy7gAk(
                    StringResources_androidKt.stringResource(R.string.whiten_fix_manual, composer, 0),
                    null, 0L, null, TextUnitKt.getSp(12), null, FontWeight.Companion.getMedium(), null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 1597440, 0, 262062);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // When nothing needs drawing, skipToGroupEnd moves the composer past this group so the
            // group structure stays intact.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Same as manualLabelContent, but with the erase string and its own key.
     */
    public static Unit eraseLabelContent(RowScope scope, Composer composer, int i) {
        if (composer.shouldExecute((i & 0x11) != 16, i & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(997540161, i, -1, "com.ralbenex.bodybeautify.controller.whitenfix.ComposableSingletons$WhitenFixUIKt.lambda$997540161.<anonymous> (WhitenFixUI.kt:220)");
            }
            TextKt.Text_Nvy7gAk(
                    StringResources_androidKt.stringResource(R.string.whiten_fix_erase, composer, 0),
                    null, 0L, null, TextUnitKt.getSp(12), null, FontWeight.Companion.getMedium(), null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 1597440, 0, 262062);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    @NonNull
    public final Function3<RowScope, Composer, Integer, Unit> getManualLabelLambda() {
        return manualLabelLambda;
    }

    @NonNull
    public final Function3<RowScope, Composer, Integer, Unit> getEraseLabelLambda() {
        return eraseLabelLambda;
    }
}
