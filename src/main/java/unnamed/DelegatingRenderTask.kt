/*
 * Keeps one engine snapshot and, on load or put, hands it to the context on the main thread, then
 * holds whatever engine the context returns.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DelegatingRenderTask(engine: ReshapeParamSnapshot) : KeyedStore<SelectionSource> {
    private var engine: ReshapeParamSnapshot = engine

    /**
     * The key is read from the engine held now, so it changes after each swap.
     */
    override fun getKey(): String? = engine.param.toString()
    override suspend fun load(context: SelectionSource) = applyTransition(context)

    override suspend fun put(context: SelectionSource) = applyTransition(context)

    private suspend fun applyTransition(context: SelectionSource) {
        withContext(Dispatchers.Main) { // UI 线程
            // 持有新的引擎
            engine = context.swapItem(engine)
        }
    }

    override fun remove(message: String?) = Unit
}
