/*
 * Holds two Compose lambdas that receive a BoxScope and Constraints, built once in the static
 * initializer and returned by the getters. Neither body emits any UI. When the Composer decides
 * the body must run, it only opens and closes a trace event while tracing is on; otherwise it
 * skips to the end of its group. The two lambdas differ only in their key and trace label.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.unit.Constraints;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class OverscrollLazyRowSingletons {
    @NonNull
    public static final OverscrollLazyRowSingletons INSTANCE;
    @NonNull
    public static Function4<BoxScope, Constraints, Composer, Integer, Unit> firstBoxLambda;
    @NonNull
    public static Function4<BoxScope, Constraints, Composer, Integer, Unit> secondBoxLambda;

    public OverscrollLazyRowSingletons() {

    }

    public static Unit firstBoxContent(BoxScope scope, Constraints constraints, Composer composer, int changed) {
        scope.getClass();
        // Only bits 0 and 7 of changed are read. 128 reports no change and permits a skip, while
        // 129 or 0 makes the body run.
        if (composer.shouldExecute((changed & 129) != 128, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(126305565, changed, -1, "com.ralbenex.commont.reorderable.ComposableSingletons$OverscrollLazyRowKt.lambda$126305565.<anonymous> (OverscrollLazyRow.kt:57)");
            }

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skipping leaves the group's previous state untouched.
            composer.skipToGroupEnd();
        }

        return Unit.INSTANCE;
    }

    public static Unit secondBoxContent(BoxScope scope, Constraints constraints, Composer composer, int changed) {
        scope.getClass();
        // Applies the same skip rule as firstBoxContent, under a different key.
        if (composer.shouldExecute((changed & 129) != 128, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-988387568, changed, -1, "com.ralbenex.commont.reorderable.ComposableSingletons$OverscrollLazyRowKt.lambda$-988387568.<anonymous> (OverscrollLazyRow.kt:58)");
            }

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }

        return Unit.INSTANCE;
    }

    @NonNull
    public final Function4<BoxScope, Constraints, Composer, Integer, Unit> getSecondBoxLambda() {
        return secondBoxLambda;
    }

    @NonNull
    public final Function4<BoxScope, Constraints, Composer, Integer, Unit> getFirstBoxLambda() {
        return firstBoxLambda;
    }

    static {
        INSTANCE = new OverscrollLazyRowSingletons();
        // Each instance pairs a key with its static method: firstBoxLambda uses 126305565 and
        // secondBoxLambda uses -988387568, the same keys as their trace calls.
        firstBoxLambda = (Function4<BoxScope, Constraints, Composer, Integer, Unit>) (Function4) ComposableLambdaKt.composableLambdaInstance(126305565, false, (Function4<BoxScope, Constraints, Composer, Integer, Unit>) OverscrollLazyRowSingletons::firstBoxContent);
        secondBoxLambda = (Function4<BoxScope, Constraints, Composer, Integer, Unit>) (Function4) ComposableLambdaKt.composableLambdaInstance(-988387568, false, (Function4<BoxScope, Constraints, Composer, Integer, Unit>) OverscrollLazyRowSingletons::secondBoxContent);
    }
}
