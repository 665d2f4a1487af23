/*
 * Drives an image focus tool. Touch events move or resize the active handler's shape, or pan and
 * zoom the image when the handler declines them. onDraw composites the working bitmap with the
 * blurred bitmap that bitmapLoader emits, and finished strokes or renderInternal bake the effect
 * into the working bitmap. The working bitmap starts as the caller's original and is copied or
 * replaced before any pixel is written, so the original stays unchanged and can serve as a shader
 * that paints original pixels back. Each edit pushes the new bitmap to bitmapLoader and marks the
 * cache key stale; emitResultAsync later stores it under a fresh UUID and passes the key to
 * onResult. setBounds must run before handler sizes mean anything.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.SparseArray
import android.view.MotionEvent
import androidx.annotation.MainThread
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PaintCompat
import androidx.core.graphics.withMatrix
import androidx.core.util.forEach
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralbenex.newphotofix.events.ViewDisplayEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Coordinates touch input, rendering and bitmap editing for the focus tool,
 * binding the slider state to the active [GaugeElement].
 */
class SliderFocusHelper(
    private val lifecycleOwner: LifecycleOwner,
    private val sliderState: FocusState2,
    context: Context,
    private val originalBitmap: Bitmap,  // the unmodified source
    private val onResult: (BitmapKeyLoader) -> Unit,
    private val invalidateAction: Runnable
) : FocusCallback, GestureListener.GestureDefaults {

    /**
     * TAG names the BitmapCache that logger creates.
     */
    companion object {
        const val TAG = "FocusHelper"
    }

    /**
     * Created and opened on first access. resolveCacheKey makes that access on the IO dispatcher
     * when it stores an edited bitmap under a random UUID key.
     */
    val logger: BitmapCache by lazy { BitmapCache.create(TAG).also { it.open() } }

    private var cachedKey: String? = ""  // "" = original, null = stale, non-null = valid key
    /**
     * Identity with originalBitmap decides two things: whether ensureMutableBitmap must copy
     * before an edit, and whether resolveCacheKey stores anything. It stays the same instance
     * until a commit copies it, renderInternal replaces it or setSourceBitmap swaps it.
     */
    private var currentBitmap: Bitmap = originalBitmap

    /**
     * Maps bitmap coordinates to canvas coordinates for every bitmap draw. Its version counter
     * lets getMappedBounds skip recomputation, and the instance is shared with pathRenderer.
     */
    private val matrix = ObservableMatrix()
    /**
     * Latest bitmap emitted by bitmapLoader. It is null until the first emission, and while it is
     * null no effect is drawn, baked or committed.
     */
    private var collectedBitmap: Bitmap? = null
    /**
     * Float copy of windowSize, passed as the size of the Compose draw scope.
     */
    private var canvasSize = Size.Zero
    private var windowSize = IntSize.Zero     // integer size of [bounds]
    private var bounds = RectF()

    private var lastMatrixVersion: Long = Long.MAX_VALUE // never a matrix version, so the first call maps

    /**
     * Upper handler size bound: half the shorter side of windowSize. For example, 1080×1920 gives
     * 540. It is 0 until setBounds runs.
     */
    private val halfMinSide: Float
        get() = minOf(windowSize.width, windowSize.height) * 0.5f
    /**
     * Lower handler size bound: 5% of the shorter side, so 54 for 1080×1920.
     */
    private val smallMinSide: Float
        get() = minOf(windowSize.width, windowSize.height) * 0.05f

    // -- Paint & drawing --
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG).apply {
        // Shared paint for every on-screen draw. Draw methods set strokeWidth, shader, xfermode or
        // maskFilter on it for one path and reset them, and createClearedPaint copies it for
        // offscreen work.
        color = Color.White.toArgb()
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        // The stroke style makes drawPath trace the freehand path as a line of strokeWidth; bitmap
        // draws ignore the style.
        style = Paint.Style.STROKE
    }

    /**
     * Supplies the density, layout direction, canvas holder and Compose draw scope that let
     * handlers draw onto an android Canvas; updateStrokes refreshes it when the context changes.
     */
    private val drawScopeHolder = CanvasDrawState(context)
    /**
     * First receiver of each gesture. Once its handleTouch returns false, onTouchEvent sends the
     * rest of that gesture to touchHandler.
     */
    private val gestureDetector = GestureListener(this)
    private val touchHandler = TouchGestureDetector().apply {
        // Two-finger and handed-over gestures: scale, move (by deltas) and rotate.
        withListener(object : TouchGestureDetector.GestureListener {
            override fun onScale(event: MotionEvent, scaleFactor: Float, pivotX: Float, pivotY: Float) =
                this@SliderFocusHelper.onScale(event, scaleFactor, pivotX, pivotY)

            override fun onMove(event: MotionEvent, dx: Float, dy: Float) = onMoveBy(event, dx, dy)

            override fun onRotate(event: MotionEvent, degrees: Float, pivotX: Float, pivotY: Float) =
                this@SliderFocusHelper.onRotate(event, degrees, pivotX, pivotY)
        })
    }

    /**
     * Built from the bitmap size at construction and the shared matrix. It receives pans and
     * pinches that the handler declines, and it is marked dirty on every touch down and size
     * change.
     */
    private val pathRenderer = ImageTransform2(currentBitmap.width, currentBitmap.height, matrix)

    /**
     * Set once gestureDetector declines an event, and reset on ACTION_DOWN so every new gesture
     * starts with gestureDetector.
     */
    private var gestureHandled = false

    // -- Stroke rendering definitions --
    private var strokeNormal = with(drawScopeHolder.getDensity()) { Stroke(width = Dp(2f).toPx()) }
    /**
     * Both strokes are 2 dp wide. The dashed one alternates 10 dp on and 10 dp off with a 10 dp
     * phase, and updateStrokes rebuilds both when the density changes.
     */
    private var strokeDashed = with(drawScopeHolder.getDensity()) {
        Stroke(
            width = Dp(2f).toPx(),
            pathEffect = PathEffect.dashPathEffect(
                floatArrayOf(Dp(10f).toPx(), Dp(10f).toPx()),
                Dp(10f).toPx()
            )
        )
    }
    private val solidBrush = SolidColor(Color.White)
    /**
     * Holds one handler per slider type, so switching back to a type keeps that handler's position
     * and values.
     */
    private val handlerCache = SparseArray<GaugeElement>()
    /**
     * Emits collectedBitmap from the source set by pushBitmapToLoader and the radius taken from
     * slider index 1; dispose cancels it.
     */
    private val bitmapLoader = BitmapBlurer(context)

    // -- Porter-Duff modes --
    private val srcInXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    /**
     * SRC replaces destination pixels instead of blending, so drawStrokeWithShader writes the
     * original bitmap's pixels exactly along the stroke.
     */
    private val srcXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)

    /**
     * Clamped shader over the unchanged original. Its local matrix must match the view matrix
     * before a draw, and for type 5 onTouchEvent and onTouchFinishInternal set it.
     */
    private val shaderLazy by lazy {
        BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }
    /**
     * Softens stroke edges by 15 pixels so a blended area fades out instead of ending in a hard
     * line.
     */
    private val blurFilter = BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)

    /**
     * Reused output of getMappedBounds. Callers receive this very instance, so writing to it would
     * corrupt the cached value until the matrix version changes.
     */
    private val mappedBounds = RectF()
    /**
     * Must stay declared after handlerCache, which getOrCreateHandler reads during construction.
     * windowSize is still zero here, so this handler's size range is 0..0 until setBounds leads to
     * onSizeChanged.
     */
    private var currentHandler: GaugeElement = getOrCreateHandler()
    /**
     * Lens that onDraw shows while a type 0 or 5 stroke is dragged; it follows the touch point and
     * receives the current stroke width.
     */
    private val focusOverlay = Magnifier(context)

    /**
     * Coroutine that feeds slider index 1 into the blur radius; dispose cancels it.
     */
    private var loadJob: Job? = null

    /**
     * Subscribes to bitmapLoader output, starts the radius sync, then gives the loader its first
     * source. pushBitmapToLoader also leaves cachedKey null, so the first resolveCacheKey
     * recomputes it.
     */
    init {
        bitmapLoader.collectInto(lifecycleOwner.lifecycleScope, FlowCollector<Bitmap?> { bitmap ->
            collectedBitmap = bitmap
            invalidate()
        })
        loadJob = lifecycleOwner.lifecycleScope.launch {
            // keeps the last value while the slider has none
            var lastValue = 0f
            // Collection runs only while RESUMED and restarts on each resume. lastValue survives
            // the restarts because it is declared outside the block.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                snapshotFlow {
                    val value = sliderState.currentState
                    // When every slider index is disabled, the block yields the previous radius,
                    // which snapshotFlow does not re-emit, so turning sliders off keeps the
                    // current blur.
                    if (value.isAnyEnabled()) {
                        lastValue = value.valueAt(1)
                    }
                    lastValue
                }.collect { bitmapLoader.setRadius(it) }
            }
        }
        pushBitmapToLoader()
    }

    /**
     * Copy-on-write: the first commit while the original is shown copies it as mutable, keeping
     * the original's config or falling back to ARGB_8888; later calls return that same copy.
     */
    private fun ensureMutableBitmap(): Bitmap {
        if (currentBitmap == originalBitmap) {
            currentBitmap = originalBitmap.copy(originalBitmap.config ?: Bitmap.Config.ARGB_8888, true)
        }
        return currentBitmap
    }

    private fun invalidate() = invalidateAction.run()

    fun dispose() {
        bitmapLoader.cancelBlur()
        loadJob?.cancel()
    }

    /**
     * While a type 0 or 5 stroke is being dragged, the scene is drawn twice, once normally and
     * once magnified inside the lens; otherwise it is drawn once.
     */
    fun onDraw(canvas: Canvas) {
        if (dragging) {
            val overlay = focusOverlay
            drawContent(canvas)
            // Lens pass: offset to the lens, clip to its path, then scale by overlay.scale around
            // the touch point and shift that point to the shape's left/top. For example, with
            // touch (200,300), corner (20,40) and scale 2, point (210,300) scales to (220,300) and
            // shifts to (40,40).
            val ox = overlay.drawOffsetX
            val oy = overlay.drawOffsetY
            val save = canvas.save()
            canvas.translate(ox, oy)
            try {

                canvas.clipPath(overlay.shape.path)

                canvas.translate(
                    overlay.shape.left - overlay.touchPoint.x,
                    overlay.shape.top - overlay.touchPoint.y
                )

                // apply zoom relative to touch point
                canvas.scale(
                    overlay.scale, overlay.scale, overlay.touchPoint.x, overlay.touchPoint.y
                )

                // Fills the clipped lens first, so parts outside the bitmap's mapped bounds show
                // the overlay paint instead of staying empty.
                canvas.drawPaint(overlay.paint)
                drawContent(canvas)

            } finally {
                canvas.restoreToCount(save)
            }

            // The second pass uses a fresh save, so no lens clip or zoom applies; the drawable is
            // scaled about its own centre only when contentScale is positive.
            val contentSave = canvas.save()
            canvas.translate(overlay.drawOffsetX, overlay.drawOffsetY)
            try {
                if (overlay.showContent) {
                    overlay.drawable?.let { d ->
                        if (overlay.contentScale > 0f) {
                            canvas.scale(
                                overlay.contentScale,
                                overlay.contentScale,
                                d.bounds.exactCenterX(),
                                d.bounds.exactCenterY()
                            )
                        }
                        d.draw(canvas)
                    }
                }
            } finally {
                canvas.restoreToCount(contentSave)
            }
            return
        }

        drawContent(canvas)
    }

    /**
     * Draws [bitmap] and paints the current freehand stroke with the shader of the
     * original bitmap. Returns the stroke width, or 0 when there is no stroke.
     */
    fun drawStrokeWithShader(canvas: Canvas, bitmap: Bitmap): Float {
        // Draws the base image first. The stroke is then drawn over it with the original bitmap's
        // pixels, so it reveals the unedited image.
        canvas.drawBitmap(bitmap, matrix, paint)
        (currentHandler as? FreehandStrokeTool)?.currentStroke
            ?.let { stroke ->
                if (stroke.isDegenerate()) return 0f
                // Shader and SRC stay on the shared paint only for this path and are cleared right
                // after it, so the next bitmap draw blends normally.
                paint.shader = getBitmapShader()
                paint.xfermode = srcXfermode

                paint.strokeWidth = stroke.stroke.width

                val path = stroke.path
                if (path is AndroidPath) {
                    canvas.drawPath(path.internalPath, paint)

                    paint.xfermode = null
                    paint.shader = null

                    return stroke.stroke.width
                }
                ErrorReporter.report("Unable to obtain android.graphics.Path")
            }
        return 0f
    }

    override fun onTapToggle(state: FocusState2) {
        // Toggles the brush between modes 5 and 0.
        val t = if (state.getFallbackMode() == 5) 0 else 5
        // resetHandler then picks the cached handler for the new mode and redraws.
        state.setCurrentMode(t)
        resetHandler()
    }

    /**
     * Draws [bitmap], then draws the current stroke blurred in its own layer and fills
     * it with [mask] through SRC_IN. Returns the stroke width, or 0 when there is no stroke.
     */
    fun drawStrokeWithMask(
        canvas: Canvas,
        bitmap: Bitmap,
        mask: Bitmap
    ): Float {

        // 1. Draw original bitmap
        canvas.drawBitmap(
            bitmap,
            matrix,
            paint
        )

        // 2. Resolve current stroke
        val stroke =
            currentHandler as? FreehandStrokeTool ?: return 0f

        // A null or degenerate stroke means no stroke is in progress, so only the base bitmap is
        // drawn.
        val freehandTool = stroke.currentStroke

        if (freehandTool == null || freehandTool.isDegenerate()) {
            return 0f
        }

        // 3. Composite the stroke in its own layer
        val layerId = canvas.saveLayer(
            getMappedBounds(),
            paint
        )

        // 4. Configure blur style
        paint.maskFilter = blurFilter

        // The layer, bounded by the mapped bitmap rectangle, starts transparent. The blurred
        // stroke gives it soft coverage, which SRC_IN below uses as alpha: the mask shows fully at
        // the stroke centre and fades at its edges before restoreToCount composites it over the
        // base.
        paint.strokeWidth = freehandTool.stroke.width

        val osPath =
            freehandTool.path

        if (osPath is AndroidPath) {
            canvas.drawPath(osPath.internalPath, paint)
            // 5. Use SRC_IN to keep only the inside of the stroke
            paint.xfermode = srcInXfermode
            // The mask filter is removed before the bitmap draw so the blur does not also apply to
            // that draw; the xfermode is reset afterwards so later draws blend normally.
            paint.maskFilter = null
            canvas.drawBitmap(mask, matrix, paint)
            paint.xfermode = null
            canvas.restoreToCount(layerId)
            return freehandTool.stroke.width
        }
        ErrorReporter.report("Unable to obtain android.graphics.Path")

        return 0f
    }

    /**
     * Ends the lens and redraws only when the handler reports it is selected.
     */
    override fun onTouchEnd() {
        dragging = false
        if (currentHandler.isSelected()) {
            invalidate()
        }
    }

    fun getCurrentBitmap(): Bitmap = currentBitmap

    fun getCachedKey(): String? = cachedKey

    /**
     * Returns the previously cached key if available, or generates a new one
     * by storing [currentBitmap] in [logger] on the IO dispatcher.
     */
    suspend fun resolveCacheKey(): String {
        // A null cachedKey means stale. An unedited working bitmap yields the empty key without
        // storing anything; otherwise the bitmap is written under a new UUID on the IO dispatcher
        // before the key is cached, so repeated calls without edits reuse one stored copy.
        return getCachedKey() ?: run {
            val key = if (currentBitmap == originalBitmap) "" else {
                UUID.randomUUID().toString().also { k ->
                    withContext(Dispatchers.IO) { logger.put(k, getCurrentBitmap()) }
                }
            }
            cachedKey = key
            key
        }
    }

    /**
     * Maps the working bitmap's rectangle through matrix. For example, 1000×500 under scale 0.5
     * and translate (100,50) gives (100,50,600,300); the version check skips the work until the
     * matrix changes.
     */
    fun getMappedBounds(): RectF {
        if (lastMatrixVersion != matrix.getVersion()) {
            lastMatrixVersion = matrix.getVersion()
            mappedBounds.apply {
                set(0f, 0f, currentBitmap.width.toFloat(), currentBitmap.height.toFloat())
                matrix.mapRect(this)
            }
        }
        return mappedBounds
    }

    fun getMatrix(): ObservableMatrix = matrix
    fun getBitmapShader(): BitmapShader = shaderLazy



    /**
     * Bakes first; when renderInternal returns early, the unchanged working bitmap is returned.
     */
    fun renderToBitmap(): Bitmap {
        renderInternal(); return currentBitmap
    }

    /** Bakes the active handler's effect into a new working bitmap. */
    @MainThread
    fun renderInternal() {
        // Baking needs a visible slider and a blurred bitmap, and a handler of type -1 leaves the
        // bitmap as it is.
        if (sliderState.isVisible) {
            val mask = collectedBitmap ?: return
            val handler = getOrCreateHandler(sliderState.getCurrentMode())
            if (handler.type == -1) return

            // Draws offscreen with a cleared copy of the paint, so no shader or xfermode from the
            // shared paint reaches the result. The target keeps the base's size, which keeps
            // getMappedBounds valid.
            val clean = createClearedPaint()
            val base = currentBitmap
            val target = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(target)
            canvas.concat(matrix.getSnapshot())

            drawScopeHolder.getCanvasHolder().drawInto(canvas) {
                drawScopeHolder.getDrawScope().draw(
                    drawScopeHolder.getDensity(),
                    drawScopeHolder.getLayoutDirection(),
                    this,
                    canvasSize
                ) {
                    // The handler draws base and mask into the target through the Compose draw
                    // scope. The target then becomes currentBitmap, and pushBitmapToLoader blurs
                    // from it and stales the key.
                    handler.drawMasked(drawScopeHolder.getDrawScope(), base, mask, matrix, clean, srcInXfermode)
                }
            }
            currentBitmap = target
            pushBitmapToLoader()
        }
    }

    /**
     * Returns the cached handler for [type], lazily creating it if needed.
     * Each handler is initialized with the current slider value state.
     */
    fun getOrCreateHandler(type: Int = sliderState.getCurrentMode()): GaugeElement {
        // A new handler is cached before applySliderState runs, and that call reads the
        // sliderState entry for the handler's own type.
        return handlerCache.get(type) ?: createHandler(type).also { handler ->
            handlerCache.put(type, handler)
            handler.applySliderState()
        }
    }

    /**
     * Creates a value-setter lambda that routes slider position changes into
     * the handler's internal state.
     */
    fun createValueSetter(handler: GaugeElement): (AdjustSliderState2, Int, Float, Boolean) -> Unit =
        { state: AdjustSliderState2, index: Int, value: Float, _: Boolean ->
            when (index) {
                // Index 0 is a percent converted to a pixel size, and index 2 goes to setProgress
                // unchanged. Index 1, the blur radius, reaches bitmapLoader through the
                // snapshotFlow in init instead, and every index is also written back into the
                // state.
                0 -> {
                    handler.setValue(fromPercent(value)); invalidate()
                }
                2 -> {
                    handler.setProgress(value); invalidate()
                }
            }
            state.setValueAt(index, value)
        }

    /**
     * Applies the slider values of [state] and the current size limits to the handler.
     */
    fun GaugeElement.applySliderState(state: AdjustSliderState2 = sliderState.get(type)) {
        // Recomputes the size bounds from windowSize on each call, so onSizeChanged can reapply it
        // to every cached handler. The offset resets to the window centre, for example (540,960)
        // for 1080×1920.
        setValue(fromPercent(state.valueAt(0)))
        updateRange(smallMinSide..halfMinSide)
        setProgress(state.valueAt(2))
        setOffset(windowSize.toSize().center)
    }

    override fun onSliderEnabled(
        xo: FocusState2,
        z: Boolean,
        instant: Boolean
    ) {
        // Instant mode first bakes the effect and emits the result through launchSuspend(true),
        // then changes visibility in the same coroutine; otherwise the state changes at once
        // without baking.
        if (instant) {
            launchSuspend(true) {
                xo.isVisible = z
                xo.isEnabled = true
                resetHandler()
            }
        } else {
            xo.isVisible = z
            xo.isEnabled = true
            resetHandler()
        }
    }


    /** Pushes [currentBitmap] to [bitmapLoader] and marks the cached key as stale. */
    private fun pushBitmapToLoader() {
        bitmapLoader.setSource(currentBitmap.asImageBitmap())
        // Every path that replaces currentBitmap calls this. setSourceBitmap overwrites the null
        // afterwards when it already knows the key.
        cachedKey = null
    }

    /**
     * Wires the slider callbacks of state to the handler for idx. Pointer events go to onPointerUp
     * or onPointerDown with the changed index and redraw only when the handler reports a change,
     * and value changes go through createValueSetter.
     */
    override fun initSliderState(
        xo: FocusState2,
        idx: Int,
        state: AdjustSliderState2
    ) {
        (getOrCreateHandler(idx)).also { handler ->
            Logger3.log("initSliderState", idx, handler.hashCode(), xo.hashCode(), state.hashCode())
            state.withCallbacks({ _, changedIndex ->
                if (handler.onPointerUp(changedIndex)) {
                    invalidate()
                }
            }, createValueSetter(handler),
                { _, index ->
                    if (handler.onPointerDown(index)) invalidate()
                })
        }
    }

    /**
     * True from a touch down on a type 0 or 5 handler until the next touch up or touch end; onDraw
     * draws the lens only while it is set.
     */
    private var dragging = false

    override fun onTouchDown(event: MotionEvent, px: Float, py: Float) {
        // startDrag returning true means the handler took the touch; only types 0 and 5 also get
        // the lens.
        if (currentHandler.startDrag(px, py)) {
            if (currentHandler.type == 5 || currentHandler.type == 0) {
                dragging = true
                focusOverlay.updateTouchPosition(px, py, windowSize.width, windowSize.height)
            }
            invalidate()
        }
    }

    fun onScale(event: MotionEvent, scaleFactor: Float, focusX: Float, focusY: Float) {
        // When the handler resizes itself, its new size is written back to slider index 0 as a
        // percent; otherwise the pinch goes to pathRenderer. A haptic fires when the rounded
        // percent changes onto 0 or 100: 98.7→99.6 rounds 99→100 and vibrates, while 99.6→99.9
        // stays at 100 and does not.
        if (currentHandler.scaleBy(scaleFactor, focusX, focusY)) {
            val sliderState = sliderState.getCachedState(currentHandler.type) ?: return
            val currentValue = sliderState.valueAt(0)
            val newValue = toPercent(currentHandler.value)
            // Equal values skip both the slider write and the redraw.
            if (currentValue == newValue) return
            sliderState.setValueAt(0, newValue)
            val currentValuei = currentValue.roundToInt()
            val newValuei = newValue.roundToInt()
            if (newValuei != currentValuei && (newValuei == 0 || newValuei == 100)) {
                Haptics.vibrate(100L)
            }

            invalidate()
        } else {
            pathRenderer.scaleAroundPoint(scaleFactor, scaleFactor, focusX, focusY)
            invalidate()
        }
    }

    /**
     * Reads the current mode from sliderState, so call it after every mode or enabled change.
     */
    fun resetHandler() {
        val type = getOrCreateHandler()
        currentHandler = type
        invalidate()
    }

    /**
     * Maps a pixel size in smallMinSide..halfMinSide onto 0..100 through RangeMapper.lerpProgress;
     * fromPercent maps the other way. With window 1080×1920 the pixel range is 54..540.
     */
    fun toPercent(f: Float) = RangeMapper.lerpProgress(smallMinSide, halfMinSide, f, 0f, 100f)

    fun fromPercent(f: Float) = RangeMapper.lerpProgress(0f, 100f, f, smallMinSide, halfMinSide)


    override fun onTouchMoveCallback(event: MotionEvent, px: Float, py: Float) {
        // On each accepted move, the lens x offset is kept at 20 or more, its y follows the top of
        // bounds, and it tracks the new touch point.
        if (currentHandler.dragBy(px, py)) {
            if (dragging) {
                focusOverlay.offsetX = max(20f, bounds.left)
                focusOverlay.offsetY = bounds.top

                focusOverlay.updateTouchPosition(px, py, windowSize.width, windowSize.height)
            }
            invalidate()
        }
    }

    fun onMoveBy(event: MotionEvent, px: Float, py: Float) {
        // A pan moves the handler when it accepts the translation and pans through pathRenderer
        // otherwise.
        if (currentHandler.translate(px, py)) {
            invalidate()
        } else {
            pathRenderer.translateBy(px, py)
            invalidate()
        }
    }

    fun onSizeChanged(oldSize: IntSize, newSize: IntSize) {
        Logger3.log(
            "onChangeSize",
            oldSize,
            newSize
        )
        // Reapplies the slider state to every cached handler so size ranges and centres follow the
        // new window. An exception from any handler is dropped and ends the loop there.
        pathRenderer.markDirty()
        try {
            handlerCache.forEach { _, handler ->
                handler.applySliderState()
            }
        } catch (_: Exception) {
        }
        invalidate()
    }

    fun shouldIntercept(x: Float, y: Float) = false

    suspend fun emitResultAsync(
        emit: Boolean
    ) {
        // ViewDisplayEvent(3000) is posted before the work and ViewDisplayEvent(6000) in finally,
        // so the second is posted even when rendering or storing fails. With emit true, the effect
        // is baked on Main first; a Throwable is dropped, and onResult is then not called.
        LiveEventBus.get(ViewDisplayEvent::class.java).post(ViewDisplayEvent(3000))
        try {
            if (emit) {
                withContext(Dispatchers.Main) { renderInternal() }
            }
            val key = resolveCacheKey()
            // The result carries the cache key and whether any enabled slider differs from its
            // start value.
            val candidate = BitmapKeyLoader(key, hasValidState())


            onResult(candidate)
        } catch (_: Throwable) {
        } finally {
            LiveEventBus.get(ViewDisplayEvent::class.java).post(ViewDisplayEvent(6000))
        }
    }


    fun launchSuspend(
        z: Boolean,
        job: suspend () -> Unit = {}
    ) {
        // Runs emitResultAsync and then job in one lifecycleScope coroutine, so job starts only
        // after the result is emitted; the coroutine ends when the lifecycle is destroyed.
        lifecycleOwner.lifecycleScope.launch {

            emitResultAsync(z)

            job()
        }
    }

    fun onRotate(event: MotionEvent, degrees: Float, pivotX: Float, pivotY: Float) {
        // Sends the angle with the fixed arguments 1f and 0f. A rotation the handler declines is
        // dropped, not passed to the image.
        if (currentHandler.onTransform(degrees, 1f, 0f)) {
            invalidate()
        }
    }

    fun canHandleTouch() = true

    /** Replaces the working bitmap; null restores the original. */
    fun setSourceBitmap(bitmap: Bitmap?, key: String?) {
        currentBitmap = bitmap ?: originalBitmap
        pushBitmapToLoader()
        // Must run after pushBitmapToLoader, which nulls the key; a null bitmap restores the
        // original's empty key, otherwise the supplied key is kept.
        cachedKey = if (bitmap == null) "" else key
        // A shown slider is hidden through updateVisibility(false, false).
        if (sliderState.isVisible) {
            sliderState.updateVisibility(false, false)
        }
    }

    override fun onTouchUp(event: MotionEvent, px: Float, py: Float) {
        // Ends the lens and redraws only when allowDrag reports a change.
        dragging = false
        if (currentHandler.allowDrag(px, py)) {
            invalidate()
        }
    }

    // ──────────────────────  Helpers  ──────────────────────

    private fun setSizeInternal(size: IntSize) {
        // windowSize feeds the size bounds and handler centre, and canvasSize is the Compose draw
        // size.
        windowSize = size
        canvasSize = size.toSize()
    }

    /** True while an enabled slider of the current focus type stands away from its start. */
    fun hasValidState(): Boolean = sliderState.currentState.let { state ->
        (state.isEnabled(0) && state.value0 != state.startValue0) ||
            (state.isEnabled(1) && state.value1 != state.startValue1) ||
            (state.isEnabled(2) && state.value2 != state.startValue2)
    }


    fun onScrollStep(offset: Float, lastRead: Float) {

    }

    /**
     * Forwards touch events to [GestureListener] until it declines them, then to
     * [TouchGestureDetector]. Commits the freehand stroke when the finger lifts.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {

        // actionMasked strips the pointer index bits, so ACTION_DOWN and ACTION_UP match for
        // multi-touch events too.
        val originalAction = event.actionMasked

        if (originalAction == MotionEvent.ACTION_DOWN) {

            // On a new gesture, pathRenderer is marked dirty and routing restarts with
            // gestureDetector. For type 5, the original-bitmap shader is aligned to the view
            // matrix before any stroke is drawn.
            pathRenderer.markDirty()

            gestureHandled = false

            if (currentHandler.type == 5) {
                getBitmapShader().setLocalMatrix(matrix)
            }

        }

        // The event that gestureDetector declines is not replayed to touchHandler; only later
        // events of the gesture reach it.
        if (gestureHandled) touchHandler.handleTouch(
            event
        ) else if (!gestureDetector.handleTouch(
                event,
                false
            )
        ) gestureHandled = true

        // Only ACTION_UP commits a stroke; ACTION_CANCEL does not reach onTouchFinishInternal.
        if (originalAction == MotionEvent.ACTION_UP) {
            onTouchFinishInternal()
        }

        // Returning true consumes every event, so the view keeps receiving the rest of each
        // gesture.
        return true

    }

    /**
     * Commits the current freehand stroke into the working bitmap: type 5 paints the
     * original bitmap through the stroke, other types paint the blurred bitmap through
     * a blurred stroke.
     */
    private fun onTouchFinishInternal() {

        (currentHandler as? FreehandStrokeTool)
            ?.apply {
                // Without a blurred bitmap the stroke is left pending and not committed.
                val blurred = collectedBitmap ?: return
                currentStroke
                    ?.takeIf { !it.isDegenerate() }
                    ?.let { path ->
                        run {
                            // The first commit copies the original, so strokes never write into
                            // originalBitmap.
                            val bitmap = ensureMutableBitmap()

                            // Type 5 paints the original's pixels back along the stroke with SRC
                            // blending. It uses the original-bitmap shader aligned to the view
                            // matrix, with the canvas transformed by the matrix snapshot.
                            if (type == 5) {

                                val canvas = Canvas(bitmap)
                                val paint = createClearedPaint().apply {
                                    strokeWidth = path.stroke.width
                                    getBitmapShader().setLocalMatrix(getMatrix())
                                    this.shader = getBitmapShader()
                                }
                                PaintCompat.setBlendMode(paint, BlendModeCompat.SRC)

                                getMatrix().getSnapshot().let { matrix ->
                                    canvas.withMatrix(matrix) {
                                        val strokePath = path.path
                                        if (strokePath !is AndroidPath) {
                                            throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
                                        }
                                        drawPath(strokePath.internalPath, paint)
                                    }
                                }
                                // Clearing the stroke stops onDraw from drawing it as pending.
                                clearStroke()
                            } else {
                                // Other types draw a blurred stroke in a full-size layer, then
                                // draw the blurred bitmap at (0,0) through SRC_IN, so it shows
                                // only under the stroke coverage and fades at the edges. Restoring
                                // the layer composites that over the working bitmap.
                                val canvas = Canvas(bitmap)
                                val p = createClearedPaint().apply {
                                    strokeWidth = path.stroke.width
                                    maskFilter = blurFilter
                                }

                                val frame = canvas.saveLayer(null, p)

                                getMatrix().getSnapshot().let { matrix ->
                                    canvas.withMatrix(matrix) {
                                        val strokePath = path.path
                                        if (strokePath !is AndroidPath) {
                                            throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
                                        }
                                        drawPath(strokePath.internalPath, p)
                                        // The mask filter is cleared before the bitmap draw below,
                                        // so only the stroke is blurred.
                                        p.maskFilter = null
                                    }
                                }

                                p.xfermode = srcInXfermode

                                canvas.drawBitmap(blurred, 0f, 0f, p)

                                p.xfermode = null

                                canvas.restoreToCount(frame)
                                clearStroke()
                            }
                            // Hands the edited bitmap to the loader and stales the key;
                            // launchSuspend(false) then emits the result without baking again.
                            pushBitmapToLoader()
                        }
                        launchSuspend(false)
                    }
            }
    }


    /** Switches to [index] or toggles the enabled state when re-tapped. */
    override fun setSliderType(xo: FocusState2, index: Int) {
        // Choosing a different type stores it as the fallback mode and enables the tool unless the
        // index is -1, and tapping the current type toggles enabled. Either way resetHandler
        // switches handlers.
        val current = xo.getModeCounter()
        if (current != index) {
            xo.setFallbackMode(index)
            xo.isEnabled = index != -1
        } else {
            xo.isEnabled = !xo.isEnabled
        }

        resetHandler()
    }


    /**
     * Call after a context or configuration change so stroke widths follow the new density.
     */
    fun updateStrokes(context: Context) {
        drawScopeHolder.updateContext(context)
        with(drawScopeHolder.getDensity()) {
            strokeNormal = Stroke(width = Dp(2f).toPx())
            strokeDashed = Stroke(
                width = Dp(2f).toPx(),
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(Dp(10f).toPx(), Dp(10f).toPx()),
                    Dp(10f).toPx()
                )
            )
        }
    }


    /**
     * Equal bounds do nothing. The size is rounded, so 1079.6×1919.4 becomes 1080×1919, and
     * onSizeChanged receives the previous size captured before the update.
     */
    fun setBounds(f1: RectF) {
        val prev = windowSize
        if (bounds != f1) {
            bounds.set(f1)
            setSizeInternal(
                IntSize(
                    f1.width().roundToInt(), (f1.height().roundToInt())
                )
            )
            onSizeChanged(prev, windowSize)
        }
    }

    /**
     * Copies the shared paint's flags, colour, join, cap, style and current strokeWidth, but drops
     * xfermode, maskFilter and shader, so offscreen draws start from plain stroking.
     */
    fun createClearedPaint() = Paint(paint).apply {
        xfermode = null
        maskFilter = null
        shader = null
    }

    /**
     * Draws the working bitmap clipped to its mapped bounds, applies the active
     * handler's effect with [collectedBitmap] and draws the handler's outline on top.
     */
    private fun drawContent(canvas: Canvas) {
        // collectedBitmap is read once, so a new emission during this draw cannot switch bitmaps
        // mid-frame; the clip keeps every effect inside the mapped image rectangle.
        collectedBitmap.let { bitmap ->
            val bound = getMappedBounds()
            val save = canvas.save()
            canvas.clipRect(bound)
            try {
                drawScopeHolder.getCanvasHolder().drawInto(canvas) {
                    drawScopeHolder.getDrawScope().draw(
                        drawScopeHolder.getDensity(),
                        drawScopeHolder.getLayoutDirection(),
                        this,
                        canvasSize
                    ) {
                        val drawScope = drawScopeHolder.getDrawScope()
                        val handler = currentHandler
                        // Until the first blurred bitmap arrives, only the working bitmap is
                        // drawn, without any effect; the outline is still drawn.
                        if (bitmap == null) {
                            BitmapDrawer.drawWithMatrix(currentBitmap, canvas, matrix, paint)
                        } else {
                            // Types 0 and 5 draw their pending stroke and report its width to the
                            // lens. Every other type reports 0 and lets the handler draw the
                            // masked effect itself.
                            when (handler.type) {
                                0 -> {
                                    val size = drawStrokeWithMask(
                                        canvas,
                                        this@SliderFocusHelper.currentBitmap,
                                        bitmap
                                    )
                                    focusOverlay.updateStrokeWidth(size)
                                }

                                5 -> {
                                    val size = drawStrokeWithShader(
                                        canvas,
                                        this@SliderFocusHelper.currentBitmap
                                    )
                                    focusOverlay.updateStrokeWidth(size)
                                }

                                else -> {
                                    focusOverlay.updateStrokeWidth(0f)
                                    handler.drawMasked(
                                        drawScope,
                                        this@SliderFocusHelper.currentBitmap,
                                        bitmap,
                                        matrix,
                                        paint,
                                        srcInXfermode
                                    )
                                }
                            }
                        }

                        // Drawn last so the outline sits above the image, using the white brush
                        // with the 2 dp solid and dashed strokes.
                        handler.drawOutline(
                            drawScope, solidBrush, strokeNormal,
                            strokeDashed
                        )
                    }
                }
            } finally {
                canvas.restoreToCount(save)
            }
        }

    }

    /** Creates the handler that implements the given slider [type]. */
    fun createHandler(type: Int): GaugeElement = when (type) {
        -1 -> FocusNoneElement()
        // Types 1 to 4 get their own element classes and -1 gets FocusNoneElement. Every other
        // type, including 0 and 5, gets a FreehandStrokeTool that keeps the type.
        1 -> FadeEdgeNode()
        2 -> YellowDotIndicator()
        3 -> GradientBarPainter()
        4 -> FocusAllElement()
        else -> FreehandStrokeTool(type)
    }
}
