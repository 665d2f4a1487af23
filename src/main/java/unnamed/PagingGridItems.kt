/*
 * Fills a lazy grid with one cell per paging item, deriving stable keys and content types from the
 * optional generators.
 */
package unnamed

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey

fun <T : Any> LazyGridScope.addPagingItems(
    items: LazyPagingItems<T>,
    keyGenerator: ((T) -> Any)? = null,
    contentTypeGenerator: ((T) -> Any?)? = null,
    contentRenderer: @Composable LazyGridItemScope.(item: T?) -> Unit,
) {
    // The renderer receives items[index], which can be null while that position is still an
    // unloaded placeholder, so the renderer must handle null.
    items(
        count = items.itemCount,
        key = items.itemKey(keyGenerator),
        contentType = items.itemContentType(contentTypeGenerator)
    ) { index ->
        contentRenderer(items[index])
    }
}
