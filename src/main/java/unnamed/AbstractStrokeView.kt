/*
 * Implements a brush and eraser layer over a photo-editing view. Touch events build a Path in
 * screen coordinates, drawOverlay previews it over the image content, and on release the stroke is
 * rasterized into the content's display bitmap from a coroutine. Strokes captured mid-gesture are
 * kept as PathSave entries that remember the content transform at capture time. The drawing and
 * commit methods remap them through the current transform times the inverse of that saved one.
 * Paint mode reveals backgroundBitmap under the stroke via SRC_IN; eraser mode builds an ALPHA_8
 * mask and hands it to Toolkit.copyTo with the saved origin bitmap. Stroke width is a LiveData
 * percentage mapped into strokeRange, and undo state comes from the state handler cast to
 * UndoController.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.ralbenex.newphotofix.events.ViewDisplayEvent
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.google.android.renderscript.Toolkit
import com.jeremyliao.liveeventbus.LiveEventBus

import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class AbstractStrokeView(
    owner: LifecycleOwner
) : StatefulFragment(), DrawModeProvider, TouchAware, PhotoFixView.Listener {
    /**
     * A stroke in screen coordinates, plus a copy of the content transform when it was captured
     * and the pen width then in force. Redraws combine the current transform with the inverse of
     * matrix to follow later zooms or pans.
     */
    data class PathSave(val path: Path, val matrix: Matrix, var penSize: Float) {
        override fun toString(): String {
            return "PathSaveBean(path=$path, matrix=$matrix, penSize=$penSize)"
        }
    }

    /**
     * The image revealed under paint strokes. While null, drawContent skips its SRC_IN pass and
     * commitPath installs an unchanged copy of the display bitmap.
     */
    private var backgroundBitmap: Bitmap? = null
    /**
     * Created in onInitialized. handleGesture feeds it touch positions, onStrokeWidthChanged feeds
     * it widths, and drawOverlay draws its lens while a stroke is in progress.
     */
    private var overlay: Magnifier? = null
    private var circleEnabled = false
    /**
     * Becomes true once a move travels farther than getMarginPx from the anchor point. Only then
     * does consumeEvent keep the path and drawOverlay show the magnifier. Reset on UP and CANCEL.
     */
    private var drawing = false
    /**
     * Only read back by getStrokeBaseValue; getStrokeWidth takes its base from strokeLiveData or
     * getStrokeBase instead.
     */
    private var strokeBase = 50f
    /**
     * Mode 0, 1 or 2 selects firstSize, secondSize or restoreSize, and picks the getStrokeBase
     * fallback in getStrokeWidth.
     */
    private var strokeMode = 0
    private var strokeSettings = BasicSizeBean()
    private var eraserMode = false
    private var customStroke = false
    /**
     * Set when any stroke square overlaps the image's mapped rect; on ACTION_UP it can force a
     * commit even when the path is empty.
     */
    private var hasIntersection = false
    private var strokeMapper: ((Float) -> Float)? = null
    private var strokeListener: ((Float) -> Unit)? = null

    fun setStrokeSettings(con: BasicSizeBean) {
        this.strokeSettings = con
    }

    fun getStrokeSettingsValue(): BasicSizeBean = strokeSettings

    fun setOverlay(overlayX: Magnifier?) {
        this.overlay = overlayX
    }

    fun getOverlay(): Magnifier? = overlay

    fun setStrokeStyle(mode: Int) {
        this.strokeMode = mode
    }

    fun setCircleMode(enabled: Boolean) {
        this.circleEnabled = enabled
    }

    fun setStrokeSize(value: Float) {
        strokeBase = value
    }

    fun enableCircleCursor() {
        setCircleMode(true)
    }

    fun disableCircleCursor() {
        setCircleMode(false)
        // Only disabling repaints at once, so the centre circle drawn by drawOverlay disappears
        // immediately; enabling shows it on the next redraw.
        invalidate()
    }

    fun setStrokeMapper(mapper: ((Float) -> Float)?) {
        strokeMapper = mapper
    }

    fun setStrokeListener(listener: ((Float) -> Unit)?) {
        strokeListener = listener
    }

    fun setEraserEnabled(enabled: Boolean) {
        val oldValue = eraserMode
        // Unchanged values return early, so onEraserChanged only ever sees a real transition.
        if (oldValue == enabled) {
            return
        }
        eraserMode = enabled
        onEraserChanged(oldValue, enabled)
    }

    fun isEraserEnabled(): Boolean = eraserMode

    /**
     * Every mode defaults to 25 percent; subclasses override per mode. getStrokeBase feeds
     * applyStrokeValues and the fallback in getStrokeWidth.
     */
    open fun getStrokeStartValue(mode: Int) = 25f
    open fun getStrokeEndValue(mode: Int) = 25f
    open fun getStrokeBase(mode: Int) = 25f
    abstract fun getStrokeIndex(): Int

    /** True once a stroke was committed (flag C follows the undo history). */
    override fun isItemApplied(): Boolean = isFlagC()

    /** Applies through tryUnlock, so the unlock check stays in force. */
    override fun applyItem() {
        tryUnlock()
    }

    /** The brush panel's tab changed (BasicPaint); [drawMode] is the eraser tab. */
    open fun onPageChanged(position: Int) {}

    abstract fun getStrokeScale(): Float
    abstract fun applyStrokeWidth(value: Float)

    /**
     * A custom stroke writes all three sizes. Otherwise only the size of strokeMode is written,
     * and any mode outside 0 to 2 writes nothing.
     */
    open fun applyStrokeByMode(value: Float) {
        if (isCustomStroke()) {
            strokeSettings.firstSize = value
            strokeSettings.secondSize = value
            strokeSettings.restoreSize = value
            return
        }
        when (strokeMode) {
            0 -> strokeSettings.firstSize = value
            1 -> strokeSettings.secondSize = value
            2 -> strokeSettings.restoreSize = value
        }
    }

    /**
     * Pushes the size for the given mode into the Compose float state; modes outside 0 to 2 give
     * 25.
     */
    open fun updateStrokeFloat(mode: Int) {
        strokeFloatState.floatValue =
            when (mode) {
                0 -> strokeSettings.firstSize
                1 -> strokeSettings.secondSize
                2 -> strokeSettings.restoreSize
                else -> 25f
            }
    }

    /**
     * Paint-mode preview. The canvas is clipped to the image's mapped rect and the image drawn. A
     * full-canvas layer then collects the remapped saved strokes and the live path. Finally
     * backgroundBitmap is drawn with SRC_IN, so it shows only where strokes put pixels in that
     * layer, and restoring the layer composites the result over the image.
     */
    private fun drawContent(canvas: Canvas) {
        if (eraserMode) {
            drawEraseMode(canvas)
            return
        }
        val view = getImageFixContent() // 获取图片编辑内容视图
        val rect = view.getMappedRect() // 获取映射后的矩形区域

        val translateSave = canvas.save() // 保存画布状态
        canvas.clipRect(rect) // 裁剪画布

        try {
            view.drawContent(canvas) // 绘制图片内容

            // 开启图层保持绘制内容
            val save =
                canvas.saveLayer(
                    0f,
                    0f,
                    canvas.width.toFloat(),
                    canvas.height.toFloat(),
                    null
                )

            try {
                // 遍历保存的笔画路径
                for (item in savedStrokes) {
                    // Copy so the transform below never alters the stored stroke.
                    val path = Path(item.path) // 复制路径

                    // 计算逆矩阵
                    val invertedMatrix = Matrix()
                    // Inverse of the capture transform times the current one. If the content was
                    // at scale 2 when saved and is now at scale 3, the saved path is scaled by
                    // 1.5.
                    item.matrix.invert(invertedMatrix)

                    // 创建当前图片内容的变换矩阵
                    val transformMatrix = Matrix(view.getTransform())
                    // 应用逆矩阵变换
                    transformMatrix.preConcat(invertedMatrix)

                    // 变换路径
                    path.transform(transformMatrix)

                    // 保存原始画笔宽度
                    val strokeWidth = strokePaint.strokeWidth
                    // 设置画笔宽度
                    strokePaint.strokeWidth = item.penSize * getScaleX(transformMatrix)

                    // 绘制路径
                    canvas.drawPath(path, strokePaint)
                    // 恢复原始画笔宽度
                    strokePaint.strokeWidth = strokeWidth
                }

                // 绘制当前路径
                canvas.drawPath(currentPath, strokePaint)

                // 处理背景位图
                backgroundBitmap?.let {
                    // 设置画笔模式为仅在目标位置绘制
                    strokePaint.xfermode = srcInXfermode
                    // 关闭遮罩滤镜
                    strokePaint.maskFilter = null

                    // 绘制背景位图
                    canvas.drawBitmap(it, view.getTransform(), strokePaint)

                    // 恢复画笔模式
                    strokePaint.xfermode = null
                    // 恢复遮罩滤镜
                    strokePaint.maskFilter = maskFilter2
                }
            } finally {
                // 恢复图层
                canvas.restoreToCount(save)
            }
        } finally {
            // 恢复画布状态
            canvas.restoreToCount(translateSave)
        }
    }

    /**
     * Same remapping as drawContent, but with a caller-chosen paint; reached through
     * drawSavedPathsWithoutFilter.
     */
    private fun drawSavedPaths(canvas: Canvas, paint: Paint) {
        val content = getImageFixContent()
        for (item in savedStrokes) {
            val path = Path(item.path) // 复制路径
            val invertedMatrix = Matrix().also { item.matrix.invert(it) } // 计算逆矩阵
            val transformMatrix =
                Matrix(content.getTransform()).apply {
                    preConcat(invertedMatrix) // 变换矩阵
                }
            path.transform(transformMatrix) // 变换路径
            val strokeWidth = paint.strokeWidth // 保存画笔宽度
            paint.strokeWidth =
                item.penSize * getScaleX(transformMatrix) // 设置画笔宽度
            canvas.drawPath(path, paint) // 绘制路径
            paint.strokeWidth = strokeWidth // 恢复画笔宽度
        }
        canvas.drawPath(currentPath, paint)
    }

    /**
     * Eraser preview. With nothing drawn it just shows the content. Otherwise the display bitmap
     * is drawn and the strokes are punched out of it with DST_OUT. In a second layer the strokes
     * are drawn again and the origin bitmap is SRC_IN-ed into them, so original pixels show inside
     * the holes. The outer layer is bounded by the mapped rect.
     */
    private fun drawEraseMode(canvas: Canvas) {
        if (currentPath.isEmpty && savedStrokes.isEmpty()) {
            getImageFixContent().drawContent(canvas) // 绘制编辑内容
            return
        }

        // 开启图层，用于橡皮擦绘制
        val save =
            canvas.saveLayer(
                getImageFixContent().getMappedRect(),
                strokePaint
            )
        // The blur stays off for the whole eraser pass and is restored only after the outer layer
        // is closed.
        val maskFilter = strokePaint.maskFilter // 保存蒙版滤镜
        strokePaint.maskFilter = null // 关闭蒙版滤镜

        val view = getImageFixContent() // 获取图片编辑内容视图
        val rect = view.getMappedRect() // 获取映射后的矩形区域

        // 保存画布状态
        val translateSave = canvas.save()
        canvas.clipRect(rect) // 裁剪画布

        try {
            canvas.drawBitmap(
                view.displayContent,
                view.getTransform(),
                strokePaint
            ) // 绘制内容位图

            // 设置画笔模式为擦除路径覆盖的区域
            strokePaint.xfermode = dstOutXfermode

            // 绘制保存的路径
            this.drawSavedPathsWithoutFilter(canvas, strokePaint)

            // 恢复画笔模式
            strokePaint.xfermode = null

            // 开启新的图层
            val xfermodeSave = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null)

            // 绘制保存的路径
            this.drawSavedPathsWithoutFilter(canvas, strokePaint)

            // 处理临时位图
            getSavedOriginBitmap()?.let {
                // 设置画笔模式为仅在目标位置绘制
                strokePaint.xfermode = srcInXfermode
                // 关闭蒙版滤镜
                strokePaint.maskFilter = null
                // 绘制临时位图
                canvas.drawBitmap(it, view.getTransform(), strokePaint)
                // 恢复画笔模式
                strokePaint.xfermode = null
            }

            // 恢复新的图层
            canvas.restoreToCount(xfermodeSave)
        } finally {
            // 恢复画布状态
            canvas.restoreToCount(translateSave)
        }

        // 恢复图层
        canvas.restoreToCount(save)
        strokePaint.maskFilter = maskFilter
    }

    /**
     * An as-cast, so a state handler that is not an UndoController throws ClassCastException.
     */
    private fun undoController(): UndoController = getStateHandler() as UndoController

    /** One stroke is kept per undo snapshot, so undone strokes drop out on the next touch. */
    fun getMaxHistorySize(): Int = undoController().snapshotCount()

    /** Saves the state before an edit as an undo snapshot and returns its name. */
    open fun obtainTag(): String = undoController().saveUndoSnapshot()

    /** Suspending form of [obtainTag]: caches the bitmap on the caller's dispatcher. */
    open suspend fun fetchTag(): String? = undoController().saveSnapshotAsync()

    /** The names of the snapshots on the undo stack. */
    fun getSelectedTags(): List<String> = undoController().snapshotNames()

    fun trimHistory() {
        // Removes entries from the end until the list fits. For example, 5 saves with 3 snapshots
        // removes the last 2. handleGesture calls this on every ACTION_DOWN.
        if (pathSaves.size > getMaxHistorySize()) {
            val toRemove = pathSaves.size - getMaxHistorySize()
            repeat(toRemove) {
                pathSaves.removeAt(pathSaves.lastIndex)
            }
        }
    }

    override fun onExitRequested() {
        // Ignored while a commit is running. Afterwards the saved origin bitmap becomes the
        // content again, replacing the committed strokes.
        if (isLoading()) return
        super.onExitRequested()
        setLoading(false)
        getSavedOriginBitmap()?.let {
            getImageFixContent().setContent(it)
        }
    }

    /**
     * Strict comparisons, so rectangles that only share an edge do not count. For example,
     * rect1.right = 100 and rect2.left = 100 gives false.
     */
    fun rectsIntersect(rect1: RectF, rect2: RectF): Boolean {
        return rect2.top < rect1.bottom &&
            rect2.bottom > rect1.top &&
            rect2.right > rect1.left &&
            rect2.left < rect1.right
    }

    override fun tryUnlock(): Boolean {
        // Refused while loading. With no applied stroke the screen exits instead of unlocking, and
        // the result is false.
        if (isLoading()) return false
        return if (isFlagC()) {
            super.tryUnlock()
        } else {
            onExitRequested()
            false
        }
    }

    fun getStrokeMode(): Int = strokeMode

    fun getStrokeMapperValue(): ((Float) -> Float)? = strokeMapper

    open fun onEraserChanged(oldValue: Boolean, newValue: Boolean) {
        // Leaving eraser mode frees the mask; the next eraser commit reallocates it through
        // getMaskBitmap.
        if (oldValue) {
            maskBitmap?.recycle()
            maskBitmap = null
        }
    }

    open fun enableEraser() {
        setEraserEnabled(true)
    }

    fun isCircleEnabled(): Boolean = circleEnabled

    /**
     * Copies each mode's getStrokeBase into the given bean; onInitialized applies it to
     * strokeSettings.
     */
    open fun applyStrokeValues(ref: BasicSizeBean) {
        ref.firstSize = getStrokeBase(0)
        ref.secondSize = getStrokeBase(1)
        ref.restoreSize = getStrokeBase(2)
    }

    open fun isCustomStroke(): Boolean = customStroke

    open fun adjustStroke(offset: Float) {
        applyStrokeByMode(offset)
    }

    fun getStrokeListenerValue(): ((Float) -> Unit)? = strokeListener

    val circlePaintValue: Paint get() = circlePaint
    val strokePaintValue: Paint get() = strokePaint

    /**
     * Open so subclasses can return another filter or null. It is set on strokePaint at creation
     * and restored after each bitmap pass.
     */
    open val maskFilter2: BlurMaskFilter?
        get() = blurMask

    /**
     * Lazy creation checked twice, under the same lock onDisplayHide uses to destroy the helper
     * and clear the field.
     */
    fun getOffScreenHelper(): OffScreenGLSurfaceHelper {
        val helper = offScreenHelper
        return helper ?: synchronized(this) {
            offScreenHelper ?: OffScreenGLSurfaceHelper().also {
                offScreenHelper = it
            }
        }
    }

    private var offScreenHelper: OffScreenGLSurfaceHelper? = null

    open fun getStrokeRangeValue(): ClosedFloatingPointRange<Float> = strokeRange

    override fun onDisplayHide() {
        // The helper is destroyed and cleared, and eraser mode is switched off (which frees the
        // mask if it was on). The operation list is cleared and any remaining mask is recycled.
        super.onDisplayHide()
        setLoading(false)

        offScreenHelper?.let { helper ->
            synchronized(this) {
                helper.destroy()
                offScreenHelper = null
            }
        }

        setEraserEnabled(false)
        pathSaves.clear()
        maskBitmap?.recycle()
    }

    fun getStrokeBaseValue(): Float = strokeBase

    fun setBackgroundBitmap(bitmap: Bitmap) {
        // Posts the same ViewDisplayEvent code that handleGesture posts once a commit finishes,
        // then repaints with the new source.
        LiveEventBus.get(ViewDisplayEvent::class.java)
            .post(ViewDisplayEvent(6000))
        backgroundBitmap = bitmap
        invalidate()
    }

    /**
     * The observed value is a percentage, so the paint width is recomputed through getStrokeWidth,
     * while the listener receives the raw value.
     */
    private fun onStrokeWidthChanged(newValue: Float) {
        strokePaint.strokeWidth = getStrokeWidth()
        overlay?.updateStrokeWidth(strokePaint.strokeWidth)
        strokeListener?.invoke(newValue)
    }

    /**
     * The canvas draw filter and all paint flags, anti-alias and dither included, are cleared for
     * the call and restored after, so eraser stroke edges are drawn aliased.
     */
    private fun drawSavedPathsWithoutFilter(canvas: Canvas, paint: Paint) {
        val savedFilters = canvas.drawFilter
        val savedFlags = paint.flags
        canvas.drawFilter = null
        paint.flags = 0
        drawSavedPaths(canvas, paint)
        canvas.drawFilter = savedFilters
        paint.flags = savedFlags
    }

    override fun onReset() {
        // The live path is dropped before super.onReset, and the spinner state is cleared.
        currentPath.reset()
        invalidate()
        setLoading(false)
        super.onReset()
    }

    override fun consumeEvent() {
        // Runs once per gesture segment. If drawing has started, copies of the path, transform and
        // width are saved so redraws can remap them after the content moves. The live path is then
        // cleared and the segment marked consumed, so the next ACTION_MOVE restarts the path at
        // the finger.
        if (!isEventConsumed()) {
            if (drawing) {
                savedStrokes.add(
                    PathSave(
                        Path(currentPath),
                        Matrix(getImageFixContent().getTransform()),
                        strokePaint.strokeWidth
                    )
                )
            }
            currentPath.reset()
            hasIntersection = false
            setEventConsumed(true)
        }
    }

    override fun onTouchReset(event: MotionEvent) {
        super.onTouchReset(event)
        setLoading(false)
        // A reset arriving mid-gesture before drawing began cancels the gesture: later moves are
        // ignored and the UP discards the path.
        if (event.actionMasked != MotionEvent.ACTION_UP) {
            if (!drawing) {
                cancelled = true
            }
        }
        touchPoint.set(event.getX(0), event.getY(0))
    }

    /**
     * Eraser commit. Without a saved origin bitmap it returns without change. The reused ALPHA_8
     * mask is cleared, the saved strokes are drawn remapped into image pixel space, and then the
     * final path. The origin, display and mask bitmaps are then passed to Toolkit.copyTo.
     */
    fun drawPathToBitmap(
        path: Path,
        paint: Paint
    ) {
        val src = getSavedOriginBitmap() ?: return
        val dest = getImageFixContent().displayContent
        val bitmap = getMaskBitmap(src)
        val invertedMatrix = getImageFixContent().getInvertedMatrix()
        val canvas = CanvasUtils2.obtainCanvas().apply { setBitmap(bitmap) }
        // CLEAR wipes the whole mask whatever the colour.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)

        if (savedStrokes.isNotEmpty()) {
            val mPath = Path()
            val mInvertedMatrix = Matrix()
            val mTransformMatrix1 = Matrix()
            val strokeWidth = paint.strokeWidth

            savedStrokes.forEach { shape ->
                mPath.set(shape.path)
                shape.matrix.invert(mInvertedMatrix)
                mTransformMatrix1.set(getImageFixContent().getTransform())
                mTransformMatrix1.preConcat(mInvertedMatrix)
                mPath.transform(mTransformMatrix1)
                paint.strokeWidth =
                    shape.penSize * getScaleX(mTransformMatrix1)
                val save = canvas.save()

                try {
                    // The inverted content matrix maps screen coordinates into bitmap pixels; save
                    // and restore stop one stroke's concat stacking onto the next.
                    canvas.concat(invertedMatrix)
                    canvas.drawPath(mPath, paint)
                } finally {
                    canvas.restoreToCount(save)
                }
            }
            paint.strokeWidth = strokeWidth
        }

        // Saved strokes are baked into the mask here, so they must not be drawn again by the
        // preview or later commits.
        savedStrokes.clear()
        val save = canvas.save()
        canvas.concat(invertedMatrix).run {
            try {
                canvas.drawPath(path, paint)
            } finally {
                canvas.restoreToCount(save)
            }
        }
        CanvasUtils2.recycleCanvas(canvas)
        Toolkit.copyTo(src, dest, bitmap)
    }

    /**
     * Paint commit. It works on copies of the path and paint, so later changes to strokePaint
     * cannot affect it. Eraser mode goes to drawPathToBitmap. Otherwise the display bitmap is
     * copied as mutable ARGB_8888 and strokes are painted into it. The copy then replaces the
     * content and the old bitmap is recycled.
     */
    fun commitPath(path: Path) {
        val drawPath = Path(path)
        val paint = Paint(strokePaint)
        if (eraserMode) {
            drawPathToBitmap(drawPath, paint)
            return
        }
        val bitmap =
            getImageFixContent().displayContent.copy(Bitmap.Config.ARGB_8888, true)
        val invertedMatrix = getImageFixContent().getInvertedMatrix()

        val canvas = CanvasUtils2.obtainCanvas().apply { setBitmap(bitmap) }

        if (eraserMode) {
            val src = getSavedOriginBitmap()
            if (src != null) {
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                val save = canvas.save()
                try {
                    canvas.concat(invertedMatrix)
                    paint.maskFilter = null
                    canvas.drawPath(drawPath, paint)
                } finally {
                    canvas.restoreToCount(save)
                }
                paint.xfermode = null
                val save2 =
                    canvas.saveLayer(
                        0f,
                        0f,
                        canvas.width.toFloat(),
                        canvas.height.toFloat(),
                        paint
                    )
                val save3 = canvas.save()
                try {
                    canvas.concat(invertedMatrix)
                    canvas.drawPath(drawPath, paint)
                } finally {
                    canvas.restoreToCount(save3)
                }
                paint.maskFilter = null
                paint.xfermode = srcInXfermode
                canvas.drawBitmap(src, 0f, 0f, paint)
                paint.xfermode = null
                canvas.restoreToCount(save2)
            }
        } else {
            // Each stroke gets its own layer: the blurred stroke is drawn in bitmap space and the
            // background is SRC_IN-ed over it. The background goes at 0,0 with no matrix, so it
            // lines up only if it shares the display bitmap's pixel grid.
            val src = backgroundBitmap
            if (src != null) {
                savedStrokes.forEach { shape ->
                    val mPath = Path(shape.path)
                    val mInvertedMatrix = Matrix()
                    shape.matrix.invert(mInvertedMatrix)
                    val mTransformMatrix1 = Matrix(getImageFixContent().getTransform())
                    mTransformMatrix1.preConcat(mInvertedMatrix)
                    mPath.transform(mTransformMatrix1)
                    val strokeWidth = paint.strokeWidth
                    paint.strokeWidth =
                        shape.penSize * getScaleX(mTransformMatrix1)
                    val save4 =
                        canvas.saveLayer(
                            0f,
                            0f,
                            canvas.width.toFloat(),
                            canvas.height.toFloat(),
                            paint
                        )
                    val save5 = canvas.save()
                    try {
                        canvas.concat(invertedMatrix)
                        paint.maskFilter = maskFilter2
                        canvas.drawPath(mPath, paint)
                    } finally {
                        canvas.restoreToCount(save5)
                    }
                    paint.maskFilter = null
                    paint.xfermode = srcInXfermode
                    canvas.drawBitmap(src, 0f, 0f, paint)
                    paint.xfermode = null
                    canvas.restoreToCount(save4)
                    paint.strokeWidth = strokeWidth
                }
                // Saved strokes are now baked in, so the list is emptied before the final path
                // gets the same treatment.
                savedStrokes.clear()
                val save6 =
                    canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null)
                val save7 = canvas.save()
                try {
                    canvas.concat(invertedMatrix)
                    paint.maskFilter = maskFilter2
                    canvas.drawPath(drawPath, paint)
                } finally {
                    canvas.restoreToCount(save7)
                }
                paint.maskFilter = null
                paint.xfermode = srcInXfermode
                canvas.drawBitmap(src, 0f, 0f, paint)
                canvas.restore()
                paint.xfermode = null
                canvas.restoreToCount(save6)
            }
        }
        // Recycling happens only after setContent, so the view is already holding the new copy.
        val old = getImageFixContent().displayContent
        getImageFixContent().setContent(bitmap)
        old.recycle()
    }

    override fun handleGesture(event: MotionEvent): Boolean {
        // The magnifier follows every event, before the action is dispatched.
        val current = overlay
        val container = getBinding()?.photoFixView
        if (current != null && container != null) {
            // Update overlay position with latest touch coordinates
            current.updateTouchPosition(
                event.x,
                event.y,
                container.width,
                container.height
            )
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Reset state for new touch sequence
                savedStrokes.clear()
                dirtyRect = getImageFixContent().getMappedRect()
                hasIntersection = false
                trimHistory()
                currentPath.moveTo(event.x, event.y)
                touchPoint.set(event.x, event.y)
                // A square of side strokeWidth centred on the touch. For example, width 40 at
                // (100,100) spans 80 to 120 on both axes.
                strokeBounds.set(
                    event.x - strokePaint.strokeWidth / 2,
                    event.y - strokePaint.strokeWidth / 2,
                    event.x + strokePaint.strokeWidth / 2,
                    event.y + strokePaint.strokeWidth / 2
                )
                if (rectsIntersect(dirtyRect, strokeBounds)) {
                    // Start path if it touches the mapped area
                    currentPath.lineTo(event.x, event.y)
                    hasIntersection = true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (cancelled) {
                    // Ignore moves of a cancelled gesture
                    return true
                }
                // After consumeEvent, the path restarts at the current point with a fresh image
                // rect.
                if (isEventConsumed()) {
                    // Reset flags when new stroke starts
                    setEventConsumed(false)
                    dirtyRect = getImageFixContent().getMappedRect()
                    currentPath.moveTo(event.x, event.y)
                    touchPoint.set(event.x, event.y)
                }

                // The move that first passes the margin only flips drawing and adds no point;
                // loading is switched on with it.
                if (!drawing) {
                    // Require movement beyond margin to start drawing
                    drawing =
                        Geometry.distance(
                            event.x,
                            event.y,
                            touchPoint.x,
                            touchPoint.y
                        ) > getMarginPx()
                    setLoading(true)
                } else {
                    // A path holding only a moveTo counts as empty, so the first drawing move
                    // after a restart only re-anchors the path.
                    if (currentPath.isEmpty) {
                        currentPath.reset()
                        currentPath.moveTo(event.x, event.y)
                        return true
                    }
                    currentPath.lineTo(event.x, event.y)
                    strokeBounds.set(
                        event.x - strokePaint.strokeWidth / 2,
                        event.y - strokePaint.strokeWidth / 2,
                        event.x + strokePaint.strokeWidth / 2,
                        event.y + strokePaint.strokeWidth / 2
                    )
                    if (rectsIntersect(dirtyRect, strokeBounds)) {
                        hasIntersection = true
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                if (cancelled) {
                    // Discard a cancelled gesture
                    currentPath.reset()
                    invalidate()
                    cancelled = false
                    return true
                }

                // After a consume, only the release point can mark an intersection.
                if (isEventConsumed()) {
                    dirtyRect = getImageFixContent().getMappedRect()
                    strokeBounds.set(
                        event.x - strokePaint.strokeWidth / 2,
                        event.y - strokePaint.strokeWidth / 2,
                        event.x + strokePaint.strokeWidth / 2,
                        event.y + strokePaint.strokeWidth / 2
                    )
                    if (rectsIntersect(dirtyRect, strokeBounds)) {
                        hasIntersection = true
                    }
                }
                setLoading(false)
                drawing = false
                // True when there is neither a live path nor a captured stroke.
                val pathEmpty = currentPath.isEmpty && savedStrokes.size <= 0
                // Kept aside because currentPath is reset on the main thread after the commit.
                tempPath.set(currentPath)

                // Log the result with a temporarily raised stack depth
                val logConfig = Logger3.state
                val offset = logConfig.stackOffset
                if (logConfig.isEnabled) {
                    var savedOffset = 0
                    var savedDepth = 0
                    synchronized(logConfig) {
                        savedOffset = logConfig.stackOffset
                        savedDepth = logConfig.stackDepth
                    }
                    logConfig.stackOffset = offset
                    logConfig.stackDepth = 8
                    try {
                        Logger3.log(
                            "onTouch",
                            "resultPath:$tempPath",
                            hasIntersection,
                            isEventConsumed(),
                            pathEmpty,
                            eraserMode
                        )
                    } finally {
                        synchronized(logConfig) {
                            if (logConfig.stackOffset == offset && logConfig.stackDepth == 8) {
                                logConfig.stackOffset = savedOffset
                                logConfig.stackDepth = savedDepth
                            }
                        }
                    }
                }

                // Commits when the stroke touched the image or anything was drawn. The undo
                // snapshot is taken on IO before commitPath runs on Main. The operation is then
                // recorded with the path mapped into image coordinates and the width in force. The
                // UI is finally cleared on Main.
                if (hasIntersection || !pathEmpty) {
                    // Display loading and commit path on background
                    LiveEventBus.get(ViewDisplayEvent::class.java)
                        .post(ViewDisplayEvent(3000))
                    val strokePath = Path(tempPath)
                    activityScope.launch(Dispatchers.IO) {
                        fetchTag()
                        withContext(Dispatchers.Main) {
                            commitPath(strokePath)
                        }
                        val path = Path().apply {
                            addPath(strokePath)
                            transform(getImageFixContent().getInvertedMatrix())
                        }
                        pathSaves.add(
                            RenderOperationBean(
                                getStrokeIndex(),
                                getStrokeScale(),
                                path,
                                strokePaint.strokeWidth,
                                isEraserEnabled()
                            )
                        )
                        withContext(Dispatchers.Main) {
                            LiveEventBus.get(ViewDisplayEvent::class.java)
                                .post(ViewDisplayEvent(6000))
                            currentPath.reset()
                            tempPath.reset()
                            invalidate()
                        }
                    }
                } else {
                    // No changes, simply clear path
                    currentPath.reset()
                    invalidate()
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                // A system cancel clears the path and every gesture flag, including cancelled.
                currentPath.reset()
                invalidate()
                setLoading(false)
                drawing = false
                cancelled = false
            }
        }
        invalidate()
        return true
    }

    /**
     * Bounds of the pixel width that getStrokeWidth interpolates into.
     */
    private val strokeRange = 50f..200f

    open fun getStrokeWidth(): Float {
        // The base is a percentage of the range. The default 25 with the 50 to 200 range's span of
        // 150 gives 50 + 37.5 = 87.5. The value is not clamped, so bases above 100 exceed the end.
        val base = strokeLiveData.value ?: getStrokeBase(strokeMode)
        val start = getStrokeRangeValue().start
        val span = rangeLength(getStrokeRangeValue())
        return start + (span * base / 100f)
    }

    /**
     * Starts at 25 and is observed from init; setStrokeLiveData swaps it.
     */
    private var strokeLiveData = MutableLiveData<Float>(25f)

    private var strokeFloatState: MutableFloatState = mutableFloatStateOf(25f)

    private val srcInXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    private val dstOutXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    private val xorXfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
    /**
     * Anchor for the margin test and restart point after consumes.
     */
    private var touchPoint = PointF()
    /**
     * Image's mapped rect, sampled at DOWN and on restarts, used for intersection tests.
     */
    private var dirtyRect = RectF()
    private var cancelled = false

    private val currentPath = Path()
    private val tempPath = Path()
    private val strokeBounds = RectF()
    /**
     * Committed operations in image coordinates, trimmed to the undo snapshot count on each DOWN.
     */
    private val pathSaves = mutableListOf<RenderOperationBean>()
    /**
     * Strokes captured by consumeEvent in the current gesture; cleared on DOWN and after each
     * commit.
     */
    private val savedStrokes = mutableListOf<PathSave>()
    /**
     * ALPHA_8 eraser mask reused across commits while its size matches.
     */
    private var maskBitmap: Bitmap? = null

    companion object {
        /**
         * strokePaint is lazy, so this runs on first use rather than during construction, and a
         * subclass's getStrokeWidth and maskFilter2 are the ones applied.
         */
        private fun createStrokePaint(strokeView: AbstractStrokeView): Paint {
            return Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).also {
                it.isAntiAlias = true
                it.isDither = true
                it.style = Paint.Style.STROKE
                it.strokeWidth = strokeView.getStrokeWidth()
                it.strokeCap = Paint.Cap.ROUND
                it.strokeJoin = Paint.Join.ROUND
                it.maskFilter = strokeView.maskFilter2
            }
        }

        /**
         * White 10px outline used for the circle cursor in drawOverlay.
         */
        private fun createDefaultPaint() =
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).also {
                it.color = Color.WHITE
                it.isAntiAlias = true
                it.isDither = true
                it.style = Paint.Style.STROKE
                it.strokeWidth = 10f
            }
    }

    /**
     * Normal blur of radius 15 that softens paint-stroke edges.
     */
    private val blurMask: BlurMaskFilter? = BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)

    private val circlePaint by lazy { createDefaultPaint() }
    private val strokePaint by lazy { createStrokePaint(this) }

    /**
     * Kept so setStrokeLiveData can observe a replacement with the same owner.
     */
    private val lifecycleOwner = owner
    private val strokeObserver = Observer<Float> { onStrokeWidthChanged(it) }

    // Observe stroke width changes
    init {
        // LiveData delivers its current value once the owner is active, so the width is applied
        // without any user change.
        strokeLiveData.observe(owner, strokeObserver)
    }

    fun getMaskBitmap(src: Bitmap): Bitmap {
        // Reused only if it has src's size, is ALPHA_8 and is not recycled. For example, a cached
        // 1000x800 mask serves a 1000x800 source, but a 1200x800 source recycles it and allocates
        // a new one.
        return maskBitmap
            ?.takeIf {
                it.width == src.width &&
                        it.height == src.height &&
                        it.config == Bitmap.Config.ALPHA_8
            }?.takeIf { it.isRecycled.not() }
            ?: maskBitmap?.recycle().let {
                Bitmap.createBitmap(
                    src.width,
                    src.height,
                    Bitmap.Config.ALPHA_8
                ).also {
                    this.maskBitmap = it
                }
            }
    }

    fun setStrokeLiveData(liveData: MutableLiveData<Float>) {
        // Detaching first ensures only the new LiveData drives the width.
        strokeLiveData.removeObserver(strokeObserver)
        strokeLiveData = liveData
        liveData.observe(lifecycleOwner, strokeObserver)
    }

    fun getStrokeLiveData(): MutableLiveData<Float> {
        return strokeLiveData
    }

    fun setStrokeFloatState(state: MutableFloatState) {
        strokeFloatState = state
    }

    fun getStrokeFloatState() = strokeFloatState

    override fun drawOverlay(canvas: Canvas) {
        // With nothing drawn, circle mode shows the content plus a circle at the display centre
        // whose diameter is the stroke width. Otherwise a pending undo shows the origin bitmap
        // directly, or else the content, and nothing is drawn without an origin bitmap. With
        // strokes present it previews them and, once drawing over the image, adds the magnifier.
        val view = getImageFixContent()
        if (currentPath.isEmpty && savedStrokes.isEmpty()) {
            if (isCircleEnabled()) {
                view.drawContent(canvas)
                getImageFixContent().getDisplayRect().center.let {
                    canvas.drawCircle(it.x.toFloat(), it.y.toFloat(), getStrokeWidth() / 2, circlePaintValue)
                }
                return
            }
            getSavedOriginBitmap()?.let {
                if (undoController().isPendingUndo()) {
                    canvas.drawBitmap(it, view.getTransform(), null)
                    return
                }
                view.drawContent(canvas)
                return
            }
            return
        }

        if (!drawing || !hasIntersection) {
            drawContent(canvas)
            return
        }

        drawContent(canvas)
        val currentOverlay = overlay ?: return

        val magnifierLeft = currentOverlay.drawOffsetX
        val top = currentOverlay.drawOffsetY
        val translateSave = canvas.save()
        canvas.translate(magnifierLeft, top)
        try {
            val lens = currentOverlay
            // The lens is clipped to its shape, and the touch point is moved to the shape centre
            // and scaled around it. For example, centre (100,100) and touch (300,400) translate by
            // (-200,-300).
            val path = lens.shape.path
            canvas.clipPath(path)
            canvas.translate(
                lens.shape.centerX - lens.touchPoint.x,
                lens.shape.centerY - lens.touchPoint.y
            )
            canvas.scale(
                lens.scale,
                lens.scale,
                lens.touchPoint.x,
                lens.touchPoint.y
            )
            canvas.drawPaint(lens.paint)
            drawContent(canvas)
        } finally {
            canvas.restoreToCount(translateSave)
        }

        val frameLeft = currentOverlay.drawOffsetX
        val frameTop = currentOverlay.drawOffsetY
        val frameSave = canvas.save()
        canvas.translate(frameLeft, frameTop)
        try {
            val lens2 = currentOverlay
            // The frame drawable is scaled about its own centre only when contentScale is
            // positive.
            if (lens2.showContent) {
                lens2.drawable?.let { drawable ->
                    if (lens2.contentScale > 0f) {
                        canvas.scale(
                            lens2.contentScale,
                            lens2.contentScale,
                            drawable.bounds.exactCenterX(),
                            drawable.bounds.exactCenterY()
                        )
                    }
                    drawable.draw(canvas)
                }
            }
        } finally {
            canvas.restoreToCount(frameSave)
        }
    }

    /**
     * The magnifier keeps a 15dp margin (its lens is the tree's Magnifier's own size). Stroke
     * settings are filled from getStrokeBase for each mode.
     */
    override fun onInitialized() {
        super.onInitialized()
        // With no binding or context, overlay keeps whatever setOverlay last stored.
        getBinding()?.root?.context?.let { context ->
            overlay =
                Magnifier(context).apply {
                    updateStrokeWidth(this@AbstractStrokeView.getStrokeWidth())
                    val margin = DensityUtils.dpToPx(context, 15f).toFloat()
                    offsetX = margin
                    offsetY = margin
                }
        }
        applyStrokeValues(strokeSettings)
    }
}
