/*
 * Holds one cached composable lambda that renders PullToRefreshContent for its RefreshLayoutState
 * receiver.
 */
package unnamed

import androidx.compose.runtime.Composable

internal object ComposableSingletons3 {
  private var lambda1: @Composable RefreshLayoutState.() -> Unit = {
      PullToRefreshContent(this)
  }

  internal fun getLambda1(): @Composable RefreshLayoutState.() -> Unit = lambda1
}
