/*
 * Holds the item content lambda for a lazy grid of search results, drawing every cell as a
 * full-width square placeholder whatever its index.
 */
package unnamed

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object SearchResultComposables {

  internal val itemContent: @Composable LazyGridItemScope.(Int) -> Unit =
    { index ->
      SearchPlaceholderItem(
        modifier = Modifier.fillMaxWidth().aspectRatio(1f),
      )
    }
}
