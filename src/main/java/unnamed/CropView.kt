/*
 * Runs an interactive crop editor: a ratio-aware frame (CropBoxView) sits over an image that the
 * user pans and zooms through a MoveScaleDrawProxy, whose layer is wrapped by a RotatableBlurView
 * for turns, flips and blur. A touch either drags a frame handle or is mapped through the inverse
 * rotation and handed to the proxy. On release, a task posted one second later animates the frame
 * and image so the frame fills 80% of the view. After each change, cropMatrix holds the frame
 * rect, rotation and view size, and its transformed rect becomes the proxy's bounds. setViewSize
 * must run with a positive size before update or getCorner have any effect.
 */
package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.SparseArray
import android.view.MotionEvent
import androidx.annotation.FloatRange
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.commont.render.crop.MoveScaleDrawProxy
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.properties.Delegates

/**
 * Passes a new MoveScaleDrawProxy to the base as its layer, and drawProxy casts it back so the
 * proxy's transform, bounds and animator stay reachable; handler runs the delayed fitting task.
 */
class CropView(
    private val lifecycleOwner: LifecycleOwner,
    context: Context,
    image: ImageWrapper,
    private val handler: DelayedHandler
) :
    BaseDrawProxy(MoveScaleDrawProxy(context, image, handler)) {

    val drawProxy: MoveScaleDrawProxy get() = layer as MoveScaleDrawProxy

    /**
     * Both stay 0 until setViewSize runs, and while either is 0, update() and getCorner() do
     * nothing.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    /**
     * Rotation in degrees, annotated -45 to 45; rounded to an int, it is the key into matrixMap.
     */
    private var rotation: Float = 0f

    /**
     * The key last reported to onCropChanged; computeCropResult skips the callback while the proxy
     * version, rotation and frame rect all still match it, and setOnCropChanged clears it so a new
     * listener gets a first report.
     */
    private var cropResult: CropResultKey? = null

    /**
     * Set to the whole view in setViewSize; the fitting task scales a copy of it to 80% as the
     * frame's target.
     */
    private val cropRect = RectF()
    private var onCropChanged: ((Size) -> Unit)? = null
    private var onCropFinished: (() -> Unit)? = null

    /**
     * Shares cropMatrix with this class, and each of its own invalidations redraws the proxy's
     * view.
     */
    private val cropOverlay: CropBoxView by lazy {
        CropBoxView(context, cropMatrix, RectF()).apply {
            setListener(drawProxy.view::invalidate)
            // The outside of the frame is dimmed by drawAfterContent, not by the overlay.
            dimOutside = false
        }
    }

    /**
     * Its first access wraps the proxy's current layer and installs the wrapper as that layer, so
     * from then on the proxy draws through it.
     */
    private val blurView by lazy {
        RotatableBlurView(lifecycleOwner, drawProxy.layer)
            .also { drawProxy.layer = it }
    }

    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            color = Color.RED
            strokeWidth = 8f
        }
    }

    /**
     * Holds the frame rect, the rotation and the view size; it yields the transformed rect used as
     * proxy bounds and the rotation matrix used when drawing.
     */
    private val cropMatrix = RectTransform()

    /**
     * Taken once at construction; handleTouch maps non-drag events through it into the proxy's
     * unrotated space.
     */
    private val matrix = cropMatrix.getInverseMatrix()

    /**
     * Scratch matrix shared by fittingTask, computeCropResult and buildCropParams; its contents
     * mean nothing between calls.
     */
    private val tempMatrix = Matrix()

    /**
     * Set true by ANIMATE and false by DRAG, ZOOM and ROTATE, while NONE and DELAY leave it
     * unchanged; while true and a blurred bitmap exists, the image is clipped to the frame and a
     * blurred copy fills the outside.
     */
    private var shouldClip = true

    /**
     * Snapshots of the proxy transform keyed by rounded rotation degree, so returning the rotation
     * to a degree already seen restores the image position; it fills only after saveMatrixSnapshot
     * seeds it.
     */
    private val matrixMap: SparseArray<Matrix> by lazy { SparseArray() }

    /**
     * Alpha 127 of 255 with a 25 px normal blur, used to draw the image again outside the frame.
     */
    private val blurPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            alpha = 127
            maskFilter = BlurMaskFilter(25F, BlurMaskFilter.Blur.NORMAL)
        }
    }

    /**
     * Decided on each ACTION_DOWN: false makes every later event of that gesture return false
     * unhandled; commitCrop also sets it false.
     */
    private var acceptTouch = true

    /**
     * Output matrix reused by dispatchCropResult and setCropSize for computeCropResult.
     */
    private val resultMatrix = Matrix()

    /**
     * Plain Int constants; SOURCE retention keeps the annotation out of the compiled class.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class State {
        companion object {
            const val NONE = -1
            const val DRAG = 0
            const val ZOOM = 1
            const val ROTATE = 2
            const val DELAY = 3
            const val ANIMATE = 4
        }
    }

    /**
     * The observer runs on every assignment, even one that repeats the value: NONE hides the grid,
     * ZOOM shows an 8 by 8 gray grid, DRAG and ROTATE a 2 by 2 white grid, and each case redraws.
     */
    @State
    private var state by Delegates.observable(State.NONE) { _, _, new ->

        when (new) {
            State.NONE -> {
                cropOverlay.apply {
                    this.columns = 0
                    this.rows = 0
                }
                invalidate()
            }

            State.ZOOM -> {
                shouldClip = false
                cropOverlay.apply {
                    this.columns = 8
                    this.rows = 8
                    this.gridColor = Color.GRAY
                }
                invalidate()
            }

            State.DRAG, State.ROTATE -> {
                shouldClip = false
                cropOverlay.apply {
                    this.columns = 2
                    this.rows = 2
                    this.gridColor = Color.WHITE
                }
                invalidate()
            }

            State.ANIMATE -> {
                shouldClip = true
                invalidate()
            }

            else -> {
                invalidate()
            }
        }
    }

    /**
     * Pushes the rotation and view size into cropMatrix, then hands the rotated frame rect to the
     * proxy as its bounds.
     */
    private fun update() {
        if (viewWidth > 0 && viewHeight > 0) {
            cropMatrix.setRotationAndSize(rotation, viewWidth, viewHeight)
            drawProxy.setBoundsRect(cropMatrix.getTransformedRect())
        }
    }

    /**
     * Called when the fitting animation ends: stores the final frame, refreshes the bounds and
     * returns to NONE.
     */
    private fun setMatrixRect(rectF: RectF) {
        cropMatrix.setOriginalRectF(rectF)
        update()
        setIdle()
    }

    // Animates the crop frame and the image so that the frame fits 80% of the view again
    private val fittingTask: Runnable by lazy {
        Runnable {
            // Entering ANIMATE first turns clipping on and makes dispatchCropResult skip frames
            // until setMatrixRect resets the state.
            state = State.ANIMATE

            // This is the overlay's own rect, not a copy, so the animation below moves the frame
            // by writing into it.
            val frameRect = cropOverlay.cropRect
            val imageRect = RectF(cropRect)
            RectUtils.INSTANCE.scaleRectF(imageRect, 0.8f)
            val fitMatrix = tempMatrix

            // CENTER keeps the frame's aspect ratio: with a 1000x800 view the target is 800x640,
            // so a 400x400 frame maps to a centered 640x640 rect, a factor of 1.6.
            fitMatrix.setRectToRect(frameRect, imageRect, Matrix.ScaleToFit.CENTER)

            // An identity fit means the frame already fills the target, so the task ends idle
            // without animating.
            if (fitMatrix.isIdentity) {
                setIdle()
                return@Runnable
            }

            cancelAnimator()

            fitMatrix.mapRect(imageRect, frameRect)
            val startLeft = frameRect.centerX()
            val startTop = frameRect.centerY()
            val endLeft = imageRect.centerX()
            val endTop = imageRect.centerY()

            // The frame's final size over its current size, 640 / 400 = 1.6 in the example above.
            val endScale = imageRect.width() / frameRect.width()

            val bitmapRect = RectF(imageRect)
            cropMatrix.mapRect2(bitmapRect, imageRect)
            // fitMatrix is rebuilt to carry the proxy bounds onto the target, and the image's
            // on-screen rect (the view rect through the proxy transform) is mapped through it to
            // get where the image must end up.
            bitmapRect.set(drawProxy.bounds)
            fitMatrix.setRectToRect(bitmapRect, imageRect, Matrix.ScaleToFit.FILL)
            bitmapRect.set(0f, 0f, width.toFloat(), height.toFloat())
            drawProxy.transform.matrix.mapRect(bitmapRect)
            fitMatrix.mapRect(imageRect, bitmapRect)

            // targetScale is the scale increase, not the final scale: with oldScale 1 and the
            // image going from 1000 to 1600 px wide it is 0.6; the translation is the move between
            // the two centers.
            val oldScale = drawProxy.refreshScale()
            val targetScale =
                imageRect.width() / bitmapRect.width() * oldScale - oldScale
            val translateX = imageRect.centerX() - bitmapRect.centerX()
            val translateY = imageRect.centerY() - bitmapRect.centerY()

            // Captured before the animation starts writing into frameRect, so these are the
            // starting frame size.
            val endWidth = frameRect.width()
            val endHeight = frameRect.height()

            drawProxy.animateTo(
                translateX, translateY, targetScale,
                { animation: ValueAnimator ->
                    val value = animation.animatedFraction
                    // Per frame, the scale goes linearly from 1 to endScale and the center slides
                    // from start to end; halfway with endScale 1.6 the scale is 1.3, so a 400 px
                    // frame is 520 px wide.
                    val currentScale = 1f + (endScale - 1f) * value

                    val currentWidth = endWidth * currentScale
                    val currentHeight = endHeight * currentScale

                    val currentLeft = (startLeft + (endLeft - startLeft) * value) - currentWidth / 2f
                    val currentTop = (startTop + (endTop - startTop) * value) - currentHeight / 2f

                    frameRect.set(currentLeft, currentTop, currentWidth + currentLeft, currentHeight + currentTop)
                }
            ) {
                setMatrixRect(frameRect)
            }
        }
    }

    val imageMatrix: Matrix get() = drawProxy.transform.matrix

    fun applyMatrix(a: FloatArray?) {

    }

    @FloatRange(from = -45.0, to = 45.0)
    fun getRotation(): Float {
        return rotation
    }

    fun getCropState(): Int {
        return state
    }

    fun isIdle(): Boolean {
        return state == State.NONE
    }

    /**
     * Maps the frame's left-top and right-bottom as two points through the proxy state and returns
     * them as four floats, or null before the view has a size.
     */
    fun getCorner(): FloatArray? {
        if (viewWidth > 0 && viewHeight > 0) {
            val rectF = cropOverlay.cropRect

            val value = floatArrayOf(rectF.left, rectF.top, rectF.right, rectF.bottom)
            drawProxy.state.mapPoints(value)
            return value
        }

        return null
    }

    /**
     * The save here is left open, and the first restore in drawAfterContent closes it, so the two
     * must run as a pair.
     */
    override fun drawWithOrientation(canvas: Canvas) {
        canvas.save()
        if (shouldClip && blurView.hasBlurredBitmap()) {
            canvas.clipRect(cropOverlay.cropRect)
        }
        canvas.concat(cropMatrix.getRotationMatrix())
        super.drawWithOrientation(canvas)

    }

    override fun recycle() {
        blurView.recycle()
    }

    /**
     * After closing the save from drawWithOrientation, a new save clips out the frame, so the
     * blurred image and the mask color land only outside it.
     */
    override fun drawAfterContent(canvas: Canvas) {
        super.drawAfterContent(canvas)
        canvas.restore()
        canvas.save()
        CanvasUtils.clipOutRect(canvas, cropOverlay.cropRect)

        if (shouldClip && blurView.hasBlurredBitmap()) {
            canvas.concat(cropMatrix.getRotationMatrix())
            blurView.setBlurred(true)
            layer.draw(canvas, blurPaint)
            blurView.setBlurred(false)
        }

        paint.color = cropOverlay.maskColor
        canvas.drawColor(cropOverlay.maskColor)
        canvas.restore()
        // The clip is restored before this call so the frame and its handles are not clipped away;
        // the crop size is then reported on every drawn frame, and the key check keeps that cheap.
        cropOverlay.drawOverlay(canvas)

        dispatchCropResult()
    }

    /**
     * Rebuilds the frame for a new view size while keeping rotation and ratio: it stops motion,
     * zeroes rotation so the frame can be laid on unrotated bounds, frees the ratio against the
     * image bounds, then widens those bounds to the whole view.
     */
    fun setViewSize(viewWidth: Int, viewHeight: Int) {
        cancelAnimator()
        drawProxy.stopFling()

        val currentRotation = rotation
        val frameRatio = cropOverlay.ratio
        val oldCorner = getCorner()
        setRotation(0f)

        this.viewWidth = viewWidth
        this.viewHeight = viewHeight
        cropRect.set(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        drawProxy.setTargetSize(viewWidth, viewHeight)
        cropMatrix.setOriginalRectF(drawProxy.bounds)

        cropOverlay.imageBounds.set(cropMatrix.getOriginalRect())
        cropOverlay.applyRatio(0f, false)
        cropOverlay.imageBounds.set(0f, 0f, this.viewWidth.toFloat(), this.viewHeight.toFloat())
        // The saved rotation and ratio come back here, and the ratio is applied with overlay
        // animation off so the frame snaps to it.
        rotation = currentRotation
        update()
        applyMatrix(oldCorner)

        val animate = cropOverlay.isAnimated
        cropOverlay.isAnimated = false
        rotateCrop(frameRatio)
        cropOverlay.isAnimated = animate
        state = State.NONE
    }

    /**
     * Drops the blur view's turns and flips, the rotation and any fixed ratio before rebuilding at
     * the new size.
     */
    fun resizeView(viewWidth: Int, viewHeight: Int) {
        blurView.resetTransform()
        setRotation(0f)
        rotateCrop(0f)
        setViewSize(viewWidth, viewHeight)
    }

    fun setTransform(matrix: Matrix) {
        drawProxy.transform.matrix.set(matrix)
        drawProxy.transform.markDirty()
    }

    fun setOnCropChanged(listener: ((Size) -> Unit)?) {
        cropResult = null
        this.onCropChanged = listener
    }

    /**
     * Animates the frame toward aspect ratio value (0 frees it); each animator update stores the
     * frame in cropMatrix and the proxy bounds.
     */
    fun rotateCrop(value: Float) {
        cancelAnimator()
        cancelUpdate()
        drawProxy.stopFling()
        state = State.ANIMATE

        cropOverlay.animateRatio(value, 0.8f, { fittingTask.run() }) { animator: ValueAnimator ->
            cropMatrix.setOriginalRectF(cropOverlay.cropRect)
            drawProxy.setBoundsRect(cropMatrix.getTransformedRect())
            // Once the animator has stopped, the last update also starts fitting, as the end
            // callback passed above does.
            if (!animator.isRunning) {
                fittingTask.run()
            }
        }
    }

    /**
     * Restores the snapshot stored for this rounded degree, if any, then recomputes bounds. After
     * that, when the map is seeded but lacks this degree, it stores the current transform: after a
     * seed at 0, rotating to 12.4 stores key 12, and a later 12.3 restores it.
     */
    fun setRotation(@FloatRange(from = -45.0, to = 45.0) value: Float) {
        rotation = value

        if (matrixMap.size() != 0) {
            matrixMap.get(rotation.roundToInt())?.let {
                drawProxy.transform.matrix.set(it)
                drawProxy.transform.markDirty()
            }
        }
        update()
        if (matrixMap.size() != 0 && matrixMap.get(rotation.roundToInt()) == null) {
            matrixMap.put(value.roundToInt(), Matrix(drawProxy.transform.matrix))
        }
        invalidate()
    }

    fun setCropSize(size: Size) {
        // The floor keeps the later width / height division from dividing by zero.
        val requestedWidth = size.width.coerceAtLeast(1e-05f)
        val requestedHeight = size.height.coerceAtLeast(1e-05f)

        // When the picture is turned sideways, the caps swap: for a 4000x3000 layer, a 3500x3500
        // request becomes 3000x3500, a ratio of about 0.857.
        val platformSize = if (isFreeRatioMode()) {
            Size(
                requestedWidth.coerceAtMost(blurView.layer.height.toFloat()),
                requestedHeight.coerceAtMost(blurView.layer.width.toFloat())
            )
        } else {
            Size(
                requestedWidth.coerceAtMost(blurView.layer.width.toFloat()),
                requestedHeight.coerceAtMost(blurView.layer.height.toFloat())
            )
        }

        cancelAnimator()
        cancelUpdate()
        drawProxy.stopFling()

        val zoomStart = cropOverlay.isFreeCrop()

        val ratio = platformSize.width / platformSize.height

        // The frame ends free if it was free before or the requested ratio differs from the
        // current one by more than 0.001.
        val freeRatioEnd = abs(ratio - cropOverlay.ratio) > 0.001f || zoomStart

        val animate = cropOverlay.isAnimated
        cropOverlay.isAnimated = false
        rotateCrop(ratio)
        // Shaping the frame to the ratio first and then freeing it leaves a free frame with the
        // requested proportions.
        if (freeRatioEnd) rotateCrop(0f)
        // Because a free start forces freeRatioEnd, this fires only when a fixed-ratio frame
        // received a different ratio.
        if (zoomStart != freeRatioEnd) onCropFinished?.invoke()
        cropOverlay.isAnimated = animate

        // Clears the animators and pending fitting started by the rotateCrop calls above, before the
        // transform is rescaled.
        cancelAnimator()
        cancelUpdate()
        drawProxy.stopFling()

        // A null key forces the computation. The scale is the current crop width in image pixels
        // over the requested width: 2000 px over a requested 1000 gives 2, and enlarging the image
        // twofold about its center makes the frame cover 1000 px.
        computeCropResult(resultMatrix, null) { _, resultSize ->
            val scale = resultSize.width / platformSize.width

            // Temporarily apply the current stack settings while logging, then restore the previous ones
            val config = Logger.config
            val methodCount = config.methodCount
            val methodOffset = config.methodOffset
            if (config.isEnabled) {
                val savedCount: Int
                val savedOffset: Int
                synchronized(config) {
                    savedCount = config.methodCount
                    savedOffset = config.methodOffset
                }
                config.methodCount = methodCount
                config.methodOffset = methodOffset
                try {
                    Logger.log("CropDrawProxy setCropSize size: $platformSize ,scale: $scale , isFreeRatio: $freeRatioEnd")
                } finally {
                    synchronized(config) {
                        if (config.methodCount == methodCount && config.methodOffset == methodOffset) {
                            config.methodCount = savedCount
                            config.methodOffset = savedOffset
                        }
                    }
                }
            }

            drawProxy.transform.scaleAtCenter(scale, scale)
        }

        state = State.ANIMATE
        cropMatrix.setOriginalRectF(cropOverlay.cropRect)
        drawProxy.setBoundsRect(cropMatrix.getTransformedRect())
        fittingTask.run()
    }

    fun setIdle() {
        state = State.NONE
    }

    /**
     * Goes idle, then schedules a fitting one second later in DELAY, and drops all rotation
     * snapshots.
     */
    fun cancelEdit() {
        setIdle()
        startUndoTimer()
        matrixMap.clear()
    }

    /**
     * Saving a snapshot only succeeds in NONE, ZOOM or DELAY while the proxy is not animating, and
     * setViewSize has just left the state NONE.
     */
    fun rotateLeft() {
        blurView.rotateCounterClockwise()
        val currentRotation = rotation
        // setViewSize fits the frame to the turned picture and puts the ratio back.
        setViewSize(viewWidth, viewHeight)
        saveMatrixSnapshot()
        setRotation(currentRotation)
        matrixMap.clear()
        fittingTask.run()
        drawProxy.markDirty()
        invalidate()
    }

    fun rotateRight() {
        blurView.rotateClockwise()
        val currentRotation = rotation
        // setViewSize fits the frame to the turned picture and puts the ratio back.
        setViewSize(viewWidth, viewHeight)
        saveMatrixSnapshot()
        setRotation(currentRotation)
        matrixMap.clear()
        fittingTask.run()
        drawProxy.markDirty()
        invalidate()
    }

    private fun invalidate() {
        drawProxy.view.invalidate()
    }

    fun setOnCropFinished(l: (() -> Unit)?) {
        onCropFinished = l
    }

    private fun cancelAnimator() {
        drawProxy.cancelAnimator()
    }

    /**
     * Removes the pending fitting post; startUndoTimer posts it again, so each gesture end
     * restarts the one-second wait.
     */
    fun cancelUpdate() {
        handler.removeCallbacks(fittingTask)
    }

    fun startUndoTimer() {
        state = State.DELAY
        handler.postDelayed(fittingTask, 1000L)
    }

    /**
     * Fixes the final frame into the proxy bounds and blocks further gestures.
     */
    fun commitCrop(): Boolean {
        cancelAnimator()
        drawProxy.stopFling()
        acceptTouch = false
        cropMatrix.setOriginalRectF(cropOverlay.cropRect)
        drawProxy.setBoundsRect(cropMatrix.getTransformedRect())
        // Reports whether anything changed the crop: a bounds mismatch, a turn or flip of the blur
        // view, or any rotation.
        return drawProxy.isBoundsMismatched || blurView.isTransformed() || rotation != 0f
    }

    fun handleTouch(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            Logger.log("CropDrawProxy touch", "ACTION_DOWN", state)

            // A new gesture during zoom or animation is rejected as a whole, because acceptTouch
            // stays false until the next ACTION_DOWN.
            if (state == State.ZOOM || state == State.ANIMATE) {
                acceptTouch = false
                return false
            }

            acceptTouch = true
            cancelUpdate()
            cancelAnimator()
            // 4 and -1 mean the pointer hit no handle of the frame
            val handle = cropOverlay.pickHandle(event.x, event.y)
            state = if (handle != 4 && handle != -1) {
                updateAnchors()
                State.DRAG
            } else {
                State.ROTATE
            }
        }

        if (!acceptTouch) {
            return false
        }

        // Frame drags stay in view coordinates; other events are transformed in place through the
        // inverse matrix and then passed to the proxy.
        if (state == State.DRAG) {
            cropOverlay.handleTouchEvent(event)
        } else {
            event.transform(matrix)
            drawProxy.handleTouch(event)
        }
        // On release, a drag's final frame is stored first, and then the one-second fitting timer
        // starts.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {

            if (state == State.DRAG) {
                cropMatrix.setOriginalRectF(cropOverlay.cropRect)
                drawProxy.setBoundsRect(cropMatrix.getTransformedRect())
            }
            startUndoTimer()
        }
        return true
    }

    /**
     * Sets the overlay's second rect to the image's on-screen rect (the view rect through the
     * proxy transform) before the overlay recomputes its anchors.
     */
    fun updateAnchors() {
        cropOverlay.getCropRect2().set(0f, 0f, width.toFloat(), height.toFloat())
        drawProxy.transform.matrix.mapRect(cropOverlay.getCropRect2())
        cropOverlay.updateAnchors()
    }

    /** The crop menu's result: what buildCropParams gives, for the editors that record it. */
    fun currentCrop(): CropResult = buildCropParams()

    // The crop menu's commands under the names its pages call (CropUIState's action ids:
    // 2 horizontal flip, 3 vertical flip, 4 turn left, 5 turn right).
    fun resetCrop() = flipHorizontal()

    fun resetOverlay() = flipVertical()

    fun refreshCrop() = rotateLeft()

    fun reloadCrop() = rotateRight()

    /** Draws the crop editor (image, outside dimming and frame) at the canvas origin. */
    fun draw(canvas: Canvas) = drawAt(canvas, 0f, 0f, null)

    fun flipHorizontal() {
        blurView.flipHorizontal()
        invalidate()
    }

    fun flipVertical() {
        blurView.flipVertical()
        invalidate()
    }

    private inline fun computeCropResult(
        proxyMatrix: Matrix,
        cropResult: CropResultKey?,
        listener: ((CropResultKey, Size) -> Unit)
    ) {
        // The proxy state's version, the rotation and the frame rect together decide whether the
        // last result is still current.
        val moveScaleMatrixId = drawProxy.state.getVersion()
        val rotate = rotation
        val rotateRectF = cropMatrix.getOriginalRect()

        if (cropResult != null
            && cropResult.moveScaleMatrixId == moveScaleMatrixId
            && cropResult.rotate == rotate
            && cropResult.rotateRectF == rotateRectF
        ) {
            return
        }

        // proxyMatrix maps image space to the screen (proxy transform, then rotation), and its
        // inverse maps screen points back into the image.
        proxyMatrix.set(cropMatrix.getRotationMatrix())
        proxyMatrix.preConcat(drawProxy.transform.matrix)

        val scaleMatrix = tempMatrix

        proxyMatrix.invert(scaleMatrix)

        val targetWidth = cropMatrix.getOriginalRect().width()
        val targetRatio = targetWidth / cropMatrix.getOriginalRect().height()

        // The frame's top edge, from (0,0) to (targetWidth,0), is mapped into image space, and its
        // length is the crop width in image pixels.
        val center = floatArrayOf(0f, 0f, targetWidth, 0f)

        scaleMatrix.mapPoints(center)

        val length = hypot((center[0] - center[2]).toDouble(), (center[1] - center[3]).toDouble())
            .toFloat()

        // With an 800x600 frame over an image shown at 2x and no rotation, length is 400 and
        // height 400 / (800/600) = 300, each capped to this proxy's width and height.
        val orgWidth = length.coerceIn(0f, width.toFloat())

        val orgHeight = (length / targetRatio).coerceIn(0f, height.toFloat())

        listener.invoke(
            CropResultKey(
                moveScaleMatrixId,
                rotate,
                cropResult?.rotateRectF?.apply { set(rotateRectF) } ?: RectF(rotateRectF)
            ), Size(orgWidth, orgHeight)
        )
    }

    /**
     * Does nothing without a listener or while animating; during a drag it first syncs the frame
     * so the reported size follows the finger.
     */
    fun dispatchCropResult() {
        val listener = this.onCropChanged ?: return
        if (state == State.ANIMATE) return

        if (state == State.DRAG) {
            cropMatrix.setOriginalRectF(cropOverlay.cropRect)
            drawProxy.setBoundsRect(cropMatrix.getTransformedRect())
        }

        computeCropResult(resultMatrix, cropResult) { result, size ->
            cropResult = result
            listener.invoke(size)
        }
    }

    /**
     * True exactly when the blur view reports a sideways turn; setCropSize then swaps its width
     * and height caps.
     */
    fun isFreeRatioMode(): Boolean {
        return blurView.isRotatedSideways()
    }

    /**
     * Allowed in ZOOM or DELAY, or in NONE while the proxy is not animating; it cancels the
     * pending fit, enters ZOOM and restarts the map with the current transform at the current
     * degree.
     */
    fun saveMatrixSnapshot(): Boolean {
        if (state != State.ZOOM && state != State.DELAY && (!isIdle() || drawProxy.isAnimating())) return false

        cancelUpdate()
        state = State.ZOOM
        matrixMap.clear()
        matrixMap.put(rotation.roundToInt(), Matrix(drawProxy.transform.matrix))
        return true
    }

    /**
     * Crops the blur view's layer with the matrix and sizes from buildCropParams.
     */
    fun createDrawable(): ImageWrapper {
        return buildCropParams().crop(blurView.layer)
    }

    /**
     * Repeats the size math of computeCropResult but keeps the matrix, turning it into a map from
     * image pixels to output crop pixels.
     */
    fun buildCropParams(): CropResult {
        val outMatrix = Matrix(cropMatrix.getRotationMatrix())
        outMatrix.preConcat(drawProxy.transform.matrix)

        val scaleMatrix = tempMatrix
        outMatrix.invert(scaleMatrix)

        val targetWidth = cropMatrix.getOriginalRect().width()
        val targetRatio = targetWidth / cropMatrix.getOriginalRect().height()

        val center = floatArrayOf(0f, 0f, targetWidth, 0f)
        scaleMatrix.mapPoints(center)

        val length = hypot((center[0] - center[2]).toDouble(), (center[1] - center[3]).toDouble())
            .toFloat()

        val orgWidth = length.coerceIn(0f, width.toFloat())

        val orgHeight = (length / targetRatio).coerceIn(0f, height.toFloat())

        // Moves the frame's top-left to the origin, and the scale then converts screen pixels to
        // image pixels: length 400 over targetWidth 800 gives 0.5.
        outMatrix.postTranslate(-cropMatrix.getOriginalRect().left, -cropMatrix.getOriginalRect().top)

        val scale = 1f / (targetWidth / length)
        outMatrix.postScale(scale, scale)

        // Pre-concatenating applies the blur view's turn or flip to source coordinates before
        // everything else.
        val blurMatrix = blurView.getTransformMatrix()

        blurMatrix?.let {
            outMatrix.preConcat(it)
        }

        return CropResult(
            outMatrix,
            blurView.layer.width,
            blurView.layer.height,
            orgWidth,
            orgHeight,
            blurView.isRotatedSideways()
        )
    }

    /**
     * rotateRectF is reused when dispatchCropResult passes the previous key, so that key's rect is
     * updated in place.
     */
    data class CropResultKey(
        val moveScaleMatrixId: Long,
        val rotate: Float,
        val rotateRectF: RectF
    )
}
