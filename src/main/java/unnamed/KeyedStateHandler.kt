package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KeyedStateHandler(
    private var state: LevelSnapshot
) : KeyedTask(null) {

    private var keyValue: String? = null

    override fun getKey(): String? = keyValue

    override fun setKeyValue(key: String?) {
        keyValue = key
    }

    override suspend fun updateStateOnMain(context: FloatMapStore) {
        withContext(Dispatchers.Main) {
            // Load happens before save, so the loaded entry is the one replaced. Each call swaps
            // the states, and a second call restores them.
            val snapshot = context.loadEntry(state.column)
            context.saveEntry(state)
            state = snapshot
        }
    }

    override suspend fun refreshState(context: FloatMapStore) {
        updateStateOnMain(context)
    }
}
