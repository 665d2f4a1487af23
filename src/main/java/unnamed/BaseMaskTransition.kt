/*
 * Holds one cache key and swaps it with a draw proxy's mask. transitionMask loads the bitmap
 * stored under the held key and installs it on the proxy on the main thread. It then stores the
 * proxy's previous mask key through remove, so a second call swaps the masks back. removeFromStack
 * evicts the cache entry under the held key.
 */
package unnamed

import com.ralbenex.photoeraser.controller.clone.BaseCloneDrawProxy
import com.ralbenex.photoeraser.stack.ImageCacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseMaskTransition(private var baseCloneDrawProxyKey: String?) :
    KeyedStore<BaseCloneDrawProxy> {

    abstract fun shouldTransition(): Boolean
    fun removeFromStack() {
        val key = this.getKey()
        if (!key.isNullOrBlank()) {
            ImageCacheManager.getInstance().removeCache(key)
        }
    }

    /**
     * Nothing is deleted here; the held key is replaced, and it may be null.
     */
    override fun remove(key: String?) {
        baseCloneDrawProxyKey = key
    }

    override fun getKey() = baseCloneDrawProxyKey
    suspend fun transitionMask(cloneDrawProxy: BaseCloneDrawProxy) {
        val keyBitmapDrawProxy = cloneDrawProxy.maskLayer
        // The layer's cache key is computed once and then stored on the layer; a missing layer
        // gives a null key.
        val currentMaskKey = if (keyBitmapDrawProxy != null) {
            keyBitmapDrawProxy.getCachedValue()
                ?: CacheBitmapResolver.getCacheKey(keyBitmapDrawProxy).also { keyBitmapDrawProxy.setCachedValue(it) }
        } else {
            null
        }
        val targetKey = getKey()
        val targetBitmap = targetKey?.run { ImageCacheManager.getInstance().loadBitmap(this) }
        // The bitmap is loaded in the caller's context before switching to Main, where only the
        // replace runs.
        withContext(Dispatchers.Main) {
            cloneDrawProxy.replaceMaskBitmap(targetKey, targetBitmap)
        }
        this.remove(currentMaskKey)

        // Log with the depth and offset read before the check, then put back the ones active before logging
        synchronized(DebugLog.config) {
        val depth = DebugLog.config.depth
        val offset = DebugLog.config.offset
        if (DebugLog.config.isEnabled) {
            // Reads the current settings (under the lock taken above) so they can be restored.
            val previousDepth = DebugLog.config.depth
            val previousOffset = DebugLog.config.offset
            DebugLog.config.depth = depth
            DebugLog.config.offset = offset
            try {
                DebugLog.log("transitionMask: keyBitmapDrawProxy=$keyBitmapDrawProxy, currentMaskKey=$currentMaskKey, targetKey=$targetKey, targetBitmap=$targetBitmap")
            } finally {
                // The earlier settings are put back only if logging left depth and offset as they
                // were set.
                if (DebugLog.config.depth == depth && DebugLog.config.offset == offset) {
                    DebugLog.config.depth = previousDepth
                    DebugLog.config.offset = previousOffset
                }
            }
        }
        }
    }

}
