/*
 * Gives a composable one FilterPaletteStore that outlives recomposition, built on the first
 * composition and reused after that.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import org.jetbrains.annotations.Nullable;

public final class AdjustHolderKt {

    @Composable
    @NonNull2
    public static final FilterPaletteStore rememberAdjustStateHolder(@Nullable Composer $composer, int $changed) {
        Object value$iv;
        if (ComposerKt.isTraceInProgress()) {
            // Trace start and end both check isTraceInProgress, so tracing costs nothing when no
            // trace is running.
            ComposerKt.traceEventStart(-1089014213, $changed, -1, "com.ralbenex.newphotofix.ui.statusholder.rememberAdjustStateHolder (AdjustHolder.kt:343)");
        }
        
        value$iv = $composer.rememberedValue();
        // Empty marks a slot that has not been filled yet. Only then is a store built and saved,
        // so every later recomposition gets that same instance.
        if (value$iv == Composer.Companion.getEmpty()) {
            value$iv = new FilterPaletteStore();
            $composer.updateRememberedValue(value$iv);
        }
        
        FilterPaletteStore holder = (FilterPaletteStore) value$iv;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        
        return holder;
    }
}
