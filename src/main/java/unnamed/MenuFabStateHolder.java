/*
 * Composable helper that gives each call site one CollapseState. The state is created on first
 * composition and kept across recompositions through the composer's remembered slot.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import org.jetbrains.annotations.Nullable;

public final class MenuFabStateHolder {
    @Composable
    @NonNull2
    public static final CollapseState rememberMenuFabState(@Nullable Composer $composer, int $changed) {
        $composer.startReplaceableGroup(-757315199);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-757315199, $changed, -1, "com.lt.compose_views.menu_fab.rememberMenuFabState (MenuFabState.kt:48)");
        }
        // The slot holds the Empty marker only on first composition. After that the stored
        // CollapseState is returned, so its state survives recomposition.
        Object it = $composer.rememberedValue();
        if (it == Composer.Companion.getEmpty()) {
            it = new CollapseState();
            $composer.updateRememberedValue(it);
        }
        CollapseState collapseState = (CollapseState) it;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        $composer.endReplaceableGroup();
        return collapseState;
    }
}
