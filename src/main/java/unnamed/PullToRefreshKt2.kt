/*
 * Exposes pull-to-refresh by passing state, modifier and content through to SwipeRefresh. remember
 * keeps the default preview indicator lambda the same across recompositions.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * 使用 SwipeRefresh 实现的下拉刷新组件。
 */
@Composable
fun PullToRefresh(
    state: RefreshLayoutState,
    modifier: Modifier = Modifier,
    indicator: @Composable (RefreshLayoutState) -> Unit = remember { PullToRefreshSingletons.pullToRefreshPreview },
    content: @Composable () -> Unit,
) {
    SwipeRefresh(
        indicator,
        state,
        modifier,
        content = content,
    )
}
