/*
 * Exposes one composable lambda that takes only the composer and its change flags.
 * loadingIndicatorLambda is built once from loadingIndicator, under the same key that the body
 * uses for tracing, and getLoadingIndicatorLambda returns that shared instance. The body draws the
 * indicator in a fixed packed color, or skips when the composer can reuse its earlier output.
 */
package unnamed;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.ProgressIndicatorKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LoadingContent {
    @NonNull2
    public static final LoadingContent INSTANCE = new LoadingContent();

    @NonNull2
    public static Function2<Composer, Integer, Unit> loadingIndicatorLambda = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-712611114,
            false, (Function2<Composer, Integer, Unit>) LoadingContent::loadingIndicator);

    // 60dp circular progress indicator
    public static Unit loadingIndicator(Composer composer, int changed) {
        // With no parameters of its own, only the low two bits matter. changed = 2 means nothing
        // changed, so shouldExecute can choose to skip.
        if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-712611114, changed, -1, "com.ralbenex.commont.feedback.ComposableSingletons$FeedbackApiHelperKt.lambda$-712611114.<anonymous> (FeedbackApiHelper.kt:98)");
            }
            // The trailing 54 and 60 are Compose's generated change and default masks for the
            // parameters passed. Passing any of the defaulted arguments requires updating them.
            ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(SizeKt.size_3ABfNKs(Modifier.Companion_2,
                    Dp.constructor_impl(60.0F)), ColorKt.Color(4282217471L), 0.0F, 0L, 0, 0.0F, composer, 54, 60);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skipping keeps whatever this group emitted last time.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    @NonNull2
    public final Function2<Composer, Integer, Unit> getLoadingIndicatorLambda() {
        return loadingIndicatorLambda;
    }
}
