/*
 * Provides an editable tone-curve widget: four curves (combined RGB, red, green and blue) each
 * keep their nodes and drawn path in a Bean, and only the active Bean is edited at a time. Touches
 * select, add, drag or remove nodes, which mark the view dirty. The next onDraw calls
 * rebuildCurves, which fits a natural cubic spline through the nodes, samples it every
 * config.scale pixels into linePointFArray and hands the result to OnCurvesChangeListener. Points
 * and double buffers come from object pools and go back after use, so every
 * obtainPoint/acquireDoubleArray pairs with a release. onSizeChanged must run before editing,
 * because it sets boundRectF, seeds the nodes and registers the node-removal callback.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.util.TypedValueCompat
import com.ralbenex.newphotofix.R
import com.ralbenex.newphotofix.ui.curve.ObjectPool
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.properties.Delegates

/**
 * Measures as a square, draws all four curves, and routes touch gestures into node edits on the
 * Bean selected by currentCurvesType.
 */
class CurveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {


    /**
     * Holds all sizes, colours, hit-testing and clamping rules, and the shared drawing routines;
     * it is created lazily on first use.
     */
    private val config: Config by lazy { Config(context) }

    /**
     * -1 means no selection; any index outside pointArray also leaves selectPointF null.
     */
    var selectIndex: Int = -1
        set(value) {
            field = value
            // The setter re-reads pointArray on every assignment, so assigning the same index
            // after a removal or insertion still refreshes selectPointF to the node now at that
            // position.
            selectPointF = if (value >= 0 && value < pointArray.size) {
                pointArray[value]
            } else {
                null
            }
        }

    /** 选中的节点 */
    var selectPointF: PointF? = null

    /** 数组回收池 */
    private val doubleArrayPool: ObjectPool<DoubleBuffer> by lazy {
        // Each buffer is created with capacity MAX_POINT_COUNT and cleared on release;
        // computeSpline takes count + 2 buffers plus one per node for each rebuild.
        ObjectPool(200, { DoubleBuffer(MAX_POINT_COUNT) }, { it.clear(); false })
    }

    /** 点回收池 */
    private val pointPool: ObjectPool<PointF> by lazy { ObjectPool(40, { PointF() }) }

    /** 用于绘制的离散点数组，每Scale距离计算一个点 */
    private val linePointFArray: PointFList by lazy { PointFList(MAX_POINT_COUNT) }

    // paint相关
    private val paint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    /** 当前激活曲线的节点 */
    private val pointArray: ArrayList<PointF>
        get() = currentBean.pointArray

    /** 当前激活的曲线 */
    private val curvesPath: Path
        get() = currentBean.curvesPath

    /** 绘制区域 */
    val boundRectF: RectF = RectF()

    /** 曲线的类型，可选值常量定义在 [CurvesType] 中 */
    var currentCurvesType: Int = CurvesType.TYPE_RGB

    /** 当前活跃的曲线类型 */
    var currentMode: Int = currentCurvesType

    /** 保存结果并通知监听者的监听器 */
    var onCurvesChangeListener: OnCurvesChangeListener? = null

    /** 存储不同Mode下的曲线数据 */
    val beanArray: Array<Bean> by lazy {
        // The array index equals the CurvesType constant, so beanArray[type] is the Bean for that
        // type; the RGB colour -1 is 0xFFFFFFFF, opaque white.
        Array(4) { index ->
            when (index) {
                CurvesType.TYPE_RGB -> Bean(-1)

                CurvesType.TYPE_RED -> Bean(getColor(R.color.red_curve_color))

                CurvesType.TYPE_GREEN -> Bean(getColor(R.color.green_curve_color))

                CurvesType.TYPE_BLUE -> Bean(getColor(R.color.blue_curve_color))

                else -> throw RuntimeException("not such curves type : $index")
            }
        }
    }
    /**
     * Drawn as a gray reference diagonal whenever at least one curve still has only its two end
     * nodes.
     */
    private val defaultBean = Bean(curvesColor = Color.GRAY)

    /**
     * The initial assignment bypasses the setter, so config.curveColor keeps its own default until
     * the first switchCurvesType or selectBean.
     */
    private var currentBean = beanArray[currentCurvesType]
        set(value) {
            field = value
            config.curveColor = value.curvesColor
        }

    /**
     * 是否可以拖动节点，
     * 节点被删除后不可以继续拖动
     */
    private var canDrag = true

    /** 拖拽判断 */
    private var dragging = false

    /** 添加了point */
    private var pointAdded = false

    /** 删除的node */
    private var dragPoint: PointF? = null

    /** 删除节点的下标 */
    private var removedIndex = 0

    /** 脏标记 */
    private var dirty: Boolean = false

    //region 相关绘制
    private var allFilled = true

    //endregion


    override fun onDraw(canvas: Canvas) {
        // Drawing order matters for layering: grid, histogram fill, inactive curves, the reference
        // diagonal, the active curve, ordinary nodes and, last, the selected node on top.
        super.onDraw(canvas)
        // 网格
        config.drawGrid(canvas, paint, boundRectF, true)

        // 曲线填充
        config.drawBeanFill(canvas, paint, currentBean, beanArray, currentCurvesType)

        // 重建曲线
        rebuildCurves()

        // Reset each frame; it stays true only if every Bean, the active one included, has more
        // than two nodes.
        allFilled = true
        for (bean in beanArray) {
            if (bean != currentBean) {
                // Inactive curves are drawn before the active one so the active curve stays on
                // top.
                config.drawBean(canvas, paint, bean)
            }
            allFilled = allFilled && bean.pointArray.size > 2
        }

        if (!allFilled) {
            config.drawBean(canvas, paint, defaultBean)
        }

        // 当前曲线
        config.drawCurve(canvas, paint, curvesPath)

        // 节点
        pointArray.forEach { p ->
            if (p != selectPointF) {
                config.drawPoint(canvas, paint, p, false)
            }
        }

        // 绘制选中点
        selectPointF?.let { p -> config.drawPoint(canvas, paint, p, true) }
    }

    /**
     * Keeps the view square. Each spec becomes a range of allowed sizes and the result is picked
     * from those ranges with a 1:1 ratio.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // The preferred side length in pixels when a spec leaves room to choose.
        val defaultSize = TypedValueCompat.dpToPx(375f, resources.displayMetrics).roundToInt()

        val widthRange = when (widthMode) {
            // AT_MOST becomes 0..size-1 because of until, and EXACTLY becomes the single value
            // size..size.
            MeasureSpec.AT_MOST -> 0 until widthSize
            MeasureSpec.UNSPECIFIED -> 0 until defaultSize
            else -> widthSize until widthSize + 1
        }
        val heightRange = when (heightMode) {
            MeasureSpec.AT_MOST -> 0 until heightSize
            MeasureSpec.UNSPECIFIED -> 0 until defaultSize
            else -> heightSize until heightSize + 1
        }

        // Two EXACTLY specs leave nothing to choose, so the default measurement is used even if
        // the result is not square.
        if (widthRange.isSingleValue() && heightRange.isSingleValue()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // When the default size fits in a range, the range is capped at it; otherwise it is left
        // as is. With default 750, AT_MOST 2000 gives 0..750, while AT_MOST 500 stays 0..499.
        val widthClampRange = widthRange.clampRange(defaultSize)
        val heightClampRange = heightRange.clampRange(defaultSize)

        // One fixed side sets the other. Width EXACTLY 600 with height range 0..750 gives 600 x
        // 600.
        if (widthClampRange.isSingleValue()) {
            val widthSingle = widthClampRange.first
            val heightSingle = (1f * widthSingle / 1).roundToInt()
                .coerceIn(heightClampRange)
            setMeasuredDimension(widthSingle, heightSingle)
            return
        }

        if (heightClampRange.isSingleValue()) {
            val heightSingle = heightClampRange.first
            val widthSingle = (1f * heightSingle * 1).roundToInt()
                .coerceIn(widthClampRange)
            setMeasuredDimension(widthSingle, heightSingle)
            return
        }

        // Both sides are flexible: try the widest width up to the default, and fall back to the
        // height limit when that does not fit. Width range 0..750 and height range 0..499 give
        // 750, then 499, so the result is 499 x 499.
        var targetWidth = widthClampRange.last.coerceAtMost(defaultSize)
        var targetHeight = (1f * targetWidth / 1).roundToInt()

        if (targetHeight !in heightClampRange) {
            targetHeight = heightClampRange.last.coerceAtMost(defaultSize)
            targetWidth = (1f * targetHeight * 1).roundToInt()
                .coerceIn(widthClampRange)
        }

        setMeasuredDimension(targetWidth, targetHeight)
    }

    /**
     * Every size change discards all curve edits and restarts each curve as the diagonal from
     * bottom-left to top-right of the padded area.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // boundRectF is the content area inside the padding, and all node coordinates are in view
        // pixels within it.
        boundRectF.set(
            paddingStart.toFloat(), paddingTop.toFloat(), w - paddingEnd.toFloat(),
            h - paddingBottom.toFloat()
        )
        // 重置为初始节点
        for (bean in beanArray) {
            bean.pointArray.clear()
            bean.pointArray.add(obtainPoint(boundRectF.left, boundRectF.bottom))
            bean.pointArray.add(obtainPoint(boundRectF.right, boundRectF.top))

            bean.curvesPath.reset()
            bean.curvesPath.moveTo(boundRectF.left, boundRectF.bottom)
            bean.curvesPath.lineTo(boundRectF.right, boundRectF.top)
        }

        // The reference curve is reset here only; reset() leaves it alone.
        defaultBean.pointArray.clear()
        defaultBean.pointArray.add(obtainPoint(boundRectF.left, boundRectF.bottom))
        defaultBean.pointArray.add(obtainPoint(boundRectF.right, boundRectF.top))

        defaultBean.curvesPath.reset()
        defaultBean.curvesPath.moveTo(boundRectF.left, boundRectF.bottom)
        defaultBean.curvesPath.lineTo(boundRectF.right, boundRectF.top)

        // Selects the bottom-left end node of the active curve.
        selectIndex = 0
        markDirty()

        // From here on, changes of config.isShowSelectPoint remove or restore the selected node
        // through onPointChange.
        config.onShowSelectPointChange = ::onPointChange
        // Also sets config.scale, the sampling step that rebuildCurves uses.
        config.updateBoundMatrix(boundRectF)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The result of super is ignored; this view consumes every event while enabled.
        super.onTouchEvent(event)

        if (!isEnabled) return false

        val touchX = event.x
        val touchY = event.y

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new gesture starts clean. A node removed in the previous gesture is returned
                // to the pool here and can no longer be restored.
                pointAdded = false
                // 重置拖拽标记
                canDrag = true
                // 将当前删除的点回收到缓存中
                dragPoint?.let(::releasePoint)
                // 清空删除的点
                dragPoint = null

                // dragPoint is already null when this fires, so a resulting onPointChange(true)
                // restores nothing.
                config.isShowSelectPoint = true

                // 先尝试选中已有节点，否则尝试添加节点
                dragging = if (selectPointAt(touchX, touchY)) {
                    // Touching an existing node wins over adding one. A new node is added only
                    // where no hit box covers the touch.
                    onCurvesChangeListener?.onPointTouched()
                    true
                } else {
                    // tryAddPoint also returns true, with no node added, when no curve samples
                    // exist yet, so dragging may start without a new node.
                    val canAdd = tryAddPoint(touchX, touchY)
                    pointAdded = canAdd
                    canAdd
                }

                invalidate()

                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // canDrag turns false once the dragged node has been removed by dragging it far
                // past the top or bottom edge, and then later moves in this gesture do nothing.
                if (dragging && canDrag) {
                    selectPointF?.let { p ->
                        val left = getPreviousPoint(pointArray, selectIndex)
                        val right = getNextPoint(pointArray, selectIndex)
                        val leftX = left.x
                        val rightX = right.x
                        releasePoint(left)
                        releasePoint(right)

                        // Keeps the node between its neighbours so node order by x, which the
                        // spline needs, is preserved.
                        p.x = config.clampPointX(
                            touchX,
                            leftX,
                            rightX,
                            selectIndex,
                            pointArray.size
                        )
                        // May set isShowSelectPoint to false, which removes a middle node through
                        // onPointChange during this call.
                        p.y = config.clampPointY(
                            touchY,
                            boundRectF.top,
                            boundRectF.bottom,
                            pointArray.size
                        )

                        markDirty()
                        invalidate()
                    }
                }
                return true
            }

            // 重置拖拽标记
            MotionEvent.ACTION_UP -> {
                // onPointRemoved fires only when the gesture began by adding a node and a node was
                // then removed by dragging it off.
                if (pointAdded) {
                    dragPoint?.let { onCurvesChangeListener?.onPointRemoved() }
                }

                if (dragging) {
                    onCurvesChangeListener?.onDragFinished()
                }
                dragging = false
                currentMode = currentCurvesType
                // Releasing the removed node on UP makes the removal final.
                dragPoint?.let(::releasePoint)
                dragPoint = null
                invalidate()
                return true
            }
        }
        return true
    }

    override fun setVisibility(visibility: Int) {
        // Logs the new visibility with the logger offset set to 6 for this one call, then puts
        // back the previous depth and offset.
        val logger = Logger
        val depth = logger.config.depth
        if (logger.config.isEnabled) {
            var oldDepth = 0
            var oldOffset = 0
            synchronized(logger.config) {
                oldDepth = logger.config.depth
                oldOffset = logger.config.offset
            }
            logger.config.depth = depth
            logger.config.offset = 6
            try {
                Logger.verbose("CurveView visibility--->$visibility")
            } finally {
                // 只有在未被其他调用改动时才恢复原来的设置
                synchronized(logger.config) {
                    // Restores the previous settings only if no other call changed them meanwhile.
                    if (logger.config.depth == depth && logger.config.offset == 6) {
                        logger.config.depth = oldDepth
                        logger.config.offset = oldOffset
                    }
                }
            }
        }
        super.setVisibility(visibility)
    }

    // setter getter=====================
    /** 更改曲线的类型 */
    fun switchCurvesType(type: Int) {
        // A type outside 0..3 makes beanArray[type] throw ArrayIndexOutOfBoundsException.
        val newType = type
        if (newType != currentCurvesType) {
            currentCurvesType = newType
            // Goes through the setter, so the active curve colour in Config follows the new Bean.
            currentBean = beanArray[currentCurvesType]
            // Clears the selection because the old index refers to the other curve's nodes.
            selectIndex = -1
            markDirty()
            invalidate()
        }
    }


    fun showSelectPoint() {
        config.isShowSelectPoint = true
    }

    /** 将所有曲线重置为初始节点 */
    fun reset() {
        Logger.debug("----->reset")
        // Same reset as onSizeChanged for the four curves, but it relies on boundRectF already set
        // by a size change.
        for (bean in beanArray) {
            bean.pointArray.clear()
            bean.pointArray.add(obtainPoint(boundRectF.left, boundRectF.bottom))
            bean.pointArray.add(obtainPoint(boundRectF.right, boundRectF.top))

            bean.curvesPath.reset()
            bean.curvesPath.moveTo(boundRectF.left, boundRectF.bottom)
            bean.curvesPath.lineTo(boundRectF.right, boundRectF.top)
        }
        // Selects the bottom-left end node, and the Logger call records that index and node.
        selectIndex = 0
        Logger.debug(selectIndex, selectPointF)
        markDirty()
        invalidate()
    }

    suspend fun updateBitmap(bitmap: Bitmap) {
    }

    //region Bean 曲线类
    /**
     * [Bean]会保存每条曲线中的点和线
     *
     * @see curvesColor 显示在界面上时的曲线颜色
     * @see curvesPath 曲线路径，或者称为 节点过滤后得到更多离散点
     * @see pointArray 曲线中的所有的点
     * @see histogramPath 每条曲线对应的直方图，可以没有
     */
    class Bean(
        /** 曲线绘制的颜色 */
        val curvesColor: Int = -1,

        /** 曲线路径 */
        val curvesPath: Path = Path(),

        /** 曲线节点数组，一般有两个节点作为基础节点，默认都是这样创建的 */
        val pointArray: ArrayList<PointF> = ArrayList(MAX_POINT_COUNT),

        /** 直方图的路径，可能为null */
        @Deprecated("直方图路径，已废弃，后续可能会删除") var histogramPath: Path? = null
    ) {
        /**
         * Reuses the existing path after clearing it, so callers always get an empty path and the
         * Bean keeps at most one.
         */
        fun getOrCreateHistogramPath(): Path {
            histogramPath?.let { path ->
                path.reset()
                return path
            }
            return Path().also { histogramPath = it }
        }

        override fun toString(): String {
            return "Bean(curvesColor=$curvesColor, curvesPath=$curvesPath, pointArray=$pointArray, histogramPath=$histogramPath)"
        }
    }
    //endregion

    //region 其他操作

    fun markDirty() {
        dirty = true
    }

    /**
     * Recomputes only the active curve's path and samples, and only when something called
     * markDirty since the last rebuild; onDraw calls it each frame.
     */
    fun rebuildCurves(notifyListener: Boolean = true) {
        if (!dirty) return
        dirty = false

        curvesPath.reset()
        linePointFArray.clear()
        // Two nodes give a straight segment with flat extensions to both edges, and the samples
        // are just the two nodes, so the spline is skipped.
        if (pointArray.size == 2) {
            curvesPath.moveTo(boundRectF.left, pointArray[0].y)
            curvesPath.lineTo(pointArray[0].x, pointArray[0].y)
            curvesPath.lineTo(pointArray[1].x, pointArray[1].y)
            curvesPath.lineTo(boundRectF.right, pointArray[1].y)
            linePointFArray.addAll(pointArray)
            onCurvesChangeListener?.onCurvesChanged(currentCurvesType, pointArray, linePointFArray, boundRectF)
            return
        }

        // h holds the spline's second derivative at each node; it is pooled and released after
        // sampling.
        val h = computeSpline()
        for (i in 0 until pointArray.size - 1) {
            val min = pointArray[i]
            val max = pointArray[i + 1]

            var x = min.x
            // The path starts at the left edge at the first node's height, so the curve is flat
            // left of the first node.
            if (i == 0) curvesPath.moveTo(boundRectF.left, min.y)

            // Samples every config.scale pixels from one node up to, but not including, the next
            // one. With scale 2 and nodes at x = 100 and 110, the samples are 100, 102, 104, 106
            // and 108, and 110 comes from the next segment.
            while (x < max.x) {
                // 进行三次样条插值
                val t = (x - min.x).toDouble() / (max.x - min.x)
                val t2 = 1 - t
                val h2 = max.x - min.x
                // The cubic spline formula: linear blend plus a correction from the second
                // derivatives. At t = 0 the correction terms vanish and y equals min.y exactly.
                val y = min.y * t2 + max.y * t + h2.toDouble() * h2.toDouble() / 6 * (((t2 * t2 * t2 - t2) * h[i]) +
                        ((t * t * t - t) * h[i + 1]))
                curvesPath.lineTo(x, clampY(y))
                // Samples are clamped to the plot area, so an overshooting spline never leaves
                // boundRectF in the sample list.
                linePointFArray.addPoint(x, clampY(y))
                x += config.scale
            }

            // 补贴右侧的点, 一直延长到右边
            if (i == pointArray.size - 2) curvesPath.lineTo(boundRectF.right, max.y)
        }
        // Sampling stops before the last node's own x, and the path then runs flat to the right
        // edge at that node's height.
        releaseDoubleArray(h)

        if (notifyListener) {
            onCurvesChangeListener?.onCurvesChanged(currentCurvesType, pointArray, linePointFArray, boundRectF)
        }
    }

    /** 二阶导数 */
    fun computeSpline(): DoubleBuffer {
        // Solves the tridiagonal system of a natural cubic spline for the second derivative at
        // each node, with rows of [sub, diagonal, super] in dmu and the right-hand side in md.
        val count = pointArray.size
        // Takes count + 1 pooled buffers here and one more for the result; all but the result are
        // released before returning, and the caller releases the result.
        val dmu = Array(count) { acquireDoubleArray(3) }
        val md = acquireDoubleArray(count)

        dmu[0][1] = 1.0 // 因为边界点都是线性的，所以二次导数暂时是0

        for (i in 1 until count - 1) {
            dmu[i][0] = (pointArray[i].x - pointArray[i - 1].x) / 6.0
            dmu[i][1] = (pointArray[i + 1].x - pointArray[i - 1].x) / 3.0
            dmu[i][2] = (pointArray[i + 1].x - pointArray[i].x) / 6.0
            // The right side is the change in slope across node i. For (0,0), (10,10), (20,0) it
            // is -1 - 1 = -2, with row [10/6, 20/3, 10/6].
            md[i] = (pointArray[i + 1].y - pointArray[i].y).toDouble() / (pointArray[i + 1].x - pointArray[i].x) - (pointArray[i].y - pointArray[i - 1].y).toDouble() / (pointArray[i].x - pointArray[i - 1].x)
        }

        dmu[count - 1][1] = 1.0

        // 第一次遍历 更新数组数据
        for (i in 1 until count) {
            // Forward elimination clears the sub-diagonal, changing the diagonal and right side of
            // each following row.
            val u = dmu[i][0] / dmu[i - 1][1]
            dmu[i][1] -= u * dmu[i - 1][2]
            dmu[i][0] = 0.0
            md[i] -= u * md[i - 1]
        }

        // 向上遍历数组，消除右侧
        for (i in count - 2 downTo 0) {
            // Backward elimination clears the super-diagonal; dmu[i + 1][0] is already zero from
            // the first pass, so in effect only md changes.
            val u = dmu[i][2] / dmu[i + 1][1]
            dmu[i][1] -= u * dmu[i + 1][0]
            dmu[i][2] = 0.0
            md[i] -= u * md[i + 1]
        }

        // Each row is now diagonal only, so the second derivative is md / diagonal. In the
        // three-node example the middle value is -2 / (20/3) = -0.3.
        val hs = acquireDoubleArray(count)
        for (i in 0 until count) {
            hs[i] = md[i] / dmu[i][1]
            releaseDoubleArray(dmu[i])
        }
        releaseDoubleArray(md)
        return hs
    }

    //endregion

    //region 工具方法
    fun isDefaultCurves(): Boolean {
        // True only when all four curves are still their untouched two-node diagonal; any
        // exception while checking counts as not default.
        try {
            for (bean in beanArray) {
                val list = bean.pointArray
                if (list.size != 2) return false
                val left = list[0]
                val right = list[1]
                if (left.x != boundRectF.left || left.y != boundRectF.bottom || right.x != boundRectF.right || right.y != boundRectF.top) {
                    return false
                }
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    /**
     * Screen y grows downward, so top is the lower bound and bottom the upper bound.
     */
    fun clampY(y: Double): Float {
        return y.toFloat().coerceIn(boundRectF.top, boundRectF.bottom)
    }

    /**
     * Used by onMeasure to spot a spec that allows exactly one size.
     */
    fun IntRange.isSingleValue() = first == last

    /**
     * Caps a range at the default size when the default lies inside it. 0..1999 with default 750
     * gives 0..750, while 0..499 is returned unchanged.
     */
    fun IntRange.clampRange(defaultSize: Int): IntRange {
        return if (defaultSize !in this) this else first..defaultSize
    }

    /**
     * Reports the current nodes and samples without rebuilding them, so the samples may lag until
     * the next rebuildCurves.
     */
    fun notifyListener() {
        onCurvesChangeListener?.onCurvesChanged(currentCurvesType, pointArray, linePointFArray, boundRectF)
    }
    //endregion

    /** 节点显示状态改变时，删除或恢复选中的节点 */
    private fun onPointChange(show: Boolean) {
        // Called by Config when isShowSelectPoint changes: false removes the selected middle node,
        // true puts a removed node back.
        if (show) {
            val point = dragPoint ?: return
            // Reinserts at the old index and reselects it, which undoes the removal in the same
            // gesture.
            pointArray.add(removedIndex, point)
            selectIndex = removedIndex
            removedIndex = -1
            dragPoint = null
        } else {
            // End nodes and an empty selection are never removed, though the show flag still
            // changes.
            if (selectPointF == null) return
            // 删除只能删除中间的节点，不能删除第一个和最后一个节点
            if (selectIndex != 0 && selectIndex != pointArray.size - 1) {
                // 缓存一下
                dragPoint = pointArray.removeAt(selectIndex)
                // Remembered so a later restore reinserts at the same position.
                removedIndex = selectIndex

                // 设置无法移动
                canDrag = false
                // Selects the neighbour that now sits near the removed node. Removing index 2 of 4
                // selects index 1; removing index 1 keeps index 1, which is now the former index
                // 2.
                selectIndex = if (selectIndex == 1) 1 else selectIndex - 1
                Haptics.vibrate(100L)
            }
        }

        markDirty()
        invalidate()
    }

    //region 内联方法优化

    /** 复制Point */
    fun copyPoint(point: PointF): PointF = obtainPoint(point.x, point.y)

    /** 回收double数组 */
    fun releaseDoubleArray(array: DoubleBuffer) {
        doubleArrayPool.release(array)
    }

    /** 获取下一个点 */
    fun getNextPoint(list: List<PointF>, pos: Int): PointF =
        if (pos >= list.size - 1) {
            // Past the last item, returns a synthetic point on the right edge at the last item's
            // height. Like getPreviousPoint, the result is a pooled point the caller must release.
            obtainPoint(boundRectF.right, list.last().y)
        } else {
            copyPoint(list[pos + 1])
        }

    /** 获取前一个点 */
    fun getPreviousPoint(list: List<PointF>, pos: Int): PointF =
        if (pos == 0) {
            // At the first item, returns a synthetic point on the left edge at the first item's
            // height.
            obtainPoint(boundRectF.left, list.first().y)
        } else {
            copyPoint(list[pos - 1])
        }

    /** 获取double数组 */
    fun acquireDoubleArray(size: Int): DoubleBuffer {
        // Resizes the pooled buffer to the requested length before handing it out.
        val array = doubleArrayPool.acquire()
        array.resize(size)
        return array
    }

    /** 获取point */
    fun obtainPoint(x: Float, y: Float): PointF {
        // Pooled points may have been used before, so both coordinates are always overwritten.
        val point = pointPool.acquire()
        point.set(x, y)
        return point
    }

    /** 回收point */
    fun releasePoint(point: PointF) {
        pointPool.release(point)
    }
    //endregion

    //region 监听和类型
    /** 曲线编辑变化的一些事件回调 */
    interface OnCurvesChangeListener {
        /** 点改变回调 */
        fun onCurvesChanged(
            curvesType: Int,
            pointArray: ArrayList<PointF>,
            linePoints: PointFList,
            bounds: RectF
        )

        /** 点手动删除 */
        fun onPointRemoved()

        /** 选中绘制的节点 */
        fun onPointTouched()

        /** 拖动完成 */
        fun onDragFinished()
    }

    /**
     * Curves的可选类型，默认是[CurvesType.TYPE_RGB]，
     * @see switchCurvesType 这个方法用于切换具体的类型
     * @see currentMode 当前处于哪一种模式中
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class CurvesType {
        companion object VALUES {
            /** RGB模式 */
            const val TYPE_RGB = 0
            /** 红色 */
            const val TYPE_RED = 1
            /** 绿色 */
            const val TYPE_GREEN = 2
            /** 蓝色 */
            const val TYPE_BLUE = 3
        }
    }
    //endregion

    //region 公共内联函数
    @ColorInt
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    /** 选中Bean */
    fun selectBean(bean: Bean) {
        // Uses the setter, so Config's curve colour follows the given Bean; the selection and
        // dirty state are left unchanged.
        currentBean = bean
    }
    //endregion

    //region 点操作
    /** 根据当前点找到相对合适的坐标插入位置，并写入到[pointArray]中 */
    fun tryAddPoint(rx: Float, ry: Float): Boolean {
        // 不能超过最大数量
        if (pointArray.size == MAX_POINT_COUNT) return false
        // Before the first rebuild there are no samples to place the node on, so nothing is added,
        // yet the touch still counts as handled.
        if (linePointFArray.isEmpty()) return true

        var left = boundRectF.left
        var leftY = linePointFArray.first().y
        // insertion counts nodes with x <= rx, which is the index that keeps pointArray sorted by
        // x.
        var insertion = 0
        for (point in pointArray) {
            if (rx < point.x) break
            insertion++
        }
        var lineIndex = 0
        // Finds the last sample at or left of the touch; lineIndex is the count of such samples,
        // so the next sample is at lineIndex.
        for (point in linePointFArray) {
            if (rx < point.x) break
            left = point.x
            leftY = point.y
            lineIndex++
        }

        // 下一个相邻节点
        val right = getNextPoint(linePointFArray, lineIndex - 1)
        // With lineIndex 0 this reads sample 0, and past the end it is a synthetic right-edge
        // point.
        val rightX = right.x
        val rightY = right.y
        releasePoint(right)

        // The node neighbours, or synthetic edge points at the ends, used to reject a new node too
        // close to an existing one.
        val leftPoint = getPreviousPoint(pointArray, insertion)
        val rightPoint = getNextPoint(pointArray, insertion - 1)

        // 新点不应该与相邻点重叠
        if (!config.isPointInRange(rx, leftPoint, rightPoint)) return false

        releasePoint(leftPoint)
        releasePoint(rightPoint)

        // 用y = k * x + b表达相邻两点之间的值
        val k = (rightY - leftY) / (rightX - left)
        // The new node is placed on the chord between the two neighbouring samples, so it lies on
        // the drawn curve and the touch y is ignored. Samples (100,300) and (102,296) with rx =
        // 101 give k = -2, b = 500 and y = 298.
        val b = leftY - k * left
        val ax = rx
        val ay = k * ax + b

        onCurvesChangeListener?.onPointTouched()
        // The new node is a fresh PointF, not one taken from the pool.
        pointArray.add(insertion, PointF(ax, ay))
        selectIndex = insertion
        invalidate()
        return true
    }

    /** 找到触摸范围内的第一个点并将[selectIndex]切换到该点的索引 */
    fun selectPointAt(rx: Float, ry: Float): Boolean {
        // Nodes are checked in index order, so when hit boxes overlap the lower index is selected.
        pointArray.asSequence().forEachIndexed { i, p ->
            if (config.isTouchingPoint(p, rx, ry)) {
                selectIndex = i
                return true
            }
        }
        return false
    }
    //endregion

    private companion object {
        /**
         * Caps the number of nodes per curve and sizes the point and buffer storage.
         */
        private const val MAX_POINT_COUNT = 20
    }

    /**
     * 存储了大量的 Paint 初始化和绘制属性，会在绘制的时候会使用到
     */
    private class Config(private val context: Context) {

        /** 显示的比例，可以通过修改 [updateBoundMatrix] 更改 */
        var scale = 1f

        /** 节点圆的半径 */
        var pointRadius = 6f.dp

        /** 节点圆边线的宽度 */
        var pointStrokeWidth = 1.5f.dp

        /** 节点默认的填充颜色 */
        var pointFillColor = Color.WHITE

        /** 节点默认的边线颜色 */
        var pointStrokeColor = Color.parseColor("#990F172A")

        /** 选中节点的填充颜色 */
        var selectedFillColor = Color.parseColor("#3D73FF")

        /** 选中节点的边线颜色 */
        var selectedStrokeColor = Color.WHITE

        /** Curves之间的空隙，不能显示绘制的边界 */
        var padding = 2.5f.dp

        /** Curve的宽度 */
        var curveStrokeWidth = 2.dp

        /** Curve的颜色 */
        var curveColor = Color.WHITE

        /** Curve光环的宽度 */
        var curveHaloWidth = 0.5f.dp

        /** Curve的光环颜色 */
        var curveHaloColor = Color.parseColor("#99e0e0e0")

        /** 辅助线的宽度 */
        var lineWidth = 10f.dp

        /** 触摸点时的可以接受的误差范围 */
        var hitSlop = 5f.dp

        /** 表格线的宽度 */
        var gridStrokeWidth = 2.dp

        /** 表格线的颜色 */
        var gridColor = -1

        /** 表格高亮线的宽度 */
        var highlightStrokeWidth = 1.5f.dp

        /** 表格高亮线的颜色 */
        var highlightColor = -1

        /** x轴和y轴的网格数量，默认为 3 */
        var gridCount = 3

        /** 能够点击的距离 */
        val touchRadius: Float
            get() = padding + pointRadius + pointStrokeWidth + 4.5f.dp

        /** [isShowSelectPoint] 变化时的回调 */
        var onShowSelectPointChange: ((Boolean) -> Unit)? = null

        /** 是否显示选择节点 */
        var isShowSelectPoint by Delegates.observable(true) { _, oldValue, newValue ->
            if (oldValue != newValue) onShowSelectPointChange?.invoke(newValue)
        }

        /**
         * Maps the 256 x 256 histogram space onto the plot area; only drawBeanFill uses it.
         */
        private val matrix = Matrix()

        //region 公共操作

        /** 更新matrix，同时更新[scale] */
        fun updateBoundMatrix(boundRect: RectF) {
            // With a 512-pixel-wide plot, scale becomes 2, giving one curve sample every 2 pixels,
            // or one per level out of 256.
            val sRect = RectF(0f, 0f, 256f, 256f)
            matrix.setRectToRect(sRect, boundRect, Matrix.ScaleToFit.FILL)
            // scale follows only the width; the FILL mapping may still stretch the height
            // differently.
            scale = boundRect.width() / 256f
        }
        //endregion

        //region Point判断

        /** 节点Point是否在前一个和下一个节点之间 */
        fun isPointInRange(value: Float, min: PointF, max: PointF) =
            value > min.x + touchRadius + padding &&
                    value < max.x - touchRadius - padding

        /** 是否触摸在某个点上 */
        fun isTouchingPoint(pointF: PointF, rx: Float, ry: Float): Boolean {
            // A square hit box of half-size 2 * 6 + 1.5 + 5 = 18.5 dp around the node, wider than
            // the drawn circle.
            val halfWidth = pointRadius * 2 + pointStrokeWidth + hitSlop

            if (rx < pointF.x - halfWidth || rx > pointF.x + halfWidth) return false
            if (ry < pointF.y - halfWidth || ry > pointF.y + halfWidth) return false
            return true
        }
        //endregion

        //region 节点 x y轴附着判断
        /** 计算 x轴坐标 */
        fun clampPointX(
            touchX: Float,
            min: Float,
            max: Float,
            selectIndex: Int,
            maxSize: Int
        ): Float {
            // min and max are the neighbours' x. For the end nodes these come from synthetic edge
            // points, so an end node can reach the plot edge.
            return when (selectIndex) {
                // 节点可以与左边的界限重叠，但不能完全覆盖右边的节点
                0 -> touchX.coerceIn(min, max(min, max - touchRadius))

                // 节点可以与右边的界限重叠，但不能完全覆盖左边的节点
                maxSize - 1 -> touchX.coerceIn(min(min + touchRadius, max), max)

                else -> {
                    // 如果左右节点距离超过两倍touchRadius
                    if (min + touchRadius < max - touchRadius) {
                        // A wide gap keeps the node at least touchRadius (14.5 dp) away from each
                        // neighbour.
                        touchX.coerceIn(min + touchRadius, max - touchRadius)
                    } else {
                        // When the gap is narrower than two touchRadius, min + r exceeds max - r,
                        // and swapping the bounds keeps coerceIn from throwing on an inverted
                        // range.
                        touchX.coerceIn(max - touchRadius, min + touchRadius)
                    }
                }
            }
        }

        /** 计算 y轴坐标 */
        fun clampPointY(touchY: Float, min: Float, max: Float, maxSize: Int): Float {
            // Always clamps y into min..max; isShowSelectPoint reports whether the touch is still
            // within four touchRadius of the crossed edge.
            return when {
                touchY < min -> {
                    if (maxSize <= 2 && isShowSelectPoint) {
                        min
                    } else {
                        // A curve with only its two end nodes, while shown, never hides its node,
                        // so end nodes cannot be dragged off.
                        isShowSelectPoint = touchY > min - touchRadius.times(4)
                        min
                    }
                }

                touchY > max -> {
                    if (maxSize <= 2 && isShowSelectPoint) {
                        max
                    } else {
                        isShowSelectPoint = touchY < max + touchRadius.times(4)
                        max
                    }
                }

                else -> touchY
            }
        }
        //endregion

        //region draw

        /** 绘制Path */
        fun drawPath(path: Path, canvas: Canvas, paint: Paint) {
            canvas.drawPath(path, paint)
        }

        /** 绘制曲线 */
        fun drawCurve(canvas: Canvas, paint: Paint, path: Path) {
            // The shared Paint carries state between calls, so each routine sets style, colour and
            // width before drawing.
            paint.style = Paint.Style.STROKE
            // 绘制底色
            paint.color = curveHaloColor
            // The wider halo stroke goes first so the main stroke sits centred on top of it.
            paint.strokeWidth = curveHaloWidth * 2 + curveStrokeWidth

            canvas.drawPath(path, paint)

            paint.color = curveColor
            paint.strokeWidth = curveStrokeWidth
            canvas.drawPath(path, paint)
        }

        fun drawBean(canvas: Canvas, paint: Paint, bean: CurveView.Bean) {
            paint.style = Paint.Style.STROKE
            // 绘制底色
            paint.color = curveHaloColor
            paint.strokeWidth = curveHaloWidth * 2 + curveStrokeWidth
            canvas.drawPath(bean.curvesPath, paint)

            paint.color = bean.curvesColor
            // Setting color also sets alpha, so halving afterwards draws inactive curves at half
            // their own opacity, 127 for opaque colours.
            paint.alpha /= 2

            paint.strokeWidth = curveStrokeWidth
            canvas.drawPath(bean.curvesPath, paint)
        }

        /** 绘制直方图填充部分 */
        fun drawBeanFill(
            canvas: Canvas,
            paint: Paint,
            bean: CurveView.Bean,
            beanArray: Array<CurveView.Bean>,
            currentMode: Int
        ) {
            // Only the active Bean's histogramPath is filled, and nothing is drawn when it is
            // null.
            paint.style = Paint.Style.FILL
            paint.color = bean.curvesColor
            paint.alpha /= 2
            // The matrix is applied between save and restore, so later drawing stays in view
            // coordinates.
            canvas.save()
            canvas.concat(matrix)
            bean.histogramPath?.let { path -> drawPath(path, canvas, paint) }
            canvas.restore()
        }

        /** 绘制节点的边界和内容 */
        fun drawPoint(canvas: Canvas, paint: Paint, point: PointF, isSelected: Boolean) {
            // 描绘边界
            paint.style = Paint.Style.STROKE
            paint.color = if (isSelected) selectedStrokeColor else pointStrokeColor
            paint.strokeWidth = pointStrokeWidth
            canvas.drawCircle(
                point.x, point.y,
                pointRadius + pointStrokeWidth / 2, paint
            )

            // 填充内圈
            paint.style = Paint.Style.FILL
            paint.color = if (isSelected) selectedFillColor else pointFillColor
            canvas.drawCircle(point.x, point.y, pointRadius, paint)
        }

        /** 绘制格网 */
        fun drawGrid(canvas: Canvas, paint: Paint, rect: RectF, isHighlight: Boolean) {

            paint.style = Paint.Style.STROKE

            if (isHighlight) {
                // gridCount lines split each side into gridCount + 1 cells. With a 400-pixel width
                // and 3 lines, spacing is 100 and lines fall at 100, 200 and 300.
                val widthBetweenLine = rect.width() / (gridCount + 1)

                val heightBetweenLine = rect.height() / (gridCount + 1)

                drawGridLines(
                    paint,
                    Color.GRAY,
                    highlightStrokeWidth + 1f,
                    canvas,
                    rect,
                    widthBetweenLine,
                    heightBetweenLine
                )

                drawGridLines(
                    paint, highlightColor, highlightStrokeWidth, canvas,
                    rect, widthBetweenLine, heightBetweenLine
                )
            }

            // 描边
            paint.color = Color.GRAY
            // The border uses the same gray underlay, then gridColor on top.
            paint.strokeWidth = gridStrokeWidth + 1f
            canvas.drawRect(rect, paint)

            // 绘制边框
            paint.color = gridColor
            paint.strokeWidth = gridStrokeWidth
            canvas.drawRect(rect, paint)

        }
        //endregion

        val Number.dp: Float
            get() = DensityUtils2.dpToPx(context, this.toFloat()).toFloat()

        /**
         * Draws one horizontal and one vertical line per index from 1 to gridCount, skipping index
         * 0 and gridCount + 1, which are covered by the border.
         */
        fun drawGridLines(
            paint: Paint,
            color: Int,
            lineWidth: Float,
            canvas: Canvas,
            rect: RectF,
            widthBetweenLine: Float,
            heightBetweenLine: Float
        ) {
            paint.color = color
            paint.strokeWidth = lineWidth

            for (index in 1..gridCount) {
                canvas.drawLine(
                    rect.left,
                    rect.top + heightBetweenLine * index,
                    rect.right,
                    rect.top + heightBetweenLine * index,
                    paint
                )

                //绘制高亮线（垂直线）
                canvas.drawLine(
                    rect.left + widthBetweenLine * index,
                    rect.top,
                    rect.left + widthBetweenLine * index,
                    rect.bottom,
                    paint
                )
            }
        }
    }

}
