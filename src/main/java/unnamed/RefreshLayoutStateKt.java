/*
 * Returns a RefreshLayoutState that survives recomposition. Inside a replaceable group it reads
 * the composer's remembered slot, and only when that slot is empty does it build a new state from
 * block and store it, so block reaches a new state only on first composition at this call site.
 * Trace start and end calls wrap the work only while tracing is active.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class RefreshLayoutStateKt {
        @Composable
        @NotNull
        public static final RefreshLayoutState rememberRefreshLayoutState(@NotNull Function1<? super RefreshLayoutState, Unit> block, @Nullable Composer composer2, int changed) {
                composer2.startReplaceableGroup(195067656);
                if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(195067656, changed, -1, "com.lt.compose_views.refresh_layout.rememberRefreshLayoutState (RefreshLayoutState.kt:159)");
                }
                Object it = composer2.rememberedValue();
                if (it == Composer.Companion.getEmpty()) {
                        RefreshLayoutState initRefreshLayoutState = new RefreshLayoutState(block);
                        composer2.updateRememberedValue(initRefreshLayoutState);
                        it = initRefreshLayoutState;
                }
                RefreshLayoutState refreshLayoutState = (RefreshLayoutState) it;
                if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                }
                // Closes the group opened at the start; the start and end calls must stay balanced
                // on every path.
                composer2.endReplaceableGroup();
                return refreshLayoutState;
        }
}
