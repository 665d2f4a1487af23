package unnamed

/**
 * [KeyedStore] 的实现类，持有一个可替换的 [key]。
 */
class SuspendKeyHolder(private var key: String?) : KeyedStore<EraserLayer> {
    /**
     * 返回当前持有的键。
     */
    override fun getKey(): String? {
        return key
    }

    /**
     * 替换当前持有的键。
     */
    override fun remove(key: String?) {
        this.key = key
    }

    /**
     * 为图层取得新的缓存键，清除旧键对应的缓存条目，等待位图处理完成后记录新键。
     * @param item 要处理的 EraserLayer。
     */
    override suspend fun put(item: EraserLayer) {
        // 1. 取得新的缓存键。
        val cacheKey = item.bitmapHolder.ensureCacheKey(item.history.globalStack)
        // 2. 清除旧键对应的缓存条目。
        item.bitmapHolder.setCacheEntry(key, null)

        // 3. 等待位图处理完成。
        item.bitmapHolder.getOrUploadBitmap(item.history.globalStack)

        // 4. 记录新的缓存键。
        remove(cacheKey)
    }

    /**
     * 与 [put] 的处理相同。
     * @param item 要处理的 EraserLayer。
     */
    override suspend fun load(item: EraserLayer) {
        // Restoring runs the whole put sequence again: it clears the entry under the old key,
        // waits for the bitmap, then records a fresh key.
        put(item)
    }



}
