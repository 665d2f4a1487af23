/*
 * Extends HistoryCursor and creates its globalStack BitmapCache, tagged with TAG, only on first
 * access.
 */
package unnamed

class WindowStackStore : HistoryCursor<SuspendKeyHolder?>() {
    val globalStack by lazy {
        createGlobalStack()
    }

    private fun createGlobalStack(): BitmapCache {
        return BitmapCache.create(TAG)
    }

    companion object {
        const val TAG = "WindowGlobalStack"
    }
}
