/*
 * Lets the user paint freehand strokes over the image shown by getImageFixContent(), or, in eraser
 * mode, paint strokes that bring back the saved origin bitmap. handleGesture builds the live path
 * in view coordinates, and consumeEvent moves that path into strokes together with the transform
 * in force at the time. drawOverlay renders the content plus all strokes on each invalidate. On
 * ACTION_UP a snapshot is saved on the IO dispatcher, and then, on the main thread,
 * saveBitmapState bakes the strokes into a new content bitmap and caches a PaintOperation under
 * the snapshot id; onUnlocked later gathers those operations into a StrokeBatch. The loading flag
 * runs from the touch down until that save finishes, and while it is on the colour, palette,
 * alpha, undo, redo and exit calls return early. The three palette colours and the selected index
 * are kept in MMKV across sessions.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.annotation.DrawableRes
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import com.ralbenex.codeutils.AppUtils
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.R
import com.ralbenex.newphotofix.events.ViewDisplayEvent
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.ralbenex.newphotofix.ui.applyUnspecifiedColor
import com.ralbenex.tutorial.TutorialDetailFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.yokeyword.fragmentation.SupportActivity

/**
 * 绘制
 */
class ImageDrawFragment :  StatefulFragment(), DrawModeProvider,
    ColorListener2, PhotoFixView.Listener, PaletteController, TimedControl {

    /**
     * Fill paint for the cursor's inner disc; drawCursor replaces its mask filter on every call.
     */
    private val strokePaint by lazy { createStrokePaint() }

    private fun createStrokePaint(): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.WHITE
            style = Paint.Style.FILL
        }
    }

    /**
     * Filled lazily from the mapped content rect and set again on ACTION_DOWN and after a consumed
     * event, so the start-of-stroke check uses the rect in effect at that moment.
     */
    private val bounds by lazy { getCanvasBounds() }

    /**
     * Chooses drawEraserLayer in drawOverlay and a blank target bitmap in saveBitmapState; set
     * through onAlphaChanged and cleared in onDisplayHide.
     */
    var isEraserMode = false

    private fun getCanvasBounds(): RectF = getImageFixContent().getMappedRect()

    /**
     * Outline ring of the cursor, 3 px wide; drawCursor insets the ring by half that width.
     */
    private val circlePaint by lazy { createCirclePaint() }

    private fun createCirclePaint(): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.argb(0xFF, 0x3d, 0x73, 0xff)
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }
    }

    /**
     * Subtracted in the strokeSize setter: with strokeSize 15 and offset 0 the paint width becomes
     * 15 + 5 - 0 = 20.
     */
    var strokeOffset = 0f

    var paletteCallback: ColorPickerCallback? = null

    var isStroking = false

    var showCircle = false

    /**
     * Stores a quarter of the value given and marks the mask stale, so the new blur takes effect
     * at the next ACTION_DOWN. For example, setting 40 stores 10, and updateMaskFilter then uses
     * 10 / 2 = 5.
     */
    var blurRadius = 0F
        set(value) {
            maskDirty = true
            field = value / 4f
            if (showCircle) {
                invalidate()
            }
        }

    /**
     * Changes the paint width at once, so the new size also applies to the stroke in progress.
     */
    var strokeSize = 15F
        set(value) {
            field = value
            paint.strokeWidth = value + 5F - strokeOffset
            if (showCircle) {
                invalidate()
            }
        }

    /**
     * Held as Compose state so that observers recompose when it changes; init overwrites the 3
     * with the value from MMKV.
     */
    private val selectedIndex = mutableIntStateOf(3)

    var selectedColorIndex: Int
        get() = selectedIndex.intValue
        set(value) {
            selectedIndex.intValue = value
        }

    /**
     * updateMaskFilter rebuilds paint.maskFilter only while this is true.
     */
    private var maskDirty = true

    var currentColor = androidx.compose.ui.graphics.Color.White.toArgb()
        private set
    /**
     * Snapshot id to PaintOperation. saveBitmapState fills it, onUnlocked reads it, and exit and
     * onInitialized clear it.
     */
    private val cacheMap by lazy { createCacheMap() }

    private fun createCacheMap(): HashMap<String, PaintOperation> = hashMapOf()
    /**
     * Shared by live drawing, the eraser layer and baking; several methods change its width,
     * flags, xfermode or mask filter for a moment and then put the old value back.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    /**
     * The stroke being drawn, in view coordinates; it is reset only on ACTION_UP, on
     * ACTION_CANCEL, after a save, or when consumeEvent moves it into strokes.
     */
    private val path = Path()

    /**
     * Halves the stored blurRadius for the mask filter, the cursor and the cached operation alike.
     */
    private val blurDivisor = 2F

    /**
     * Point from which the 50 px start distance is measured.
     */
    private var lastPoint = PointF()

    /**
     * Paint alpha from before eraser mode forced it to 255; it is put back when eraser mode ends.
     */
    private var savedAlpha: Int = 255

    /**
     * Finished segments, each with the content transform and pen width at the time it was added,
     * so drawAllStrokes can redraw it under a later transform.
     */
    var strokes = mutableListOf<AbstractStrokeView.PathSave>()

    val srcInMode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    val dstOutMode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

    /**
     * Walks the ContextWrapper chain through baseContext until an Activity is found and casts it
     * to SupportActivity; returns null if the chain ends first.
     */
    private fun getActivity(context: Context): SupportActivity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current as SupportActivity
            }
            current = current.baseContext
        }
        return null
    }

    fun isTutorialSupported(): Boolean = false

    /** True once a stroke was saved (flag C follows the undo history). */
    override fun isItemApplied(): Boolean = isFlagC()

    /** Applies through tryUnlock, so the unlock check stays in force. */
    override fun applyItem() {
        tryUnlock()
    }

    /**
     * The saved origin bitmap is restored only when no save is running, but the operation cache is
     * cleared in either case.
     */
    override fun onExitRequested() {
        if (!isLoading()) {
            super.onExitRequested()
            val savedBitmap = getSavedOriginBitmap()
            if (savedBitmap != null) {
                getImageFixContent().setContent(savedBitmap)
            }
        }
        cacheMap.clear()
    }

    override fun dispatchTouch(event: MotionEvent): Boolean {
        return super.dispatchTouch(event)
    }

    /**
     * Returns false while loading; without flag C it exits the tool and returns false instead of
     * unlocking.
     */
    override fun tryUnlock(): Boolean {
        if (isLoading()) return false
        return if (isFlagC()) {
            super.tryUnlock()
        } else {
            onExitRequested()
            false
        }
    }

    /**
     * Three recent colours with the newest at index 0; setDeadline and onColorChanged push at the
     * front and drop the last.
     */
    var colorList = mutableStateListOf<Int>()

    init {
        // Each Long is cut to an Int with toInt(), which keeps its low 32 bits as the ARGB colour;
        // the paint starts with the first colour whatever index is selected.
        val first = MMKV.defaultMMKV().decodeLong("draw_first", 0xFFFFFFFF)
        val second = MMKV.defaultMMKV().decodeLong("draw_second", 0xFFCCCCCCL)
        val third = MMKV.defaultMMKV().decodeLong("draw_third", 0xFF999999L)
        selectedIndex.intValue =  MMKV.defaultMMKV().decodeInt("draw_select_index", 3)
        colorList.add(first.toInt())
        colorList.add(second.toInt())
        colorList.add(third.toInt())
        paint.isAntiAlias = true
        paint.isDither = true
        paint.style = Paint.Style.STROKE
        // Starting width, used until the strokeSize setter first runs.
        paint.strokeWidth = 25f
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.color =  first.toInt()
    }

    fun onAlphaChanged(alpha: Int) {
        if (isLoading()) return
        // Eraser mode turns on when alpha equals the eraser tab (drawMode) and off when alpha is 0. Other
        // values keep the current mode.
        val wasEraserMode = isEraserMode
        if (alpha == drawMode) {
            isEraserMode = true
        } else if (alpha == 0) {
            isEraserMode = false
        }
        if (isEraserMode) {
            // Alpha is captured only on entering eraser mode, so repeated eraser calls do not
            // store the forced 255.
            if (!wasEraserMode) savedAlpha = paint.alpha
            paint.alpha = 255
        } else {
            paint.alpha = savedAlpha
        }
    }

    /**
     * While an undo is pending, only the saved origin bitmap is drawn under the content transform;
     * the early return skips both the strokes and the cursor.
     */
    override fun drawOverlay(canvas: Canvas) {
        if (undoController().isPendingUndo()) {
            val savedBitmap = getSavedOriginBitmap()

            savedBitmap?.let {
                val matrix = getImageFixContent().getTransform()
                canvas.drawBitmap(it, matrix, null)
            } ?: run {
                if (AppFeatures.isDebugBuildCached()) {
                    Preconditions3.report("tempSavedOriginBitmap 为空")
                }
            }
            return
        }
        if (isEraserMode) {
            drawEraserLayer(canvas)
        } else {
            // Normal drawing
            val save = canvas.save()
            // Keeps the content and the strokes inside the mapped content rect.
            canvas.clipRect(getImageFixContent().getMappedRect())
            getImageFixContent().drawContent(canvas)
            drawAllStrokes(canvas, paint)
            canvas.restoreToCount(save)
        }

        if (showCircle) drawCursor(canvas)
    }

    /**
     * 设置颜色选择器回调
     * @param x
     */
    override fun setPaletteCallback(x: ColorPickerCallback): () -> Unit {
        // The returned lambda clears whatever callback is set when it runs, not only x.
        paletteCallback = x
        return {
            clearCallback()
        }
    }

    private fun clearCallback() {
        paletteCallback = null
    }

    /**
     * Called on ACTION_DOWN, so a blur change made in mid-stroke applies from the next stroke on.
     */
    fun updateMaskFilter() {
        if (maskDirty) {
            if (blurRadius > 0f) {
                paint.maskFilter = BlurMaskFilter(blurRadius / blurDivisor, BlurMaskFilter.Blur.NORMAL)
            } else {
                paint.maskFilter = null
            }
            maskDirty = false
        }
    }

    override fun onTouchReset(event: MotionEvent) {
        super.onTouchReset(event)
        // Touch resets always end loading, even if a save is still in progress.
        setLoading(false)
    }

    override fun handleGesture(event: MotionEvent): Boolean {
        // Loading stays on for every action except ACTION_UP, and after ACTION_UP until a stroke's
        // save finishes. While it is on, the colour, palette,
        // alpha and exit calls are ignored.
        val needLoading = event.action != MotionEvent.ACTION_UP
        // Compares the raw action, so pointer-up actions of extra fingers leave loading on.
        setLoading(needLoading)
        when (event.actionMasked) {
            android.view.MotionEvent.ACTION_DOWN -> {
                isStroking = false

                updateMaskFilter()

                // Starts a new contour at the touch point; nothing is added to the path until
                // stroking starts in ACTION_MOVE.
                path.moveTo(event.x, event.y)
                bounds.set(getImageFixContent().getMappedRect())

                lastPoint.set(event.x, event.y)
            }
            android.view.MotionEvent.ACTION_UP -> {
                // A save runs only for a started stroke with content; loading stays on until the
                // main-thread block ends.
                if (isStroking && !path.isEmpty) {
                        setLoading(true)
                        activityScope.launch(Dispatchers.IO)  {
                            LiveEventBus.get(ViewDisplayEvent::class.java).post(ViewDisplayEvent(3000))

                            // The id returned here keys the PaintOperation in cacheMap.
                            val id = undoController().saveSnapshotAsync()
                            withContext(Dispatchers.Main) {
                                // Must run before path.reset, because saveBitmapState copies the
                                // live path into the saved list.
                                saveBitmapState(id)
                                path.reset()
                                LiveEventBus.get(ViewDisplayEvent::class.java).post(ViewDisplayEvent(6000))
                                setLoading(false)
                                invalidate()
                            }
                        }
                }

                // A tap or short move that never started stroking is dropped.
                if (!isStroking) {
                    path.reset()
                    invalidate()
                }
                isStroking = false
            }
            android.view.MotionEvent.ACTION_CANCEL -> {
                isStroking = false
                path.reset()
                invalidate()
            }
            android.view.MotionEvent.ACTION_MOVE -> {
                // After consumeEvent, the path restarts at the current point and the bounds are
                // refreshed.
                if (isEventConsumed()) {
                    setEventConsumed(false)
                    path.moveTo(event.x, event.y)
                    bounds.set(getImageFixContent().getMappedRect())

                    lastPoint.set(event.x, event.y)
                }
                if (!isStroking) {
                    val motionDistance =
                        Geometry.distance(event.x, event.y, lastPoint.x, lastPoint.y)

                    // Logs with the stack offset and method count captured here, then restores the previous values
                    val logConfig = LogUtils2.config
                    val stackOffset = logConfig.stackOffset
                    val methodCount = logConfig.methodCount
                    if (logConfig.isEnabled) {
                        val (prevStackOffset, prevMethodCount) = synchronized(logConfig) {
                            logConfig.stackOffset to logConfig.methodCount
                        }
                        logConfig.stackOffset = stackOffset
                        logConfig.methodCount = methodCount
                        try {
                            LogUtils2.debug(
                                "distance=$motionDistance, currentContentRectF=$bounds, " +
                                        "event=(${event.x}, ${event.y})",
                                ViewConfiguration.get(AppUtils.getApplication()).scaledTouchSlop
                            )
                        } finally {
                            synchronized(logConfig) {
                                if (logConfig.stackOffset == stackOffset && logConfig.methodCount == methodCount) {
                                    logConfig.stackOffset = prevStackOffset
                                    logConfig.methodCount = prevMethodCount
                                }
                            }
                        }
                    }
                    // Stroking starts only past 50 px and inside bounds. From a down at (100,100),
                    // a move to (130,140) is exactly 50 px and stays idle, while (140,140), about
                    // 56.6 px away, starts the stroke.
                    isStroking = motionDistance > 50F
                            && bounds.contains(event.x, event.y)
                } else {
                    if (path.isEmpty) {
                        path.moveTo(event.x, event.y)
                    }
                    // Points are added only while stroking.
                    path.lineTo(event.x, event.y)
                }
                invalidate()
            }
        }
        // Every event is reported as handled.
        return true
    }

    /**
     * 调色板点击事件
     * @param resId
     */
    fun onPaletteClick(@DrawableRes resId: Int) {
        // Logs with the stack offset and method count captured here, then restores the previous values
        val logConfig = LogUtils2.config
        val stackOffset = logConfig.stackOffset
        val methodCount = logConfig.methodCount
        if (logConfig.isEnabled) {
            val (prevStackOffset, prevMethodCount) = synchronized(logConfig) {
                logConfig.stackOffset to logConfig.methodCount
            }
            logConfig.stackOffset = stackOffset
            logConfig.methodCount = methodCount
            try {
                LogUtils2.debug("clickColorPickerOrPalette isPalette=${resId == R.drawable.imagefix_vignette_palette}")
            } finally {
                synchronized(logConfig) {
                    if (logConfig.stackOffset == stackOffset && logConfig.methodCount == methodCount) {
                        logConfig.stackOffset = prevStackOffset
                        logConfig.methodCount = prevMethodCount
                    }
                }
            }
        }
        // The click is logged before this check, so it is logged even when ignored.
        if (isLoading()) return
        // The colour picker only posts a display event; the palette hands the choice to the
        // registered callback, if any.
        if (resId == R.drawable.imagefix_vignette_color_picker) {
            LiveEventBus.get(ViewDisplayEvent::class.java).post(ViewDisplayEvent(3333))
            return
        }
        if (resId == R.drawable.imagefix_vignette_palette) {
            paletteCallback?.applyUnspecifiedColor(this)
        }
    }

    /**
     * Previews the brush at the centre of the content, not at the touch point. With a paint width
     * of 20 the stroke radius is 10; a stored blur of 4 gives a radius of 2, an inner disc of 8
     * and a ring at 10 - 1.5 = 8.5. In eraser mode the blur is left out of the preview.
     */
    fun drawCursor(canvas: Canvas) {
        val contentRectF = getImageFixContent().getMappedRect()
        val centerX = contentRectF.centerX()
        val centerY = contentRectF.centerY()
        val strokeRadius = paint.strokeWidth / 2F

        val radius = if (isEraserMode) 0F else blurRadius / blurDivisor
        val otherRadius = (strokeRadius - radius).coerceAtLeast(1F)
        if (radius > 0f) {
            strokePaint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
        } else {
            strokePaint.maskFilter = null
        }
        canvas.drawCircle(centerX, centerY, otherRadius, strokePaint)
        canvas.drawCircle(centerX, centerY, strokeRadius - circlePaint.strokeWidth / 2F, circlePaint)
    }

    /**
     * Each saved path is mapped back through the inverse of its own transform and forward through
     * the current one, so strokes follow pan and zoom. Pen width scales by the x scale of that
     * matrix: a pen of 20 saved at scale 2 and drawn at scale 1 gets 0.5 × 20 = 10. The live path
     * is drawn last at the current width.
     */
    private fun drawAllStrokes(canvas: Canvas, paint: Paint) {
        strokes.forEach { pathSave ->
            val mappedPath = Path(pathSave.path)
            val invertedMatrix = Matrix()
            pathSave.matrix.invert(invertedMatrix)
            val invertedMatrix2 = Matrix(getImageFixContent().getTransform())
            invertedMatrix2.preConcat(invertedMatrix)
            mappedPath.transform(invertedMatrix2)
            val strokeWidth = paint.strokeWidth
            paint.strokeWidth = pathSave.penSize * getScaleX(invertedMatrix2)
            canvas.drawPath(mappedPath, paint)
            paint.strokeWidth = strokeWidth
        }
        canvas.drawPath(path, paint)
    }

    /**
     * Casts the state handler, which must be an UndoController.
     */
    private fun undoController(): UndoController = getStateHandler() as UndoController

    /** Redo of the top bar (the tool's UndoController), ignored while a stroke is saved. */
    fun onStart() {
        if (isLoading()) return
        undoController().onStart()
    }

    private fun drawEraserLayer(canvas: Canvas) {

        // With nothing to erase, the content is drawn directly with no layer.
        if (path.isEmpty && strokes.isEmpty()) {
            getImageFixContent().drawContent(canvas)
            return
        }
        // The outer layer draws the display content, and DST_OUT strokes cut holes in it. A nested
        // layer then draws the same strokes and keeps the origin bitmap only where they are
        // (SRC_IN), so the erased areas show the original pixels.
        val save = canvas.saveLayer(getImageFixContent().getMappedRect(), paint)
        val prevMaskFilter = paint.maskFilter
        // The blur is removed so the erased edges are hard; it is put back at the end.
        paint.maskFilter = null

        val p = getImageFixContent()

        canvas.save()
        canvas.clipRect(getImageFixContent().getMappedRect())
        val getDisplayContentBitmap = p.displayContent
        canvas.drawBitmap(getDisplayContentBitmap, p.getTransform(), paint)
        paint.xfermode = dstOutMode
        // Draws the strokes with the draw filter and paint flags cleared
        val drawFilter = canvas.drawFilter
        val flags = paint.flags
        canvas.drawFilter = null
        paint.flags = 0
        drawAllStrokes(canvas, paint)
        canvas.drawFilter = drawFilter
        paint.flags = flags
        paint.xfermode = null
        val save2 = canvas.saveLayer(getImageFixContent().getMappedRect(), null)
        val drawFilter2 = canvas.drawFilter
        val flags2 = paint.flags
        canvas.drawFilter = null
        paint.flags = 0
        drawAllStrokes(canvas, paint)
        canvas.drawFilter = drawFilter2
        paint.flags = flags2
        // Without a saved origin bitmap, the nested layer keeps only the plain strokes.
        val tempBitmap = getSavedOriginBitmap()
        if (tempBitmap != null) {
            paint.xfermode = srcInMode
            paint.maskFilter = null
            canvas.drawBitmap(
                tempBitmap, getImageFixContent().getTransform(), paint
            )
            paint.xfermode = null
        }
        // The nested layer is restored first, then the clip save, then the outer layer, in the
        // reverse of their order of pushing.
        canvas.restoreToCount(save2)
        canvas.restore()

        canvas.restoreToCount(save)
        paint.maskFilter = prevMaskFilter
    }

    /** Undo of the top bar, ignored while a stroke is saved. */
    fun onStop() {
        if (isLoading()) return
        undoController().onPause()
    }

    fun setColorFromLong(colorHex : Long) {
        // Changes only the paint and currentColor; colorList and the selection stay as they are.
        if (isLoading()) return
        currentColor = Color(colorHex.toULong()).toArgb()
        applyColor(currentColor)
    }

    /**
     * No loading check here, unlike setColorFromLong.
     */
    fun applyColor(argb : Int){
        paint.color = argb
        currentColor = argb
    }


    override fun setDeadline(argb: Long) {
        val argb1 = Color(argb.toULong()).toArgb()
        applyColor(argb1)
        // Shifts the list: [A, B, C] with a new D becomes [D, A, B], and D is selected. An empty
        // list makes removeAt throw.
        colorList.removeAt(colorList.lastIndex)
        colorList.add(0,argb1)

        selectedIndex.intValue = 0
    }

    /**
     * Bakes the strokes into a bitmap. In eraser mode a blank bitmap of the same size gets the
     * eraser layer; otherwise a mutable copy of the content gets the strokes drawn on top. The
     * inverted matrix maps view coordinates to bitmap pixels.
     */
    private fun saveBitmapState(oid: String) {
        val invertedMatrix = getImageFixContent().getInvertedMatrix()
        val displayBitmap =if(isEraserMode){
            val bitmap = getImageFixContent().displayContent
            Bitmap.createBitmap(
                bitmap.width,
                bitmap.height,
                bitmap.config ?: Bitmap.Config.ARGB_8888
            )
        }else{
            getImageFixContent().displayContent.copy(Bitmap.Config.ARGB_8888, true)
        }

        // Width and mask filter are saved first because drawing the strokes changes them.
        val prevStrokeWidth = paint.strokeWidth
        val prevMaskFilter = paint.maskFilter
        CanvasUtils2.obtainCanvas().apply {
            setBitmap(displayBitmap)
            val save = save()
            try {
                concat(invertedMatrix)
                if (isEraserMode) drawEraserLayer(this) else drawAllStrokes(this, paint)
            } finally {
                restoreToCount(save)
            }
        }.let { canvas ->
            val paths = strokes.toMutableList()
            strokes.clear()
            paint.strokeWidth = prevStrokeWidth
            paint.maskFilter = prevMaskFilter
            paths.add(
                AbstractStrokeView.PathSave(
                    Path(path),
                    Matrix(getImageFixContent().getTransform()),
                    paint.strokeWidth
                )
            )
            CanvasUtils2.recycleCanvas(canvas)

            getImageFixContent().setContent(displayBitmap)
            LogUtils2.log(getImageFixContent().displayContent)
            // The cached blur is the same halved radius that the mask filter uses.
            cacheMap[oid] = PaintOperation(
                PaintBean(
                    paths = paths,
                    isRestoreMode = isEraserMode,
                    paintColor = paint.color,
                    blurRadius = blurRadius / blurDivisor
                ), displayBitmap.width
            )
        }
    }

    override fun seekTo(progress: Long) {

    }

    override fun onColorChanged(source: Any?, color: Int, fromUser: Boolean) {
        LogUtils2.log("draw","lalaland")
        // No loading check here; the list then shifts as in setDeadline.
        applyColor(color)

        colorList.removeAt(colorList.lastIndex)
        colorList.add(0,color)
        selectedIndex.intValue = 0
    }

    /**
     * 获取保存的key
     */
    override fun getSavedKey(): String = "绘画"

    override fun onDisplayHide() {
        super.onDisplayHide()
        // Resetting through the setters also updates the paint width and marks the mask stale.
        strokeSize = 15f
        blurRadius = 0f
        isEraserMode = false
        MMKV.defaultMMKV().encode("draw_first", colorList[0])
        MMKV.defaultMMKV().encode("draw_second", colorList[1])
        MMKV.defaultMMKV().encode("draw_third", colorList[2])

        // Index 0 is always stored, matching the front of the list where new colours go.
        MMKV.defaultMMKV().encode("draw_select_index", 0)
    }

    override fun onInitialized() {
        super.onInitialized()

        // Selects the newest colour unless the index is -1.
        if (selectedIndex.intValue != -1) {
            selectedIndex.intValue = 0

        }

        cacheMap.clear()
        paint.maskFilter = null
    }

    override fun reset() {
    }

    override fun onStartTrackingTouch(source: Any?) {

    }

    override fun onStopTrackingTouch(source: Any?) {

    }

    fun hideCursor() {
        showCircle = false
        invalidate()
    }

    fun showCursor() {
        showCircle = true
        invalidate()
    }

    override fun consumeEvent() {

        // Runs once until the next ACTION_MOVE clears the flag; the live path is frozen with the
        // current transform and width so that later pan or zoom changes don't distort it.
        if(!isEventConsumed()){
            strokes.add(
                AbstractStrokeView.PathSave(
                    Path(path),
                    Matrix(getImageFixContent().getTransform()),
                    paint.strokeWidth
                )
            )
            path.reset()
            setEventConsumed(true)
        }
    }

    override fun showTutorial() {
        // Does nothing if there is no binding.
        getBinding()?.imageFixFragment?.start(
            TutorialDetailFragment.newInstance(
                baseSign = getSavedKey()
            )
        )
    }

    override fun onUnlocked() {
        super.onUnlocked()

        // Snapshot names are mapped in order to cached operations, ids with no cached entry are
        // dropped, and one batch is added; nothing is added when there are no snapshots.
        val allIds = undoController().snapshotNames()
        if (allIds.isNotEmpty()) {
            val cachedOperations = allIds
                .map { id -> cacheMap[id] }
                .filterNotNull()
            ImageFixDelegate.operations.add(
                StrokeBatch(cachedOperations)
            )
        }
    }
}
