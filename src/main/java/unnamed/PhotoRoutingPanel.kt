/*
 * Runs a photo-eraser tool that shows no panel of its own: it restores a routing snapshot,
 * navigates with it and applies the delivered result to the drawing view. restoreRoutingState gets
 * the snapshot from the subclass and adds the restoreTwo flag. It records the panel type in MMKV
 * while navigation is pending, then hands the result to applyFromHistory or applyNewItem before
 * refresh, with the loading indicator shown around each stage. createDrawRenderStack fits an
 * incoming image to the canvas and builds an undo-stack cache bean from cache keys. When the
 * aspect ratio did not match, it uses CachedDrawRenderStack, which keeps the proxy's pending
 * drawable in step with a disk cache entry across undo and redo. aspectMismatch is written by
 * fitToCanvasRatio and read straight after it in createDrawRenderStack, so that order matters.
 */
package unnamed

import android.graphics.Bitmap
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.source.MediaSource
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.DrawRenderStack
import com.ralbenex.photoeraser.stack.ImageCacheManager
import com.tencent.mmkv.MMKV
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subclasses supply the snapshot and the two ways of applying a result; the lifecycle hooks here
 * do nothing.
 */
internal abstract class PhotoRoutingPanel(
    host: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    proxy: OrgDrawProxyView,
) : BaseBindingFragment<ViewDataBinding>(host, binding, proxy) {

    /** True when there is no current drawable or the aspect ratios differ beyond tolerance. */
    private var aspectMismatch = false

    override fun onShow() {}
    override fun onViewDestroyed() {}
    fun onPanelResume() {}
    override fun onHide() {}
    override fun onViewCreated() {
        // Each creation of the view starts a restore with restoreTwo set to false.
        restoreRoutingState(restoreTwo = false)
    }

    override fun getTitleRes(): Int = 0

    fun handlesBackPress() = false

    override fun onPause() {}

    override fun getStubId(): Int = 0

    override fun getRootId(): Int = 0

    // A routing tool shows no panel: nothing is inflated or bound, the page's empty panel container stands in (a view
    // in the page, so the bars' swap, posted on it, runs).
    override fun inflateContent(stubRes: Int, contentRes: Int): View = rootBinding.controllerLayout

    /**
     * Returns whatever source ImageCacheManager currently holds, which may be null, and logs it.
     */
    fun getHdSource(): MediaSource? {
        val source = ImageCacheManager.getInstance().getImageSource()
        LogUtils2.log("getHdSource", source)
        return source
    }

    /**
     * Example: a canvas of 1000x750 and a layer of 2000x1500 both have ratio 1.333, so the layer
     * is scaled down to 1000x750 with filtering. A layer already at the canvas size is returned as
     * is.
     */
    open fun fitToCanvasRatio(layer: ImageWrapper): ImageWrapper {
        val canvas = getDrawProxyView().getCurrentDrawable()
        if (canvas != null) {
            val imageRatio = canvas.width.toFloat() / canvas.height
            val bmpRatio = layer.width.toFloat() / layer.height
            LogUtils2.log(
                "test_",
                canvas.width,
                canvas.height,
                layer.width,
                layer.height,
                canvas.width * layer.height,
                canvas.height * layer.width,
                imageRatio,
                bmpRatio,
                abs(imageRatio - bmpRatio) < 0.001
            )

            // Float ratios are compared with a 0.001 tolerance; the integer cross products above
            // are only logged.
            if (abs(imageRatio - bmpRatio) < 0.001) {
                aspectMismatch = false
                if (canvas.width == layer.width && canvas.height == layer.height) {
                    return layer
                }
                return layer.resize(canvas.width, canvas.height, true)
            }
        }

        // This is reached when there is no current drawable or the ratios differ; the layer is
        // then fitted inside Config.DefaultDispatcher.originalSize() instead of the canvas.
        aspectMismatch = true
        // fitSize gives the size the layer takes inside originalSize; if that equals the layer's
        // size, no copy is made.
        val scaledSize = DensityUtils2.SizeUtils.fitSize(layer.width, layer.height, Config.DefaultDispatcher.originalSize())
        if (scaledSize.width == layer.width && scaledSize.height == layer.height) {
            return layer
        }
        return layer.resize(scaledSize.width, scaledSize.height, true)
    }

    /**
     * Returning null from the lambda, when a cache key cannot be made, leaves no stack entry.
     */
    suspend fun createDrawRenderStack(originBitmap: ImageWrapper) {
        ImageCacheManager.getInstance().loadAndSaveHdAsync(getDrawProxyView()) {
            val hdBitmap = fitToCanvasRatio(originBitmap)

            val hdKey = CacheBitmapResolver.getCacheKey(hdBitmap) ?: return@loadAndSaveHdAsync null

            // If fitting shrank the image, the original is kept as a preview under its own key and
            // becomes the before key. Otherwise the fitted image's key is the only key.
            val baseStack = if (hdBitmap.width < originBitmap.width || hdBitmap.height < originBitmap.height) {
                val previewKey = CacheBitmapResolver.getCacheKey(originBitmap) ?: return@loadAndSaveHdAsync null
                ImageCacheManager.getInstance().putPreview(previewKey, originBitmap)
                // The proxy shows the fitted bitmap in both branches, before the bean is built.
                getDrawProxyView().setDrawable(hdBitmap)
                // Reads the flag just set by the fitToCanvasRatio call at the top of this lambda.
                if (aspectMismatch) {
                    CachedDrawRenderStack(previewKey, hdKey)
                } else {
                    DrawRenderStack.CacheBean(previewKey, hdKey)
                }
            } else {
                getDrawProxyView().setDrawable(hdBitmap)

                // The one-key CachedDrawRenderStack constructor uses "EMPTY_CACHE_KEY" as the
                // before key.
                if (aspectMismatch) CachedDrawRenderStack(hdKey) else DrawRenderStack.CacheBean(hdKey)
            }

            // Syncing here makes the proxy's current disk bean match the new entry straight away.
            if (baseStack is CachedDrawRenderStack) {
                baseStack.syncCacheBean(getDrawProxyView())
            }

            baseStack
        }
    }

    /**
     * Loads the routing snapshot, records this panel's type under [ROUTING_KEY] and applies the
     * routing result once it is delivered.
     */
    fun restoreRoutingState(restoreTwo: Boolean) {
        // From here on, each path hides the loader: the null-snapshot return, or the callback's
        // init block.
        MessageBus.INSTANCE.showLoad(null, true)

        LogUtils2.log(logTag(), restoreTwo)

        lifecycleOwner.lifecycleScope.launch {
            val snapshot = loadRoutingSnapshot()
            // The snapshot is rebuilt with the restore flag added to its parameters.
            val extra = snapshot?.let {
                Router.builder().module(it.module).action(it.action)
                    .apply { it.params.forEach { (key, value) -> param(key, value) } }
                    .param("restoreTwo", restoreTwo)
                    .build()
            }
            LogUtils2.log(logTag(), extra, this@PhotoRoutingPanel)
            if (extra === null) {
                MessageBus.INSTANCE.hideLoad()
                return@launch
            }
            // The type is stored before navigating and removed when a result arrives, so a stored
            // value marks a navigation still waiting for its result.
            MMKV.defaultMMKV().putInt(ROUTING_KEY, getType())
            LogUtils2.log(logTag(), restoreTwo, getType())

            extra.navigate(object : ResultCallback2 {
                // The init block runs when the callback object is built, which is before navigate
                // is called.
                init {
                    MessageBus.INSTANCE.hideLoad()
                }

                override fun onResultReceived(
                    source: Router,
                    result: Response2
                ) {
                    LogUtils2.log(result, result)
                    MMKV.defaultMMKV().remove(ROUTING_KEY)

                    TimingLogger.startTiming(result)
                    // Paired with the hideLoad in invokeOnCompletion, which runs whether the job
                    // completes, fails or is cancelled.
                    MessageBus.INSTANCE.showLoad(null, true)
                    TimingLogger.logStep()
                    lifecycleOwner.lifecycleScope.launch {
                        try {
                            // A successful result is applied from history; any other result is
                            // applied as a new item.
                            if (result.success) {
                                TimingLogger.logStep()
                                applyFromHistory(result)
                                TimingLogger.logStep()
                            } else {
                                applyNewItem(result)
                            }
                        } catch (e: Exception) {
                            // Exceptions from either apply are reported and swallowed, so refresh
                            // still runs.
                            AppFeatures.reportException(e)
                        }

                        refresh()
                    }.invokeOnCompletion {
                        MessageBus.INSTANCE.hideLoad()
                    }
                }
            })
        }
    }

    abstract suspend fun applyNewItem(result: Response2)

    abstract suspend fun applyFromHistory(
        result: Response2
    )

    abstract suspend fun loadRoutingSnapshot(): Router?

    class CachedDrawRenderStack(
        beforeKey: String,
        afterKey: String,
        componentLengthAfter: Int = 0,
    ) : DrawRenderStack.CacheBean(beforeKey, afterKey, componentLengthAfter) {

        // Compared with the found bean by equals, meaning by cache name and cache key.
        private val sourceKey = OrgDrawProxyCache(afterKey)

        constructor(beforeKey: String) : this("EMPTY_CACHE_KEY", beforeKey)

        // The bean found or created by the last syncCacheBean; unbind restores from it.
        var cachedBean: OrgDrawProxyCache? = null

        // After the base class rebinds on redo, the proxy's disk bean is re-pointed at this
        // entry's key.
        override suspend fun redoBindDrawRender(
            proxy: OrgDrawProxyView,
            afterStack: DrawRenderStack.CacheBean,
        ) {
            super.redoBindDrawRender(proxy, afterStack)
            syncCacheBean(proxy)
        }

        // Comparison is off for this bean, whatever the indices.
        override fun isCompareEnable(
            before: Int,
            after: Int,
        ) = false

        // Finds the bean under "currentOrgDrawProxyCacheDiskBean", or builds one on IO from the
        // pending drawable and registers it. If the key already holds another type, it reports
        // this and builds a fresh bean without registering it. A bean equal to sourceKey leaves
        // everything unchanged. Otherwise the key is pointed at sourceKey, the pending drawable
        // becomes a copy of the current one, and the old bean's root layer is emptied.
        suspend fun syncCacheBean(proxy: OrgDrawProxyView) {
            cachedBean = when (val existing = proxy.cacheMap.run {
                if (!proxy.cacheMap.containsKey("currentOrgDrawProxyCacheDiskBean")) {
                    withContext(Dispatchers.IO) {
                        // With no pending drawable there is nothing to cache, and the result is
                        // null.
                        val drawable = proxy.getPendingDrawable() ?: return@withContext null
                        val cache = OrgDrawProxyCache()
                        cache.storeValue(drawable)
                        proxy.putCacheValueAlt("OrgDrawProxyCacheDiskBean", cache)
                        cache
                    }.also {
                        if (it != null) proxy.cacheMap.put(1, "currentOrgDrawProxyCacheDiskBean", it)
                    }
                } else {
                    get("currentOrgDrawProxyCacheDiskBean")
                }

            }) {
                is OrgDrawProxyCache? -> existing

                else -> {
                    AppFeatures.reportException(
                        RuntimeException("key{currentOrgDrawProxyCacheDiskBean} 重复了！ 需要的的是 ${OrgDrawProxyCache::class.java.canonicalName} ,发现的是 ${existing}")
                    )
                    // Unlike the first branch, this fresh bean is not put into cacheMap.
                    withContext(Dispatchers.IO) {
                        val drawable = proxy.getPendingDrawable() ?: return@withContext null
                        val cache = OrgDrawProxyCache()
                        cache.storeValue(drawable)
                        proxy.putCacheValueAlt("OrgDrawProxyCacheDiskBean", cache)
                        cache
                    }
                }
            }



            LogUtils2.log(cachedBean, sourceKey, cachedBean == sourceKey)
            if (cachedBean == sourceKey) {
                return
            }
            proxy.putCacheValueAlt("currentOrgDrawProxyCacheDiskBean", sourceKey)

            // Null when there is no current drawable or it cannot be turned into a bitmap.
            proxy.setPendingDrawable(proxy.getCurrentDrawable()?.let {
                CacheBitmapResolver.toBitmap(it)?.let { bitmap ->
                    UnrecyclableBitmap(bitmap)
                }
            })
            // Its pixels stay reachable through loadValue, which reads them back from the bitmap
            // store.
            cachedBean?.detachBitmap()
        }

        // On undo, the saved bean's image is loaded back as the pending drawable and the key is
        // pointed at that bean again; it does nothing if no sync has run.
        override suspend fun unbindDrawRender(proxy: OrgDrawProxyView) {
            super.unbindDrawRender(proxy)
            val cachedBean = cachedBean ?: return
            val bitmap = withContext(Dispatchers.IO) {
                cachedBean.loadValue()
            }
            proxy.setPendingDrawable(bitmap)
            proxy.putCacheValueAlt("currentOrgDrawProxyCacheDiskBean", cachedBean)

        }
    }

    class OrgDrawProxyCache(
        s: String = "",
    ) : ResourceBaseItem("photo_eraser", s) {
        /**
         * Equality and hashCode use only the cache name and key, so two beans holding different
         * layers can be equal.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is OrgDrawProxyCache) {
                return false
            }

            return this.cacheName == other.cacheName && this.cacheKey == other.cacheKey
        }

        override fun hashCode(): Int = cacheName.hashCode() * 31 + cacheKey.hashCode()

        /**
         * Lazy, so the store is only built once a value is stored or loaded; it shares this bean's
         * name.
         */
        private val bitmapHolder by lazy { BitmapStore(cacheName, s) }

        var layer: BaseDrawProxy? = null

        /**
         * For a proxy chain, the key comes from the proxy's layer and the chain is kept with its
         * root layer emptied, so the bean holds no pixels. A plain image keeps only its key. A
         * missing key becomes "".
         */
        override fun storeValue(fill: ImageWrapper) {
            if (fill is BaseDrawProxy) {
                cacheKey = CacheBitmapResolver.getCacheKey(fill.layer) ?: ""
                layer = fill
                fill.rootProxy().layer = EmptyLayer.EMPTY
            } else {
                cacheKey = CacheBitmapResolver.getCacheKey(fill) ?: ""
                layer = null
            }

            bitmapHolder.cacheKey = cacheKey
        }

        fun detachBitmap() {
            layer?.rootProxy()?.layer = EmptyLayer.EMPTY
        }

        /**
         * Null when the store has no bitmap. For a stored chain, the loaded bitmap is put back as
         * the root layer and the chain is returned; otherwise the bitmap is returned alone.
         */
        override fun loadValue(): ImageWrapper? {
            val bitmap = bitmapHolder.loadValue() ?: return null
            val unrecycler = UnrecyclableBitmap(bitmap)

            val layer = layer ?: return unrecycler

            layer.rootProxy().layer = unrecycler
            return layer
        }
    }

    /**
     * The log tag is the panel's title.
     */
    private fun logTag(): String = getTitle()

    companion object {
        // MMKV key that holds the panel type while a routed navigation waits for its result.
        const val ROUTING_KEY = "Routing"

        /** A scaled copy of the image, as a bitmap layer. */
        private fun ImageWrapper.resize(width: Int, height: Int, filter: Boolean): ImageWrapper =
            ImageWrapper.fromBitmap(Bitmap.createScaledBitmap(getBitmap(), width, height, filter))

        /** The innermost proxy of a chain of proxies: the one whose layer is the image itself. */
        private fun BaseDrawProxy.rootProxy(): BaseDrawProxy {
            // Example: if A's layer is proxy B and B's layer is a bitmap, the loop steps from A to
            // B and returns B.
            var proxy = this
            while (true) {
                proxy = proxy.layer as? BaseDrawProxy ?: return proxy
            }
        }

    }
}
