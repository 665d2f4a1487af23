/*
 * Exchanges a held LevelSnapshot with the store's entry for the same column on the main thread. It
 * reads the stored entry, saves the held one and keeps the one it read, so a following load or put
 * exchanges them back if the store returns what it was given.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KeyedStateHandler(
    private var state: LevelSnapshot
) : KeyedTask(null) {

    private var keyValue: String? = null

    override fun getKey(): String? = keyValue

    override fun remove(key: String?) {
        keyValue = key
    }

    override suspend fun load(context: FloatMapStore) {
        withContext(Dispatchers.Main) {
            val snapshot = context.loadEntry(state.column)
            context.saveEntry(state)
            state = snapshot
        }
    }

    override suspend fun put(context: FloatMapStore) {
        load(context)
    }
}
