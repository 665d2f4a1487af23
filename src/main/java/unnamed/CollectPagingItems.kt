// Paged lists built outside composition (through LazyPagingItems' internal constructor) are
// collected here with the library's internal collectors.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.paging.compose.LazyPagingItems
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

/**
 * Collects this list's pages and load states while it is composed, on [context]. The two
 * collectors run in separate effects so they run at the same time.
 */
@Composable
fun <T : Any> LazyPagingItems<T>.CollectPagingItems(context: CoroutineContext) {
    val items = this
    LaunchedEffect(items, context) {
        withContext(context) { items.collectPagingData() }
    }
    LaunchedEffect(items, context) {
        withContext(context) { items.collectLoadState() }
    }
}
