/*
 * Holds two composable icon lambdas that a BoxScope content slot can host. Each draws one drawable
 * resource as a 24 dp Image with no content description. Both lambdas are created once in static
 * fields through composableLambdaInstance, and the getters hand out those same instances. The two
 * bodies differ only in their key and their drawable.
 */
package unnamed;

import androidx.compose.foundation.ImageKt;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.unit.Dp;

import com.ralbenex.newphotofix.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ColorSelectorComposables {
    @NonNull2
    public static final ColorSelectorComposables INSTANCE = new ColorSelectorComposables();
    /**
     * The key passed here is the same one passed to traceEventStart in vignetteColorIcon, so the
     * trace events belong to this lambda.
     */
    @NonNull2
    public static Function3<BoxScope, Composer, Integer, Unit> vignetteColorIconLambda = (Function3) ComposableLambdaKt.composableLambdaInstance(-1353511407, false, (Function3<BoxScope, Composer, Integer, Unit>) ColorSelectorComposables::vignetteColorIcon);
    @NonNull2
    public static Function3<BoxScope, Composer, Integer, Unit> paletteIconLambda = (Function3) ComposableLambdaKt.composableLambdaInstance(-103960070, false, (Function3<BoxScope, Composer, Integer, Unit>) ColorSelectorComposables::paletteIcon);

    /**
     * Ignores the BoxScope receiver and always returns Unit.INSTANCE, whether the body ran or was
     * skipped.
     */
    public static final Unit vignetteColorIcon(BoxScope scope, Composer composer, int changed) {
        // The composer decides from the changed bits whether the body must run. If it need not,
        // the else branch skips the whole group and keeps the earlier output.
        if (composer.shouldExecute((changed & 17) != 16, changed & 1)) {
            // Tracing is started only while a trace is in progress, and it is closed under the
            // same check after the Image call, so the start and end events stay paired.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1353511407, changed, -1, "com.ralbenex.newphotofix.ui.controller.background.ComposableSingletons$ColorSelectorKt.lambda$-1353511407.<anonymous> (ColorSelector.kt:54)");
            }
            ImageKt.Image(PainterResources_androidKt.painterResource(R.drawable.imagefix_vignette_color_picker, composer, 0), null, SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(24.0f)), null, null, 0.0f, null, composer, Painter.$stable | 432, 120);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skipping leaves the previously emitted Image in place instead of emitting nothing.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Works the same way as vignetteColorIcon but shows the palette drawable under its own key.
     */
    public static final Unit paletteIcon(BoxScope scope, Composer composer, int changed) {
        if (composer.shouldExecute((changed & 17) != 16, changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-103960070, changed, -1, "com.ralbenex.newphotofix.ui.controller.background.ComposableSingletons$ColorSelectorKt.lambda$-103960070.<anonymous> (ColorSelector.kt:69)");
            }
            ImageKt.Image(PainterResources_androidKt.painterResource(R.drawable.imagefix_vignette_palette, composer, 0), null, SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(24.0f)), null, null, 0.0f, null, composer, Painter.$stable | 432, 120);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    @NonNull2
    public final Function3<BoxScope, Composer, Integer, Unit> getVignetteColorIconLambda() {
        return vignetteColorIconLambda;
    }

    @NonNull2
    public final Function3<BoxScope, Composer, Integer, Unit> getPaletteIconLambda() {
        return paletteIconLambda;
    }
}
