/*
 * Nests two RefreshableLayouts. The outer one is driven by refreshState and shows header as its
 * indicator. The inner one fills it, is driven by contentState and has its indicator on the bottom
 * edge. loadMoreEnabled only matters while the default content lambda is used.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun VerticalRefreshableLayout(
  refreshState: RefreshLayoutState,
  contentState: RefreshLayoutState,
  modifier: Modifier = Modifier,
  header: @Composable (state: RefreshLayoutState) -> Unit = { RefreshIndicator(it) },
  loadMoreEnabled: Boolean = false,
  content: @Composable (state: RefreshLayoutState) -> Unit = { LoadMoreRefreshContent(it, loadMoreEnabled = loadMoreEnabled) },
  footer: @Composable () -> Unit
) {
  RefreshableLayout(
    header = header,
    state = refreshState,
    modifier = modifier
  ) {
    // Passes content in the header slot, so it becomes the bottom-edge indicator, and footer goes
    // to this inner layout.
    RefreshableLayout(
      header = content,
      state = contentState,
      indicatorEdge = Side.Bottom,
      modifier = Modifier.fillMaxSize(),
      footer = footer
    )
  }
}
