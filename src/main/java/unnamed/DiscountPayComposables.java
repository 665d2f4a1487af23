/*
 * Holds one shared composable lambda that takes an item index and padding values and draws a
 * banner through DiscountPayPageKt.showBanner, skipping the work when Compose reports both
 * arguments unchanged. The lambda is built once into a static field and handed out by
 * getContentLambda.
 */
package unnamed;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

import org.jetbrains.annotations.NotNull;

public final class DiscountPayComposables {
    @NotNull
    public static final DiscountPayComposables INSTANCE = new DiscountPayComposables();

    @NotNull
    public static Function4<Integer, PaddingValues, Composer, Integer, Unit> contentLambda
            = (Function4<Integer, PaddingValues, Composer, Integer, Unit>) (Function4) ComposableLambdaKt.composableLambdaInstance(-169217922, false, (Function4<Integer, PaddingValues, Composer, Integer, Unit>) DiscountPayComposables::renderContent);

    @NotNull
    public final Function4<Integer, PaddingValues, Composer, Integer, Unit> getContentLambda() {
        return contentLambda;
    }

    public static Unit renderContent(int index, PaddingValues padding, Composer composer, int changed) {
        // Bits 2 and 4 describe the index; when the caller left both clear, the composer is asked
        // and 4 is set if the index changed, else 2.
        if ((changed & 6) == 0) {
            changed = changed | (composer.changed(index) ? 4 : 2);
        }
        if ((changed & 48) == 0) {
            changed |= composer.changed(padding) ? 32 : 16;
        }
        // The body runs unless the bits under mask 147 equal 146; for example a changed index sets
        // 4 instead of 2, so the value cannot be 146 and the banner is redrawn.
        if (composer.shouldExecute(((changed & 147) != 146), changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-169217922, changed, -1, "com.ralbenex.account.subscribe.discount.ComposableSingletons$DiscountPayActivityKt.lambda$-169217922.<anonymous> (DiscountPayActivity.kt:132)");
            }
            DiscountPayPageKt.showBanner(index, padding, composer, (changed & 126));
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
