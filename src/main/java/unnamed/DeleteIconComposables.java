/*
 * Provides one cached composable lambda that draws the ic_sticker_delete drawable at 20 dp with
 * the description "delete". The lambda is built once in a static field under key 815098929, the
 * same key used for tracing, and getDeleteIconLambda hands out that shared instance.
 */
package unnamed;

import androidx.compose.foundation.ImageKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.unit.Dp;

import com.ralbenex.stickers.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DeleteIconComposables {

    @NonNull
    public static final DeleteIconComposables instance = new DeleteIconComposables();
    @NonNull
    public static Function2<Composer, Integer, Unit> deleteIconLambda = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(815098929,
            false, (Function2<Composer, Integer, Unit>) DeleteIconComposables::renderDeleteIcon);

    @NonNull
    public final Function2<Composer, Integer, Unit> getDeleteIconLambda() {
        return deleteIconLambda;
    }

    public static Unit renderDeleteIcon(Composer $composer, int $changed) {
        // Runs the body unless the low two bits of $changed equal 2 and the composer allows
        // skipping; a $changed of 2 passes false, so a skipping composer goes to skipToGroupEnd.
        if ($composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            // Trace start and end run only while a trace is being recorded.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(815098929, $changed, -1,
                        "com.example.stickers.ui.ComposableSingletons$SearchHistoricalKt.lambda$815098929.<anonymous> (SearchHistorical.kt:105)");
            }
            ImageKt.Image(PainterResources_androidKt.painterResource(R.drawable.ic_sticker_delete, $composer, 0),
                    "delete", SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(20.0F)), null, null, 0.0F,
                    null, $composer, Painter.$stable | 0x1b0, 120);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skipping keeps what the previous run drew in place.
            $composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
