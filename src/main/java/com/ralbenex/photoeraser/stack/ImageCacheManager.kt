package com.ralbenex.photoeraser.stack

import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.source.MediaSource
import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.BitmapCache
import unnamed.CacheBitmapResolver
import unnamed.CacheDiskBean
import unnamed.Config
import unnamed.CoroutineScopeWrap
import unnamed.CropResult2
import unnamed.EmptyCacheKey
import unnamed.ImageUtils
import unnamed.ImageWrapper
import unnamed.LogUtils2
import unnamed.MediaSourceConverter
import unnamed.OrgDrawProxyView
import unnamed.SortOrder
import unnamed.UriUtils

class ImageCacheManager : CoroutineScopeWrap {

    companion object {

        const val cacheName = "photo_eraser"
        const val emptyCacheKey = "EMPTY_CACHE_KEY"
        var cacheLimit: Int = 99

        fun isLargerThanImage(view: OrgDrawProxyView): Boolean {
            val drawable = view.getCurrentDrawable() ?: return false
            val size = getInstance().getImageSize() ?: return false
            // True when either dimension of the full image exceeds the drawable shown.
            return size.width > drawable.width || size.height > drawable.height
        }

        private var instance: ImageCacheManager? = null

        fun getInstance(): ImageCacheManager {
            return instance ?: synchronized(this) {
                instance ?: ImageCacheManager().also {
                    instance = it
                }
            }
        }

        fun clearCache(clearDisk: Boolean = false) {
            // log with a fixed stack offset, then restore the previous log settings
            val depth = LogUtils2.settings().depth()
            if (LogUtils2.settings().isEnabled()) {
                val savedDepth: Int
                val savedOffset: Int
                synchronized(LogUtils2.settings()) {
                    savedDepth = LogUtils2.settings().depth()
                    savedOffset = LogUtils2.settings().offset()
                }
                LogUtils2.settings().setDepth(depth)
                LogUtils2.settings().setOffset(25)
                try {
                    LogUtils2.log(clearDisk)
                } finally {
                    synchronized(LogUtils2.settings()) {
                        // Settings are restored only if nothing changed depth or offset during the
                        // log call, so a concurrent change is not overwritten.
                        if (LogUtils2.settings().depth() == depth && LogUtils2.settings().offset() == 25) {
                            LogUtils2.settings().setDepth(savedDepth)
                            LogUtils2.settings().setOffset(savedOffset)
                        }
                    }
                }
            }
            if (clearDisk) {
                instance?.getDiskCache()?.clear()
            }
            // Dropping the instance makes the next getInstance build a new manager with an empty
            // stack; disk entries survive unless clearDisk is true.
            instance = null
        }
    }

    private val stackLazy = lazy { DrawRenderStack() }
    private val stack by stackLazy

    private val diskCacheLazy = lazy {
        BitmapCache.create(cacheName)
    }
    private val diskCache: BitmapCache by diskCacheLazy

    private var currentBean: DrawRenderStack.CacheBean =
        DrawRenderStack.CacheBean("", "")

    private var sourceUri: Uri? = null

    private var lastKey: String? = ""
    private var cachedKey: String = ""
    private var cachedSize: Size? = null

    private var bitmapRef: WeakReference<ImageWrapper>? = null

    fun getStack(): DrawRenderStack = stack

    fun getDiskCache(): BitmapCache = diskCache

    fun getCurrentBean(): DrawRenderStack.CacheBean = currentBean

    fun setCurrentBean(bean: DrawRenderStack.CacheBean) {
        currentBean = bean
    }

    // The stack's two states (ToggleStateSource): enabled while an undo is possible, visible while a redo is.
    fun isHdReady(): Boolean = stack.getEnabledState().value == true

    fun observeStates(owner: LifecycleOwner, hd: Observer<Boolean>, render: Observer<Boolean>) {
        stack.getEnabledState().observe(owner, hd)
        stack.getVisibleState().observe(owner, render)
    }

    suspend fun loadAndSaveHdAsync(
        view: OrgDrawProxyView,
        block: suspend (bitmapLayer: CoroutineScopeWrap) -> DrawRenderStack.CacheBean?,
    ) = withContext(Dispatchers.IO) {

        // The preview key is filled from the drawable before the block runs, so the block sees it.
        if (currentBean.previewKey.isBlank()) {
            val key = view.getCurrentDrawable()?.let { CacheBitmapResolver.getCacheKey(it) } ?: ""
            currentBean.previewKey = key
        }

        val result = try {
            block(this@ImageCacheManager)
        } catch (ex: Exception) {
            LogUtils2.logException(ex)
            null
        }
        LogUtils2.log(result)
        // On failure or a null result the current bean and stack are left untouched.
        if (result == null) return@withContext

        val oldBean = currentBean
        // The old bean goes onto the undo stack (discarding the redo entries) before it is replaced.
        stack.pushEntry(oldBean)
        currentBean = result

        onRefresh(view)
    }


    fun cacheBitmap(bitmap: Bitmap?): String? {
        if (bitmap == null) return null
        // Every call uses a new random key, so caching the same bitmap twice stores two entries.
        val randomKey = UUID.randomUUID().toString()
        diskCache.put(randomKey, bitmap)
        return randomKey
    }


    fun loadBitmap(hdKey: String): Bitmap? {
        if (hdKey.isBlank()) return null
        return diskCache.getBitmap(hdKey, true)
    }

   
    suspend fun rebuildPreview(view: OrgDrawProxyView) {

        stack.redoDrawRender(view)
        onRefresh(view)
        view.invalidate()
    }

    
    suspend fun saveStack(view: OrgDrawProxyView) {

        stack.undoDrawRender(view)
        onRefresh(view)
        view.invalidate()

    }

    /**
     * Answers from the cached size, then the weakly held image, and only then decodes bounds from
     * disk or the source uri; each path stores the result under the current hdKey.
     */
    fun getImageSize(): Size? {
        val hdKey = currentBean.hdKey
        if (hdKey == emptyCacheKey) return null

        if (hdKey == cachedKey) {
            cachedSize?.let { return it }
        }

        if (hdKey == lastKey) {
            bitmapRef?.get()?.let { bmp ->
                val s = Size(bmp.width, bmp.height)
                cachedKey = hdKey
                cachedSize = s
                return s
            }
        }

        // A blank hdKey means no edit has been cached yet, so the size comes from the original
        // source uri.
        val source = if (hdKey.isBlank()) {
            val u = sourceUri ?: return null
            MediaSource.create(1, u)
        } else {
            val path = diskCache.getPath(hdKey) ?: return null
            MediaSource.create(1, path)
        }

        val size = MediaSourceConverter.toImageSource(source).size
        cachedKey = hdKey
        cachedSize = size
        return size
    }

    fun getImageSource(): MediaSource? {
        val imageUri = getImageUri()
        if (imageUri != null) {
            LogUtils2.log("test_", imageUri)
            return ImageSource.wrap(imageUri)
        }
        return null
    }

    fun getImageUri(): Uri? {
        return if (currentBean.hdKey.isBlank()) {
            sourceUri
        } else {
            var file = File(diskCache.getPath(currentBean.hdKey))
            // Falls back to the preview file when the hd file is absent or its size cannot be
            // read.
            if (!file.exists()) {
                file = File(diskCache.getPath(currentBean.previewKey))
            } else if (ImageSource.wrap(file).size == null) {
                file = File(diskCache.getPath(currentBean.previewKey))
            }

            LogUtils2.log("test_", file.absolutePath)

            return UriUtils.fromFile(file)
        }
    }

    fun getPreviewUri(): Uri? {
        return UriUtils.fromFile(File(diskCache.getPath(currentBean.previewKey)))
    }

    fun removeCache(key: String) = diskCache.remove(key)

    fun isKeyMissing(key: String?): Boolean {
        if (key == null) return true
        return diskCache.isMissing(key)
    }

    suspend fun clearAll(view: OrgDrawProxyView) {
        stack.clearUndoEntries()
        view.restoreCurrentBean()
        currentBean = DrawRenderStack.CacheBean("", "")
        onRefresh(view)
        view.invalidate()

    }

    val isStackEmpty: Boolean get() = stack.undoItems.isEmpty()

    fun getSourceUri(): Uri? = sourceUri

    fun setSourceUri(uri: Uri?) {
        sourceUri = uri
    }

    fun createParcelableStack(uri: Uri?): DrawRenderStack.ParcelableCacheStack = stack.buildStack(currentBean, uri)


    fun restoreStack(parcel: DrawRenderStack.ParcelableCacheStack) {
        stack.restoreStack(parcel)
        parcel.currentCacheBean?.let { currentBean = it }
    }

    /**
     * The weakly held image is reused only while its key still matches the current hdKey and it
     * has not been recycled; anything else falls through to a fresh decode.
     */
    override suspend fun loadHdImage(): ImageWrapper? = withContext(Dispatchers.IO) {

        if (lastKey == currentBean.hdKey) {
            bitmapRef?.get()?.let { cached ->
                if (!cached.isRecycled()) return@withContext cached
            }
        }

        // The previous image is recycled before a new decode, so a caller still holding it must
        // not draw it afterwards.
        bitmapRef?.get()?.recycle()
        bitmapRef?.clear()
        bitmapRef = null

        run {
            var image: ImageWrapper? = null
            if (currentBean.hdKey.isBlank()) {
                image = ImageUtils.decodeUriFull(
                    sourceUri,
                    Config.DefaultDispatcher.previewSize(),
                    Config.DefaultDispatcher.previewLimit()
                )?.let { b -> ImageWrapper.fromBitmap(b) }
            } else {
                image = CacheBitmapResolver.getCachedImage(
                    ImageWrapper.Companion.INSTANCE,
                    currentBean.hdKey
                )
            }
            // When neither the hd entry nor the source decodes, the preview entry is the fallback,
            // and it is not recorded through putPreview.
            if (image == null) {
                image = CacheBitmapResolver.getCachedImage(
                    ImageWrapper.Companion.INSTANCE,
                    currentBean.previewKey
                )
            } else {
                // With a blank hdKey this records the source decode under the empty key, so later
                // lookups of a blank hdKey can reuse it.
                putPreview(currentBean.hdKey, image)
            }

            return@withContext image
        }

    }


    fun createEditableImage(view: OrgDrawProxyView): ImageWrapper? {

        // Full original resolution is needed when the current bean or any undo entry is an
        // EmptyCacheKey; otherwise preview size is enough.
        val needOriginal = currentBean is EmptyCacheKey || stack.undoItems.any { it is EmptyCacheKey }
        val targetSize = if (needOriginal) {
            Config.DefaultDispatcher.originalSize()
        } else {
            Config.DefaultDispatcher.previewSize()
        }

        val diskBean = view.cacheMap.get("currentOrgDrawProxyCacheDiskBean") as? CacheDiskBean<*>

        val bean = if (diskBean != null) {

            if (currentBean.previewKey != diskBean.cacheKey) {
                // A cache key that matches neither the current bean nor any undo entry yields
                // null, which falls back to decoding the source uri.
                val update = stack.undoItems.firstOrNull { it.previewKey == diskBean.cacheKey }
                update
            } else {
                currentBean
            }
        } else {
            null
        }

        val bmp = if (bean != null) {
            if (bean.hdKey.isBlank()) {
                diskCache.loadBitmap(bean.previewKey)
            } else {
                diskCache.loadBitmap(bean.hdKey)
            }
        } else {
            sourceUri?.let { ImageUtils.decodeUriFull(it, targetSize) }
        }

        LogUtils2.log(bmp)

        bmp ?: return null

        val image = ImageWrapper.fromBitmap(bmp)

        val edit = view.getPendingDrawable()
        // A pending crop is copied and given the new image, so the original crop result is not
        // modified.
        if (edit is CropResult2) {
            val copied = edit.copy()
            if (copied != null) {
                copied.setEdited(true)
                copied.layer().setImage(image)
                return copied
            }

        }

        return image

    }

    // -1 marks an unknown state and ends the combination early
    val combinedStates: Int
        get() {
            val base = currentBean.state
            if (base == -1) return base
            return try {
                stack.undoItems.fold(base) { acc, entry ->
                    if (acc == -1) return acc
                    SortOrder.helper.combine(acc, entry.state)
                }
            } catch (_: Exception) {
                base
            }
        }

    val isCompareEnabled: Boolean
        get() = currentBean.isCompareEnable(stack.undoItems.size, stack.redoItems.size)


    fun putPreview(key: String, image: ImageWrapper) {

        cachedKey = key
        cachedSize = Size(image.getWidth(), image.getHeight())
        lastKey = key
        bitmapRef?.clear()
        // Held weakly so the image can be reclaimed; lastKey lets loadHdImage and getImageSize
        // reuse it while it lives.
        bitmapRef = WeakReference(image)
    }

    suspend fun onRefresh(view: OrgDrawProxyView){

    }
}
