package unnamed

import java.io.File

/**
 * What a [FileDownloadCache] needs to know of the items it downloads (fonts): each item's cache
 * key and URL, and where to report that its file is loading or has arrived (null when missing).
 */
interface FontSource<T> {
    fun isFontCached(item: T): Boolean

    fun buildCacheKey(item: T): String

    fun getFontUrl(item: T): String

    fun updateCacheState(item: T, file: File?)

    fun markCacheLoading(item: T)
}
