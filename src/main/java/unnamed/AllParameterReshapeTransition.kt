/*
 * Keeps one reshape parameter snapshot and hands it to the selection source on the main thread on
 * every load or put. It then keeps whatever record comes back.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AllParameterReshapeTransition(
    private var parameters: ReshapeAllParamSnapshot,
) : KeyedStore<SelectionSource> {
    override fun getKey(): String? = "AllParameterReshapeTransition"

    override suspend fun load(context: SelectionSource) {
        applyParameters(context)
    }

    override suspend fun put(context: SelectionSource) {
        applyParameters(context)
    }

    /**
     * Removing does nothing, whatever the key.
     */
    override fun remove(key: String?) = Unit

    private suspend fun applyParameters(context: SelectionSource) {
        withContext(Dispatchers.Main) {
            // The returned record replaces the held snapshot, so the next load or put passes that
            // record instead.
            parameters = context.swapRecord(parameters)
        }
    }
}
