/*
 * Gives a composition one PagerState2 that survives recomposition. The method opens a replaceable
 * group and reads the slot remembered at this position. It creates and stores a new PagerState2
 * only when that slot is empty, then closes the group before returning. Trace events wrap the body
 * only while tracing is on.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import com.lt.compose_views.compose_pager.PagerState2;

public final class ComposePagerStateKt {
    @Composable
    public static final PagerState2 rememberComposePagerState(Composer composer, int n) {
        composer.startReplaceableGroup(2092091327);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(2092091327, n, -1, "com.lt.compose_views.compose_pager.rememberComposePagerState (ComposePagerState.kt:131)");
        }
        Object object3 = composer.rememberedValue();
        if (object3 == Composer.Companion.getEmpty()) {
            object3 = new PagerState2();
            composer.updateRememberedValue(object3);
        }
        PagerState2 pagerState = (PagerState2) object3;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return pagerState;
    }
}
