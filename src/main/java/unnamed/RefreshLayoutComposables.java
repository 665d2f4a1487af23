/*
 * Compose helper that keeps one RefreshLayoutNestedScrollConnection per call site across
 * recompositions. It creates the connection on first composition or when the side changes. The
 * work runs inside a replaceable group, and trace events are emitted only while tracing is on.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.lt.compose_views.refresh_layout.RefreshLayoutNestedScrollConnection;

import org.jetbrains.annotations.Nullable;

public final class RefreshLayoutComposables {
    @Composable
    @NonNull2
    public static final RefreshLayoutNestedScrollConnection rememberRefreshLayoutNestedScrollConnection(
            @NonNull2 rn3 side,
            @NonNull2 twe refreshLayoutState,
            float minThreshold,
            boolean enabled,
            @Nullable Composer composer,
            int changedFlags
    ) {

        side.getClass();

        refreshLayoutState.getClass();
        // Every path reaches endReplaceableGroup with this same key, which keeps the group
        // balanced.
        composer.startReplaceableGroup(-802282503);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-802282503, changedFlags, -1, "com.lt.compose_views.refresh_layout.rememberRefreshLayoutNestedScrollConnection (RefreshLayoutNestedScrollConnection.kt:160)");
        }

        // Only the side is a remember key; a new connection is created when it changes
        boolean sideChanged = composer.changed(side);
        Object remembered = composer.rememberedValue();
        if (sideChanged || remembered == Composer.Companion.getEmpty()) {
            // The state, threshold and enabled flag are read only here, so later changes to them
            // while the side stays the same do not reach the remembered connection.
            remembered = new RefreshLayoutNestedScrollConnection(side, refreshLayoutState, minThreshold, enabled);
            composer.updateRememberedValue(remembered);
        }

        RefreshLayoutNestedScrollConnection connection = (RefreshLayoutNestedScrollConnection) remembered;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        composer.endReplaceableGroup();
        return connection;
    }
}
