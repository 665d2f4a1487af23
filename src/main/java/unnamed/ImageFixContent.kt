/*
 * Keeps an editable bitmap and the transform that places it inside a display rectangle, then
 * draws, drags, scales and rotates it. The ContainerSizeHelper reports layout changes through
 * onRectChange. That method recomputes the fitted transform and has the lazily built
 * PositionHelper reset, recenter or shift the image, unless a ready interceptor controller takes
 * the change. The working bitmap and the clip bitmap sit in BitmapCacheProperty stores whose keys
 * point into a shared BitmapCache, so undo states are written under time-based keys. Most mutating
 * calls end with invalidate, which forwards to the Refresher.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.graphics.toAndroidRect
import androidx.core.graphics.toRectF
import com.ralbenex.codeutils.AppUtils
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The constructor bitmap is never drawn on: edits go to a mutable ARGB_8888 copy held in
 * contentStore. The original is used only for showOriginal drawing and for resetToOriginal.
 */
class ImageFixContent(private val refresher: Refresher, private val original: Bitmap) :
    ContainerSizeHelper.SizeChangeListener {

    interface Refresher {
        fun refresh()
    }

    /**
     * Set by setClip, cleared by resetToOriginal and read by getCacheKey; it is separate from the
     * keys held by the two stores.
     */
    private var cacheKey: String? = null

    /**
     * Translation that the fitted transform would have, recomputed in updateDefaultTransformation;
     * translateBy measures drag resistance from this point.
     */
    private var originX = 0f
    private var originY = 0f

    private var sizeProvider: (() -> Int)? = null

    private var showOriginal: Boolean = false
    private var interceptorProvider: (() -> BaseImageFixController?)? = null
    private val bitmapCacheLazy : Lazy<BitmapCache> = lazy { ImageFixTopController.getCache() }

    private val contentStore = BitmapCacheProperty<ImageFixContent, Bitmap>(original.copy(Bitmap.Config.ARGB_8888, true))
    private val clipStore = BitmapCacheProperty<ImageFixContent, Bitmap?>(null)
    private val viewRect = RectF()

    private var imageMatrix: ObservableMatrix = ImageFixMatrix()
    private val displayMatrix = Matrix()
    private val invertedMatrix = Matrix()
    /**
     * Shared scratch buffer for the getScaleX, getScaleY and getTranslationOf extensions, so each
     * call overwrites the previous values.
     */
    private val matrixValues = FloatArray(9)
    private val boundsPoints = FloatArray(4)
    private val tmpPoints = FloatArray(4)

    /**
     * Fit scale from the last updateDefaultTransformation; maxScale is ten times it, e.g. fit 0.4
     * allows zooming up to 4.0.
     */
    private var currentScale = 1f
    private val maxScale: Float
        get() = currentScale * 10f
    /**
     * getMinScale(true) leaves 7.5% of the display on each side, so the image fills 85% of the
     * tighter axis.
     */
    private val zoomMargin = 0.075f

    /**
     * Registers this object at construction, so display rectangle changes reach onRectChange.
     */
    private val controller = ContainerSizeHelper().apply { addListener(this@ImageFixContent) }

    private val touchHandlerLazy = lazy {
        TouchGestureHandler(AppUtils.getApplication())
    }
    val touchHandler: TouchGestureHandler
        get() = touchHandlerLazy.value

    /**
     * The lambdas read imageMatrix and the content size on every use, so a replaced transform or
     * bitmap is seen by later animations; updateDefaultTransformation supplies the fitted target.
     */
    private val animatorLazy = lazy {
        PositionHelper(
            { imageMatrix },
            { IntSize(displayContent.width, displayContent.height) },
            ::invalidate,
            ::updateDefaultTransformation
        )
    }
    val animator: PositionHelper
        get() = animatorLazy.value

    private var manipulatedContent: Bitmap by contentStore

    private var clipContent: Bitmap? by clipStore

    fun setShowOriginal(show: Boolean) {
        showOriginal = show
    }

    fun getControllerSize(): IntSize = controller.getContainerSize()

    /**
     * Below 85% of the fit scale, each drag step is damped by how far the translation already sits
     * from the fitted origin. The damping reaches zero at minBoundWidth or minBoundHeight: with a
     * bound of 400 and a distance of 200, a dx of 10 becomes 5. fixTranslation then pulls the
     * image back so part of it stays visible.
     */
    fun translateBy(dx: Float, dy: Float) {
        // This local shadows the field; this.currentScale below is the fit scale.
        val currentScale = imageMatrix.getScaleX().toDouble()
        if (currentScale < this.currentScale * 0.85) {
            val translation = imageMatrix.getTranslationOf()
            val distanceX = abs(translation.x - originX)
            val distanceY = abs(translation.y - originY)
            // 计算向外移动的阻力
            imageMatrix.postTranslate(
                dx * (1f - distanceX / minBoundWidth).nonNegative,
                dy * (1f - distanceY / minBoundHeight).nonNegative
            )
        } else {
            imageMatrix.postTranslate(dx, dy)
        }
        fixTranslation()
        invalidate()
    }

    /**
     * Clamps the resistance factor so that dragging past the bound stops movement instead of
     * reversing it.
     */
    val Float.nonNegative: Float
        get() = if (this < 0f) 0f else this

    fun getController(): ContainerSizeHelper = controller

    /**
     * Writes into toMatrix the aspect-preserving transform that centres the whole bitmap in the
     * display rect. As side effects it stores the fit scale and the matching origin. Example: a
     * 1000x500 bitmap in a 0,0,500,500 rect gives scale 0.5 and origin (250-250, 250-125) = (0,
     * 125).
     */
    fun updateDefaultTransformation(toMatrix: Matrix) {
        val originTranslate = getDisplayRect().center
        // Copied because getViewRect returns one shared RectF that later calls overwrite.
        val src = RectF(getViewRect())
        val dst = getDisplayRect().toAndroidRect().toRectF()
        toMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
        val fitScale = toMatrix.getScaleX()
        originX = originTranslate.x - getViewRect().centerX() * fitScale
        originY = originTranslate.y - getViewRect().centerY() * fitScale
        LogUtils.d(
            "ImageFixContent",
            "updateDefaultTransformation: src=$src, dst=$dst, originTranslate=($originX, $originY), resultMatrix=$toMatrix"
        )
        currentScale = toMatrix.getScaleX()
    }

    /**
     * Returns the stored key if still valid. Otherwise it writes the current clip to the cache
     * under a new millisecond-based key and records that key. It returns null when there is no
     * clip.
     */
    fun getClipSavedKey(): String? {
        clipStore.validKey?.let { return it }
        val clip = clipContent ?: return null
        val newCacheKey = "if-undo-clip-${System.currentTimeMillis()}"
        bitmapCache.put(newCacheKey, clip)
        clipStore.key = newCacheKey
        return newCacheKey
    }

    fun setSavedKey(key: String) {
        contentStore.key = key
    }

    /**
     * Same lazy save for the working bitmap, with the cache write done on the calling thread.
     */
    fun getSavedKey(): String {
        contentStore.validKey?.let { return it }
        val newCacheKey = newCacheKey()
        bitmapCache.put(newCacheKey, manipulatedContent)
        contentStore.key = newCacheKey
        return newCacheKey
    }

    /**
     * The cache write runs on the IO dispatcher and the key is recorded on the main dispatcher, so
     * validKey stays unset until both finish.
     */
    suspend fun getSavedKeyAsync(): String {
        // 在后台线程写入缓存，在主线程记录 key
        contentStore.validKey?.let { return it }
        val newCacheKey = newCacheKey()
        withContext(Dispatchers.IO) {
            bitmapCache.put(newCacheKey, manipulatedContent)
        }
        withContext (Dispatchers.Main.immediate) {
            contentStore.key = newCacheKey
        }
        return newCacheKey
    }


    /**
     * The caller decides where the cache write and the key assignment run. The key is returned at
     * once, possibly before either has happened.
     */
    fun getSaveKeyWithSaveMethod(
        saveMethod: (() -> Unit) -> Unit,
        invokeInMainMethod: (() -> Unit) -> Unit
    ): String {
        contentStore.validKey?.let { return it }
        val newCacheKey = newCacheKey()
        saveMethod { bitmapCache.put(newCacheKey, manipulatedContent) }
        invokeInMainMethod { contentStore.key = newCacheKey }
        return newCacheKey
    }

    fun getCacheKeyOrNull(): String? = contentStore.validKey

    fun getViewRect(): RectF {
        viewRect.set(
            0f,
            0f,
            manipulatedContent.width.toFloat(),
            manipulatedContent.height.toFloat()
        )
        return viewRect
    }

    val displayContent: Bitmap
        get() = manipulatedContent

    fun getTransform(): ObservableMatrix = imageMatrix

    fun getDisplayRect(): IntRect = controller.getDisplayRect()

    /**
     * Measures the length of the transformed x axis, so rotation does not change it: scale 2
     * rotated 90° gives MSCALE_X 0 and MSKEW_Y 2, hence 2.
     */
    fun getCurrentScale(): Float = imageMatrix.getScaleX()

    fun getScaledWidth(): Int = (manipulatedContent.width * imageMatrix.getScaleX()).toInt()

    /**
     * 40% of the container side, never below 250, e.g. width 1080 gives 432.
     */
    val minBoundWidth: Float
        get() = (getControllerSize().width / 2.5f).coerceAtLeast(250f)
    val minBoundHeight: Float
        get() = (getControllerSize().height / 2.5f).coerceAtLeast(250f)

    /**
     * Inverts into one shared Matrix, so the returned object changes on the next call.
     */
    fun getInvertedMatrix(): Matrix {
        imageMatrix.invert(invertedMatrix)
        return invertedMatrix
    }

    /**
     * Only two opposite corners are mapped, so the result equals the drawn bounds when the
     * transform just scales and translates.
     */
    fun getMappedRect(): RectF {
        boundsPoints[0] = getViewRect().left
        boundsPoints[1] = getViewRect().top
        boundsPoints[2] = getViewRect().right
        boundsPoints[3] = getViewRect().bottom
        imageMatrix.mapPoints(boundsPoints)
        return RectF(boundsPoints[0], boundsPoints[1], boundsPoints[2], boundsPoints[3])
    }

    val bitmapCache: BitmapCache
        get() = bitmapCacheLazy.value

    fun getCacheKey() : String? = cacheKey

    fun getDisplayMatrix() = displayMatrix

    /**
     * The interceptor is told first. A size change (bit 1) always triggers a reset and stops
     * there. Otherwise the fit is recomputed, and the interceptor may claim the change through
     * canTransform; if it does not, the image is recentred or only shifted vertically depending on
     * allowsPan. Without a ready interceptor the image is always recentred.
     */
    override fun onRectChange(changeType: Int, oldRect: IntRect, newRect: IntRect) {
        LogUtils.d(
            "ImageFixContent",
            "onDisplayRectChanged: oldRect=$oldRect--->newRect=$newRect, changeType=$changeType"
        )
        val controller = interceptorProvider?.invoke()

        if (controller != null && controller.isReady() && controller is ContainerSizeHelper.SizeChangeListener) {
            controller.onRectChange(changeType, oldRect, newRect)
        }
        if ((changeType and 1) != 0) {
            LogUtils.d("ImageFixContent", "onDisplayRectChanged: has size change", controller, controller?.isReady())
            animateReset()
            return
        }
        // The new Matrix is discarded; the call is made for its updates to currentScale, originX
        // and originY.
        updateDefaultTransformation(Matrix())
        if (controller != null && controller.isReady()) {
            LogUtils.d(
                "ImageFixContent",
                "onDisplayRectChanged: controller exist and is active, tag=${controller.getSavedKey()}, needAnimationFitIn=${controller.allowsPan()}"
            )
            if (controller.canTransform(anchor, changeType, oldRect, newRect)) {
                LogUtils.d(
                    "ImageFixContent",
                    "onDisplayRectChanged: controller intercept the display rect change ,tag=${controller.getSavedKey()}"
                )
            } else if (controller.allowsPan()) {
                animateCenter()
            } else {
                // Moves the mapped centre onto the new rect's centre, e.g. new centre y 600 and
                // mapped centre 500 give +100. The shift happens only when not zoomed past the fit
                // scale.
                animateVerticalOffset(newRect.center.y - getMappedRect().centerY())
            }
        } else {
            LogUtils.d("ImageFixContent", "onDisplayRectChanged: controller not exist or not active")
            animateCenter()
        }
    }

    fun Matrix.getScaleX(): Float {
        getValues(matrixValues)
        return sqrt(
            matrixValues[Matrix.MSCALE_X].toDouble().pow(2.0) + matrixValues[Matrix.MSKEW_Y].toDouble().pow(2.0)
        ).toFloat()
    }

    fun Matrix.getScaleY(): Float {
        getValues(matrixValues)
        return sqrt(
            matrixValues[Matrix.MSCALE_Y].toDouble().pow(2.0) + matrixValues[Matrix.MSKEW_X].toDouble().pow(2.0)
        ).toFloat()
    }

    fun Matrix.getTranslationOf(): PointF {
        getValues(matrixValues)
        val x: Float = matrixValues[Matrix.MTRANS_X]
        val y: Float = matrixValues[Matrix.MTRANS_Y]
        return PointF(x, y)
    }

    /** 触发刷新操作 */
    fun invalidate() {
        refresher.refresh()
    }

    fun resetTouch() {
        touchHandler.reset()
    }

    fun hasClip(): Boolean = clipContent != null

    /**
     * 检查缩放后是否超出最大缩放范围
     */
    fun canScaleBy(scale: Float): Boolean {
        val newScale = getCurrentScale() * scale
        return !(newScale > maxScale)
    }

    fun isShowOriginal(): Boolean = showOriginal

    /**
     * Keeps the current scale and rotation and changes only y; the shift is skipped when zoomed in
     * beyond the fit scale.
     */
    fun animateVerticalOffset(value: Float) {
        if (getCurrentScale() <= currentScale) {
            val from = animator.getPosition()
            val to =
                AnimationState2(Offset(from.offset.x, from.offset.y + value), from.scaleValue, from.rotationValue)
            animator.setAnimationState(
                PositionHelper.PositionAnimationRequest(
                    imageMatrix.getVersion(),
                    from,
                    to,
                    false
                )
            )
        }
    }

    fun isInProgress(): Boolean = touchHandler.isInProgress()

    /**
     * 获取可变的Matrix
     */
    fun getMutableTransform(): ObservableMatrix {
        // An ImageFixMatrix is swapped for a plain ObservableMatrix copy, which becomes
        // imageMatrix, so edits land on the copy; copyMatrix wraps it back.
        val defaultMatrix = imageMatrix
        if (defaultMatrix !is ImageFixMatrix) {
            return defaultMatrix
        }
        // 不是可变的，复制一份
        val newMatrix = ObservableMatrix()
        newMatrix.set(defaultMatrix)
        imageMatrix = newMatrix
        return newMatrix
    }

    /**
     * Compares against the margin-fitted scale, not the plain fit scale.
     */
    val isMinScale: Boolean
        get() {
            val fitMinScale = getMinScale(true)
            return imageMatrix.getScaleX() < fitMinScale
        }

    /**
     * Example with display 1000x800 and content 2000x1000: 850/2000 = 0.425 and 680/1000 = 0.68,
     * so it returns 0.425. With minFit false it returns the fit scale.
     */
    fun getMinScale(minFit: Boolean): Float {
        return if (minFit) {
            min(
                controller.getDisplayRect().width * (1 - zoomMargin * 2f) / displayContent.width,
                controller.getDisplayRect().height * (1 - zoomMargin * 2f) / displayContent.height
            )
        } else {
            currentScale
        }
    }

    /**
     * Keeps a third of the display's width or height covered by the image when it is pushed past
     * an edge. Example: display width 900 gives margin 300; mapped left -500 and right 100 give dx
     * 200. A later matching condition overwrites an earlier one on the same axis, and the bottom
     * check uses 2*marginY as its limit.
     */
    fun fixTranslation() {
        var dx = 0f
        var dy = 0f
        val mapped = getMappedRect()
        val fixRect = getDisplayRect()
        val marginX = fixRect.width / 3f
        val marginY = fixRect.height / 3f
        if (mapped.left < 0f && mapped.right < marginX) {
            dx = marginX - mapped.right
        }
        if (mapped.right > fixRect.right && mapped.left > fixRect.right - marginX) {
            dx = fixRect.right - marginX - mapped.left
        }
        if (mapped.top < 0f && mapped.bottom < marginY) {
            dy = marginY - mapped.bottom
        }
        if (mapped.bottom > fixRect.bottom && mapped.top > 2 * marginY) {
            dy = 2 * marginY - mapped.top
        }
        imageMatrix.postTranslate(dx, dy)
    }

    /**
     * Vector that would move the mapped image centre onto the display centre.
     */
    fun getCenterOffset(): PointF {
        val mapped = getMappedRect()
        val centerView = getDisplayRect().center
        val dx = centerView.x - mapped.centerX()
        val dy = centerView.y - mapped.centerY()
        return PointF(dx, dy)
    }

    /**
     * Wraps the current transform in a new ImageFixMatrix, so the next getMutableTransform copies
     * it again.
     */
    fun copyMatrix() {
        imageMatrix = ImageFixMatrix(imageMatrix)
    }

    fun animateReset(immediate: Boolean = false) {
        animator.setAnimationState(
            PositionHelper.CenterAnimationRequest(
                imageMatrix.getVersion(),
                !immediate
            )
        )
    }

    /**
     * Queues an animated reset and then an immediate centre request, after restoring a fresh
     * mutable copy and dropping the clip and cache key.
     */
    fun resetToOriginal() {
        val copy = original.copy(Bitmap.Config.ARGB_8888, true)
        manipulatedContent = copy
        clipContent = null
        cacheKey = null
        animateReset()
        animateCenter(false)
        invalidate()
    }

    fun fitCanvas() {
        animateReset()
    }

    /**
     * On a size change, a copy of the new bitmap becomes the clip, which showOriginal draws before
     * the original, and the view is refitted.
     */
    fun setContent(bitmap: Bitmap, sizeChanged: Boolean = false) {
        manipulatedContent = bitmap
        if (sizeChanged) {
            LogUtils.e("\u56fe\u7247\u5927\u5c0f\u6539\u53d8")
            clipContent = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            animateReset()
        }
        invalidate()
    }

    /**
     * Rotation goes straight into imageMatrix with no limit, unlike scaleBy.
     */
    fun rotateBy(rotateDegree: Float, centerX: Float, centerY: Float) {
        imageMatrix.postRotate(rotateDegree, centerX, centerY)
        invalidate()
    }

    fun scaleBy(scale: Float, centerX: Float, centerY: Float) {
        if (canScaleBy(scale)) {
            imageMatrix.postScale(scale, scale, centerX, centerY)
            invalidate()
        }
    }

    /**
     * The handler receives the current imageMatrix on each event, so a replaced transform is used
     * from the next event onward.
     */
    fun onTouchEvent(event: MotionEvent, onMoveFinished: () -> Unit) {
        touchHandler.handleTouch(event, imageMatrix, onMoveFinished)
    }

    fun setSizeProvider(provider: (() -> Int)?) {
        this.sizeProvider = provider
    }

    suspend fun awaitAnimation() {
        animator.startCollecting()
    }

    /**
     * cacheKey and the clip store receive the same key.
     */
    fun setClip(key: String?, bitmap: Bitmap?) {
        cacheKey = key
        clipStore.setKeyAndBitmap(key, bitmap)
        invalidate()
    }

    /**
     * In showOriginal mode, the clip is drawn if it can be, and the original is drawn otherwise.
     * In normal mode, the canvas is concatenated with imageMatrix so the bitmap and touch overlay
     * are drawn in bitmap coordinates. The finally block restores the canvas even if drawing
     * throws. In debug builds, a failed draw throws afterwards.
     */
    fun drawContent(canvas: Canvas) {
        val drawContent = with(BitmapUtils) {
            when {
                showOriginal -> {
                    if (
                        clipContent.drawMatrixIfAlive(canvas, imageMatrix, null)
                    ) {
                        return
                    }
                    original.drawMatrixIfAlive(canvas, imageMatrix, null)
                }

                else -> {
                    val save = canvas.save()
                    canvas.concat(imageMatrix)
                    try {
                        val drawSingle =
                            manipulatedContent.drawAtOriginIfAlive(canvas)
                        touchHandler.drawOverlay(
                            canvas,
                            manipulatedContent.width,
                            manipulatedContent.height
                        )
                        drawSingle
                    } finally {
                        canvas.restoreToCount(save)
                    }
                }

            }
        }
        if ((!drawContent) && AppFeatures.isDebugBuildCached()) {
            // 图片绘制失败时，作为异常抛出
            LogUtils.e("draw error, content may be recycled or invalid, ", original, manipulatedContent, clipContent)
            throw Exception("draw error")
        }
    }

    fun isTouchable(isTouchable: Boolean) {
        touchHandler.setTracking(isTouchable)
        invalidate()
    }

    /**
     * Null arguments are passed through unchanged; the helper may then call back into
     * onRectChange.
     */
    fun updateLayout(
        containerSize: IntSize? = null,
        windowInsets: WindowInsets? = null,
        density: Density? = null, layoutDirection: LayoutDirection? = null,
        isMinimized: Boolean = false,
    ) {
        controller.update(containerSize, windowInsets, density, layoutDirection, isMinimized)
    }

    /**
     * 图片始终强制居中
     * 图片缩放到根据参数计算出的目标缩放比例
     */
    fun animateCenter(animated: Boolean = true, minScaleMode: Boolean = false) {
        val centerOffset = getCenterOffset()
        val targetScale = getMinScale(minScaleMode)
        val from = animator.getPosition()
        val to =
            AnimationState2(
                Offset(from.offset.x + centerOffset.x, from.offset.y + centerOffset.y),
                targetScale,
                0f
            )
        animator.setAnimationState(
            PositionHelper.PositionAnimationRequest(
                imageMatrix.getVersion(),
                from,
                to,
                !animated
            )
        )
    }

    fun setSize(width: Int, height: Int) {
        controller.setContainerSize(IntSize(width, height))
    }

    /**
     * Keys are millisecond timestamps, so two saves within one millisecond share a key.
     */
    private fun newCacheKey(): String = "if-undo-${System.currentTimeMillis()}"

    fun saveContent(key: String?, bitmap: Bitmap) {
        contentStore.setKeyAndBitmap(key, bitmap)
        invalidate()
    }

    /**
     * -1 when no provider is set.
     */
    val anchor: Int
        get() = sizeProvider?.invoke() ?: -1

    fun setInterceptorProvider(provider: (() -> BaseImageFixController?)?) {
        this.interceptorProvider = provider
    }

    /**
     * A null or empty key returns null without touching the cache.
     */
    fun getOrClip(key: String?): Bitmap? = if (!key.isNullOrEmpty()) bitmapCache.get(key) else null

    /**
     * Replaces the instance; the animator and touch handler pick it up on their next use.
     */
    fun setTransform(other: ObservableMatrix) {
        imageMatrix = other
    }

    fun setCanvasInsets(newInsets: WindowInsets) { controller.setWindowInsets(newInsets) }
}
