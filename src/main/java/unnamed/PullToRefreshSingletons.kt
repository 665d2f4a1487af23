package unnamed

import androidx.compose.runtime.Composable

/**
 * Holds the default content composable used by the pull-to-refresh layout.
 *
 */
object PullToRefreshSingletons {
    /**
     * Default content that renders [PullToRefreshContent] for the given state.
     *
     */
    val pullToRefreshPreview: @Composable ((RefreshLayoutState) -> Unit) = {
        PullToRefreshContent(it)
    }
}
