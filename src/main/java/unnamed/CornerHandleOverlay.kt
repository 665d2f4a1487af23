package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toArgb
import kotlinx.coroutines.CoroutineScope

/**
 * Draws corner brackets around each item of the selected container and selects an item on a single
 * tap.
 */
class CornerHandleOverlay(
    context: Context,
    private val view: OrgDrawProxyView,
    scope: CoroutineScope
) {

    /**
     * Lazy, so no animator exists until a tap selects an item. releaseDragHandler checks
     * isInitialized so it does not create one just to cancel it.
     */
    private val dragHandlerLazy: Lazy<MatrixAnimator> = lazy { createDragHandler(scope) }

    private val gestureDetectorLazy: Lazy<SimpleSingleTapDetector> =
        lazy { createGestureDetector(context, this) }

    private val selectedColor: Int =
        TelsaTecColors.Companion.instance.primaryColor.toArgb()

    private val defaultColor: Int = Color.WHITE

    private val strokeWidth: Float = SizeUtils.toPx(2F)

    private val cornerLength: Float = SizeUtils.toPx(12F)

    private val cornerGap: Float = SizeUtils.toPx(4F)

    private val cornerPath: Path = Path()

    /**
     * Starts at -1 so the first updateCornerPath call builds the path. These two fields cache the
     * length and gap, not a size.
     */
    private var cachedWidth: Float = -1F

    private var cachedHeight: Float = -1F

    private var selection: ItemContainer? = null

    private val strokePaintLazy: Lazy<Paint> = lazy { createStrokePaint() }
    private val strokePaint: Paint
        get() = strokePaintLazy.value

    private val gestureDetector: SimpleSingleTapDetector
        get() = gestureDetectorLazy.value

    fun drawCorners(
        canvas: Canvas,
        item: FuFace,
        paint: Paint,
        scale: Float
    ) {

        // 角长度
        val l = cornerLength / scale

        // 角边距
        val g = cornerGap / scale

        val localBounds = item.bounds

        // 判断是否需要缩放
        // 计算边界框的宽度和高度
        val w = localBounds.right - localBounds.left
        val h = localBounds.bottom - localBounds.top

        // 计算最大允许长度（边界框较小边长度的1/3）
        val maxW = Math.min(w, h) / 3f

        // 长度和边距共用的缩放比例
        val ratio: Float

        // 如果计算得到的长度超过最大允许值，则按比例缩小
        if (l > maxW) {
            ratio = maxW / l
        } else {
            ratio = 1f
        }

        // 更新角落路径
        updateCornerPath(l * ratio, g * ratio)

        val left = localBounds.left
        val top = localBounds.top
        val right = localBounds.right
        val bottom = localBounds.bottom

        // 绘制左上角
        drawCornerPath(canvas, left, top, 1f, 1f, paint)

        // 绘制右上角（水平镜像）
        drawCornerPath(canvas, right, top, -1f, 1f, paint)

        // 绘制左下角（垂直镜像）
        drawCornerPath(canvas, left, bottom, 1f, -1f, paint)

        // 绘制右下角（水平+垂直镜像）
        drawCornerPath(canvas, right, bottom, -1f, -1f, paint)

    }

    /**
     * 绘制单个角落路径
     */
    fun drawCornerPath(
        canvas: Canvas,
        x: Float,
        y: Float,
        scaleX: Float,
        scaleY: Float,
        paint: Paint
    ) {
        // 使用try-finally确保canvas状态总是被正确恢复
        val saveCount = canvas.save()
        try {
            // 应用平移和缩放变换
            canvas.translate(x, y)
            canvas.scale(scaleX, scaleY)

            // 绘制缓存的角落路径
            canvas.drawPath(cornerPath, paint)
        } finally {
            // 确保canvas状态总是被恢复
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * 绘制所有选中的对象
     */
    fun drawSelection(canvas: Canvas, matrix: Matrix, container: ItemContainer) {

        // mapRadius(1) gives the matrix's mean scale. A degenerate matrix returns early so nothing
        // is divided by zero.
        val s = matrix.mapRadius(1F)
        if (s <= 0) {
            return
        }

        // The canvas is concatenated with the matrix below, so the width is divided to stay 2dp on
        // screen.
        strokePaint.strokeWidth = strokeWidth / s

        // 获取当前选中项，用于高亮显示
        val selected = container.current

        val saveCount = canvas.save()
        // 将变换矩阵应用到画布，使后续绘制基于原始坐标系
        canvas.concat(matrix)
        // 使用try-finally确保canvas状态总是被正确恢复
        try {
            // 遍历容器中的所有Item，绘制每个Item的选择边框
            val items = container.items
            val count = items.size
            for (i in 0 until count) {
                val item = items[i]

                // 设置Item的颜色，选中项使用高亮颜色
                val color = if (selected != null && selected.index == item.index) {
                    selectedColor
                } else {
                    defaultColor
                }

                strokePaint.color = color

                // 绘制Item的四个角落
                drawCorners(canvas, item, strokePaint, s)
            }
        } finally {
            // 确保canvas状态总是被恢复
            canvas.restoreToCount(saveCount)
        }

    }

    fun draw(canvas: Canvas, matrix: Matrix) {
        val current = selection ?: return
        drawSelection(canvas, matrix, current)
    }

    /**
     * 触摸事件预判断
     */
    fun shouldInterceptTouch(event: MotionEvent): Boolean {
        // 仅当在ACTION_DOWN且存在选中项时，或者存在选中项且正在跟踪手势时才拦截
        val action = event.actionMasked
        val current = selection
        if (action == MotionEvent.ACTION_DOWN) {
            // DOWN is claimed whenever a selection exists. Later events are claimed only while the
            // detector is tracking the gesture.
            return current != null
        }
        return current != null && gestureDetector.isTracking()
    }

    /**
     * 选择图像项的核心方法
     *
     * 负责将屏幕触摸坐标转换为图像坐标系中的位置，并在对应位置查找和选择图像项
     */
    fun selectItemAt(x: Float, y: Float) {
        // 1. 获取当前选中容器
        val selection = this.selection ?: return

        // 2. 获取容器中所有项
        val items = selection.items
        if (items.isEmpty()) {
            return
        }

        // 3. 转换触摸点到图像坐标系
        // 创建数组来存储触摸点坐标
        val touchPoint = floatArrayOf(x, y)

        // 创建逆变换矩阵，将屏幕坐标转换为图像坐标
        val inverse = Matrix()
        view.getDrawMatrix().invert(inverse)

        // 应用逆变换到触摸点
        inverse.mapPoints(touchPoint)

        // 提取转换后的坐标点
        val point = Offset(touchPoint[0], touchPoint[1])

        // 4. 获取当前选中项
        val current = selection.current

        // 5. 遍历所有图像项，检查是否有项包含触摸点
        var selectedItem: FuFace? = null
        // When bounds overlap, the first item in list order wins.
        for (item in items) {
            if (item.bounds.contains(point)) {
                selectedItem = item
                break
            }
        }

        // 6. 如果找到选中项，处理选择逻辑
        if (selectedItem != null) {
            // 7. 如果选中项与当前不同，更新选择
            if (current == null || current.index != selectedItem.index) {
                selection.addItem(selectedItem)
            }

            // 8. 启动动画并刷新视图
            dragHandlerLazy.value.animate(selectedItem, view)
            view.invalidate()
        }

    }

    /**
     * 触摸事件分发主入口
     */
    fun handleTouch(event: MotionEvent): Boolean {
        // 如果没有选中项，则不处理
        if (selection == null) {
            return false
        }

        // 首先使用GestureDetector处理事件
        // 优先处理单击事件，如果单击事件已处理，则直接返回
        val handled = gestureDetector.onTouchEvent(event)
        if (handled) {
            return true
        }

        // 单击事件未处理，则传递给渲染器处理
        // 对于ACTION_UP或ACTION_CANCEL事件，不传递给渲染器
        val action = event.actionMasked
        // Up and cancel are not forwarded, so the renderer never receives a gesture end.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            return false
        }

        // 创建事件副本以避免修改原始事件
        var eventCopy: MotionEvent? = null
        try {
            // The copy is rewritten as DOWN, so every forwarded move reaches the renderer as a
            // fresh press. Renderer exceptions are swallowed, and the copy is always recycled.
            eventCopy = MotionEvent.obtain(event)
            eventCopy.action = MotionEvent.ACTION_DOWN
            view.getRenderer().onTouchEvent(eventCopy)
        } catch (e: Exception) {
            // 忽略渲染器处理中的异常
        } finally {
            // 确保MotionEvent对象被回收，防止内存泄漏
            if (eventCopy != null) {
                eventCopy.recycle()
            }
        }
        // Returns false even after forwarding, so the event continues to other handlers.
        return false

    }

    /**
     * 设置当前选中容器
     *
     * @param container 要选中的容器
     */
    fun setSelection(container: ItemContainer) {
        selection = container
        view.invalidate()
    }

    /**
     * 清除当前选择
     */
    fun clearSelection() {
        // Cancels any running animation before the selection is dropped.
        releaseDragHandler()
        selection = null
        view.invalidate()
    }

    fun releaseDragHandler() {
        if (dragHandlerLazy.isInitialized()) {
            dragHandlerLazy.value.cancel()
        }
    }

    /**
     * 根据指定的长度和间距更新角落路径
     *
     * @param length 角落线段的长度
     * @param gap    圆角处的间距
     */
    fun updateCornerPath(length: Float, gap: Float) {
        // 如果参数没有变化，则不需要重新构建路径
        if (cachedWidth == length && cachedHeight == gap) {
            // For example, length 12 and gap 4 give (0,12) to (0,4), then a curve to (4,0), then a
            // line to (12,0).
            return
        }

        // 更新缓存的参数
        cachedWidth = length
        cachedHeight = gap

        // 重置路径以便重新构建
        cornerPath.rewind()

        // 构建左上角路径：从(0, length)开始
        cornerPath.moveTo(0f, length)

        // 绘制竖线到(0, gap)
        cornerPath.lineTo(0f, gap)

        // 绘制圆角到(gap, 0)
        cornerPath.quadTo(0f, 0f, gap, 0f)

        // 绘制横线到(length, 0)
        cornerPath.lineTo(length, 0f)
    }

    /**
     * Forwards single-tap coordinates from the detector to selectItemAt.
     */
    class SingleTapForwarder(private val owner: CornerHandleOverlay) : Function2<Float, Float, Unit> {

        override operator fun invoke(x: Float, y: Float) {
            owner.selectItemAt(x, y)
        }

    }

    companion object {

        fun createStrokePaint(): Paint {
            return Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
                style = Paint.Style.STROKE
                strokeJoin = Paint.Join.ROUND
                strokeCap = Paint.Cap.ROUND
            }
        }

        fun createGestureDetector(
            context: Context,
            owner: CornerHandleOverlay
        ): SimpleSingleTapDetector {
            return SimpleSingleTapDetector(context, SingleTapForwarder(owner))
        }

        fun createDragHandler(scope: CoroutineScope): MatrixAnimator {
            return MatrixAnimator(scope)
        }

    }

}
