/*
 * Binds a callback-supplied GPU filter to an effect target, renders the host drawable's bitmap
 * off-screen through a helper cached on the host, and writes the output into a reusable result
 * layer. attach captures the source bitmap and installs a size-checked bitmap pool. launchRender
 * or renderCurrent then bind the filter and render, and updateResult keeps or drops the layer
 * depending on whether the target reports a change. Nested beginUpdate/endUpdate calls hold
 * renders back. detach clears the pool, cancels jobs and unbinds the filter.
 */
package unnamed

import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * 统一负责滤镜绑定、离屏渲染以及结果回写。
 */
class GpuFilterController(
    private val host: OrgDrawProxyView,
    scopeOwner: LifecycleOwner,
) {
    /**
     * provideFilter is called on every render; onResult gets null when no bitmap was rendered or
     * the target reports no change.
     */
    interface FilterCallback {
        fun provideFilter(target: EffectSource<*>): GPUImageFilter
        fun onResult(image: ImageWrapper?)
    }

    private val filterLazy = lazy(::createFilter)

    /**
     * The helper is stored in the host's cacheMap, so controllers built on the same host share one
     * off-screen surface.
     */
    private val helperLazy = lazy { findOrCreateHelper(host) }

    private val scopeLazy = lazy { createScope(scopeOwner) }

    private var callback: FilterCallback? = null
    private var bitmapPool: StackBitmapPool3? = null
    private var sourceBitmap: Bitmap? = null
    private var resultImage: BitmapLayer? = null
    private var filterTarget: EffectSource<*>? = null
    private var boundFilter: GPUImageFilter? = null

    fun getFilter(): GPUImageFilter = filterLazy.value

    fun getHelper(): OffScreenGLSurfaceHelper = helperLazy.value

    fun getScope(): JobWatcher = scopeLazy.value

    fun getResultImage(): BitmapLayer? = resultImage

    fun getTarget(): EffectSource<*>? = filterTarget

    fun attach(callback: FilterCallback) {
        this.callback = callback
        // With no current drawable nothing is captured, so later renders return early while
        // sourceBitmap is still null.
        host.getCurrentDrawable()?.let { drawable ->
            val targetWidth = drawable.width
            val targetHeight = drawable.height
            sourceBitmap = drawable.bitmap
            // The pool only creates bitmaps matching the drawable's size; for a 1080x1920
            // drawable, a 540x960 request yields null.
            val pool = StackBitmapPool3 { w, h, config ->
                obtainBitmap(targetWidth, targetHeight, w, h, config)
            }
            bitmapPool = pool
            getHelper().setBitmapPool(pool)
        }
    }

    fun detach() {
        bitmapPool?.clear()
        getHelper().setBitmapPool(null)
        getHelper().clearFilterAsync()
        resultImage = null
        bitmapPool = null
        getScope().cancel()
        callback = null
        boundFilter?.let { filter ->
            filterTarget?.unBindFilter(filter)
            boundFilter = null
        }
        filterTarget = null
    }

    fun setResultImage(image: BitmapLayer?) {
        resultImage = image
    }

    /**
     * Unlike replaceTarget, this forgets the bound filter without unbinding it from the previous
     * target.
     */
    fun setTarget(target: EffectSource<*>?): GpuFilterController {
        filterTarget = target
        boundFilter = null
        return this
    }

    fun replaceTarget(target: EffectSource<*>?): GpuFilterController {
        boundFilter?.let { filter ->
            filterTarget?.unBindFilter(filter)
            boundFilter = null
        }
        filterTarget = target
        return this
    }

    fun unbindFilter() {
        boundFilter?.let { filterTarget?.unBindFilter(it) }
    }

    // Open beginUpdate calls; renders wait until the last one ends.
    private var updateDepth = 0

    /** Starts a batch of changes to the target: no render runs until the matching endUpdate. */
    fun beginUpdate() {
        updateDepth++
    }

    /** Ends a batch; when the outermost batch ends, renders once if [render]. */
    fun endUpdate(render: Boolean) {
        // Surplus endUpdate calls cannot push the depth below zero; begin, begin, endUpdate(true)
        // leaves depth 1 and renders nothing, and the next endUpdate(true) renders once.
        if (updateDepth > 0) updateDepth--
        if (updateDepth == 0 && render) launchRender()
    }

    fun launchRender(async: Boolean = true) {
        // Inside a batch the call is dropped rather than queued; only endUpdate(true) issues the
        // deferred render.
        if (updateDepth > 0) return
        val bitmap = sourceBitmap ?: return
        val target = filterTarget ?: return
        val cb = callback ?: return
        getScope().launch(async) {
            val rendered = renderAsync(bitmap, target, cb)
            deliverResult(rendered, cb)
        }
    }

    suspend fun awaitReady() {
        getScope().awaitJob()
    }

    suspend fun renderCurrent(): ImageWrapper? {
        val bitmap = sourceBitmap ?: return null
        val target = filterTarget ?: return null
        val cb = callback ?: return null
        val rendered = renderAsync(bitmap, target, cb)
        // Unlike launchRender, this ignores updateDepth and returns the result instead of passing
        // it to onResult.
        return updateResult(rendered)
    }

    fun release() {
        resultImage?.let {
            // The result's bitmap goes back to the pool for reuse before the layer is dropped.
            bitmapPool?.putBitmap(it.getBitmap())
            resultImage = null
        }
        boundFilter?.let { filter ->
            filterTarget?.unBindFilter(filter)
            boundFilter = null
        }
    }

    private suspend fun renderAsync(
        bitmap: Bitmap,
        target: EffectSource<*>,
        callback: FilterCallback,
    ): Bitmap? {
        // A filter is requested and bound before every render; boundFilter records it so detach,
        // release and replaceTarget can unbind it later.
        val filter = callback.provideFilter(target)
        target.bindFilter(filter)
        boundFilter = filter
        return getHelper().getSafetyResultBitmap(bitmap, filter)
    }

    private fun deliverResult(bitmap: Bitmap?, callback: FilterCallback) {
        callback.onResult(updateResult(bitmap))
    }

    private fun updateResult(bitmap: Bitmap?): ImageWrapper? {
        if (bitmap == null) return null
        val target = filterTarget
        // Without a target the result is always kept
        val hasChange = target?.hasChange() ?: true
        // When the target reports no change, the layer is dropped and null is returned, even
        // though a bitmap was rendered.
        if (!hasChange) {
            resultImage = null
        } else {
            // An existing layer is updated in place, so holders of the earlier layer see the new
            // bitmap.
            resultImage?.setBitmap(bitmap) ?: run {
                resultImage = BitmapLayer(bitmap)
            }
        }
        return resultImage
    }

    private companion object {
        fun createFilter() = GPUImageFilter()

        fun findOrCreateHelper(host: OrgDrawProxyView): OffScreenGLSurfaceHelper {
            val name = OffScreenGLSurfaceHelper::class.java.name
            // If another type is cached under this key, it is reported and a new helper is
            // returned without being cached.
            return if (host.cacheMap.contains(name)) {
                host.cacheMap.get(name).let { helper ->
                    if (helper is OffScreenGLSurfaceHelper) {
                        helper
                    } else {
                        AppFeatures.reportException(RuntimeException(
                            "key{${name}} 重复了！ 需要的的是 ${OffScreenGLSurfaceHelper::class.java.canonicalName} ,发现的是 $helper"
                        ))
                        OffScreenGLSurfaceHelper()
                    }
                }
            } else {
                OffScreenGLSurfaceHelper().also {
                    host.cacheMap.put(1, name, it)
                }
            }
        }

        // Only hands out bitmaps with the source drawable's size
        fun obtainBitmap(
            expectedWidth: Int,
            expectedHeight: Int,
            requestedWidth: Int,
            requestedHeight: Int,
            config: Bitmap.Config,
        ): Bitmap? = if (requestedWidth != expectedWidth || requestedHeight != expectedHeight) {
            null
        } else {
            Bitmap.createBitmap(requestedWidth, requestedHeight, config)
        }

        /**
         * Render jobs run in the owner's lifecycleScope.
         */
        fun createScope(owner: LifecycleOwner): JobWatcher = JobWatcher(owner.lifecycleScope)
    }
}
