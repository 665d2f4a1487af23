/*
 * Holds the image an editing surface shows, plus a second pending image. It draws either the
 * current image through a shared transform matrix or, in proxy mode, the pending image against the
 * current one. Setting a drawable resets and refits the matrix only when the image source changes;
 * fitting runs on the main thread, or is posted to the proxy view from other threads. Touch events
 * go to the lazily built renderer and then to a gesture handler that both use the same matrix. A
 * keyed object cache tags entries with a scope id: scope 0 entries are dropped by
 * releaseUnusedEntries, and every entry is dropped by close.
 */
package unnamed

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.view.MotionEvent
import androidx.core.graphics.withSave
import java.io.Closeable

open class OrgDrawProxyView constructor(
    application: Application
) : BaseProxyRenderer(application), Invalidatable, BitmapSink, Closeable {

    /**
     * restoreCurrentBean treats an entry under CURRENT_BEAN_KEY as a marker; when it holds a
     * ResourceBaseItem, the image is loaded from the item stored under ORG_BEAN_KEY.
     */
    companion object {
        const val ORG_BEAN_KEY = "OrgDrawProxyCacheDiskBean"
        const val CURRENT_BEAN_KEY = "currentOrgDrawProxyCacheDiskBean"
    }

    private var currentDrawable: ImageWrapper? = null
    private var pendingDrawable: ImageWrapper? = null
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var proxyMode: Boolean = false

    /**
     * Maps image pixels to view coordinates. The renderer gets this object when it is built, so
     * replacing the field alone would leave the renderer on the old matrix; setDrawMatrix hands it
     * over too.
     */
    private var drawMatrix: Matrix = Matrix()
    val pointBuffer: FloatArray by lazy {
        FloatArray(2)
    }
    val cacheMap: ObjectCache<String, Any> by lazy {
        ObjectCache()
    }

    /**
     * Built on first access with whatever matrix getDrawMatrix returns at that moment.
     */
    val renderer: ElasticityMoveScaleUtils by lazy {
        ElasticityMoveScaleUtils(application, this, getDrawMatrix())
    }

    private val touchHandler: TouchGestureHandler by lazy {
        TouchGestureHandler(application.applicationContext)
    }

    /**
     * Created once so the same lambda is handed to the touch handler on every event.
     */
    private val invalidateAction: () -> Unit = {
        invalidate()
    }

    override fun getCurrentDrawable(): ImageWrapper? {
        return currentDrawable
    }

    override fun setBitmap(bitmap: Bitmap?) {
        super<BitmapSink>.setBitmap(bitmap)
    }

    override fun invalidate() {
        invalidateProxy()
    }

    /**
     * onDraw passes the pending image as the source and the current image second. When both exist
     * and come from different sources, the source is stretched into the renderer's image rect and
     * the matrix is ignored; otherwise the source is drawn through the matrix, and nothing is
     * drawn when it is null.
     */
    open fun drawDrawable(
        canvas: Canvas,
        sourceImageWrapper: ImageWrapper?,
        imageWrapper: ImageWrapper?,
    ) {
        if (sourceImageWrapper != null && imageWrapper != null && !sourceImageWrapper.isSameSource(imageWrapper)) {
            sourceImageWrapper.drawInRectF(canvas, null, renderer.getImageRect(), null)
        } else {
            sourceImageWrapper?.drawWithMatrix(canvas, getDrawMatrix(), null)
        }
    }

    override fun setDrawable(drawable: ImageWrapper?) {
        val oldDrawable = currentDrawable
        // isSame is true only when old and new are both non-null and share a source, so null to
        // image, image to null and a new source all reset the matrix; the same source keeps the
        // current zoom and pan.
        val isSame = drawable?.let {
            oldDrawable?.isSameSource(it) ?: false
        } ?: false
        currentDrawable = drawable

        if (!isSame) {
            getDrawMatrix().reset()
            updateDrawSize()
        }
        invalidateProxy()
    }

    @ExperimentalMarker
    fun setDrawableOrWrap(drawable: ImageWrapper?) {
        val sourceDrawable = currentDrawable
        // Only two cases act: an existing MutableDrawable gets its overlay replaced in place; a
        // BitmapLayer is wrapped into a new MutableDrawable on the same bitmap, keeping the
        // unrecyclable flag. Any other type, or null, leaves everything unchanged.
        when (sourceDrawable) {
            is MutableDrawable -> {
                sourceDrawable.setOverlay(drawable)
            }
            is BitmapLayer -> {
                val mutableDrawable = MutableDrawable(sourceDrawable.bitmap).apply {
                    setUnrecyclable(sourceDrawable is UnrecyclableBitmap)
                    setOverlay(drawable)
                }
                currentDrawable = mutableDrawable
                invalidate()
            }
        }
    }

    /**
     * 更新恢复视图的主绘制尺寸
     */
    open fun updateDrawSize() {
        val source = currentDrawable
        if (null != source) {
            val sourceWidth = source.width
            val sourceHeight = source.height
            // An empty image or a view not yet measured skips fitting; onSizeChanged calls this
            // again once the view has a size.
            if (sourceWidth <= 0 || sourceHeight <= 0
                || this.currentWidth() <= 0
                || this.currentHeight() <= 0){
                return
            }
            // Off the main thread the fit is posted with the sizes captured now; with no proxyView
            // nothing is posted.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                fitDrawable(sourceWidth, sourceHeight)
                return
            }
            proxyView?.post {
                fitDrawable(sourceWidth, sourceHeight)
            }
        }
    }

    fun restoreCurrentBean() {
        // Captured before currentDrawable is replaced, so the source comparison below is against
        // the previous image.
        val current = currentDrawable
        val currentBean = cacheMap.get(CURRENT_BEAN_KEY)
        if (currentBean is ResourceBaseItem) {
            removeCacheValue(CURRENT_BEAN_KEY)
            (cacheMap.get(ORG_BEAN_KEY) as? ResourceBaseItem)?.loadValue()?.let {
                pendingDrawable = it as ImageWrapper
            }
        }
        // A BaseDrawProxy is unwrapped to its layer, so the current image is never the proxy
        // itself.
        pendingDrawable = pendingDrawable?.let { if (it is BaseDrawProxy) it.layer else it }
        currentDrawable = pendingDrawable
        // With no previous image, or a null pending image, the matrix is neither reset nor
        // refitted here.
        if (null != current) {
            if (pendingDrawable?.isSameSource(current) == false) {
                getDrawMatrix().reset()
                updateDrawSize()
            }
        }
    }

    fun fitDrawable(sourceWidth: Int, sourceHeight: Int) {

        // The renderer is reset before receiving the new bounds so no earlier gesture state
        // carries over.
        renderer.reset()
        // updateBounds also gives the renderer's image transform the source size, which its
        // displayRect (the image's bounds on screen, read by the tools) is built from.
        renderer.updateBounds(
            currentWidth(), currentHeight(),
            sourceWidth, sourceHeight,
        )

        // The matrix is set only once the view size is known, from onSizeChanged or the setters,
        // and the renderer produced a non-empty image rect.
        if (viewWidth > 0 && viewHeight > 0
            && renderer.getImageRect().width() > 0
            && renderer.getImageRect().height() > 0
        ) {
            val src = RectF(0f, 0f, sourceWidth.toFloat(), sourceHeight.toFloat())
            val originalRect = Rect()
            getBounds(originalRect)
            val dst = RectF(originalRect)
            // Raising dst.top moves the fitted centre up by half the bias. Example: source
            // 1000x500 into bounds 500x500 at density 2 gives a 14 px bias, so dst is 500x514;
            // CENTER scales by min(0.5, 1.028) = 0.5, giving a 500x250 image centred at y 243, so
            // its top lands at 118.
            val centerYBias = DensityUtils2.dpToPx(context, 7f).toFloat()
            dst.top = dst.top - centerYBias
            getDrawMatrix().setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
            renderer.getTarget().invalidate()
        }
        invalidate()
    }

    override fun close() {
        try {
            // Each Closeable value is closed on its own, so one failing close is reported and the
            // loop continues; the map is cleared afterwards.
            cacheMap.values().forEach { entry ->
                val value = entry
                if (value is Closeable) {
                    try {
                        value.close()
                    } catch (e: Exception) {
                        AppFeatures.reportException(e)
                    }
                }
            }
            cacheMap.clear()
        } catch (e: Exception) {
            AppFeatures.reportException(e)
        }

    }

    /**
     * The renderer sees each event before the touch handler. Returning true in every case keeps
     * the rest of the gesture coming to this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        renderer.onTouchEvent(event)
        touchHandler.handleTouch(event, getDrawMatrix(), invalidateAction)
        return true
    }

    fun setTouchTracking(enable: Boolean) {
        touchHandler.setTracking(enable)
        invalidate()
    }

    fun getTouchTracking(): Boolean {
        return touchHandler.isTracking()
    }

    fun resetTouchHandler() {
        touchHandler.reset()
        invalidate()
    }

    fun enableProxyMode() {
        proxyMode = true
        invalidate()
    }

    fun disableProxyMode() {
        proxyMode = false
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Reads the proxy view's size, not the w and h arguments; with no proxy view nothing is
        // updated.
        proxyView?.let { view ->
            viewWidth = view.width
            viewHeight = view.height
            updateDrawSize()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (proxyMode) {
            drawDrawable(canvas, pendingDrawable, currentDrawable)
        } else {
            currentDrawable?.let {
                val matrix = getDrawMatrix()
                // The save and restore keep the matrix from leaking into later drawing; the touch
                // overlay is drawn in image coordinates, sized to the image.
                canvas.withSave {
                    canvas.concat(matrix)
                    it.drawAt(canvas, 0f, 0f, null)
                    touchHandler.drawOverlay(canvas, it.width, it.height)
                }
            }
        }
    }

    /**
     * The Default variants store in scope 0, which releaseUnusedEntries frees; the others use
     * scope 1, which only close frees. The Type variants key by the class name.
     */
    inline fun <reified T : Any> getOrCreateByKeyDefault(key: String, crossinline creator: () -> T): T {
        return getOrCreateKeyAt<T>(0, key) {
            creator()
        }
    }

    inline fun <reified T : Any> getOrCreateByKey(key: String, crossinline creator: () -> T): T {
        return getOrCreateKeyAt(1, key) {
            creator()
        }
    }

    inline fun <reified T : Any> getOrCreateType(noinline creator: () -> T): T {
        return getOrCreateTypeAt(1, creator)
    }

    inline fun <reified T : Any> getOrCreateTypeDefault(noinline creator: () -> T): T {
        return getOrCreateTypeAt(0, creator)
    }

    inline fun <reified T: Any> getOrCreateTypeAt(scopeId: Int, noinline creator: () -> T): T {
        return getOrCreateKeyAt<T>(scopeId, T::class.java.name, creator)
    }

    inline fun <reified T> getCachedKey(key: String): T? = cacheMap.get(key) as? T
    inline fun <reified T : Any> getCachedType(): T? = cacheMap.get(T::class.java.name) as? T

    inline fun <reified T : Any> getOrCreateKeyAt(scopeId: Int, key: String, crossinline creator: () -> T): T {
        // A key holding a value of another type is reported, and a fresh instance is returned
        // without being stored, so the old entry stays and every later call creates again.
        if (cacheMap.containsKey(key)) {
            val cached = cacheMap.get(key)
            if (cached is T) {
                return cached
            }
            AppFeatures.reportException(
                RuntimeException(
                    "key{${key}} 重复了！ " +
                        "需要的的是 ${T::class.java.canonicalName} ," +
                        "发现的是 ${cached}"
                )
            )
            return creator.invoke()
        }
        return creator.invoke().also {
            cacheMap.put(scopeId, key, it)
        }
    }


    fun putCacheValueAlt(key: String, value: Any): Any? {
        return putCacheEntry(1, key, value)
    }

    fun putCacheValue(key: String, value: Any): Any? {
        return putCacheEntry(0, key, value)
    }

    fun putCacheEntry(scopeId: Int, key: String, value: Any): Any? {
        cacheMap.put(scopeId, key, value)
        return Unit
    }

    fun removeCacheValue(key: String): Any? {
        return cacheMap.remove(key)
    }

    /**
     * The touch handler reads the matrix through getDrawMatrix on each event, so only the renderer
     * needs the new instance.
     */
    open fun setDrawMatrix(matrix: Matrix) {
        this.drawMatrix = matrix
        renderer.setMatrix(matrix)
    }

    fun enableTouch(enable: Boolean) {
        renderer.setTouchEnabled(enable)
    }

    fun setViewWidth(value: Int) {
        this.viewWidth = value
    }

    fun getViewWidth(): Int {
        return this.viewWidth
    }

    fun setViewHeight(value: Int) {
        this.viewHeight = value
    }

    fun getViewHeight(): Int {
        return this.viewHeight
    }

    fun setPendingDrawable(drawable: ImageWrapper?) {
        pendingDrawable = drawable
    }

    fun setPendingDrawableAndApply(drawable: ImageWrapper?) {
        pendingDrawable = drawable
        setDrawable(drawable)
    }

    fun getPendingDrawable(): ImageWrapper? {
        return pendingDrawable
    }

    open fun getDrawMatrix(): Matrix {
        return this.drawMatrix
    }

    fun hasRendererState(): Boolean {
        return this.renderer.isActive()
    }

    fun releaseUnusedEntries() {
        try {
            // Entries are removed through the iterator so the map can change during the walk. A
            // scope 0 value whose close fails is reported and still removed.
            val iterator = cacheMap.entryIterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.value.getScopeId() == 0) {
                    val value = entry.value.getPayload()
                    if (value is Closeable) {
                        try {
                            value.close()
                        } catch (e: Exception) {
                            AppFeatures.reportException(e)
                        }
                    }
                    iterator.remove()
                }
            }
        } catch (e: Exception) {
            AppFeatures.reportException(e)
        }
    }

    fun isProxyMode(): Boolean {
        return this.proxyMode
    }
}

/** Whether a touch falls on the image an editing view shows. */
object HitTester {
    /**
     * These buffers are shared by every call, so concurrent calls would overwrite each other's
     * values.
     */
    private val inverse = Matrix()
    private val point = FloatArray(2)

    /** True when view point (x, y) maps, through the view's draw matrix, into its current image. */
    fun hitTest(view: OrgDrawProxyView, x: Float, y: Float): Boolean {
        val image = view.getCurrentDrawable() ?: return false
        // A matrix with no inverse, such as one with zero scale, counts as a miss.
        if (!view.getDrawMatrix().invert(inverse)) return false
        point[0] = x
        point[1] = y
        inverse.mapPoints(point)
        // Right and bottom edges are exclusive. Example: with scale 2 and translate (10, 10),
        // touch (110, 50) maps to (50, 20), inside a 100x100 image.
        return point[0] >= 0f && point[1] >= 0f && point[0] < image.width && point[1] < image.height
    }
}
