/*
 * Draws and commits a brush or erase layer on top of an image and its mask, switching on `mode`:
 * mode 0 draws the bound layer's current item over the image, while any other mode shows the mask
 * with the current path cut out of it. `drawContent` handles the live preview, and `renderMask`
 * makes the stroke permanent, either by rendering the item into a bitmap buffer or by erasing the
 * path from the mask bitmap. `bindLayer` connects a `MosaicViewModel`'s sliders, selection and
 * providers to the companion's extension functions. All paths share one `paint`, `path` and
 * `transformMatrix`. Layer-dependent work returns early until `bindLayer` has run.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import androidx.lifecycle.LifecycleOwner
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class StrokeLayerView(
    view: OrgDrawProxyView,
    lifecycleOwner: LifecycleOwner,
) : AbstractMaskView(view, lifecycleOwner) {

    companion object {

        /**
         * Reuses the helper stored in `view.cacheMap` under the class-name key. If that key holds
         * some other type, it reports the clash and returns a fresh helper without storing it, so
         * every later call creates another one.
         */
        private fun StrokeLayerView.getOffScreenHelper(): OffScreenGLSurfaceHelper {

            fun createHelper(): OffScreenGLSurfaceHelper {
                return OffScreenGLSurfaceHelper()
            }

            val keyMap = view.cacheMap
            val key = OffScreenGLSurfaceHelper::class.java.name
            if (keyMap.containsKey(key)) {
                val cachedItem = keyMap.get(key)
                if (cachedItem is OffScreenGLSurfaceHelper) {
                    return cachedItem
                } else {
                    AppFeatures.reportException(RuntimeException("key{${key}} 重复了！ 需要的的是 ${OffScreenGLSurfaceHelper::class.java.canonicalName} ,发现的是 ${cachedItem}"))
                    return createHelper()
                }
            }
            val theFeature = createHelper()
            keyMap.put(1, key, theFeature)
            return theFeature
        }

        /**
         * Runs when the size slider is reset. It shows the preview dot, and only for index 1 does
         * it recompute the feather width and report it.
         */
        private fun StrokeLayerView.onStrokeChanged(
            layer: MosaicViewModel,
            scope: SliderScope
        ) {
            isDotVisible = true
            if (layer.index == 1) {
                // For example, level 20 and stroke width 50 give 50 * 80 / 100 = 40, then 40 * 0.4
                // = 16.
                maskHolder.updateWidth(computeStrokeWidth(layer.level, paint.strokeWidth))
                BlurTracker.track(layer.level, paint.strokeWidth, maskHolder.featherWidth(), maskHolder.maskFilter())
            }
            view.invalidate()
        }

        /**
         * Returns the source bitmap with the mask composited over it, for the model's input
         * provider. It throws `IllegalStateException` when `sourceBitmap` is null.
         */
        private fun StrokeLayerView.renderSource(
            layer: MosaicViewModel,
        ): Bitmap {
            val mask = maskBitmap
            val source = sourceBitmap
            if (source != null) {
                var buffer = bitmapBuffer
                // The buffer is reusable only when its size matches the source, it is ARGB_8888
                // and it has not been recycled; otherwise a new bitmap is allocated.
                if (buffer != null && buffer.width == source.width && buffer.height == source.height &&
                    buffer.config == Bitmap.Config.ARGB_8888 && !buffer.isRecycled
                ) {
                    // The cached result is still valid for this layer state
                    if (cachedLayerKey == layer.usageCount) {
                        return buffer
                    }
                    // The buffer is cleared first because the source is drawn with `paint` and
                    // would otherwise blend over the old pixels.
                    buffer.eraseColor(Color.TRANSPARENT)
                } else {
                    buffer = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
                }
                CanvasPool.obtainCanvas().let { sourceCanvas ->
                    sourceCanvas.setBitmap(buffer)
                    sourceCanvas.drawBitmap(source, 0f, 0f, paint)
                    mask?.draw(sourceCanvas, paint)
                    CanvasPool.recycleCanvas(sourceCanvas)
                }
                // Recording `usageCount` lets a later call with an unchanged layer return the
                // buffer without redrawing it.
                cachedLayerKey = layer.usageCount
                cachedBitmap = buffer
                return buffer
            }
            error("src is null")
        }

        /**
         * Runs on the size slider's drag end and hides the preview dot.
         */
        private fun StrokeLayerView.onLayerCleared(
            scope: SliderScope
        ) {
            isDotVisible = false
            view.invalidate()
        }

        /**
         * Runs on selection change and picks the drawing and commit path; entering mode 1
         * refreshes the feather width.
         */
        private fun StrokeLayerView.setMode(
            layer: MosaicViewModel,
            mode: Int
        ) {
            this.mode = mode
            if (mode == 1) {
                maskHolder.updateWidth(computeStrokeWidth(layer.level, paint.strokeWidth))
            }
        }

        /**
         * Runs on the level slider's drag end and recomputes the feather width for every index
         * except 0.
         */
        private fun StrokeLayerView.onVisibilityChanged(
            layer: MosaicViewModel,
            scope: SliderScope
        ) {
            if (layer.index != 0) {
                maskHolder.updateWidth(computeStrokeWidth(layer.level, paint.strokeWidth))
            }
        }

        /**
         * The slider value is applied as the brush width, then the view redraws so the dot
         * reflects it.
         */
        private fun StrokeLayerView.onOpacityChanged(
            scope: SliderScope,
            opacity: Float,
            fromUser: Boolean
        ) {
            setBrushWidth(opacity)
            view.invalidate()
        }
    }

    private val maskHolder: BlurFilterCache by lazy {
        BlurFilterCache()
    }

    /**
     * Stays null until `bindLayer`, so the render and draw steps that need it do nothing.
     */
    private var layer: MosaicViewModel? = null
    private var bitmapBuffer: Bitmap? = null
    private var cachedBitmap: Bitmap? = null
    /**
     * Compared against `layer.usageCount` in `renderSource` to decide whether the buffer is stale.
     */
    private var cachedLayerKey: Int = 0
    /**
     * A value of 0 means brush drawing; any other value means erasing from the mask.
     */
    private var mode: Int = 0

    /**
     * A higher percentage gives a thinner width: 0 gives 0.4 * max and 100 gives 0, and values
     * above 100 turn negative.
     */
    private fun computeStrokeWidth(
        sizePercentage: Float,
        maxStrokeWidth: Float
    ): Float {
        val sizeFactor = maxStrokeWidth * (100f - sizePercentage) / 100f
        return sizeFactor * 0.4f
    }

    /**
     * Gives up when there is no bound item or `getOrCreateBitmap` returns null. It redraws the
     * item alone into `originBuffer`, then copies that onto the cached bitmap.
     */
    private fun renderStrokeToBuffer() {
        val state = layer?.currentItem ?: return
        val buffer = getOrCreateBitmap() ?: return
        // When `bitmapBuffer` is null, it draws into a mutable copy of the cached bitmap instead.
        val originBuffer = bitmapBuffer ?: buffer.copy(
            Bitmap.Config.ARGB_8888, true
        )
        CanvasPool.obtainCanvas().let { targetCanvas ->
            if (originBuffer != null) {
                targetCanvas.setBitmap(originBuffer)
            }
            // CLEAR mode makes every pixel transparent, whatever the colour passed.
            targetCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)
            val strokeMatrix = transformMatrix
            // Save and restore in `finally` keep the concatenated matrix from leaking into the
            // pooled canvas if the draw throws.
            val restoreCount = targetCanvas.save()
            targetCanvas.concat(strokeMatrix)
            try {
                state.draw(
                    targetCanvas,
                    path,
                    view.getDrawMatrix(),
                    transformMatrix,
                    paint
                )
            } finally {
                targetCanvas.restoreToCount(restoreCount)
            }
            CanvasPool.recycleCanvas(targetCanvas)
        }
        CanvasPool.obtainCanvas().let { cacheCanvas ->
            cacheCanvas.setBitmap(buffer)
            if (originBuffer != null) {
                cacheCanvas.drawBitmap(originBuffer, 0f, 0f, paint)
            }
            CanvasPool.recycleCanvas(cacheCanvas)
        }
        // Marks the layer as having committed content.
        layer?.isExpanded = true
    }

    /**
     * Strokes the current path onto the mask bitmap with the dst-out mode, which permanently
     * removes those pixels. The xfermode is cleared afterwards because `paint` is shared with
     * every other draw.
     */
    private fun drawEraseMask() {
        val mask = maskBitmap ?: return
        mask.bitmap?.let { maskBitmap ->
            CanvasPool.obtainCanvas().let { surfaceCanvas ->
                surfaceCanvas.setBitmap(maskBitmap)
                paint.xfermode = dstOutMode
                val strokeMatrix = transformMatrix
                val restoreCount = surfaceCanvas.save()
                surfaceCanvas.concat(strokeMatrix)
                try {
                    withMaskStroke(paint) {
                        surfaceCanvas.drawPath(path, paint)
                    }
                } finally {
                    surfaceCanvas.restoreToCount(restoreCount)
                }
                paint.xfermode = null
                CanvasPool.recycleCanvas(surfaceCanvas)
            }
        }
    }

    /**
     * Draws in this order: image, mask, then the live item, clipped to the renderer's display rect
     * so the stroke does not spill outside the image.
     */
    private fun drawStaticLayer(canvas: Canvas, transform: Matrix, image: ImageWrapper?) {
        image?.draw(canvas, transform)
        maskBitmap?.draw(canvas, transform, paint)
        val rendererBounds = view.renderer.displayRect()
        val restoreCount = canvas.save()
        canvas.clipRect(rendererBounds)
        try {
            layer?.currentItem?.draw(
                canvas,
                path,
                transform,
                transformMatrix,
                paint
            )
        } finally {
            canvas.restoreToCount(restoreCount)
        }
    }

    /**
     * The overlay is drawn last so the dot stays above the layer in both modes.
     */
    override fun drawContent(canvas: Canvas, transform: Matrix, image: ImageWrapper?) {
        if (mode == 0) {
            drawStaticLayer(canvas, transform, image)
        } else {
            drawSavedLayer(canvas, transform, image)
        }
        drawOverlay(canvas)
    }

    /**
     * Draws the cached mask into an offscreen layer and cuts the current stroke out of it
     * with the erase xfermode.
     */
    private fun drawSavedLayer(canvas: Canvas, transform: Matrix, image: ImageWrapper?) {
        // With no mask or an empty path there is nothing to cut out, so it draws the image and
        // mask plainly.
        val isReplayState = maskBitmap != null && !path.isEmpty
        image?.draw(canvas, transform, paint)
        if (!isReplayState) {
            maskBitmap?.draw(canvas, transform, paint)
            return
        }
        canvas.save()
        canvas.concat(transform)
        // The offscreen layer confines dst-out to the mask pixels drawn inside it, so the image
        // already on the canvas is not erased; the layer is composited when restored.
        val layerCount = canvas.saveLayer(
            clipBounds.left.toFloat(),
            clipBounds.top.toFloat(),
            clipBounds.right.toFloat(),
            clipBounds.bottom.toFloat(),
            paint
        )
        canvas.clipRect(clipBounds)
        maskBitmap?.draw(canvas, paint)
        // The mask is drawn in view-transform space, and the path is added afterwards in stroke
        // space.
        canvas.concat(transformMatrix)
        paint.xfermode = dstOutMode
        withMaskStroke(paint) {
            drawPathOn(canvas, path, paint)
        }
        paint.xfermode = null
        // Restores the layer first and then the outer save, undoing both concatenations.
        canvas.restoreToCount(layerCount)
        canvas.restore()
    }

    /**
     * Shrinks the stroke by the feather on both sides and applies the blur filter, so the blurred
     * edge stays within the original width. For example, width 40 with feather 5 draws at 30. Both
     * settings are restored after the block.
     */
    private inline fun withMaskStroke(paint: Paint, block: () -> Unit) {
        val originalStrokeWidth = paint.strokeWidth
        paint.strokeWidth = originalStrokeWidth - maskHolder.featherWidth() * 2f
        paint.maskFilter = maskHolder.maskFilter()
        block()
        paint.maskFilter = null
        paint.strokeWidth = originalStrokeWidth
    }

    /**
     * Commits the stroke using the same mode split as `drawContent`.
     */
    override suspend fun renderMask() {
        if (mode == 0) {
            renderStrokeToBuffer()
        } else {
            drawEraseMask()
        }
    }

    override suspend fun loadSafetyBitmapAsync() {
    }

    /**
     * Draws a filled circle at the view centre whose diameter equals the stroke width, then
     * returns `paint` to stroke style with no filter.
     */
    override fun drawOverlay(canvas: Canvas) {
        if (isDotVisible) {
            paint.style = Paint.Style.FILL
            paint.maskFilter = maskHolder.maskFilter()
            val centerX = view.width / 2f
            val centerY = view.height / 2f
            val radius = paint.strokeWidth / 2f
            canvas.drawCircle(centerX, centerY, radius, paint)
            paint.style = Paint.Style.STROKE
            paint.maskFilter = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only `bitmapBuffer` is recycled here; `cachedBitmap` is left as it is.
        bitmapBuffer?.recycle()
    }

    /**
     * Each call registers another set of listeners, so binding the same model twice doubles the
     * callbacks.
     */
    fun bindLayer(model: MosaicViewModel) {
        layer = model
        setBrushWidth(model.size)
        mode = model.index
        resetTransform()
        model.levelSlider.addDragEndListener {
            onVisibilityChanged(model, it)
        }
        model.sizeSlider.addResetListener {
            onStrokeChanged(model, it)
        }
        model.sizeSlider.addDragEndListener {
            onLayerCleared(it)
        }
        model.sizeSlider.addOnValueChangedListener { sliderScope, value, fromUser ->
            onOpacityChanged(sliderScope, value, fromUser)
        }
        model.onSelectionChanged = {
            setMode(model, it)
        }
        // Only called when the model asks for input, which throws if no source bitmap exists yet.
        model.setInputBitmapProvider {
            renderSource(model)
        }
        model.setOffScreenProvider {
            getOffScreenHelper()
        }
        view.invalidate()
    }

    /**
     * Clears the path and redraws on the caller's context, then converts the fetched state and
     * rebuilds `currentState` on the IO dispatcher.
     */
    override suspend fun refreshMaskAsync() {
        path.reset()
        view.invalidate()
        withContext(Dispatchers.IO) {
            val tool = fetchState()
            // Brush mode (0, painting the current item) records the DrawTool variant, erase mode the base one.
            val converted = if (layer != null && mode == 0) {
                toDrawTool(tool)
            } else {
                toBaseTool(tool)
            }
            processor.recycleItem(converted)
            currentState = buildState()
        }
    }

    /**
     * Returns null when there is no mask or the base is empty. A `BitmapLayer` base is drawn on in
     * place; any other base is first copied into a new ARGB bitmap. The mask is stretched into the
     * base's bounds.
     */
    override fun getResult(
        baseLayer: ImageWrapper,
        maskOverlay: ImageWrapper?
    ): ImageWrapper? {
        val maskRecord = maskBitmap ?: return null
        if (baseLayer.isEmpty()) {
            return null
        }
        val boundsRect = Rect()
        val canvasHolder = Canvas()
        baseLayer.getBounds(boundsRect)
        val outputLayer: BitmapLayer
        if (baseLayer is BitmapLayer) {
            outputLayer = baseLayer
            canvasHolder.setBitmap(outputLayer.bitmap)
        } else {
            val tempBitmap = Bitmap.createBitmap(
                baseLayer.width,
                baseLayer.height,
                Bitmap.Config.ARGB_8888
            )
            canvasHolder.setBitmap(tempBitmap)
            baseLayer.draw(canvasHolder, paint)
            outputLayer = BitmapLayer(tempBitmap)
        }
        maskRecord.drawInRect(canvasHolder, null, boundsRect, paint)
        return outputLayer
    }

    /**
     * Reports whether any undo item is a `DrawTool`; an exception counts as false.
     */
    fun hasEraseTools(): Boolean {
        return runCatching {
            processor.undoItems.any { it is DrawTool }
        }.getOrElse { false }
    }

    /**
     * Maps `DrawValueTool(key)` to `ImageSource2(key)` and `DrawEmptyTool` to `ClearTool`,
     * returning every other state unchanged.
     */
    fun toBaseTool(state: DrawState): DrawState {
        if (state is DrawTool) {
            if (state is DrawValueTool) {
                return ImageSource2(state.key)
            }
            if (state is DrawEmptyTool) {
                return ClearTool()
            }
        }
        return state
    }

    /**
     * Reverses `toBaseTool`, so round-tripping a mapped state restores its variant and key.
     */
    fun toDrawTool(state: DrawState): DrawState {
        if (state !is DrawTool) {
            if (state is ImageSource2) {
                return DrawValueTool(state.key)
            }
            if (state is ClearTool) {
                return DrawEmptyTool()
            }
        }
        return state
    }

    override fun hitTest(x: Float, y: Float): Boolean {
        return HitTester.hitTest(view, x, y)
    }

    override fun createFilter(): GPUImageFilter {
        return GPUImageFilter()
    }

    override fun onMaskChanged(newMask: BitmapLayer?) {
        super.onMaskChanged(newMask)
        // Keeps `isExpanded` true exactly while a mask is present.
        layer?.isExpanded = newMask != null
    }

}
