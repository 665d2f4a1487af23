/*
 * Runs a GPU filter over one source bitmap off screen and passes the wrapped result to a callback.
 * attach stores the bitmap and callback and builds a pool that creates bitmaps only at the
 * source's size. setFilterHost or replaceFilterHost picks the host. startFilterJob then launches a
 * job that builds a filter through the callback, attaches it to the host, renders through the
 * off-screen GL helper and reports the result. The last result and filter are kept so
 * recycleResult or reset can return the bitmap to the pool and detach the filter.
 */
package unnamed

import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlinx.coroutines.CoroutineScope

class GpuFilterPipeline(scope: CoroutineScope) {
    private var sourceBitmap: Bitmap? = null
    private var bitmapPool: StackBitmapPool? = null
    var cachedResult: BitmapLayer? = null

    var filterHost: FilterHost<*>? = null
        private set
    private var currentFilter: GPUImageFilter? = null
    private var listener: FilterCallback? = null

    val filterInstance by lazy { GPUImageFilter() }
    /**
     * Kept as a Lazy so reset and destroy2 can check isInitialized and not create a GL helper just
     * to tear it down.
     */
    private val glHelperLazy = lazy { OffScreenGLSurfaceHelper() }
    val glHelper: OffScreenGLSurfaceHelper by glHelperLazy
    val scopeHelper by lazy { LaunchController(scope) }

    private fun setResult(bitmap: Bitmap?, callback: FilterCallback){
        val result = updateResult(bitmap)
        callback.onResult(result)
    }

    fun recycleResult() {
        cachedResult?.let {
            bitmapPool?.putBitmap(it.bitmap)
            cachedResult = null
        }
        currentFilter?.let {
            filterHost?.detachFilter(it)
            currentFilter = null
        }
    }

    fun updateResult(bitmap: Bitmap?): ImageWrapper? {
        if (bitmap == null){
            return null
        }
        // A disabled host clears the cached layer, so callers get null even though a bitmap was
        // rendered.
        if (filterHost?.isEnabled() == false){
            cachedResult = null
        }else{
            // Reuses the existing layer by swapping its bitmap, and allocates a new layer only on
            // the first result.
            cachedResult?.setBitmap(bitmap) ?: run {
                cachedResult = BitmapLayer(bitmap)
            }
        }
        return cachedResult
    }

    fun attach(bitmap: Bitmap, callback: FilterCallback){
        listener = callback
        val (width, height) = bitmap.width to bitmap.height
        sourceBitmap = bitmap
        // The factory returns null for any other size, so with a 1080x1920 source a request for
        // 540x960 gets no new bitmap.
        bitmapPool = StackBitmapPool(
            factory = { pooledWidth, pooledHeight, config ->
                if (pooledWidth == width && pooledHeight == height) Bitmap.createBitmap(
                    pooledWidth, pooledHeight, config
                ) else {
                    null
                }
            }
        )
        glHelper.setBitmapPool(bitmapPool)
    }

    fun destroy2(){
        reset()
        if (glHelperLazy.isInitialized()){
            glHelper.destroy()
        }
    }

    fun reset(){
        bitmapPool?.clear()
        if (glHelperLazy.isInitialized()){
            glHelper.setBitmapPool(null)
            glHelper.clearFilterAsync()
        }
        cachedResult = null
        bitmapPool = null
        // Cancels the running job before the listener and host are dropped, so a late job cannot
        // report through a cleared callback.
        scopeHelper.cancelJob()
        listener = null
        currentFilter?.let {
            filterHost?.detachFilter(it)
            currentFilter = null
        }
        filterHost = null
    }

    fun applyFilter(){
        // Detaches the current filter from the host but keeps the reference in currentFilter.
        currentFilter?.let {
            filterHost?.detachFilter(it)
        }
    }

    fun startFilterJob(){
        // Silently does nothing unless attach has set a bitmap and callback and a host has been
        // set.
        val bitmap = sourceBitmap ?: return
        val filterHost = filterHost ?: return
        val callback = listener ?: return
        scopeHelper.launch(filterHost){
            val resultBitmap = filterBitmap(bitmap, filterHost, callback)
            setResult(resultBitmap, callback)
        }
    }

    fun setFilterHost(host: FilterHost<*>?): GpuFilterPipeline {
        filterHost = host
        // Drops the filter reference without detaching it from the previous host, unlike
        // replaceFilterHost.
        currentFilter = null
        return this@GpuFilterPipeline
    }

    fun replaceFilterHost(host: FilterHost<*>?): GpuFilterPipeline {
        currentFilter?.let {
            filterHost?.detachFilter(it)
            currentFilter = null
        }
        filterHost = host
        return this@GpuFilterPipeline
    }

    /**
     * Order matters here: the filter is built, attached to the host and recorded before rendering,
     * so recycleResult can detach it later.
     */
    private suspend fun filterBitmap(
        bitmap: Bitmap,
        host: FilterHost<*>,
        callback: FilterCallback,
    ): Bitmap? = callback.buildFilter(host)
        .also { host.attachFilter(it) }
        .also { currentFilter = it }
        .let {
            glHelper.getSafetyResultBitmap(bitmap, it)
        }

    interface FilterCallback {
        fun buildFilter(host: FilterHost<*>): GPUImageFilter
        fun onResult(result: ImageWrapper?)
    }
}
