/*
 * Composes an image layer (imageDrawProxy) over an optional mask or background layer (maskProxy)
 * inside contentBounds, which is the last draw size minus the margins. It also routes touch input
 * to the guide-line manager and exports the result. Each onDraw first updates the size, which
 * recomputes contentBounds and refits transformProxy.matrix. Only then are the mask, the image and
 * the guide lines drawn. updateTransform does nothing until setImage has supplied a draw proxy and
 * a draw has produced non-empty bounds, so both must happen before the image appears. Export
 * either renders the current preview-resolution layers or decodes the full image source again and
 * rebuilds the composite at a larger size.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toAndroidRect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.roundToIntSize
import androidx.compose.ui.unit.toSize
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PaintCompat
import androidx.core.graphics.withClip
import androidx.core.graphics.withMatrix
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.google.android.renderscript.Toolkit
import com.telsatec.oneclickcutout.controller.background.BackgroundMaterial
import com.telsatec.oneclickcutout.controller.background.BaseMaterial
import com.telsatec.oneclickcutout.controller.background.ImageMaterial
import com.telsatec.oneclickcutout.render.auxiliary.AuxiliaryLineManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.Closeable
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Combines preview drawing, gesture routing and export in one object. close() only clears the
 * logger cache, so pooled bitmaps and layers stay alive after closing.
 */
class CutoutRenderer(
    val context: Context, val scope: CoroutineScope
) : Closeable, CutoutDrawListener {

    companion object {
        const val TAG = "OneClickCutoutRender"
    }

    /**
     * Receives the alpha value passed to setAlphaAndNotify, not a scale factor.
     */
    private var scaleListener: ((Int) -> Unit)? = null

    private var onInvalidate: (() -> Unit)? = null

    private var resetListener: (() -> Unit)? = null

    var dialogHost: StackHeadCallback? = null

    var mode: Int = 0

    /**
     * The setter mirrors every assignment into imageDrawProxy.layer and turns null into
     * EmptyLayer.EMPTY, so isImageEmpty() then reports true. updateTransform reads this proxy's
     * bounds.
     */
    private var drawProxy: ImageWrapper? = null
        set(value) {
            field = value
            imageDrawProxy.layer = value ?: EmptyLayer.EMPTY
        }

    /**
     * The layer given to setImage. It is restored as the image layer when the outline is cleared
     * or on reset, and it is what drawContentToCanvas draws.
     */
    var originalProxy: ImageWrapper? = null
        private set

    var imageSource: ImageSource? = null
        private set

    var layoutCoordinates: LayoutCoordinates? = null

    var background: AsyncDrawableLoader? = null

    val logger: BitmapCache by lazy { BitmapCache.create(TAG) }

    val backgroundState = mutableStateOf<BaseMaterial?>(null)

    var pipeline: BaseLoadingState = NoOpHandler()

    val paint: Paint = PaintHelper.newPaint()

    var density: Density = Density(1f)

    var visibleState: MutableState<Boolean> = mutableStateOf(true)

    /**
     * reset() installs a mutable copy of this bitmap, never the stored instance, so later edits to
     * the image do not alter it.
     */
    var bitmapState: Bitmap? by mutableStateOf(null)

    /**
     * Lazy because transformProxy, maskProxy and contentBounds are declared further down. It
     * captures the density object current at first access, so a later reassignment of density does
     * not reach the manager.
     */
    val auxiliaryLines: AuxiliaryLineManager by lazy {
        AuxiliaryLineManager(
            transformProxy,
            maskProxy,
            contentBounds,
            density,
            this::invalidate
        )
    }

    /**
     * The last DrawScope size seen by onDraw. Only updateSize writes it.
     */
    private var size: Size = Size.Zero

    val outlineRecord = OutlineRecord()

    // Draws the image; the lambda reports whether an outline is present.
    val imageDrawProxy = CircularRevealDrawable(context, DelayedExecutor(scope, ::invalidate)) {
        outlineRecord.outlineDrawProxy != null
    }

    val maskProxy: ClippedLayer = ClippedLayer()

    /**
     * Registers auxiliaryLines as its listener, so gestures processed in handlePointerEvent feed
     * the guide lines.
     */
    val touchHandler by lazy { MultiTouchGestureHandler().also { it.setListener(auxiliaryLines) } }

    /**
     * Exposes the touch handler's activeState, not the loading dialog.
     */
    val loadingState: MutableState<Boolean> by lazy { touchHandler.activeState }

    /**
     * Glide's pool: get returns a cleared bitmap, while getDirty may still hold old pixels.
     */
    val bitmapPool: BitmapPool by lazy { Glide.get(context).bitmapPool }

    /**
     * Its rect supplier is getBoundingRect, which measures the visible pixels of the image. The
     * same object is handed to imageDrawProxy as its rectSource.
     */
    val transformProxy = TransformableRect { imageDrawProxy.bitmapName }.also {
        it.setRectSupplier { getBoundingRect() }
        imageDrawProxy.rectSource = it
    }

    private val matrixState = MatrixState(imageDrawProxy, transformProxy.matrixSource)

    /**
     * Read by drawContentToCanvas and by getCanvasMatrix(true) for the HD export.
     */
    val canvasMatrix: ObservableMatrix get() = matrixState.value

    /**
     * The drawable area in view pixels. Only updateContentBounds writes it, from size and margins.
     */
    val contentBounds = RectF()

    private val margins = RectF()

    /**
     * Scratch rects reused by transformWithMargins to compare the mask area before and after a
     * margin change.
     */
    private val oldRect = RectF()
    private val newRect = RectF()

    /**
     * While false, invalidate() is a no-op. runWithInvalidationDisabled toggles it.
     */
    var invalidationEnabled = true

    /**
     * The defaults take the current preview image size. The bitmap comes from the Glide pool, so
     * callers that are done with it can return it with bitmapPool.put.
     */
    fun getCachedBitmap(
        w: Int = getImageWidth(),
        h: Int = getImageHeight(),
        config: Bitmap.Config
    ): Bitmap {
        return bitmapPool.get(w, h, config)
    }

    fun getDirtyBitmap(
        w: Int = getImageWidth(),
        h: Int = getImageHeight(),
        config: Bitmap.Config,
    ): Bitmap {
        return bitmapPool.getDirty(w, h, config)
    }

    /**
     * When a dialog host exists, the dialog is scheduled with showAfter and dismissed from
     * invokeOnCompletion. This means it closes on normal completion, on failure and on
     * cancellation alike. Without a host, the block is launched plainly.
     */
    fun launchWithLoading(
        cancelable: Boolean = true,
        delayMillis: Long = 0L,
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        val dialog = dialogHost?.dialog
        if (dialog != null) {
            dialog.showAfter(cancelable, delayMillis)
            val job = scope.launch(context, start) { block() }
            job.invokeOnCompletion { dialog.dismiss() }
            return job
        }
        return scope.launch(context, start, block)
    }

    fun getImageWidth(): Int {
        return imageDrawProxy.width
    }

    fun getImageHeight(): Int {
        return imageDrawProxy.height
    }

    /**
     * Throws IllegalStateException when there is no source or no known size. The HD export paths
     * let this propagate.
     */
    private fun getImageSize(): IntSize {
        val source = imageSource ?: error("imageSource is null")
        val size = source.size ?: error("imageSource size is null")
        return IntSize(size.width, size.height)
    }

    /**
     * Throws when no background loader was set by setBackgroundDrawable or setBackgroundColor.
     */
    private fun getBackgroundSize(): IntSize {
        val loader = background ?: error("backgroundSource is null")
        return loader.estimateSize(context)
    }

    private fun getMaxSide(size: IntSize): Int {
        return size.width.coerceAtLeast(size.height)
    }

    /**
     * The guide groups are switched before the touch handler runs, so its listener sees the right
     * set. With two or more pointers, only the angle group is enabled. With one pointer,
     * horizontal and vertical guides are enabled only while the angle group is not ready. The
     * groups are refreshed afterwards and the guide view is redrawn.
     */
    fun handlePointerEvent(event: PointerEvent) {
        val isMultiTouch = event.changes.size > 1

        val manager = auxiliaryLines

        manager.getAngleGroup().setEnabled(isMultiTouch)
        manager.getHorizontalGroup().setEnabled(!isMultiTouch && !manager.getAngleGroup().isReady())
        manager.getVerticalGroup().setEnabled(!isMultiTouch && !manager.getAngleGroup().isReady())

        touchHandler.processPointerEvent(event)

        manager.refreshGroups()

        manager.drawView.invalidate()
    }

    /**
     * Suspending variant: waits for the pipeline's handleEvent. submitRequest uses the pipeline's
     * onEvent instead.
     */
    suspend fun processRequest(request: CutoutResult) {
        pipeline.handleEvent(request)
    }

    fun submitRequest(request: CutoutResult) {
        pipeline.onEvent(request)
    }

    /**
     * Builds a matrix from image pixels to mask-bitmap pixels. The image-to-view matrix is
     * followed by the inverse of the mask-to-view mapping. For example, a mask 1000 px wide shown
     * 500 px wide gives maskMatrix a scale of 0.5 and an inverse of 2, so a view offset of 250
     * lands on mask pixel 500. isRealValue selects canvasMatrix; otherwise transformProxy.matrix
     * is used.
     */
    fun getCanvasMatrix(isRealValue: Boolean): Matrix {

        val matrixHd = Matrix()

        val maskMatrix = Matrix()

        val srcRectF = RectF(
            0f,
            0f,
            maskProxy.width.toFloat(),
            maskProxy.height.toFloat()
        )
        val dstRectF = maskProxy.mapRectToBounds(contentBounds)

        maskMatrix.setRectToRect(
            srcRectF,
            dstRectF,
            Matrix.ScaleToFit.FILL
        )

        if (isRealValue) {
            matrixHd.set(canvasMatrix)
        } else {
            matrixHd.set(transformProxy.matrix)
        }

        val maskMatrixInverse = Matrix()

        maskMatrix.invert(maskMatrixInverse)

        matrixHd.postConcat(maskMatrixInverse)

        return matrixHd
    }

    /**
     * The loader is kept for the HD export, which measures and reloads the background through it.
     * The drawable is used only for the preview mask layer.
     */
    fun setBackgroundDrawable(drawable: Drawable, loader: AsyncDrawableLoader) {
        background = loader
        maskProxy.layer = DrawableDrawProxy(drawable)
        auxiliaryLines.updateVisibility {}
        invalidate()
    }

    /**
     * Stores the loader as above and passes the colour's ARGB int to the mask layer.
     */
    fun setBackgroundColor(color: Color, loader: AsyncDrawableLoader) {
        background = loader
        maskProxy.setRendererIndex(color.toArgb())
        auxiliaryLines.updateVisibility {}
        invalidate()
    }

    /**
     * Finds the visible pixel bounds of the image. It renders the image into an ALPHA_8 bitmap,
     * downscaled when the area exceeds 345600 pixels, passes that bitmap to Toolkit.boundingRect,
     * then scales the result back and clamps it to the image. Any exception, or an empty image,
     * yields IntRect.Zero.
     */
    fun getBoundingRect(): IntRect {
        LogUtil.d("getBoundingRectImpl")
        try {
            if (getImageWidth() > 0 && getImageHeight() > 0) {
                val startTime = System.currentTimeMillis()
                var width = getImageWidth()
                var height = getImageHeight()
                val area = width * height
                // Downscale large images before measuring the bounds
                if (area > 345600) {
                    val ratio = sqrt(345600.0 / area)
                    width = (width * ratio).roundToInt()
                    height = (height * ratio).roundToInt()
                }
                val bitmap = bitmapPool.get(width, height, Bitmap.Config.ALPHA_8)
                try {
                    val canvas = CanvasPool.obtainCanvas()
                    canvas.setBitmap(bitmap)
                    val saveCount = canvas.save()
                    // The same factor, taken from the width, is used on both axes. For 1200 px
                    // drawn at 588 px the scale is ≈2.04, so a measured left edge of 100 maps back
                    // to ≈204.
                    val scale = getImageWidth().toFloat() / width
                    val inverse = 1f / scale
                    canvas.scale(inverse, inverse)
                    imageDrawProxy.drawInternal(canvas, false)
                    canvas.restoreToCount(saveCount)
                    CanvasPool.recycleCanvas(canvas)
                    val rect = Toolkit.boundingRect(bitmap, 50)
                    val left = (rect.left * scale).roundToInt().coerceIn(0, getImageWidth())
                    val top = (rect.top * scale).roundToInt().coerceIn(0, getImageHeight())
                    val right = (rect.right * scale).roundToInt().coerceIn(0, getImageWidth())
                    val bottom = (rect.bottom * scale).roundToInt().coerceIn(0, getImageHeight())
                    LogUtil.i("getBoundingRectImpl time:" + (System.currentTimeMillis() - startTime))
                    return IntRect(left, top, right, bottom)
                } finally {
                    // Returning the bitmap in finally keeps the pool balanced even when measuring
                    // throws.
                    bitmapPool.put(bitmap)
                }
            }
            LogUtil.d("getBoundingRectImpl imageWidth <= 0 || imageHeight <= 0")
            return IntRect.Zero
        } catch (e: Exception) {
            LogUtil.d("getBoundingRectImpl error", e)
            return IntRect.Zero
        }
    }

    /**
     * Renamed for the JVM so it does not clash with the generated setter of the private drawProxy
     * property.
     */
    @JvmName("setDrawProxy1")
    fun setDrawProxy(drawProxy: ImageWrapper) {
        this.drawProxy = drawProxy
        invalidate()
    }

    /**
     * Returns null unless the current draw proxy is a BitmapLayer.
     */
    fun getSourceBitmap(): Bitmap? {
        val proxy = drawProxy as? BitmapLayer ?: return null
        return proxy.bitmap
    }

    fun getContentRect(): IntRect {
        return outlineRecord.contentRect
    }

    /**
     * Skips identical values so no needless redraw is triggered.
     */
    fun setImageAlpha(alpha: Int) {
        if (imageDrawProxy.baseAlpha == alpha) {
            return
        }
        imageDrawProxy.baseAlpha = alpha
        invalidate()
    }

    /**
     * When a different config is requested, the image is replaced by a mutable copy through
     * setImageBitmap with isHistory true. The previous bitmap therefore goes back to the pool, and
     * callers must not keep it. A null config returns the current bitmap unchanged.
     */
    fun getBitmapWithConfig(config: Bitmap.Config? = null): Bitmap? {

        val bitmap = imageDrawProxy.bitmap

        if (bitmap != null && config != null && bitmap.config != config) {
            val result = bitmap.copy(config, true)
            setImageBitmap(result, true)
            return result
        } else {
            return bitmap
        }

    }

    /**
     * With isHistory, the replaced bitmap goes back to the pool, but only when it is a different,
     * unrecycled instance. Otherwise the caller still owns it.
     */
    fun setImageBitmap(bitmap: Bitmap, isHistory: Boolean = false) {

        val oldBitmap = imageDrawProxy.bitmap

        imageDrawProxy.setBitmap(bitmap)

        if (isHistory && oldBitmap != null && !oldBitmap.isRecycled && oldBitmap != bitmap) {
            bitmapPool.put(oldBitmap)
        }

        notifyImageChanged()

        invalidate()
    }

    fun setBitmapAndName(name: String?, bitmap: Bitmap?) {
        imageDrawProxy.setBitmapAndName(name, bitmap)
    }

    fun getImageLayer(): GenerationCachedString? {
        return imageDrawProxy.bitmapSource
    }

    fun setOnResetListener(listener: (() -> Unit)?) {
        resetListener = listener
    }

    /**
     * The size is updated first, so contentBounds and the transform are current before the layers
     * draw. The guide lines are drawn last, so they sit on top.
     */
    override fun onDraw(scope: DrawScope) {
        updateSize(scope.size)
        val canvas = scope.drawContext.canvas
        drawLayers(canvas.nativeCanvas)
        drawTouchLines(canvas.nativeCanvas)
    }

    /**
     * Applies the stored outline to a full-resolution cutout. It returns the input unchanged when
     * the outline is incomplete, missing or has an empty content rect. Otherwise it builds a new
     * ARGB bitmap of the same size.
     */
    fun addHdOutline(cutoutImage: Bitmap, paint: Paint): Bitmap {

        val o = outlineRecord

        if (o.isIncomplete()) {
            LogUtil.d("outlineRecord.isEmpty()")
            return cutoutImage
        }

        val drawProxy = o.outlineDrawProxy ?: return cutoutImage

        val maskProxy = o.srcClipMask ?: return cutoutImage

        val bound = o.contentRect

        if (bound.isEmpty) {
            LogUtil.d("contentRect.isEmpty()")
            return cutoutImage
        }

        val boundRectF = RectF(
            bound.left.toFloat(),
            bound.top.toFloat(),
            bound.right.toFloat(),
            bound.bottom.toFloat()
        )

        // contentRect is in preview-image pixels. A 3000 px cutout over a 1000 px preview gives
        // scale 3, so a left edge of 100 becomes 300.
        val scale = cutoutImage.width.toFloat() / imageDrawProxy.width

        val result = Bitmap.createBitmap(
            cutoutImage.width,
            cutoutImage.height,
            Bitmap.Config.ARGB_8888
        )

        val canvas = CanvasPool.obtainCanvas()

        canvas.setBitmap(result)

        // The scale is applied before save(), so it survives restoreToCount and also applies to
        // the outline drawn after the clip.
        canvas.scale(scale, scale, 0f, 0f)

        val saveCount = canvas.save()

        canvas.clipRect(boundRectF)
        try {
            // The clip mask is drawn first. SRC_IN then keeps cutout pixels only where the mask
            // has alpha. The blend mode is cleared afterwards because the caller's paint is
            // reused.
            maskProxy.drawInRectF(canvas, null, boundRectF, paint)
            PaintCompat.setBlendMode(paint, BlendModeCompat.SRC_IN)
            canvas.drawBitmap(cutoutImage, null, boundRectF, paint)
            PaintCompat.setBlendMode(paint, null)
        } finally {
            canvas.restoreToCount(saveCount)
        }

        // The outline is drawn after the clip is restored, so it may extend beyond contentRect.
        drawProxy.draw(canvas, paint)

        CanvasPool.recycleCanvas(canvas)

        LogUtil.d("addHdOutline")

        return result
    }

    /**
     * Records the original layer and source, installs the layer, sizes the transform to it and
     * refits it into contentBounds.
     */
    fun setImage(drawLayer: ImageWrapper, imageSource: ImageSource) {
        originalProxy = drawLayer
        this.imageSource = imageSource

        setDrawProxy(drawLayer)

        transformProxy.setSize(drawLayer.width, drawLayer.height)

        updateTransform()
    }

    /**
     * Updates the outline record, reusing its existing holder when there is one. It then rebuilds
     * the composite shown as the image layer. This happens only while that layer is a BitmapLayer.
     * A null bitmap restores the original layer.
     */
    fun setOutlineImage(name: String?, bitmap: Bitmap?, contentRect: IntRect) {
        val outlineBitmap = outlineRecord
        if (bitmap == null) {
            outlineBitmap.outlineDrawProxy = null
        } else {
            val outlineImage = outlineBitmap.outlineDrawProxy
            if (outlineImage == null) {
                outlineRecord.outlineDrawProxy = GenerationCachedString(bitmap)
                outlineRecord.outlineDrawProxy?.setCachedValue(name)
            } else {
                outlineImage.updateBitmap(bitmap, name, false)
            }
        }

        outlineRecord.contentRect = contentRect

        val proxy = imageDrawProxy.layer as? BitmapLayer ?: return

        if (bitmap == null) {
            imageDrawProxy.layer = originalProxy ?: EmptyLayer.EMPTY
            return
        }

        // A new bitmap is allocated while the original is displayed, so the original's pixels are
        // never overwritten. An earlier composite is reused in place.
        val target = if (proxy == originalProxy) {
            proxy.bitmap.run {
                Bitmap.createBitmap(
                    width,
                    height,
                    config ?: Bitmap.Config.ARGB_8888
                )
            }
        } else {
            proxy.bitmap
        }

        val canvas = Canvas(target)

        val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

        // CLEAR ignores the colour and makes the target fully transparent before redrawing.
        canvas.drawColor(Color.White.toArgb(), PorterDuff.Mode.CLEAR)

        originalProxy?.drawInRect(canvas, null, contentRect.toAndroidRect(), paint)

        canvas.drawBitmap(bitmap, 0f, 0f, paint)

        imageDrawProxy.layer = BitmapLayer(target)
    }

    override fun setInvalidateListener(block: () -> Unit) {
        this.onInvalidate = block
    }

    /**
     * Returns early only when all four margins already equal the value.
     */
    fun setMargins(margin: Float, allowTransform: Boolean = false) {
        if (margins.left == margin && margins.top == margin && margins.right == margin && margins.bottom == margin) {
            return
        }

        transformWithMargins(allowTransform) {
            margins.set(margin, margin, margin, margin)
            updateContentBounds()
        }
    }

    override fun close() {
        logger.clear()
    }

    /**
     * When the pipeline is enabled, this draws the original content under canvasMatrix without the
     * mask layer. Otherwise it defers to the interface default.
     */
    override fun drawCompare(scope: DrawScope) {
        if (pipeline.enabled.value) {
            drawContentToCanvas(scope.drawContext.canvas.nativeCanvas, false)
            return
        }
        super.drawCompare(scope)
    }

    fun setBottomMargin(margin: Float, allowTransform: Boolean = false) {
        if (margins.bottom == margin) return
        transformWithMargins(allowTransform) {
            margins.bottom = margin
            updateContentBounds()
        }
    }

    fun getOutlineImage(): GenerationCachedString? = outlineRecord.outlineDrawProxy

    fun setLeftMargin(margin: Float, allowTransform: Boolean = false) {
        if (margins.left == margin) return
        transformWithMargins(allowTransform) {
            margins.left = margin
            updateContentBounds()
        }
    }

    /**
     * Drops the background loader and the mask layer. The HD mask path needs that loader again
     * through loadBackgroundDrawable.
     */
    fun clearState() {
        background = null
        maskProxy.layer = EmptyLayer.EMPTY
        invalidate()
    }

    /**
     * Keeps consuming events until no pointer is pressed. It then hides the guides, resets the
     * gesture handler and redraws.
     */
    override suspend fun AwaitPointerEventScope.awaitPointerInput() {
        auxiliaryLines.setActive(true)

        do {
            val event = awaitPointerEvent(PointerEventPass.Main)

            handlePointerEvent(event)
        } while (event.changes.any { it.pressed })

        auxiliaryLines.setActive(false)
        touchHandler.reset()
        invalidate()
    }

    fun containsPoint(offset: Offset): Boolean {
        return transformProxy.containsPoint(offset.x, offset.y)
    }

    /**
     * Preview-resolution export. Without a mask, it draws the image at its own size, or returns
     * null for an empty image. With a mask, it draws the mask layer at the mask size and then the
     * image through getCanvasMatrix(false). Paint is copied so the shared paint is not mutated.
     */
    private fun getCachedImageBitmap(): Bitmap? {
        LogUtil.d("imageDrawProxy.isMirroring:" + imageDrawProxy.reversed)

        if (maskProxy.isEmpty()) {

            if (getImageWidth() > 0 && getImageHeight() > 0) {
                val bitmap = getCachedBitmap(config = Bitmap.Config.ARGB_8888)

                val c = Canvas(bitmap)

                val p = Paint(paint)

                imageDrawProxy.draw(c, p)
                return bitmap
            }
            return null
        }

        val bitmap = getCachedBitmap(
            w = maskProxy.width,
            h = maskProxy.height,
            Bitmap.Config.ARGB_8888
        )

        val c = Canvas(bitmap)

        val p = Paint(paint)

        maskProxy.draw(c, p)

        val matrixHd = getCanvasMatrix(false)

        imageDrawProxy.drawWithMatrix(c, matrixHd, p)
        return bitmap
    }

    fun setRightMargin(margin: Float, allowTransform: Boolean = false) {
        if (margins.right == margin) return
        transformWithMargins(allowTransform) {
            margins.right = margin
            updateContentBounds()
        }
    }

    /**
     * Exceptions from the callback are reported, not rethrown, so setters that redraw cannot fail
     * because of the listener.
     */
    override fun invalidate() {
        if (!invalidationEnabled) return
        try {
            onInvalidate?.invoke()
        } catch (e: Exception) {
            ErrorLogger.report(e)
        }
    }

    private fun copyOf(rect: RectF): RectF {
        return RectF(rect.left, rect.top, rect.right, rect.bottom)
    }

    /**
     * Runs the export through withUnlock, so a failed unlock check surfaces as a
     * CancellationException and not as null.
     */
    suspend fun getResult(hd: Boolean): Bitmap? {

        val name = "getResult"

        TimingLogger.startTiming(name, hd)

        return withUnlock {
            TimingLogger.logStep(name, hd)

            val compositeImage = getResultBitmap(hd)

            TimingLogger.logStep(name, compositeImage)

            compositeImage
        }
    }

    fun setTopMargin(margin: Float, allowTransform: Boolean = false) {
        if (margins.top == margin) return
        transformWithMargins(allowTransform) {
            margins.top = margin
            updateContentBounds()
        }
    }

    private fun copyRect(src: RectF, dst: RectF) {
        dst.set(src.left, src.top, src.right, src.bottom)
    }

    /**
     * Runs on the IO dispatcher. hd selects full-resolution re-decoding; otherwise the preview
     * layers are used.
     */
    private suspend fun getResultBitmap(hd: Boolean): Bitmap? = withContext(Dispatchers.IO) {
        if (hd) createHdBitmap() else getCachedImageBitmap()
    }

    fun setTouching(touching: Boolean) {
        auxiliaryLines.setActive(touching)
    }

    fun drawTouchLines(canvas: Canvas) {
        auxiliaryLines.draw(canvas)
    }

    fun drawMaskLayer(canvas: Canvas, paint: Paint) {
        maskProxy.drawInRect(canvas, null, maskProxy.mapRectToBounds(contentBounds), paint)
    }

    /**
     * Applies the alpha, then reports the same value to the scale-change listener.
     */
    fun setAlphaAndNotify(alpha: Int) {
        setImageAlpha(alpha)
        scaleListener?.invoke(alpha)
    }

    fun setOnScaleChangeListener(listener: ((Int) -> Unit)?) {
        scaleListener = listener
    }

    fun notifyImageChanged() {
        transformProxy.refreshKey()
    }

    /**
     * The search-unlock check takes precedence. If confirmation fails it throws; otherwise the
     * block runs without recording anything. Otherwise, when needsUnlock is true and
     * checkUnlockSuspend(15) returns true, it throws. Use is recorded only after a non-null
     * result. On the JVM, this CancellationException is the type coroutines treat as cancellation.
     */
    suspend inline fun <T> withUnlock(block: suspend () -> T): T {
        if (needsSearchUnlock()) {
            val unlocked = CachedStrategyRegistry.unlockSearchResultConfirm(null)
            if (!unlocked) {
                throw CancellationException("need search unlock")
            }
            return block()
        }
        var counted = false
        if (needsUnlock()) {
            if (UnlockHelper.checkUnlockSuspend(15)) {
                throw CancellationException("need unlock")
            }
            counted = true
        }
        val result = block()
        if (result != null && counted) {
            UnlockHelper.recordUnlock(15)
        }
        return result
    }

    /**
     * Draws the mask and the image together, clipped to contentBounds, using the current transform
     * matrix.
     */
    fun drawLayers(canvas: Canvas) {
        maskProxy.drawWithClip(canvas, contentBounds, imageDrawProxy, transformProxy.matrix, paint)
    }

    /**
     * Throws when no loader is set or loading yields null, which aborts the HD export.
     */
    private suspend fun loadBackgroundDrawable(): Drawable = withContext(Dispatchers.IO) {
        val loader = background ?: error("backgroundSource is null")
        loader.loadDrawable(context, false) ?: error("backgroundSource load is null")
    }

    /**
     * The blocking counterpart of launchWithLoading: the dialog is visible for exactly the
     * duration of the block.
     */
    inline fun runWithLoading(block: () -> Unit) {
        val dialog = dialogHost?.dialog
        if (dialog == null) {
            block()
            return
        }
        dialog.show()
        try {
            block()
        } finally {
            dialog.dismiss()
        }
    }

    /**
     * Order matters here. The background is cleared first. The image bitmap is replaced by a copy
     * of bitmapState. The outline is dropped and the original layer restored. Then the transform
     * is refit and the guides reset. Finally, alpha 255 is pushed to the listener before the reset
     * listener and a redraw.
     */
    fun reset() {

        logger.clear()

        clearState()

        val bitmap = bitmapState
        imageDrawProxy.setBitmapAndName(
            null,
            bitmap?.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)
        )

        imageDrawProxy.resetAnimation()

        outlineRecord.clear()

        imageDrawProxy.layer = originalProxy ?: EmptyLayer.EMPTY

        notifyImageChanged()

        imageDrawProxy.setVisible(true)

        visibleState.value = true

        updateTransform()

        auxiliaryLines.resetAll()

        backgroundState.value = null

        setAlphaAndNotify(255)

        resetListener?.invoke()

        invalidate()

    }

    private fun drawBitmap(canvas: Canvas, bitmap: Bitmap, matrix: Matrix, paint: Paint) {
        canvas.drawBitmap(bitmap, matrix, paint)
    }

    /**
     * Decoding is bounded by DeviceLimits.maxBitmapSize(), and a null decode throws.
     */
    private suspend fun decodeSourceBitmap(): Bitmap = withContext(Dispatchers.IO) {
        val source = imageSource ?: error("imageSource is null")
        source.decode(DeviceLimits.maxBitmapSize()) ?: error("imageSource decode is null")
    }

    fun isImageEmpty(): Boolean {
        return imageDrawProxy.layer == EmptyLayer.EMPTY
    }

    /**
     * Restores the flag to true, not to its earlier value, so a nested call re-enables
     * invalidation when the inner block ends. No redraw is issued afterwards.
     */
    inline fun runWithInvalidationDisabled(block: () -> Unit) {
        invalidationEnabled = false
        try {
            block()
        } finally {
            invalidationEnabled = true
        }
    }

    /**
     * Full-resolution export. Without a mask, it decodes the source, applies the outline, then
     * mirrors it or blends the image bitmap over it. The decoded size must be at least the preview
     * size. With a mask, it renders the background and the image into a bitmap sized by
     * measureHdSize, which must be strictly larger than the mask.
     */
    private suspend fun createHdBitmap(): Bitmap? {
        val source = imageSource
        val paint = Paint(this.paint)
        PaintCompat.setBlendMode(paint, null)
        paint.xfermode = null

        if (maskProxy.isEmpty()) {
            if (getImageWidth() <= 0 || getImageHeight() <= 0 || source == null) {
                return null
            }
            val hdSize = getImageSize()
            if (hdSize.width < getImageWidth() || hdSize.height < getImageHeight()) {
                error("hdSize is error")
            }
            val image = addHdOutline(decodeSourceBitmap(), paint)
            val overlay = imageDrawProxy.bitmap
            if (overlay == null) {
                if (imageDrawProxy.reversed) {
                    val mirror = Matrix()
                    mirror.setScale(-1f, 1f, image.width / 2f, image.height / 2f)
                    return Bitmap.createBitmap(image, 0, 0, image.width, image.height, mirror, true)
                }
                return image
            }
            // This result comes from the pool, while the mirrored branch above returns a fresh
            // bitmap.
            val result = getCachedBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
            drawBlended(Canvas(result), image, overlay, paint, imageDrawProxy.reversed)
            return result
        }

        val matrix = getCanvasMatrix(true)
        val hdSize = measureHdSize(matrix)
        val width = hdSize.width
        val height = hdSize.height
        if (width <= maskProxy.width || height <= maskProxy.height) {
            error("hdSize is error")
        }
        val result = getCachedBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val bounds = Rect(0, 0, width, height)

        val backgroundDrawable = loadBackgroundDrawable()
        backgroundDrawable.bounds = bounds
        backgroundDrawable.draw(canvas)

        var image = decodeSourceBitmap()
        image = addHdOutline(image, paint)

        // preScale maps decoded pixels back to preview-image pixels, and postScale maps mask
        // pixels to output pixels. For example, a 1000 px preview of a 3000 px decode gives 1/3,
        // and an 800 px mask drawn 2400 px wide gives maskScale 1/3, post-scaled by 3.
        val imageScale = getImageWidth().toFloat() / image.width
        val maskScale = maskProxy.width.toFloat() / backgroundDrawable.bounds.width()
        matrix.preScale(imageScale, imageScale)
        val inverse = 1f / maskScale
        matrix.postScale(inverse, inverse)

        val overlay = getBitmapWithConfig()
        LogUtil.d(overlay, imageDrawProxy.reversed)
        if (overlay == null) {
            drawBitmap(canvas, image, matrix, paint)
            return result
        }

        // The layer is sized to the image in image space. When the outline is complete, a
        // one-pixel inset clip trims the composite's edges. Mirroring is passed as false here.
        canvas.withMatrix(matrix) {
            val layer = saveLayer(0f, 0f, image.width.toFloat(), image.height.toFloat(), paint)
            if (!outlineRecord.isIncomplete()) {
                clipRect(1f, 1f, image.width - 1f, image.height - 1f)
            }
            drawBlended(this, image, overlay, paint, false)
            restoreToCount(layer)
        }
        return result
    }

    // Applies a margin change; with allowTransform the image keeps its place inside the mask.
    private inline fun transformWithMargins(allowTransform: Boolean, block: () -> Unit) {
        if (!allowTransform) {
            block()
            return
        }
        // Compares the mask area mapped into contentBounds before and after the change. For
        // example, if the area shrinks from 0..1000 to 0..500 wide, a CENTER rect-to-rect mapping
        // halves and re-centres the image, so it keeps its place within the mask.
        copyRect(maskProxy.mapRectToBounds(contentBounds), oldRect)
        block()
        copyRect(maskProxy.mapRectToBounds(contentBounds), newRect)
        if (oldRect == newRect) {
            return
        }
        transformProxy.scratchMatrix.setRectToRect(oldRect, newRect, Matrix.ScaleToFit.CENTER)
        transformProxy.matrix.postConcat(transformProxy.scratchMatrix)
        transformProxy.markDirty()
        invalidate()
    }

    /**
     * Mirroring is a horizontal flip about the image centre. Alpha and xfermode are reset to 255
     * and null after use, because the caller's paint is reused.
     */
    fun drawBlended(canvas: Canvas, image: Bitmap, overlay: Bitmap, paint: Paint, mirror: Boolean) {
        val scaleX = if (mirror) -1f else 1f
        val pivotX = image.width / 2f
        val pivotY = image.height / 2f
        val saveCount = canvas.save()
        canvas.scale(scaleX, 1f, pivotX, pivotY)
        try {
            // With isSrcInMode the overlay is drawn first and the image blends onto it;
            // otherwise the overlay blends onto the image.
            if (imageDrawProxy.isSrcInMode) {
                canvas.drawBitmap(overlay, null, Rect(0, 0, image.width, image.height), paint)
                paint.xfermode = imageDrawProxy.srcInXfermode
                paint.alpha = getAlphaValue()
                canvas.drawBitmap(image, 0f, 0f, paint)
                paint.alpha = 255
                paint.xfermode = null
            } else {
                paint.alpha = getAlphaValue()
                canvas.drawBitmap(image, 0f, 0f, paint)
                paint.alpha = 255
                paint.xfermode = imageDrawProxy.dstOutXfermode
                canvas.drawBitmap(overlay, null, Rect(0, 0, image.width, image.height), paint)
                paint.xfermode = null
            }
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Derives the export size. scale is the canvas matrix's radius for 1 image pixel, so dividing
     * gives the output size at image resolution: 3000×2000 at scale 0.25 gives 12000×8000. When
     * the background size is known, the result is fitted via BitmapSizer.scaleToFit against a side
     * limit instead.
     */
    private suspend fun measureHdSize(c: Matrix): IntSize = withContext(Dispatchers.IO) {

        val imageSize = getImageSize()

        LogUtil.d("imageSize:$imageSize")

        if (imageSize.width <= 0 || imageSize.height <= 0) {
            error("imageSize is empty")
        }

        var bgSize = getBackgroundSize()
        LogUtil.d("backgroundSize:$bgSize")

        val scale = c.mapRadius(1f)
        LogUtil.d("scale:$scale")

        val scaled = imageSize.toSize() / scale
        var hdSize = IntSize(scaled.width.roundToInt(), scaled.height.roundToInt())

        LogUtil.d("hdSizeByImage:$hdSize")

        if (bgSize.width > 0 && bgSize.height > 0) {
            // Match the background orientation to the mask
            if ((maskProxy.width - maskProxy.height) * (bgSize.width - bgSize.height) < 0) {
                bgSize = IntSize(bgSize.height, bgSize.width)
            }

            val maxArea = if (bgSize.width * bgSize.height > hdSize.width * hdSize.height) {
                (bgSize.toSize() * scale).roundToIntSize()
            } else {
                bgSize
            }

            LogUtil.d("hdSize:$maxArea")

            // The limit is twice the larger maximum side of the image and the background, capped
            // at the device maximum.
            val targetMaskSize = (getMaxSide(imageSize) * 2)
                .coerceAtLeast(getMaxSide(bgSize) * 2)
                .coerceAtMost(DeviceLimits.maxBitmapSize())

            LogUtil.d("maskSize:$targetMaskSize")

            val fitted = DensityUtils.BitmapSizer.scaleToFit(
                maxArea.width,
                maxArea.height,
                targetMaskSize
            )
            hdSize = IntSize(fitted.width, fitted.height)
        }

        hdSize
    }

    /**
     * True only when nothing has been applied: no mask, no image bitmap, no mirroring, full alpha
     * and an incomplete outline.
     */
    fun hasMaskedContent(): Boolean {
        return maskProxy.isEmpty() && imageDrawProxy.bitmap == null && !imageDrawProxy.reversed && getAlphaValue() == 255 && outlineRecord.isIncomplete()
    }

    /**
     * Draws the original layer under canvasMatrix, limited to contentRect when one is set.
     * withClip only controls whether the mask layer is drawn first.
     */
    fun drawContentToCanvas(arg: Canvas, withClip: Boolean = true) {
        if (withClip) {
            drawMaskLayer(arg, paint)
        }

        arg.withMatrix(canvasMatrix) {

            val bitmapClipRect = getContentRect()

            if (bitmapClipRect.isEmpty) {
                originalProxy?.draw(this, paint)
            } else {
                originalProxy?.drawInRect(this, null, bitmapClipRect.toAndroidRect(), paint)
            }
        }
    }

    fun getAlphaValue(): Int {
        return imageDrawProxy.baseAlpha
    }

    /**
     * Any alpha other than 255 requires unlocking. Otherwise only an ImageMaterial background that
     * is not a BackgroundMaterial and has preview set does. Any other background, including none,
     * does not.
     */
    fun needsUnlock(): Boolean {
        if (getAlphaValue() != 255) {
            return true
        }
        val material = background as? ImageMaterial
        if (material is BackgroundMaterial) {
            return false
        }
        return material?.preview ?: false
    }

    /**
     * Without a mask, the block draws unclipped. With one, the block and the mask layer are
     * clipped to the mask area. The guide lines are drawn after the restore, so they are never
     * clipped.
     */
    inline fun drawWithMask(scope: DrawScope, block: (DrawScope, Canvas, Paint) -> Unit) {
        val canvas = scope.drawContext.canvas
        if (maskProxy.isEmpty()) {
            block(scope, canvas.nativeCanvas, paint)
            drawTouchLines(canvas.nativeCanvas)
            return
        }
        val nativeCanvas = canvas.nativeCanvas
        val clip = maskProxy.mapRectToBounds(contentBounds)
        val saveCount = nativeCanvas.save()
        nativeCanvas.clipRect(clip)
        try {
            drawMaskLayer(canvas.nativeCanvas, paint)
            block(scope, canvas.nativeCanvas, paint)
        } finally {
            nativeCanvas.restoreToCount(saveCount)
        }
        drawTouchLines(canvas.nativeCanvas)
    }

    /**
     * Applies only to BackgroundMaterial backgrounds, and defers to the resolved strategy.
     */
    fun needsSearchUnlock(): Boolean {
        return if (background is BackgroundMaterial) {
            CachedStrategyRegistry.resolveBingStrategy().isSearchResultUnlockable()
        } else {
            false
        }
    }

    /**
     * Hands the block a mask-drawing callback and a clip wrapper. With no mask these are a no-op
     * and a plain pass-through, so the block can call them unconditionally.
     */
    fun drawWithLayers(
        scope: DrawScope,
        block: (DrawScope, Canvas, Paint, (Canvas) -> Unit, (Canvas, (Canvas) -> Unit) -> Unit) -> Unit
    ) {
        val canvas = scope.drawContext.canvas
        if (maskProxy.isEmpty()) {
            block(scope, canvas.nativeCanvas, paint, {}, { target, draw -> draw(target) })
            drawTouchLines(canvas.nativeCanvas)
            return
        }
        val clip = maskProxy.mapRectToBounds(contentBounds)
        block(
            scope,
            canvas.nativeCanvas,
            paint,
            { drawMaskLayer(it, paint) },
            { target, draw -> target.withClip(clip) { draw(this) } }
        )
        drawTouchLines(canvas.nativeCanvas)
    }

    fun isTouchActive(): Boolean = auxiliaryLines.isActive()

    /**
     * The bounds must be recomputed before updateTransform reads them. The old and new sizes are
     * not used.
     */
    private fun onSizeChanged(old: Size, new: Size) {
        updateContentBounds()
        updateTransform()
    }

    /**
     * For example, a 1080×1920 view with margins of 20 gives (20, 20, 1060, 1900). Margins larger
     * than the size give an empty rect, which makes updateTransform return early.
     */
    private fun updateContentBounds() {
        contentBounds.set(
            margins.left,
            margins.top,
            size.width - margins.right,
            size.height - margins.bottom
        )
    }

    /**
     * Fits the draw proxy's bounds into contentBounds, keeping the aspect ratio, and discards any
     * user transform. For example, 2000×1000 into 1040×1880 scales by 0.52 to 1040×520, with its
     * top at 20 + (1880 − 520) / 2 = 700.
     */
    fun updateTransform() {

        val proxy = drawProxy ?: return

        if (contentBounds.isEmpty) return

        val bounds = Rect()

        proxy.getBounds(bounds)

        val boundsS = RectF(bounds)

        val boundsD = RectF(contentBounds)

        transformProxy.matrix.setRectToRect(boundsS, boundsD, Matrix.ScaleToFit.CENTER)

        transformProxy.markDirty()

        invalidate()
    }

    /**
     * Equal sizes return early, so bounds and transform are recomputed only when the draw size
     * actually changes.
     */
    private fun updateSize(newSize: Size) {
        if (size == newSize) {
            return
        }

        val old = size

        size = newSize

        onSizeChanged(old, newSize)
    }

}
