/*
 * Provides a search-image Coil loader that copies the app's singleton loader and replaces only its
 * disk cache, which is a 1 GiB cache in the app's files directory. The loader and a
 * CachedBitmapLoader are each created lazily, at most once per process. Copy helpers take bytes
 * already cached by the singleton Coil loader or by Glide and write them into the search cache
 * under the key the search loader computes for the same data; if the file copy fails, the image is
 * loaded again. Loading helpers either run a hotlink callback or go through the cached bitmap
 * handler. Failures are logged and surfaced through logDebug, which shows a toast or writes to
 * Logcat.
 */
@file:JvmName("ImageCacheHelper")

package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import coil3.Extras
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.compose.AsyncImage
import coil3.disk.DiskCache
import coil3.request.Options
import coil3.request.allowHardware
import coil3.request.bitmapConfig
import coil3.size.Scale
import coil3.size.Size
import com.ralbenex.database.bean.StickersBean
import com.bumptech.glide.Glide
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Path.Companion.toOkioPath
import okio.buffer
import okio.source

@PublishedApi
internal const val TAG = "SearchImageImageLoader"

fun getImageLoader(context: Context): ImageLoader {
    return getSharedImageLoader(context)
}

/**
 * Resolves the disk cache key that the search image loader uses for [data].
 */
private fun getCacheKey(context: Context, data: Any): String? {
    // The key always comes from the search loader's mappers and keyers, and copyToSearchCache uses
    // it both to read the source cache and to write the target cache.
    val loader = getSharedImageLoader(context)
    // The options are fixed here, so the key depends only on data and the loader's components and
    // never on the size or settings of an individual request.
    val options = Options(
        context = context,
        size = Size.ORIGINAL,
        scale = Scale.FILL,
        extras = Extras.Builder()
            .set(Extras.Key.bitmapConfig, Bitmap.Config.ARGB_8888)
            .set(Extras.Key.allowHardware, false)
            .build(),
    )
    // Mapping runs first because keyers match on the mapped type, such as a String mapped to a
    // Uri, not on the raw data.
    val mapped = loader.components.map(data, options)
    LogUtils2.d2(TAG, "searchCache map $data---->$mapped")
    val key = loader.components.key(mapped, options)
    LogUtils2.d2(TAG, "searchCache key=$key , data=$data")
    return key
}

/**
 * Set once under the lock in getSharedImageLoader and read without the lock on the fast path.
 */
private var imageLoader: ImageLoader? = null

@SuppressLint("StaticFieldLeak")
private var searchCacheHandler: CachedBitmapLoader? = null

/**
 * Uses double-checked creation: a lock-free read first, then a re-check inside the lock, so only
 * one handler is stored even when callers race.
 */
fun getSearchCacheHandler(context: Context): BitmapCacheSource {
    searchCacheHandler?.let { return it }
    // The lock object is the application context, which is one instance for all callers, so
    // different Activity contexts share the same lock and no Activity is retained.
    return synchronized(context.applicationContext) {
        searchCacheHandler
            ?: CachedBitmapLoader(context.applicationContext, ::getImageLoader).also { searchCacheHandler = it }
    }
}

/**
 * Follows the same double-checked pattern as getSearchCacheHandler, and the loader is always built
 * from the application context.
 */
fun getSharedImageLoader(context: Context): ImageLoader {
    imageLoader?.let { return it }
    return synchronized(context.applicationContext) {
        imageLoader ?: createImageLoader(context.applicationContext).also { imageLoader = it }
    }
}

/**
 * Derives the search image loader from the singleton loader, backed by its own disk cache.
 */
fun createImageLoader(context: Context): ImageLoader {
    // newBuilder carries over the singleton's configuration; the disk cache factory runs lazily
    // when the cache is first used.
    return SingletonImageLoader.get(context).newBuilder()
        .diskCache { createSearchDiskCache(context) }
        .build()
}

/**
 * Copies the disk cache entry of [data] from [loader] into the search disk cache.
 */
suspend fun copyToSearchCache(context: Context, loader: ImageLoader, data: Any): Result<Unit> {
    return withContext(Dispatchers.IO) {
        runCatching {
            // When loader is the search loader itself there is nothing to copy, and the call
            // succeeds with no I/O.
            if (loader != getSharedImageLoader(context)) {
                val sourceDiskCache = requireNotNull(loader.diskCache) { "ImageLoader diskCache is null" }
                val key = getCacheKey(context, data)
                require(!key.isNullOrBlank()) { "Coil缓存key为空，data=$data" }
                val targetDiskCache = requireNotNull(getSharedImageLoader(context).diskCache) { "SearchImageImageLoader diskCache is null" }
                // A null snapshot means the source cache has no entry for this key, and this case
                // fails the Result.
                val snapshot = requireNotNull(sourceDiskCache.openSnapshot(key)) { "Coil缓存不存在，key=$key , data=$data" }
                // Closing the snapshot after the copy releases the source entry whether or not the
                // write succeeds.
                snapshot.use {
                    // openEditor can return null, for example when another edit of the same key is
                    // open, and this is treated as a failure.
                    val editor = requireNotNull(targetDiskCache.openEditor(key)) { "SearchImageImageLoader editor is null, key=$key , data=$data" }
                    try {
                        targetDiskCache.fileSystem.sink(editor.data).buffer().use { sink ->
                            sourceDiskCache.fileSystem.source(snapshot.data).buffer().use { source ->
                                sink.writeAll(source)
                                sink.flush()
                            }
                        }
                        // The commit publishes the entry. The abort below discards a partial
                        // write, then rethrows so that runCatching records the error.
                        editor.commit()
                    } catch (e: Exception) {
                        editor.abort()
                        throw e
                    }
                }
            }
        }.onFailure {
            // The failure is only reported here; the returned Result still holds the exception.
            logDebug("获取Coil缓存失败")
        }
    }
}

suspend fun prefetchSearchCache(context: Context, data: Any): Result<Unit> {
    // Seeds the search cache from the singleton Coil cache.
    return copyToSearchCache(context, SingletonImageLoader.get(context), data)
}

suspend fun copyGlideCacheToSearch(context: Context, data: Any): Result<Unit> {
    return runCatching {
        // onlyRetrieveFromCache makes Glide fail instead of downloading when the file is not
        // already in its cache.
        val builder = Glide.with(context).asFile()
            .onlyRetrieveFromCache(true)
            .load(data)
        // submit().get() blocks, so it runs on the IO dispatcher; a failure skips the copy through
        // mapCatching.
        withContext(Dispatchers.IO) { builder.submit().get() }
    }.mapCatching { file ->
        copyFileToSearchCache(context, file, data).getOrThrow()
    }.onFailure { logDebug("获取Glide缓存失败") }
}

/**
 * Writes [file] into the search disk cache under the key of [data]; on failure the image is loaded again.
 */
suspend fun copyFileToSearchCache(context: Context, file: File, data: Any): Result<Unit> {
    return withContext(Dispatchers.IO) {
        runCatching {
            require(file.exists()) { "File not exists: ${file.absolutePath}" }
            val diskCache = requireNotNull(getSharedImageLoader(context).diskCache) { "SearchImageImageLoader diskCache is null" }
            val key = requireNotNull(getCacheKey(context, data)) { "SearchImageImageLoader key is null" }
            val editor = requireNotNull(diskCache.openEditor(key)) { "SearchImageImageLoader editor is null" }
            try {
                diskCache.fileSystem.openReadWrite(editor.data).use { handle ->
                    handle.sink().buffer().use { sink ->
                        file.source().buffer().use { source ->
                            sink.writeAll(source)
                            sink.flush()
                        }
                    }
                }
                editor.commit()
            } catch (e: Exception) {
                editor.abort()
                throw e
            }
        }.recoverCatching {
            logDebug("保存图片到搜索缓存失败，重新下载图片")
            LogUtils2.e2(TAG, "copyToSearchCache fail", it)
            val loader = SingletonImageLoader.get(context)
            val result = loader.execute(loader.buildRequest(context, data))
            result.unwrapSuccess()
            Unit
        }
    }
}

suspend fun deleteFromSearchCache(context: Context, data: Any): Result<Boolean> {
    return withContext(Dispatchers.IO) {
        runCatching {
            val diskCache = requireNotNull(getSharedImageLoader(context).diskCache) { "SearchImageImageLoader diskCache is null" }
            val key = getCacheKey(context, data)
            (key == null) || diskCache.remove(key).also {
                LogUtils2.d2(TAG, "deleteSearchCache key=$key , data=$data , removed=$it")
            }
        }
    }
}

const val CACHE_DIR_NAME = "search_image_cache"
/**
 * 1024 × 1024 × 1024 = 1,073,741,824 bytes.
 */
const val MAX_CACHE_SIZE = 1024L * 1024L * 1024L // 1GB

/**
 * The cache lives under filesDir rather than cacheDir, so the system does not clear it when
 * storage runs low.
 */
fun createSearchDiskCache(context: Context): DiskCache {
    return DiskCache.Builder()
        .directory(context.filesDir.resolve(CACHE_DIR_NAME).toOkioPath())
        .maxSizeBytes(MAX_CACHE_SIZE)
        .build()
}

/**
 * Only beans of the search-field type carry a style; every other type yields null.
 */
fun getBingSearchStyle(bean: StickersBean): ImageUrlInfo? {
    return when (bean.type) {
        "__bing_search_field__" -> {
            ImageUrlInfo(bean.style)
        }

        else -> null
    }
}

/**
 * Returns the search style of [request] when it is a [StickersBean].
 */
@PublishedApi
internal fun <T : CacheKeyRequest> getStyleOf(request: T): ImageUrlInfo? {
    return when (request) {
        is StickersBean -> getBingSearchStyle(request)
        else -> null
    }
}

/**
 * Runs [onHotlink] for hotlinked requests, otherwise fetches the request through the search cache handler.
 */
suspend inline fun <reified T : CacheKeyRequest> loadSearchImageSuspend(
    context: Context,
    request: T,
    crossinline isHotlink: (T) -> Boolean,
    crossinline onHotlink: (T) -> Unit
) {
    // Hotlinked requests bypass the cache handler entirely.
    if (isHotlink(request)) {
        onHotlink(request)
    } else {
        // fetch runs before the log line, so the logged cacheState reflects the state after the
        // fetch.
        getSearchCacheHandler(context).fetch(request)
        LogUtils2.d2(TAG, "初始化非热链接缓存状态, data=$request, state=${request.cacheState.value} , style=${getStyleOf(request)}")
    }
}

fun isLoadableBean(data: StickersBean): Boolean {
    return isLoadableStyle(data.type, data.style)
}

@Stable
fun isLoadableStyle(type: String?, style: Int): Boolean {
    // Only the search-field type can be rejected: when its style requires an id check it is
    // loadable only with a valid id, and every other case returns true.
    return when (type) {
        "__bing_search_field__" -> {
            val aStyle = ImageUrlInfo(style)
            if (aStyle.requiresIdCheck()) {
                aStyle.hasValidId()
            } else {
                true
            }
        }

        else -> true
    }
}

suspend inline fun <reified T : CacheKeyRequest> loadBitmapSuspend(
    context: Context,
    request: T,
    isHotlink: (T) -> Boolean,
    onHotlink: (T) -> Bitmap
): Bitmap? {
    // Returns the callback's bitmap for hotlinks; otherwise it returns whatever the cache handler
    // loads, which may be null.
    return if (isHotlink(request)) {
        logDebug("加载热链接图片")
        onHotlink(request)
    } else {
        LogUtils2.d2(TAG, "加载非热链接, data=$request , style=${getStyleOf(request)}")
        logDebug("加载非热链接图片")
        getSearchCacheHandler(context).loadBitmap(request)
    }
}

@Composable
fun <T : CacheKeyRequest> SearchImageContentByHotlinkingDecision(
    modifier: Modifier = Modifier,
    request: T,
    isHotlink: (T) -> Boolean,
    key: (T) -> Any?,
    content: @Composable (T) -> Unit
) {
    val realData = key(request)
    // The hotlink decision is remembered per key value, so it is recomputed only when key(request)
    // changes, not on every recomposition.
    val hotlinked = remember(realData) { isHotlink(request) }
    if (hotlinked) {
        content(request)
    } else {
        // The non-hotlink path loads realData through the search loader, so its disk cache is the
        // one that is read and filled.
        AsyncImage(
            model = realData,
            contentDescription = null,
            imageLoader = getSharedImageLoader(LocalContext.current),
            modifier = modifier
        )
    }
}

@PublishedApi
internal fun logDebug(message: String) {
    // Shows a toast when isNotDebugOrAllowed returns true, and otherwise only writes a Logcat
    // debug line.
    if (AppFeatures.isNotDebugOrAllowed()) {
        ToastUtils.showShort(message)
    } else {
        Log.d(TAG, message)
    }
}
