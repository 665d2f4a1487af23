package unnamed

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.ralbenex.database.bean.BackgroundBean
import kotlinx.coroutines.CoroutineScope

/**
 * Items are their own search results through the identity mapper.
 */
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
    // The bitmap cache is built on the first getCache call, not when the factory is created.
    private val cacheLazy = lazy { createCacheStore(context) }
    private var listener: BackgroundListener? = null

    fun getCache() = cacheLazy.value

    @Composable
    override fun getCacheState(item: BackgroundBean): State<Int> = rememberCacheState(
        item, getCache()
    )

    override fun passesFilter(item: BackgroundBean): Boolean {
        // With no listener set, nothing counts as selected.
        return listener?.isBackgroundSelected(item) == true
    }

    fun setListener(listener: BackgroundListener?) {
        this.listener = listener
        // A null listener also removes the click handler, so clicks do nothing until a new
        // listener is set.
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
