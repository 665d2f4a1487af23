/*
 * Runs an interactive patch tool over the displayed image: a start handle marks the source area,
 * an end handle marks the target, and a feathered circle of source pixels is previewed at the
 * target. Touches go from handleTouch through the gesture detector into the onDrag methods, which
 * move startPoint and endPoint in view coordinates; onDelta moves both handles whenever the
 * tracked draw matrix changes. refresh pushes the current bitmap and the patch proxy into the
 * BlendPipeline. loadItem feeds the pipeline's results to brushRenderer, and onDraw paints either
 * that result or drawOverlay's preview, with guides and handles on top. applyTransform renders the
 * effect into a new current bitmap, and onStateUpdate restores history states; both release the
 * replaced bitmap on the main thread unless it is originalBitmap.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.Size
import android.view.MotionEvent

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.hypot
import kotlin.math.atan2
import kotlin.math.min
import kotlin.time.Duration.Companion.milliseconds

class PhotoEditor(
    internal val view: OrgDrawProxyView, private val context: Context, initialBitmap: ImageWrapper? = null
) : BaseSession, SourceChangeListener, BaseCanvasView, PaintSource, ObservableMatrix.DeltaListener {

    /**
     * A quarter of the drawable's shorter side, so an 800x600 drawable gives 150; it is 100 when
     * the view has no drawable yet. Because this is a val, later drawable changes leave it
     * unchanged.
     */
    private val baseRadius: Float =
        view.getCurrentDrawable()?.let { min(it.width, it.height) / 4.0f } ?: 100.0f

    /**
     * Set by onGestureStart and cleared by the next onDragStart, so a handle is picked once per
     * gesture and not on every down.
     */
    private var touchPending = false
    private var currentItem: DrawState? = null

    private val startPoint = PointF()
    private val endPoint = PointF()
    private val bounds = Rect()
    /**
     * Wraps the view's draw matrix, and init installs it back as the view's matrix; radiusState is
     * built on it.
     */
    private val transformTracker = ObservableMatrix(view.getDrawMatrix())
    /**
     * The fraction of baseRadius used for the handle radius; change it through setSizeFactor so
     * that radiusState is invalidated.
     */
    internal var sizeFactor: Float = 0.5f
    /**
     * The handle radius in view pixels: sizeFactor*baseRadius scaled by the tracked matrix with
     * mapRadius. For example, 0.5*150 at 2x scale gives 150. transform ignores the value from
     * create.
     */
    private val radiusState: ObservableMatrix.LazyMatrix<Float> =
        object : ObservableMatrix.LazyMatrix<Float>(transformTracker) {
            override fun create(): Float {
                return 0f
            }

            override fun transform(value: Float, matrix: ObservableMatrix): Float {
                return matrix.mapRadius(sizeFactor * baseRadius)
            }
        }
    /**
     * Used as the feather of the stroke shader and as the zoom argument of the effects built in
     * applyTransform.
     */
    private var zoom: Float = 1f
    private val pipeline: BlendPipeline = BlendPipeline()

    init {
        // Bitmaps for the blend pipeline are taken from and returned to Glide's pool
        pipeline.setBitmapPool(object : BitmapPool2 {
            private val pool: BitmapPool = Glide.get(context).bitmapPool

            override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
                return pool.get(width, height, config)
            }

            override fun put(bitmap: Bitmap) {
                pool.put(bitmap)
            }
        })
    }

    /**
     * Never reassigned; isModified, ClearTask and CommitTask compare against it by identity, and
     * those tasks skip recycling it.
     */
    internal val originalBitmap: ImageWrapper? = initialBitmap
    private var currentBitmap: ImageWrapper? = initialBitmap
    /**
     * The patch proxy for the current bitmap around startPoint; refresh updates it only when it
     * already exists.
     */
    private var renderer: PatchBitmapProxy? = initialBitmap?.let {
        PatchBitmapProxy.create(it, getRadius(), startPoint, view.getDrawMatrix())
    }

    /**
     * A paint shared by drawOverlay and brushRenderer; drawOverlay resets its shader and xfermode
     * after use, so later draws are not affected.
     */
    private var strokePaint = (Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))

    private var interactive = true
    /**
     * Gates the patch overlay in onDraw; dragging, scaling, state updates and setEditing(true) set
     * it, and CommitTask clears it while the handles are held.
     */
    internal var needsRedraw = true

    private val xfermodeLazy: Lazy<PorterDuffXfermode> =
        lazy { PorterDuffXfermode(PorterDuff.Mode.SRC_IN) }
    private val startDrawable: Lazy<ToggleFlag> = lazy { ToggleFlag(true) }
    private val endDrawable: Lazy<ToggleFlag> = lazy { ToggleFlag(false) }
    private val strokeEffect: Lazy<GradientShaderBuilder> = lazy { GradientShaderBuilder(0f) }
    /**
     * Lateral and backward size of the arrowhead strokes in drawGuides, 8dp converted to pixels.
     */
    private val lineOffset = DensityUtils2.dpToPx(context, 8f)
    private val linePaint: Lazy<Paint> = lazy {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            strokeWidth = DensityUtils2.dpToPxFloat(1.5f)
            val shadowRadius = DensityUtils2.dpInt(2)
            val shadowDy = DensityUtils2.dpInt(1)
            this.setShadowLayer(
                shadowRadius.toFloat(),
                -shadowRadius.toFloat(),
                shadowDy.toFloat(),
                Color.parseColor("#12000000")
            )
            // drawGuides assigns the visible colour before each draw.
            this.color = Color.TRANSPARENT
        }
        paint
    }

    private val lastTouch = PointF()

    init {
        strokePaint.color = Color.WHITE
        strokePaint.strokeJoin = Paint.Join.ROUND
        strokePaint.strokeWidth = 6.0f
        // Registering first and then installing the tracker makes later changes to the view's
        // matrix reach onDelta.
        transformTracker.setDeltaListener(this)
        view.setDrawMatrix(transformTracker)
    }

    /**
     * Holds the pressed, holding and processing flags that this class and CommitTask set and read.
     */
    internal val touchController: FlagState =
        FlagState(this)
    /**
     * Mirrors setEditing; applyTransform reads it to choose PoissonMixEffect over
     * RadialGradientPatch.
     */
    private val editingState = mutableStateOf(false)
    private val gestureDetector: Lazy<TouchGestureDetector> =
        lazy { TouchGestureDetector().withListener(ScaleListener(this)) }
    /**
     * Receives pipeline results through loadItem; onDraw uses it in place of drawOverlay while it
     * is non-empty and the touch is pressed.
     */
    private val brushRenderer = ReplacementLayer()
    private val dataSource: Lazy<RecycleProcessor> = lazy { RecycleProcessor() }
    private val cachedMatrix: Lazy<Matrix> = lazy { Matrix() }
    /**
     * While true, onDraw draws only the bitmap passed to it, skipping the current bitmap, overlay,
     * guides and handles.
     */
    private var showingEraser = false

    internal var item: PatchUiState? = null
        private set

    /**
     * Coordinates are copied before mapping, so target may be the same object as source, which
     * applyPostTransform relies on.
     */
    private fun mapPoint(matrix: Matrix, target: PointF, source: PointF) {
        val coords = floatArrayOf(source.x, source.y)
        matrix.mapPoints(coords)
        // Indexed-assignment form of target.set(x, y).
        target[coords[0]] = coords[1]
    }

    private fun getGestureDetector(): TouchGestureDetector = gestureDetector.value
    fun getStrokeEffect(): GradientShaderBuilder = strokeEffect.value
    fun getEndDrawable(): Drawable = endDrawable.value
    fun getStartDrawable(): Drawable = startDrawable.value
    fun getLinePaint(): Paint = linePaint.value
    private fun getPaintEffect(): PorterDuffXfermode =
        xfermodeLazy.value
    fun getDataSource(): RecycleProcessor = dataSource.value
    fun getCachedMatrix(): Matrix = cachedMatrix.value
    fun getPipeline(): BlendPipeline = pipeline
    fun getCurrentBitmap(): ImageWrapper? = currentBitmap
    fun getCurrentItem(): DrawState? = currentItem
    /**
     * Served from radiusState's cache until setSizeFactor invalidates it.
     */
    fun getRadius(): Float = radiusState.value
    fun getImageBounds(): Rect = bounds
    fun getEditingState(): MutableState<Boolean> = editingState

    override fun isModified(): Boolean {
        // This compares identity, not pixels: any effect result counts as a change, and
        // onStateUpdate restoring originalBitmap counts as none.
        return currentBitmap !== originalBitmap
    }

    /**
     * Toggles whether guides and handles are drawn and whether handleTouch and drag moves act.
     */
    override fun onSingleTap(e: MotionEvent) {
        interactive = !interactive
        view.invalidate()
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        return false
    }

    /**
     * Gives the view a plain copy of its matrix, detaching transformTracker. It then releases the
     * history and the current item on IO in the process-wide scope, which keeps running after this
     * editor is gone.
     */
    override fun onDetach() {
        view.setDrawMatrix(Matrix(view.getDrawMatrix()))
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            getDataSource().recycleAll()
            getCurrentItem()?.recycle()
        }
    }

    override fun onGestureStart() {
        touchPending = true
    }

    override fun onGestureEnd() {
        touchController.setPressed(false)
    }

    override fun cancel() {
        touchController.setPressed(false)
    }

    /**
     * A long press marks the touch as pressed only in interactive mode.
     */
    override fun onLongPress(event: MotionEvent) {
        super.onLongPress(event)
        if (interactive) {
            touchController.setPressed(true)
        }
    }

    /**
     * Returns false and ignores the event when not interactive; otherwise every event reaches the
     * gesture detector first, and true is returned. Moves with several pointers are left to the
     * detector's scaling.
     */
    fun handleTouch(event: MotionEvent): Boolean {
        if (!interactive) {
            return false
        }
        getGestureDetector().handleTouch(event)
        // One finger drags a handle: down picks it, moves move it, the lift or a second finger
        // ends the drag.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                onGestureStart()
                onDragStart(event, event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> if (event.pointerCount == 1) onDragMove(event, event.x, event.y)
            MotionEvent.ACTION_UP -> {
                onDragEnd(event, event.x, event.y)
                onGestureEnd()
            }
            // A second finger or a cancel clears the pressed state.
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_CANCEL -> {
                cancel()
                onGestureEnd()
            }
        }
        return true
    }

    /** The image's rect in view coordinates: its bounds mapped through the view's draw matrix. */
    private fun getImageRect(): RectF {
        val rect = RectF()
        // Without a drawable the rect stays empty.
        val image = view.getCurrentDrawable() ?: return rect
        rect.set(0f, 0f, image.width.toFloat(), image.height.toFloat())
        view.getDrawMatrix().mapRect(rect)
        return rect
    }

    /**
     * A square hit test whose half-side is 1.5 times the radius: with radius 40, a touch within 60
     * px of point on both axes counts.
     */
    fun isTouchingHandle(point: PointF, x: Float, y: Float): Boolean {
        val radius = getRadius()
        val expandedRadius = radius * 1.5f
        return (x in (point.x - expandedRadius)..(point.x + expandedRadius)) &&
                (y in (point.y - expandedRadius)..(point.y + expandedRadius))
    }

    /**
     * Moves point by the delta and keeps it inside the image's view rect, so a handle cannot be
     * dragged off the picture.
     */
    fun clampPoint(point: PointF, dx: Float, dy: Float) {
        point.x = (point.x + dx).coerceIn(getImageRect().left, getImageRect().right)
        point.y = (point.y + dy).coerceIn(getImageRect().top, getImageRect().bottom)
    }

    /**
     * lastTouch is reset on every down, so moves are measured from here. Only a gesture's first
     * down picks a handle, and start wins when both hit areas contain the touch.
     */
    override fun onDragStart(event: MotionEvent, x: Float, y: Float) {
        LogUtils2.debug("onDown", x, y, view.getDrawMatrix(), view.getDrawMatrix().javaClass)
        lastTouch.set(x, y)
        if (touchPending) {
            touchPending = false
            draggingStart = false
            draggingEnd = false

            if (interactive) {
                if (isTouchingHandle(startPoint, x, y)) {
                    draggingStart = true
                    draggingEnd = false
                    interactive = true
                } else if (isTouchingHandle(endPoint, x, y)) {
                    draggingEnd = true
                    draggingStart = false
                    interactive = true
                }
            }
            // Pressed only when a handle was grabbed.
            touchController.setPressed((draggingStart || draggingEnd) && interactive)
        }
    }

    /**
     * Which handle the current gesture drags; onDragStart resets both on each new gesture.
     */
    private var draggingStart = false
    private var draggingEnd = false

    /**
     * Moves the grabbed handle by the delta since the previous event, so the handle keeps its
     * offset from the finger instead of jumping under it.
     */
    override fun onDragMove(event: MotionEvent, x: Float, y: Float) {
        if (!interactive) {
            return
        }
        if (draggingStart) {
            clampPoint(startPoint, x - lastTouch.x, y - lastTouch.y)
        } else if (draggingEnd) {
            clampPoint(endPoint, x - lastTouch.x, y - lastTouch.y)
        }

        if (draggingStart || draggingEnd) {
            needsRedraw = true
            view.invalidate()
        }
        // Updated even when no handle is dragged, so the next delta stays incremental.
        lastTouch.set(x, y)
    }

    override fun onDragEnd(event: MotionEvent, x: Float, y: Float) {
    }

    /**
     * Places both handles on the view's horizontal centre: start two radii above the image's
     * bottom, end two radii below its top. For example, an image rect from 100 to 900 with radius
     * 50 gives start y 800 and end y 200.
     */
    fun onSizeChanged(width: Int, height: Int) {
        val top = getImageRect().top
        val bottom = getImageRect().bottom
        val centerX = width / 2.0f
        startPoint.set(centerX, bottom - getRadius() * 2.0f)
        endPoint.set(centerX, top + getRadius() * 2.0f)
        view.invalidate()
    }

    // Passes the visible part of the patch circle, relative to the start point, to block
    fun withVisibleBounds(block: (Float, Float, Float, Float) -> Unit) {
        // The image rect is shifted by startPoint, inset 1 px and clipped to the square from
        // -radius to radius; block is skipped when they do not overlap. For example, with radius
        // 50, start x 20 and image left 0, left is -19.
        val rect = getImageRect()
        val minX = -getRadius()
        val minY = -getRadius()
        val maxX = getRadius()
        val maxY = getRadius()
        val left = rect.left - startPoint.x + 1.0f
        val top = rect.top - startPoint.y + 1.0f
        val right = rect.right - startPoint.x - 1.0f
        val bottom = rect.bottom - startPoint.y - 1.0f
        if (left < maxX && minX < right && top < maxY && minY < bottom) {
            val clippedTop = if (top >= minY) top else minY
            val clippedRight = if (right <= maxX) right else maxX
            val clippedBottom = if (bottom <= maxY) bottom else maxY
            block(if (left >= minX) left else minX, clippedTop, clippedRight, clippedBottom)
        }
    }

    /**
     * Used as CanvasBitmapPainter's draw callback in toDrawable: it draws through painter and
     * returns the bitmap.
     */
    private fun drawRegionCallback(
        bitmap: ImageWrapper,
        painter: CanvasBitmapPainter,
        canvas: Canvas,
        paint: Paint?
    ): Any {
        painter.draw(canvas, paint)
        return bitmap
    }

    /**
     * Null gives null. A BitmapLayer's backing bitmap is wrapped directly; any other wrapper
     * becomes a same-sized painter that draws it on demand.
     */
    fun toDrawable(bitmap: ImageWrapper?): BitmapSource? {
        bitmap ?: return null
        if (bitmap is BitmapLayer) {
            return DefaultBitmap.wrap(bitmap.getBitmap())
        }
        return CanvasBitmapPainter(bitmap.width, bitmap.height, bitmap) { canvas, paint ->
            drawRegionCallback(
                bitmap,
                this,
                canvas,
                paint
            )
        }
    }

    /**
     * Previews the source patch at the target, inside a layer limited to the part of the source
     * circle that lies within the image. A feathered circle is filled there, then the image is
     * drawn shifted by -startPoint with SRC_IN, so only pixels under the circle remain. Nothing is
     * drawn without a current bitmap or when the circle lies outside the image.
     */
    fun drawOverlay(canvas: Canvas, matrix: Matrix) {
        val bitmap = currentBitmap ?: return
        val rect = getImageRect()
        val minX = -getRadius()
        val minY = -getRadius()
        val maxX = getRadius()
        val maxY = getRadius()
        var left = rect.left - startPoint.x + 1.0f
        var top = rect.top - startPoint.y + 1.0f
        var right = rect.right - startPoint.x - 1.0f
        var bottom = rect.bottom - startPoint.y - 1.0f

        if (left >= maxX || minX >= right || top >= maxY || minY >= bottom) {
            return
        }

        if (left < minX) {
            left = minX
        }
        if (top < minY) {
            top = minY
        }
        if (right > maxX) {
            right = maxX
        }
        if (bottom > maxY) {
            bottom = maxY
        }
        val x = endPoint.x
        val y = endPoint.y
        // The outer save undoes both translates even if drawing throws, and restoring to it also
        // drops the layer.
        val saveCount = canvas.save()
        canvas.translate(x, y)
        try {
            val layer = canvas.saveLayer(left, top, right, bottom, strokePaint)
            strokePaint.style = Paint.Style.FILL

            strokePaint.shader =
                getStrokeEffect().withRadius(getRadius()).withFeather(zoom).build()
            canvas.drawCircle(0f, 0f, getRadius(), strokePaint)
            strokePaint.shader = null
            // Shifts the image so that its startPoint lands on the circle's centre at endPoint.
            canvas.translate(-startPoint.x, -startPoint.y)

            strokePaint.xfermode = getPaintEffect()
            bitmap.draw(canvas, matrix, strokePaint)
            strokePaint.xfermode = null
            canvas.restoreToCount(layer)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Draws an arrow on a canvas rotated about endPoint. The shaft runs from startPoint to
     * radius+10 px short of endPoint, and two head strokes of lineOffset meet at that tip. Nothing
     * is drawn while the handles are within 2.4 radii, so radius 50 needs more than 120 px.
     */
    fun drawGuides(canvas: Canvas) {
        val distance = hypot(
            endPoint.x - startPoint.x,
            endPoint.y - startPoint.y
        )

        if (distance.toDouble() <= getRadius() * 2.4)
            return
        linePaint.value.color = Color.TRANSPARENT
        linePaint.value.shader = null
        linePaint.value.color = TelsaTecColors.primaryColor.toArgb()
        // direction 指示线
        val rotation = Math.toDegrees(
            atan2(
                endPoint.y - startPoint.y,
                endPoint.x - startPoint.x
            ).toDouble()
        ).toFloat()

        // distance 指示线
        val length = hypot(
            endPoint.x - startPoint.x,
            endPoint.y - startPoint.y
        )

        //using canvas.rotate() to rotate the Y axis of this guide around the end point
        val canvasRotation = rotation - 90f
        val saveCount = canvas.save()
        canvas.rotate(canvasRotation, endPoint.x, endPoint.y)
        try {
            canvas.drawLine(
                endPoint.x - lineOffset,
                endPoint.y - lineOffset - getRadius() - 10f,
                endPoint.x,
                endPoint.y - getRadius() - 10f,
                linePaint.value
            )
            canvas.drawLine(
                endPoint.x + lineOffset,
                endPoint.y - lineOffset - getRadius() - 10f,
                endPoint.x,
                endPoint.y - getRadius() - 10f,
                linePaint.value
            )
            canvas.drawLine(
                endPoint.x,
                endPoint.y - length,
                endPoint.x,
                endPoint.y - getRadius() - 10f,
                linePaint.value
            )
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    fun drawStartHandle(canvas: Canvas) {
        drawHandle(canvas, startPoint, getStartDrawable())
    }

    fun drawEndHandle(canvas: Canvas) {
        drawHandle(canvas, endPoint, getEndDrawable())
    }

    /**
     * The drawable gets a square of side twice the radius centred on point, truncated to ints; a
     * null drawable draws nothing.
     */
    fun drawHandle(canvas: Canvas, point: PointF, drawable: Drawable?) {
        drawable?.apply {
            setBounds(
                (point.x - getRadius()).toInt(),
                (point.y - getRadius()).toInt(),
                (point.x + getRadius()).toInt(),
                (point.y + getRadius()).toInt()
            )
            draw(canvas)
        }
    }

    /**
     * 30 is 2+4+8+16, so every flag that refresh knows is set.
     */
    fun refreshAll() {
        refresh(30)
    }

    // Flags: 2 source, 4 patch proxy, 8 source transform, 0x10 target transform
    fun refresh(flags: Int) {
        if ((flags and 2) != 0) {
            pipeline.setBackgroundBitmap(if (currentBitmap != null) toDrawable(currentBitmap!!) else null)
        }
        if ((flags and 8) != 0) {
            pipeline.setBackgroundTransform(NoTransformableEvent.INSTANCE)
        }
        // The patch proxy is rebuilt only when there is a current bitmap, using the current
        // radius, startPoint and view matrix.
        if ((flags and 4) != 0 && currentBitmap != null) {
            renderer = renderer?.update(currentBitmap!!, getRadius(), startPoint, view.getDrawMatrix())
            pipeline.setForegroundBitmap(renderer)
        }
        if ((flags and 0x10) != 0) {
            pipeline.setForegroundTransform(getTransformBuilder())
        }
    }

    /**
     * ORs all flags, so refreshWithFlags(2, 4) refreshes with 6.
     */
    fun refreshWithFlags(flags: Int, vararg extra: Int) {
        var combined = flags
        for (flag in extra) {
            combined = combined or flag
        }
        refresh(combined)
    }

    fun showHandles() {
        needsRedraw = true
        touchController.setHolding(true)
    }

    fun hideHandles() {
        touchController.setHolding(false)
    }

    suspend fun undo() {
        getDataSource().emitRecycled(this)
    }

    suspend fun redo() {
        getDataSource().storeRecycled(this)
    }

    override fun getPainter(): ToggleStateSource {
        return getDataSource()
    }

    /**
     * Shows the bitmap of a RadialGradientPatch state; other states, or a patch without a bitmap,
     * fall back to originalBitmap. The pipeline is refreshed with the new bitmap before the
     * replaced one is recycled on the main thread.
     */
    override suspend fun onStateUpdate(value: DrawState) {
        val previous = currentBitmap
        setCurrentBitmap(if (value is RadialGradientPatch) value.getBitmap() ?: originalBitmap else originalBitmap)
        setCurrentItem(value)
        if (previous != null) {
            withContext(Dispatchers.Main) {
                ClearTask(previous, this@PhotoEditor)(this)
            }
        }
        needsRedraw = true
        setEditing(false)
    }

    /**
     * Drawing order: the current bitmap, then the overlay clipped to the image rect, then the
     * guides and handles on top in interactive mode.
     */
    override fun onDraw(canvas: Canvas, matrix: Matrix, bitmap: ImageWrapper?) {
        if (showingEraser) {
            bitmap?.draw(canvas, matrix)
            return
        }

        currentBitmap?.draw(canvas, matrix)

        if (this.needsRedraw) {
            val rect = getImageRect()
            val saveCount = canvas.save()
            canvas.clipRect(rect)
            try {
                // Shows the live brush result while it is available and the touch is pressed;
                // otherwise shows the static preview.
                if (brushRenderer.isEmpty() || !touchController.isPressed()) {
                    drawOverlay(canvas, matrix)
                } else {
                    brushRenderer.drawWithBrush(
                        canvas,
                        matrix,
                        strokePaint,
                        endPoint,
                        getRadius(),
                        getStrokeEffect().withFeather(zoom)
                    )
                }
            } finally {
                canvas.restoreToCount(saveCount)
            }
        }

        if (interactive) {
            drawGuides(canvas)
            drawStartHandle(canvas)
            drawEndHandle(canvas)
        }
    }

    /**
     * Turning editing on forces the overlay. Turning it off leaves needsRedraw unchanged, so
     * callers such as CommitTask set it first.
     */
    fun setEditing(editing: Boolean) {
        if (editing) {
            needsRedraw = true
        }
        touchController.setProcessing(editing)
        editingState.value = editing
    }

    /**
     * Equal values return early, so radiusState is invalidated only on a real change.
     */
    fun setSizeFactor(value: Float) {
        if (this.sizeFactor == value) return
        sizeFactor = value
        radiusState.invalidate()
    }

    fun showEraser() {
        this.showingEraser = true
        view.invalidate()
    }

    fun hideEraser() {
        this.showingEraser = false
        view.invalidate()
    }

    /**
     * A patch with a blank key gets the current bitmap's cache key, or "error" when there is no
     * bitmap. When no item is set, a new ClearTool is returned.
     */
    override suspend fun fetchState(): DrawState {
        if (currentItem is RadialGradientPatch) {
            val patch: RadialGradientPatch = currentItem as RadialGradientPatch
            if (patch.key.isBlank()) {
                val name = currentBitmap?.let { CacheBitmapResolver.getCacheKey(it) }
                (currentItem as RadialGradientPatch).key = name ?: "error"
            }
        }

        return currentItem ?: ClearTool()
    }

    /**
     * Runs on IO. Once the bitmap is copied, the current state goes to history. The handles and
     * radius are mapped into image space through the inverse of matrix, and the effect built from
     * them is drawn onto the copy. If there is no bitmap, the bitmap is recycled, or copying
     * fails, the method returns without change.
     */
    suspend fun applyTransform(matrix: Matrix) {
        withContext(Dispatchers.IO) {
            val original = getCurrentBitmap() ?: return@withContext
            if (original.isRecycled()) {
                return@withContext
            }
            val copy = try {
                original.copy()
            } catch (e3: Exception) {
                return@withContext
            }
            val history = getDataSource()
            // 当前的状态捕获为一个历史记录条目
            history.recycleItem(fetchState())

            // The inverse goes into the shared cached matrix; if matrix cannot be inverted, invert
            // returns false and the cached matrix keeps its old value.
            matrix.invert(getCachedMatrix())
            val mappedStart = PointF()
            val mappedEnd = PointF()
            this@PhotoEditor.mapPoint(
                getCachedMatrix(),
                mappedStart,
                startPoint
            )
            this@PhotoEditor.mapPoint(getCachedMatrix(), mappedEnd, endPoint)
            // For example, a view scale of 2 inverts to 0.5, so a 60 px radius becomes 30 image
            // pixels.
            val transformedRadius = getCachedMatrix().mapRadius(getRadius())
            val size = Size(original.width, original.height)
            val effect = if (getEditingState().value) {
                PoissonMixEffect.create(
                    "",
                    0,
                    mappedStart,
                    mappedEnd,
                    transformedRadius,
                    getZoom(),
                    size
                )
            } else {
                RadialGradientPatch.create(
                    "",
                    mappedStart,
                    mappedEnd,
                    transformedRadius,
                    getZoom(),
                    size
                )
            }
            interactive = true
            // Registers the pipeline under PoissonMix in the resource cache; a different object
            // already under that key is reported and left in place.
            val resources = PaintResources(context)
            if (resources.getCache().containsKey("PoissonMix")) {
                val existing = resources.getCache()["PoissonMix"]
                if (existing !is BlendPipeline) {
                    AppFeatures.reportException(
                        RuntimeException(
                            "key{PoissonMix} 重复了！ 需要的的是 ${BlendPipeline::class.java.canonicalName} ,发现的是 $existing"
                        )
                    )
                    getPipeline()
                }
            } else {
                resources.getCache()["PoissonMix"] = getPipeline()
            }
            val rendered = try {
                // 这是在子线程
                effect.drawSuspend(resources, copy) ?: original
            } catch (e2: Throwable) {
                // 失败了
                original
            }
            // 将目标图设置为渲染结果
            setCurrentBitmap(rendered)
            setCurrentItem(effect)

            // When the result shares its backing bitmap with an original BitmapLayer, as it does
            // when the render fails, the commit step is skipped.
            val current = getCurrentBitmap() as? BitmapLayer
            if (current != null && original is BitmapLayer && original.getBitmap() === current.getBitmap()) {
                return@withContext
            }
            // Recycling, the flag updates and invalidate run on the main thread.
            withContext(Dispatchers.Main) {
                CommitTask(original, this@PhotoEditor)(this)
            }
        }
    }

    /**
     * Places the patch at endPoint under the view matrix; without a renderer,
     * NoTransformableEvent.INSTANCE is returned.
     */
    fun getTransformBuilder(): MatrixBuilder {
        return renderer?.applyTransform(endPoint, view.getDrawMatrix()) ?: NoTransformableEvent.INSTANCE
    }

    /**
     * Stores the item and pushes every part to the pipeline, then suspends in collectEvents. Each
     * result goes to brushRenderer, a failed result as null, and the view is redrawn.
     */
    suspend fun loadItem(patch: PatchUiState) {
        item = patch
                refreshAll()
        val target = pipeline
        target.collectEvents(100.milliseconds) { result ->
            brushRenderer.updateSource(result.getOrNull(), getPipeline().getBitmapPool())
            view.invalidate()
        }
    }

    /**
     * Flag 6 refreshes the pipeline's source and patch proxy (2 and 4); callers recycle the old
     * bitmap themselves.
     */
    fun setCurrentBitmap(bitmap: ImageWrapper?) {
        currentBitmap = bitmap
        refresh(6)
    }

    fun setCurrentItem(action: DrawState?) {
        currentItem = action
    }

    fun getZoom(): Float {
        return zoom
    }

    fun setZoom(value: Float) {
        zoom = value
    }

    /**
     * Maps both handles in place through the third matrix, so they move with each change reported
     * to this listener.
     */
    override fun onDelta(matrix: Matrix, matrix1: Matrix, matrix2: Matrix) {
        applyPostTransform(matrix2, startPoint)
        applyPostTransform(matrix2, endPoint)
    }

    fun applyPostTransform(matrix: Matrix, point: PointF) {
        mapPoint(matrix, point, point)
    }
}
