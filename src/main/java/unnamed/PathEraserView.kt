/*
 * Turns finger strokes into edits of the displayed image, in one of two modes. handleGesture
 * passes down, move and up events to handlers that build currentPath in screen coordinates, and
 * drawOverlay previews the result each frame. In repair mode the preview reveals maskBitmap
 * through the stroke; in erase mode it shows tempBitmap inside the stroke over a hole cut in the
 * current image. On finger-up the stroke is recorded as a history operation and baked into the
 * image on the IO dispatcher, and the main thread clears the paths afterwards. savePathBeans,
 * currentPath and lastPath are shared between main-thread drawing and that background commit, and
 * each gesture must start with ACTION_DOWN so saved strokes and the gesture counter are reset.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.MaskFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.graphics.withMatrix
import androidx.core.graphics.withTranslation
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.ralbenex.newphotofix.events.ViewDisplayEvent
import com.google.android.renderscript.Toolkit
import com.jeremyliao.liveeventbus.LiveEventBus

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 笔刷类图片修复工具的基类，混合了橡皮擦/笔刷的功能
 *
 * 用于处理需要笔触绘制和擦除功能的图片修复工具
 */
abstract class PathEraserView<T : PathEraserView<T>>(lifecycle: LifecycleOwner) :
    UndoRedoController2<T>(), ToolLayer, BitmapCallback4, TouchHandler {

    // ================= Inner Classes =================

    /**
     * 路径保存实体类
     * 用于保存每个笔触的路径、变换矩阵和画笔大小
     */
    data class PathSaveBean(
        val path: Path,
        val matrix: Matrix,
        var penSize: Float,
    )

    // ================= Fields =================

    /**
     * 预设尺寸配置
     */
    var sizeConfig: BasicSizeBean = BasicSizeBean()

    var baseSize = 50f

    /** 当前尺寸 LiveData */
    var sizeLiveData: MutableLiveData<Float> = MutableLiveData(25f)

    /**
     * 虚拟笔刷大小
     */
    var sizeState: MutableState<Float> = mutableStateOf(25f)

    /**
     * strokeWidth maps size values from 0 to 100 linearly onto this range, and subclasses may
     * override it.
     */
    open val strokeRange: ClosedFloatingPointRange<Float> = 50f..200f

    /**
     * 标识是否为橡皮擦模式
     * true: 当前为擦除模式，用于擦除图片内容
     * false: 当前为修复模式，用于填充修复区域
     * 当此值改变时，会触发状态切换并释放相关资源
     */
    var isEraseMode: Boolean = false
        set(value) {
            val oldValue = field
            // Assigning the same value returns early, so onEraseModeChanged runs only on a real
            // switch and receives the previous value.
            if (oldValue == value) return
            field = value
            onEraseModeChanged(oldValue, value)
        }

    var strokeSizeMapper: ((Float) -> Float)? = null

    /**
     * 鼠标移动时手指相对于路径位置的放大显示层（虚拟笔刷预览）
     * 提供实时预览效果帮助用户更精确地绘制
     */
    var shapeHelper: BrushMagnifier? = null

    /**
     * 交集模式，用于图像合成操作
     */
    private val srcInXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    /**
     * DST_OUT keeps the destination only where the stroke is not drawn, which drawMasked uses to
     * cut the stroke shape out of the image.
     */
    private val dstOutXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    private val xorXfermode: PorterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)

    /**
     * 蒙版Bitmap，用于在修复模式下存储用户绘制的修复区域
     * 此Bitmap会与原始图片进行合成来显示效果
     */
    private var maskBitmap: Bitmap? = null

    /**
     * 当前绘制的路径，用于记录用户当前的笔触
     */
    private val currentPath = Path()

    private val pendingStrokes = mutableListOf<RenderOperationBean>()

    /**
     * 模糊
     */
    private val blurFilter: BlurMaskFilter = BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)

    /**
     * 笔触画笔
     */
    val strokePaint: Paint by lazy { createStrokePaint(this) }

    /**
     * 圆环画笔，用于绘制点击模式的圆形预览
     */
    val circlePaint: Paint by lazy { createCirclePaint() }

    /**
     * Called from onStrokeWidthChanged with the raw size value, after the paint and the magnifier
     * have been updated.
     */
    var strokeWidthListener: ((Float) -> Unit)? = null

    /**
     * 是否处于点击模式（显示圆形笔刷预览）
     */
    var isDotMode = false

    /**
     * 当前尺寸模式
     */
    var sizeMode = 0

    // ================= Companion =================

    companion object {
        /**
         * 创建画笔描边Paint
         * 根据当前的strokeWidth创建对应的Paint对象，用于绘制笔触
         *
         * @return 配置好的Paint对象，已设置好抗锯齿、笔触样式等属性
         */
        private fun createStrokePaint(pg: PathEraserView<*>) =
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
                isAntiAlias = true      // 开启抗锯齿
                isDither = true         // 开启抖动
                style = Paint.Style.STROKE  // 设置为描边样式
                // The current width is read once, when the lazy paint is first created; later
                // changes arrive through onStrokeWidthChanged.
                strokeWidth = pg.strokeWidth     // 设置描边宽度
                strokeCap = Paint.Cap.ROUND  // 设置笔触端点为圆形
                strokeJoin = Paint.Join.ROUND // 设置笔触连接点为圆形
                // The blur softens stroke edges. Draws that must not be blurred, such as the mask
                // bitmap draw, clear maskFilter for the duration and then put this filter back.
                maskFilter = pg.blurFilter
            }

        /**
         * The paint width is recomputed from sizeLiveData through strokeWidth rather than taken
         * from size, while the listener receives the raw size, not the mapped pixel width.
         */
        private fun onStrokeWidthChanged(pg: PathEraserView<*>, size: Float) {
            pg.strokePaint.strokeWidth = pg.strokeWidth
            pg.shapeHelper?.updateStrokeWidth(pg.strokePaint.strokeWidth)
            pg.strokeWidthListener?.invoke(size)
        }

        /**
         * 创建圆环画笔Paint
         * 用于绘制点击模式的圆形预览效果
         *
         * @return 配置好的圆环Paint对象
         */
        private fun createCirclePaint() = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
            color = Color.WHITE          // 设置为白色
            isAntiAlias = true           // 开启抗锯齿
            isDither = true              // 开启抖动
            style = Paint.Style.STROKE   // 设置为描边样式
            strokeWidth = 10f            // 设置描边宽度为10像素
        }
    }

    /**
     * The observer is bound to the given lifecycle, so width updates reach the paint and magnifier
     * only while that owner is active, and the initial value of 25 is delivered on the first
     * activation.
     */
    init {
        // 尺寸变化时同步画笔宽度
        sizeLiveData.observe(lifecycle) { size ->
            onStrokeWidthChanged(this, size)
        }
    }

    // ================= Fields =================

    /**
     * 路径保存列表，存储所有已绘制的笔触路径
     */
    private val savePathBeans: MutableList<PathSaveBean> = CopyOnWriteArrayList()

    /**
     * 触摸起始点
     */
    private val touchDownPoint = PointF()

    /**
     * 图片的显示区域
     */
    private var visibleBound: RectF = RectF()

    /**
     * Snapshot of currentPath taken at finger-up; exportStrokePath converts it, and every
     * background commit locks on this object.
     */
    private val lastPath: Path = Path()

    /**
     * Incremented on each ACTION_DOWN. handleEndTouch captures it so a late commit can tell
     * whether a newer gesture has started.
     */
    private var gestureCount = 0

    /**
     * 当前触摸点按画笔宽度展开的区域
     */
    private val tempBoundF = RectF()

    /**
     * The size is read as a percentage: 0 gives strokeRange.start and 100 gives start plus
     * rangeLength. When sizeLiveData holds null, the preset for sizeMode is used instead.
     */
    val strokeWidth: Float
        get() {
            // 获取当前尺寸值（默认使用预设值）
            val currentSize = sizeLiveData.value ?: getPresetSize(sizeMode)
            // 映射到目标区间
            return strokeRange.start + (strokeRange.rangeLength * currentSize / 100f)
        }

    /**
     * Set only once the finger has moved past marginPx from touchDownPoint, and cleared on
     * finger-up; consumeStamina saves a stroke only while it is true.
     */
    private var isDragging = false

    /**
     * 笔触是否触及图片显示区域
     */
    private var touchedRegion: Boolean = false

    /**
     * 当前笔触是否已被取消
     */
    private var isCanceled: Boolean = false

    // 为修复蒙版缓存的ALPHA_8位图
    private var alphaBitmap: Bitmap? = null

    /**
     * Slot indices 0, 1 and 2 correspond to firstSize, secondSize and restoreSize, the same
     * mapping applyStrokeSize and updateSizeState use for sizeMode.
     */
    open fun fillSizeConfig(cfg: BasicSizeBean) {
        cfg.firstSize = getPresetSize(0)
        cfg.secondSize = getPresetSize(1)
        cfg.restoreSize = getPresetSize(2)
    }

    /**
     * The base returns 25 for every index; subclasses override it to give per-slot defaults.
     */
    open fun getPresetSize(index: Int): Float {
        return 25f
    }

    open fun getMinPresetSize(index: Int): Float {
        return 25f
    }

    open fun getMaxPresetSize(index: Int): Float {
        return 25f
    }

    /**
     * 外部设置滑块尺寸时，同步更新配置
     */
    open fun setSizeFromSlider(value: Float) {
        applyStrokeSize(value)
    }

    abstract fun onStrokeChanged(strokeWidth: Float)

    abstract val strokeColor: Int

    abstract val strokeHardness: Float

    /**
     * Passed into each HistoryRecord that addStroke creates; the base never marks strokes as
     * mergeable.
     */
    open fun isRecordMergeable(): Boolean {
        return false
    }

    /**
     * The bitmap becomes the repair-mode mask. drawBitmapViewContent draws it under the image
     * transform, and commitPath draws it at the origin of an image-sized bitmap, so its pixels
     * line up with image pixels. The event posted here is the same one posted when a commit
     * completes.
     */
    override fun onBitmap(bitmap: Bitmap) {
        LiveEventBus.get(ViewDisplayEvent::class.java)
            .post(ViewDisplayEvent(6000))
        // 更新maskBitmap，用于预览合成
        maskBitmap = bitmap
        // 触发重绘以显示新效果
        invalidate()
    }

    override fun onInitialized() {
        super.onInitialized()
        // The magnifier needs the root view's context, so it is built here rather than at
        // construction, and it starts with the current mapped stroke width.
        shapeHelper = BrushMagnifier(binding.getRoot().context).apply {
            updateStrokeWidth(strokeWidth)
        }
        shapeHelper?.offsetY = DisplayUnits.dpToPx(115f)
        shapeHelper?.offsetX = DisplayUnits.dpToPx(15f)
        fillSizeConfig(sizeConfig)
    }

    // ================= Lifecycle =================

    override fun onDisplayHide() {
        super.onDisplayHide()
        resetDisplayState()
        // Leaving erase mode here triggers onEraseModeChanged, which recycles and nulls
        // alphaBitmap if erase mode was on. The recycle below covers the other case and leaves a
        // recycled reference, which obtainAlphaBitmap detects through isRecycled.
        isEraseMode = false
        pendingStrokes.clear()
        alphaBitmap?.recycle()
    }

    /**
     * Clears the in-progress stroke and the loading flag before the base reset runs.
     */
    override fun onReset() {
        currentPath.reset()
        invalidate()
        setLoading(false)
        super.onReset()
    }

    /**
     * 触摸事件重置方法
     * 未开始拖动时取消当前笔触，并记录触摸起始点
     *
     * @param event 触摸事件对象
     */
    override fun onTouchReset(event: MotionEvent) {
        super.onTouchReset(event)
        setLoading(false)
        // A reset that arrives before the drag threshold is crossed cancels the stroke.
        // handleMoveTouch then ignores moves, and handleEndTouch discards the path and clears the
        // flag.
        if (!isDragging) {
            isCanceled = true
        }
        // 保存触摸起始点坐标
        touchDownPoint.set(event.getX(0), event.getY(0))
    }

    /**
     * 保存当前笔触并重置当前路径
     */
    override fun consumeStamina() {
        // This guard makes repeated calls for the same interruption save the stroke only once;
        // handleMoveTouch clears the flag when drawing resumes.
        if (isEventConsumed()) return
        // Path and Matrix are copied so later edits to currentPath or to the image transform do
        // not change the saved stroke. The saved transform lets drawing code re-project the stroke
        // after a zoom or pan.
        if (isDragging) {
            savePathBeans.add(
                PathSaveBean(
                    Path(currentPath),
                    Matrix(imageFixContent.getTransform()),
                    strokePaint.strokeWidth,
                )
            )
        }
        // 重置当前路径，为下一个笔触做准备
        currentPath.reset()
        // touchedRegion restarts as false, so a new segment after consumption must reach the image
        // again, checked on move or at lift, to count.
        touchedRegion = false
        // 标记事件已被消费
        setEventConsumed(true)
    }

    /**
     * Stores the operation under the current record owner's key so undo and redo can replay it.
     */
    open fun addStroke(operation: RenderOperationBean) {
        val owner = getRecordOwner()
        pushRecord(HistoryRecord(owner.key, operation, isRecordMergeable()))
    }

    /**
     * 主要绘制方法
     * 负责渲染所有绘制内容，包括图片、路径、蒙版等
     */
    private fun drawBitmapViewContent(canvas: Canvas) {
        when {
            isEraseMode -> drawMasked(canvas)
            else -> {
                val imageProvider = imageFixContent
                canvas.save()
                // Everything below is clipped to the image's on-screen rectangle, so strokes over
                // the surrounding area never show.
                canvas.clipRect(imageFixContent.getDisplayRect())

                imageProvider.drawContent(canvas)

                // Strokes are painted into their own layer, so the SRC_IN draw that follows keeps
                // maskBitmap pixels only where stroke pixels exist in this layer, not where the
                // image beneath them is.
                val spc = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null)
                savePathBeans.forEach { path ->
                    val savedPath = Path(path.path)
                    val invertedMatrix = Matrix()
                    // 获取路径变换矩阵的逆矩阵
                    path.matrix.invert(invertedMatrix)
                    // 计算路径到当前变换的新矩阵
                    val newMatrix = Matrix(imageFixContent.getTransform())
                    // newMatrix maps a saved screen path back to image space using the inverse of
                    // its capture transform, then onto the present screen using the current
                    // transform. Example: a stroke captured at scale 2 and now shown at scale 4
                    // doubles in size, and a saved penSize of 20 draws 40 wide.
                    newMatrix.preConcat(invertedMatrix)
                    // 变换路径到当前坐标系
                    savedPath.transform(newMatrix)
                    // 保存当前画笔宽度
                    val previewStrokeWidth = strokePaint.strokeWidth
                    // 根据变换比例调整画笔宽度
                    strokePaint.strokeWidth =
                        path.penSize * imageProvider.getScaleX(newMatrix)
                    // 绘制保存的路径
                    canvas.drawPath(savedPath, strokePaint)
                    // 恢复画笔宽度
                    strokePaint.strokeWidth = previewStrokeWidth
                }
                canvas.drawPath(currentPath, strokePaint)
                // Without a mask the raw strokes stay visible in the paint's color; with a mask,
                // the stroke shape acts as a stencil for it.
                if (maskBitmap != null) {
                    // 设置交集模式，用于蒙版效果
                    strokePaint.xfermode = srcInXfermode

                    // Blur is switched off for the bitmap draw and restored afterwards, so the
                    // soft edge comes only from the stroke layer.
                    strokePaint.maskFilter = null
                    // 在路径区域绘制蒙版效果
                    canvas.drawBitmap(maskBitmap!!, imageFixContent.getTransform(), strokePaint)
                    // 清除交集模式
                    strokePaint.xfermode = null
                    strokePaint.maskFilter = blurFilter
                }
                // The stroke layer is restored first, then the clip from the earlier save.
                canvas.restoreToCount(spc)
                canvas.restore()
            }
        }
    }

    /**
     * Uses the same re-projection as drawBitmapViewContent, but with a caller-supplied paint and
     * getMatrixScale. It also draws currentPath, which needs no re-projection because it is
     * already in current screen coordinates.
     */
    private fun drawSavePaths(canvas: Canvas, paint: Paint) {
        savePathBeans.forEach { path ->
            val savedPath = Path(path.path)
            val invertedMatrix = Matrix()
            // 获取路径变换矩阵的逆矩阵
            path.matrix.invert(invertedMatrix)
            // 计算路径到当前变换的新矩阵
            val newMatrix = Matrix(imageFixContent.getTransform())
            newMatrix.preConcat(invertedMatrix)
            // 变换路径到当前坐标系
            savedPath.transform(newMatrix)
            // 保存当前画笔宽度
            val previewStrokeWidth = paint.strokeWidth
            // 根据变换比例调整画笔宽度
            paint.strokeWidth =
                path.penSize * getMatrixScale(newMatrix)
            // 绘制保存的路径
            canvas.drawPath(savedPath, paint)
            // 恢复画笔宽度
            paint.strokeWidth = previewStrokeWidth
        }
        canvas.drawPath(currentPath, paint)
    }

    /**
     * 绘制蒙版层
     * 用于渲染被用户标记为橡皮擦区域的内容
     *
     * @param canvas 绘制画布
     */
    private fun drawMasked(canvas: Canvas) {
        // 如果没有绘制路径，则直接绘制原图
        if (currentPath.isEmpty && savePathBeans.isEmpty()) {
            imageFixContent.drawContent(canvas)
            return
        }

        // 保存当前状态
        val spc: Int = canvas.saveLayer(imageFixContent.getDisplayRect(), strokePaint)
        // 保存当前遮罩滤镜
        val maskFilter: MaskFilter? = strokePaint.maskFilter
        // 临时移除遮罩滤镜
        strokePaint.maskFilter = null
        // 获取当前展示的bitmap
        val imageProvider = imageFixContent
        // This clip save sits inside the outer layer and is popped before it at the end, so the
        // order of the three restores matters.
        canvas.save()
        canvas.clipRect(imageFixContent.getDisplayRect())
        // 绘制当前bitmap
        canvas.drawBitmap(imageProvider.displayContent, imageProvider.getTransform(), strokePaint)
        // 设置为DST_OUT模式用于擦除效果
        strokePaint.xfermode = dstOutXfermode
        // 绘制路径（用于擦除），绘制时临时关闭抗锯齿和绘制过滤
        val erasePaint = strokePaint
        val eraseDrawFilter = canvas.drawFilter
        val eraseFlags = erasePaint.flags
        canvas.drawFilter = null
        // Zero flags turn off anti-aliasing and dithering. With the draw filter and mask filter
        // also removed, the cut has hard edges; the flags and draw filter are put back right
        // after.
        erasePaint.flags = 0
        drawSavePaths(canvas, strokePaint)
        canvas.drawFilter = eraseDrawFilter
        erasePaint.flags = eraseFlags

        // 重置XFERMode
        strokePaint.xfermode = null
        // 再次保存状态
        val spc2: Int = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null)
        // 绘制路径（用于显示），绘制时临时关闭抗锯齿和绘制过滤
        val showPaint = strokePaint
        // The same strokes, drawn opaque in a fresh layer, form the stencil for tempBitmap, so the
        // patch appears exactly inside the hole cut above.
        val showDrawFilter = canvas.drawFilter
        val showFlags = showPaint.flags
        canvas.drawFilter = null
        showPaint.flags = 0
        drawSavePaths(canvas, strokePaint)
        canvas.drawFilter = showDrawFilter
        showPaint.flags = showFlags

        // 绘制蒙版内容
        val patchBitmap = tempBitmap
        // With no tempBitmap, the stencil layer is restored holding only the stroke pixels, so the
        // hole is filled with the stroke color.
        if (patchBitmap != null) {
            // 设置交集模式，用于蒙版效果
            strokePaint.xfermode = srcInXfermode

            // 临时移除遮罩滤镜
            strokePaint.maskFilter = null
            // 在路径区域绘制蒙版效果
            canvas.drawBitmap(patchBitmap, imageFixContent.getTransform(), strokePaint)
            // 清除交集模式
            strokePaint.xfermode = null
        }
        canvas.restoreToCount(spc2)
        // 恢复画布状态
        canvas.restore()
        // 恢复状态
        canvas.restoreToCount(spc)
        // 恢复遮罩滤镜
        strokePaint.maskFilter = maskFilter
    }

    /**
     * 橡皮擦模式下将路径绘制到ALPHA_8蒙版中，
     * 再按蒙版把临时图片复制到当前显示的图片上
     */
    private fun drawPathToMask(path: Path, paint: Paint) {
        // Without a tempBitmap there is no source for the patch, and the stroke leaves the image
        // unchanged.
        val patchBitmap = tempBitmap ?: return
        // 获取当前显示的位图
        val synthesisBitmap = imageFixContent.displayContent
        // The mask has tempBitmap's dimensions and is reused across strokes while those dimensions
        // stay the same.
        val newMaskBitmap = obtainAlphaBitmap(patchBitmap)
        // 获取逆变换矩阵，用于将绘制坐标从屏幕坐标系转换到实际图片坐标系
        val invertedMatrix = imageFixContent.getInvertedMatrix()
        val canvas = CanvasUtils2.obtainCanvas()
        canvas.setBitmap(newMaskBitmap)
        canvas.withMatrix(invertedMatrix) {
            // CLEAR covers the whole bitmap regardless of the matrix, so earlier strokes are wiped
            // before the new path is drawn in image coordinates.
            drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)
            // paint is a copy of strokePaint, so its width and mask filter at commit time shape
            // the mask.
            drawPath(path, paint)
        }
        CanvasUtils2.recycleCanvas(canvas)
        // 按蒙版复制到当前显示的图片上
        Toolkit.copyTo(patchBitmap, synthesisBitmap, newMaskBitmap)
    }

    /**
     * 将路径的绘制效果合成到当前显示的图片中
     *
     * @param path 屏幕坐标系下的路径
     */
    private fun commitPath(path: Path) {
        // 复制路径和画笔对象，避免影响原始数据
        val pathTemp = Path(path)
        // Because the commit works on copies, the main thread's temporary changes to strokePaint's
        // xfermode, filter and width during drawing do not reach it, and the reverse also holds.
        val paintTemp = Paint(strokePaint)
        // In erase mode the commit ends in drawPathToMask; the bitmap copy and swap below run only
        // in repair mode.
        if (isEraseMode) {
            drawPathToMask(pathTemp, paintTemp)
            return
        }
        // Drawing goes into a mutable ARGB_8888 copy, which replaces the shown bitmap in a single
        // step at the end.
        val newBitmap: Bitmap = imageFixContent.displayContent.copy(
            Bitmap.Config.ARGB_8888,
            true
        )
        // The inverted matrix maps screen coordinates into image pixels. Because the canvas matrix
        // also scales stroke width, a 40 px screen stroke at zoom 2 covers 20 image pixels.
        val invertedMatrix = imageFixContent.getInvertedMatrix()
        val canvas = CanvasUtils2.obtainCanvas()
        canvas.setBitmap(newBitmap)
        if (isEraseMode) {
            val patchBitmap = tempBitmap
            if (patchBitmap != null) {
                // 明确设置PorterDuff模式为CLEAR
                paintTemp.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                canvas.withMatrix(invertedMatrix) {
                    paintTemp.maskFilter = null
                    drawPath(pathTemp, paintTemp)
                }
                paintTemp.xfermode = null
                val spc = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paintTemp)
                canvas.withMatrix(invertedMatrix) {
                    drawPath(pathTemp, paintTemp)
                }
                paintTemp.maskFilter = null
                paintTemp.xfermode = srcInXfermode
                canvas.drawBitmap(patchBitmap, 0f, 0f, paintTemp)
                paintTemp.xfermode = null
                canvas.restoreToCount(spc)
            }
        } else {
            val mask = maskBitmap
            // Without a mask nothing is drawn, and the unchanged copy still replaces the displayed
            // bitmap.
            if (mask != null) {
                // 先合成已保存的笔触
                val bakedBeans = savePathBeans.toList()
                bakedBeans.forEach { bean ->
                    val savedPath = Path(bean.path)
                    val beanInvertedMatrix = Matrix()
                    bean.matrix.invert(beanInvertedMatrix)
                    val newMatrix = Matrix(imageFixContent.getTransform())
                    newMatrix.preConcat(beanInvertedMatrix)
                    savedPath.transform(newMatrix)
                    val previewStrokeWidth = paintTemp.strokeWidth
                    paintTemp.strokeWidth = bean.penSize * getMatrixScale(newMatrix)
                    // Each saved stroke gets its own layer, so SRC_IN limits the mask to that
                    // stroke's blurred shape before the layer is merged onto the copy.
                    val spc = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paintTemp)
                    canvas.withMatrix(invertedMatrix) {
                        paintTemp.maskFilter = blurFilter
                        drawPath(savedPath, paintTemp)
                    }
                    paintTemp.maskFilter = null
                    paintTemp.xfermode = srcInXfermode
                    // The mask is drawn at the origin with no matrix because this canvas is the
                    // image-sized bitmap itself, whose pixels already line up with the mask's.
                    canvas.drawBitmap(mask, 0f, 0f, paintTemp)
                    paintTemp.xfermode = null
                    canvas.restoreToCount(spc)
                    paintTemp.strokeWidth = previewStrokeWidth
                }
                savePathBeans.removeAll(bakedBeans)
                // 再合成当前笔触
                val spc = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null)
                canvas.withMatrix(invertedMatrix) {
                    paintTemp.maskFilter = blurFilter
                    drawPath(pathTemp, paintTemp)
                }
                paintTemp.maskFilter = null
                paintTemp.xfermode = srcInXfermode
                canvas.drawBitmap(mask, 0f, 0f, paintTemp)
                canvas.restore()
                paintTemp.xfermode = null
                canvas.restoreToCount(spc)
            }
        }
        // 整个bitmap替换掉当前显示的bitmap
        val oldBitmap = imageFixContent.displayContent
        imageFixContent.setContent(newBitmap)
        // The old bitmap is recycled on the main thread, after setContent has already pointed the
        // display at the new one.
        activityScope.launch(Dispatchers.Main) { oldBitmap.recycle() }
    }

    /**
     * Reuse requires the same size, the ALPHA_8 config and a bitmap that is not recycled. The
     * isRecycled check matters because onDisplayHide recycles the cache without clearing the
     * field.
     */
    private fun obtainAlphaBitmap(base: Bitmap): Bitmap {
        val current = alphaBitmap
        if (current != null &&
            current.width == base.width &&
            current.height == base.height &&
            current.config == Bitmap.Config.ALPHA_8 &&
            !current.isRecycled
        ) {
            return current
        }
        alphaBitmap?.recycle()
        return Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ALPHA_8).also {
            alphaBitmap = it
        }
    }

    /**
     * 当收到外部退出请求时调用
     * 非加载状态下交给基类处理，并恢复临时图片
     */
    override fun onExitRequested() {
        // Exit requests are ignored while isLoading reports true.
        if (isLoading()) return
        super.onExitRequested()
        resetDisplayState()
        // The content is replaced by tempBitmap when one is held; otherwise the current content
        // stays.
        tempBitmap?.let { backup ->
            imageFixContent.setContent(backup)
        }
    }

    /**
     * Returns false whenever loading. With undo history the base decides; without it, the tool
     * exits and still reports false.
     */
    override fun tryUnlock(): Boolean {
        if (isLoading()) return false
        return if (hasUndo()) {
            super.tryUnlock()
        } else {
            onExitRequested()
            false
        }
    }

    override fun layer(): Int = super<ToolLayer>.layer()
    /**
     * With nothing drawn, the overlay shows either the dot-mode circle or the tempBitmap or
     * content preview, and draws nothing when neither applies. Once strokes exist it draws the
     * full composite, and adds the magnifier only during a drag that has reached the image.
     */
    override fun drawOverlay(canvas: Canvas) {
        val imageProvider = imageFixContent
        if (currentPath.isEmpty && savePathBeans.isEmpty()) {
            when {
                // 点击模式下绘制圆形预览和背景图片
                isDotMode -> {
                    // 绘制预览背景图片
                    imageProvider.drawContent(canvas)
                    // 绘制圆形预览
                    val point = imageFixContent.getDisplayBounds().center
                    // The radius is half the mapped strokeWidth, so the circle matches the
                    // stroke's diameter at the center of the display.
                    canvas.drawCircle(
                        point.x.toFloat(),
                        point.y.toFloat(),
                        strokeWidth / 2f,
                        circlePaint
                    )
                }

                // 有 tempBitmap 时，按需绘制预览图片或背景图片
                tempBitmap != null -> {
                    if (isPreviewEnabled()) {
                        // 将缓存的图片绘制到画布上（用于预览）
                        canvas.drawBitmap(tempBitmap!!, imageProvider.getTransform(), null)
                    } else {
                        // 绘制预览背景图片
                        imageProvider.drawContent(canvas)
                    }
                }
            }
        } else {
            // 正常绘制所有内容（包括路径和蒙版）
            if (!isDragging || !touchedRegion) {
                drawBitmapViewContent(canvas)
                return
            }
            // The scene is drawn twice: once normally, then magnified inside the clipped magnifier
            // shape.
            shapeHelper?.apply {
                // 绘制背景
                drawBitmapViewContent(canvas)
                // 坐标变换：以手指为基点，绘制放大镜内容
                canvas.withTranslation(drawOffsetX, drawOffsetY) {
                    clipPath(shape.path)
                    // 表示：放大渲染的中心是手指位置
                    canvas.translate(
                        shape.left - touchPoint.x, shape.top - touchPoint.y
                    )
                    // The translation moves the touch point onto the shape's left-top position.
                    // The scale pivots on the touch point, so that point stays fixed while the
                    // content around it enlarges.
                    scale(scale, scale, touchPoint.x, touchPoint.y)
                    // drawPaint fills the clipped shape first, giving a solid backing wherever the
                    // magnified content is transparent.
                    drawPaint(paint)
                    drawBitmapViewContent(canvas)
                }
                // 绘制放大镜上的图片
                canvas.withTranslation(drawOffsetX, drawOffsetY) {
                    if (showContent) {
                        drawable?.apply {
                            // A contentScale of zero or below leaves the drawable at its own size.
                            if (contentScale > 0f) {
                                canvas.scale(
                                    contentScale,
                                    contentScale,
                                    bounds.exactCenterX(),
                                    bounds.exactCenterY(),
                                )
                            }
                            draw(canvas)
                        }
                    }
                }
            }
        }
    }

    /**
     * Strict comparisons mean rectangles that only share an edge do not intersect: an a.right of
     * 100 with a b.left of 100 gives false.
     */
    fun intersects(a: RectF, b: RectF): Boolean {
        return b.top < a.bottom && b.bottom > a.top && b.right > a.left && b.left < a.right
    }

    /**
     * The square spans strokeWidth around the finger, so a stroke counts as touching the image
     * once its painted edge would reach it. This method only ever sets the flag.
     */
    private fun updateTouchTracking(touchPoint: PointF) {
        tempBoundF.set(
            touchPoint.x - strokePaint.strokeWidth / 2,
            touchPoint.y - strokePaint.strokeWidth / 2,
            touchPoint.x + strokePaint.strokeWidth / 2,
            touchPoint.y + strokePaint.strokeWidth / 2
        )
        if (intersects(visibleBound, tempBoundF)) {
            touchedRegion = true
        }
    }

    /**
     * touchPoint is ignored; the result is true only when there is neither a current path nor any
     * saved stroke.
     */
    private fun shouldClearOperation(touchPoint: PointF): Boolean {
        return currentPath.isEmpty && savePathBeans.size <= 0
    }

    /**
     * Must run after lastPath has been set from currentPath; the result is in image coordinates.
     */
    private fun exportStrokePath(): Path {
        return Path().apply {
            addPath(lastPath)
            transform(imageFixContent.getInvertedMatrix())
        }
    }

    /**
     * Captures color, hardness, width and mode at finger-up, so the history record keeps them even
     * if they change later.
     */
    private fun createStrokeOp(strokePath: Path): RenderOperationBean {
        return RenderOperationBean(
            strokeColor,
            strokeHardness,
            strokePath,
            strokePaint.strokeWidth,
            isEraseMode
        )
    }

    // 以下触摸处理方法返回 true 表示已提前结束处理，无需再重绘
    private fun handleEndTouch(touchPoint: PointF): Boolean {
        // A canceled stroke is dropped without history or commit, and returning true makes
        // handleGesture skip its own redraw.
        if (isCanceled) {
            currentPath.reset()
            invalidate()
            isCanceled = false
            return true
        }
        // If the last event was consumed and no move followed, the lift point alone decides
        // whether the stroke reached the image.
        if (isEventConsumed()) {
            visibleBound = imageFixContent.getDisplayRect()
            tempBoundF.set(
                touchPoint.x - strokePaint.strokeWidth / 2,
                touchPoint.y - strokePaint.strokeWidth / 2f,
                touchPoint.x + strokePaint.strokeWidth / 2f,
                touchPoint.y + strokePaint.strokeWidth / 2f
            )
            if (intersects(visibleBound, tempBoundF)) {
                touchedRegion = true
            }
        }
        setLoading(false)
        isDragging = false
        val shouldClearOp = shouldClearOperation(touchPoint)
        // lastPath is a snapshot of the gesture. The background job commits a copy of it, and the
        // main thread resets both paths after the commit finishes unless a new gesture has begun.
        lastPath.set(currentPath)
        val strokeOp = createStrokeOp(strokePath = exportStrokePath())
        val committedPath = Path(lastPath)
        val gesture = gestureCount
        // The stroke is committed if it reached the image or if any path data exists; otherwise it
        // is discarded on the spot.
        if (touchedRegion || !shouldClearOp) {
            LiveEventBus.get(ViewDisplayEvent::class.java)
                .post(ViewDisplayEvent(3000))

            activityScope.launch(Dispatchers.IO) {
                addStroke(strokeOp)
                // Every commit locks the same lastPath object, so two quick strokes commit one
                // after the other instead of editing the image at the same time.
                synchronized(lastPath) {
                    commitPath(committedPath)
                }
                withContext(Dispatchers.Main) {
                    LiveEventBus.get(ViewDisplayEvent::class.java)
                        .post(ViewDisplayEvent(6000))
                    // Example: a stroke lifted during gesture 3 captures 3. If the user has
                    // touched again, gestureCount is 4, and the new stroke's path is left alone.
                    if (gesture == gestureCount) {
                        currentPath.reset()
                        lastPath.reset()
                    }
                    invalidate()
                }
            }
        } else {
            currentPath.reset()
            invalidate()
        }
        return false
    }

    private fun handleMoveTouch(touchPoint: PointF): Boolean {
        // Moves after a cancellation are ignored until the next lift.
        if (isCanceled) return true
        // After consumeStamina, the next move opens a new subpath here, refreshes visibleBound and
        // moves touchDownPoint to the finger.
        if (isEventConsumed()) {
            setEventConsumed(false)
            visibleBound = imageFixContent.getDisplayRect()
            currentPath.moveTo(touchPoint.x, touchPoint.y)
            touchDownPoint.set(touchPoint)
        }
        if (!isDragging) {
            // Until the finger passes marginPx from touchDownPoint, moves add nothing to the path.
            // For example, with marginPx at 10, a 6 px move keeps isDragging false, sets loading
            // and only redraws.
            isDragging = Geometry.distance(
                touchPoint.x,
                touchPoint.y,
                touchDownPoint.x,
                touchDownPoint.y
            ) > marginPx
            setLoading(true)
            return false
        }
        // An empty path is restarted at the finger instead of drawing a line from an old position,
        // and this event skips the redraw.
        if (currentPath.isEmpty) {
            currentPath.reset()
            currentPath.moveTo(touchPoint.x, touchPoint.y)
            return true
        }
        currentPath.lineTo(touchPoint.x, touchPoint.y)
        updateTouchTracking(touchPoint)
        return false
    }

    private fun handleBeginTouch(touchPoint: PointF): Boolean {
        // Saved strokes from an earlier interrupted gesture are discarded here, so they live only
        // from consumeStamina until the next ACTION_DOWN or commit.
        savePathBeans.clear()
        gestureCount++
        currentPath.reset()
        visibleBound = imageFixContent.getDisplayRect()
        touchedRegion = false
        currentPath.moveTo(touchPoint.x, touchPoint.y)
        touchDownPoint.set(touchPoint.x, touchPoint.y)
        // The touch square is strokeWidth wide around the finger, the same as in
        // updateTouchTracking.
        tempBoundF.set(
            touchPoint.x - strokePaint.strokeWidth / 2,
            touchPoint.y - strokePaint.strokeWidth / 2f,
            touchPoint.x + strokePaint.strokeWidth / 2f,
            touchPoint.y + strokePaint.strokeWidth / 2f
        )
        // A start outside the image only positions the path; touchedRegion stays false until a
        // later move or the lift reaches the image.
        if (!intersects(visibleBound, tempBoundF)) {
            return false
        }
        // The zero-length segment gives the path drawable content at the touch point even if the
        // finger never moves.
        currentPath.lineTo(touchPoint.x, touchPoint.y)
        touchedRegion = true
        return false
    }

    /**
     * 处理滑动手势的方法
     *
     * @param event 触摸事件对象
     * @return 是否消费了该事件
     */
    override fun handleGesture(event: MotionEvent): Boolean {
        // The magnifier receives the raw finger position and the container size on every event,
        // before any handler runs.
        shapeHelper?.updateTouchPosition(
            event.x,
            event.y,
            binding.previewContainer.width,
            binding.previewContainer.height,
        )
        val touchPoint = PointF(
            event.x,
            event.y
        )
        // Only the first pointer's position is used. Other actions, such as cancel, fall through
        // and only trigger a redraw.
        val finished = when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> handleBeginTouch(touchPoint)
            MotionEvent.ACTION_MOVE -> handleMoveTouch(touchPoint)
            MotionEvent.ACTION_UP -> handleEndTouch(touchPoint)
            else -> false
        }
        if (finished) return true
        // 请求视图重绘
        invalidate()
        // The event is reported as consumed in every case.
        return true
    }

    /**
     * 进入点击模式
     */
    fun enableDotMode() {
        // Unlike disableDotMode, this does not request a redraw.
        isDotMode = true
    }

    /**
     * 退出点击模式
     */
    fun disableDotMode() {
        isDotMode = false
        invalidate()
    }

    /** 根据当前模式更新配置中的尺寸值 */
    open fun applyStrokeSize(size: Float) {
        // Sizes for modes other than 0, 1 and 2 are ignored.
        when (sizeMode) {
            0 -> sizeConfig.firstSize = size
            1 -> sizeConfig.secondSize = size
            2 -> sizeConfig.restoreSize = size
        }
    }

    /** 根据模式同步对应的尺寸到虚拟笔刷大小 */
    open fun updateSizeState(mode: Int) {
        // Unknown modes fall back to 25, the same value the base presets return.
        val updateSize = when (mode) {
            0 -> sizeConfig.firstSize
            1 -> sizeConfig.secondSize
            2 -> sizeConfig.restoreSize
            else -> 25f
        }
        sizeState.value = updateSize
    }

    open fun enableEraseMode() {
        isEraseMode = true
    }

    /**
     * Leaving erase mode frees the cached ALPHA_8 mask, which only the erase commit path uses.
     */
    open fun onEraseModeChanged(oldValue: Boolean, newValue: Boolean) {
        if (oldValue) {
            alphaBitmap?.recycle()
            alphaBitmap = null
        }
    }
}
