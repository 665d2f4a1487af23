/*
 * Restores a bitmap from the context's cache under this step's key, when both the key and the
 * cached entry exist, then removes a saved key.
 */
package unnamed

/**
 * key缓存 Bitmap
 */
open class CachedBitmapStep(key: String? = null) : PhotoFixTransition(key) {
    override fun getTypeCode(): Int = 0

    override suspend fun execute(context: ImageFixContent) {
        // This key is read before saveContent runs, so the removal uses the key as it stood before
        // this step.
        val removeKey = context.getSavedKey()
        getKey()?.let { key ->
            // 获取缓存的 Bitmap
            val cacheBitmap = context.bitmapCache.get(key)
            // 恢复缓存的 Bitmap
            if (cacheBitmap != null) context.saveContent(key, cacheBitmap)
        }
        remove(removeKey)
    }
}
