/*
 * Adapts BackgroundBean items to the generic BackgroundSearchFactory: each bean passes through
 * unchanged, and the strategy registry is handed on as the click gate. Whether an item is selected
 * depends on an attached BackgroundListener. passesFilter asks the listener, and setListener
 * routes the base class's item clicks to that same listener. The bitmap cache is built only on the
 * first getCache call.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import coil3.ImageLoader
import com.ralbenex.database.bean.BackgroundBean
import kotlinx.coroutines.CoroutineScope

class BackgroundSearchDataFactory(
    context: Context,
    scope: CoroutineScope,
    strategyRegistry: CachedStrategyRegistry = CachedStrategyRegistry.resolveDefaultStrategy()
) : BackgroundSearchFactory<BackgroundBean>(
    context,
    { bean -> bean },
    scope,
    clickGate = strategyRegistry
) {
    // createCacheStore runs on the first getCache() call only; every later call returns that same
    // CachedBitmapLoader.
    private val cacheLazy = lazy { createCacheStore(context) }
    private var listener: BackgroundListener? = null

    fun getCache() = cacheLazy.value

    /** The plain search keeps no collection, so no result shows as collected. */
    @Composable
    override fun collectCollectionState(item: BackgroundBean): State<Boolean> =
        remember(item) { mutableStateOf(false) }

    @Composable
    override fun getCacheState(item: BackgroundBean): State<Int> = item.cacheState.collectAsState()

    // Every item uses the loader from getSharedImageLoader, not one built per item.
    override fun buildPreview(context: Context, item: BackgroundBean): ImageLoader = getSharedImageLoader(context)

    /** The result cell shows the thumbnail. */
    override fun prepareItem(item: BackgroundBean): Any = item.small

    /** A locked (VIP) background ignores taps. */
    override fun canShow(item: BackgroundBean): Boolean = item.isLock

    /** A tap picks the background, as a long press does. */
    override suspend fun clickItem(item: BackgroundBean) = onItemClicked(item)

    override fun passesFilter(item: BackgroundBean): Boolean {
        // Comparing with true turns a missing listener into false, so no item passes until a
        // listener is set.
        return listener?.isBackgroundSelected(item) == true
    }

    // The listener and the click handler are always replaced together, so clicks never reach an
    // old listener; passing null clears both.
    fun setListener(listener: BackgroundListener?) {
        this.listener = listener
        if (listener == null) {
            setOnItemClick(null)
        } else {
            setOnItemClick { item -> dispatchSelect(listener, item) }
        }
    }

    interface BackgroundListener {
        fun onBackgroundPicked(item: BackgroundBean)
        fun isBackgroundSelected(item: BackgroundBean): Boolean
    }

    companion object {
        private fun createCacheStore(context: Context): CachedBitmapLoader {
            return CachedBitmapLoader(context)
        }

        private fun dispatchSelect(
            listener: BackgroundListener,
            item: BackgroundBean
        ) {
            listener.onBackgroundPicked(item)
        }
    }
}
