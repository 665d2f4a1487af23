/*
 * Loads a cached bitmap for a fragment's focus presenter: it renders the presenter on the main
 * thread, fetches the bitmap stored under the current key, hands it back on the main thread, then
 * swaps in the presenter's newly resolved key.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BitmapKeyLoader(
    private var key: String?,
    val isReady: Boolean
) : KeyedStore<FocusPhotoFixFragment> {

    override fun getKey(): String? = key

    override suspend fun put(value: FocusPhotoFixFragment) {
        load(value)
    }

    override suspend fun load(value: FocusPhotoFixFragment) {
        val f = value.getFocusPresenter()
        if (f != null) {
            val c = f.logger
            withContext(Dispatchers.Main) {
                f.renderToBitmap()
            }
            val k = f.resolveCacheKey()
            // The lookup uses the previous key, not k, and a null key yields a null bitmap.
            val b = key?.let { c.getBitmap(it) }


            withContext(Dispatchers.Main) {
                f.setSourceBitmap(b, key)
            }


            // Store the newly resolved key
            remove(k)
        } else {
            CoroutineErrors.fail("FocusHelper is not initialized")
        }
    }

    override fun remove(key: String?) {
        this.key = key
    }

}
