/*
 * Draws an optional Drawable under the inherited matrix, an optional outline through the inherited
 * corners, and a set of handles, and turns touches into either handle work or a whole-object drag.
 * A down event, through onTouchDownAt, onTouchEvent, handleDownEvent or selectHandleAt, picks the
 * first handle under the finger into activeHandle. Later moves go to that handle, or else
 * translate the matrix by the distance from lastTouch. Those two fields are the state shared
 * between calls, so a down must come before the moves it governs. containsPoint widens the
 * inherited hit test with an edge tolerance.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import androidx.annotation.ColorInt
import kotlin.math.hypot
import unnamed.StickerContainer.StickerController

/**
 * 带控制点的可绘制对象：绘制自身、外框与控制点，并分发触摸事件
 * （命中控制点时交由控制点处理，否则整体平移）。
 */
open class ControlledDrawable(
    width: Int,
    height: Int,
    var drawable: Drawable? = null,
    matrix: Matrix,
    vararg handles: TransformableShape
) : ImageTransform2 (
    width = width,
    height = height,
    matrix = matrix
) {

    /**
     * Besides the inherited test, a point counts as inside when it lies within half the scaled
     * width of the first FinishSkewHandle from any of the four edges; with width 40 and scale 1.5
     * the tolerance is 30. Without such a handle only the inherited result is used.
     */
    override fun containsPoint(x: Float, y: Float): Boolean {
        var result = super.containsPoint(x, y)
        if (result) return result
        // 以结束控制点尺寸的一半为容差，检测是否点中四条边
        val finishHandle = handles.firstOrNull { it is FinishSkewHandle } ?: return result
        val touchRadius = (finishHandle.width * finishHandle.scale) / 2f
        // Checking stops at the first edge found within range.
        result = distanceToEdge(0, 1, x, y) <= touchRadius
        if (!result) result = distanceToEdge(1, 3, x, y) <= touchRadius
        if (!result) result = distanceToEdge(3, 2, x, y) <= touchRadius
        if (!result) result = distanceToEdge(2, 0, x, y) <= touchRadius
        return result

    }

    /**
     * Hit tests walk this array from the start and stop at the first match, so earlier handles win
     * where handles overlap.
     */
    var handles: Array<out TransformableShape> = handles

    /** 当前拖拽中的控制点 */
    open var activeHandle: TransformableShape? = null

    /**
     * Reads 0 when there is no drawable, and writes are then dropped.
     */
    var alpha: Int
        /** 透明度（0-255） */
        get() = drawable?.alpha ?: 0
        set(value) {
            drawable?.alpha = value
        }

    //region 可操作属性

    /** 是否显示外框 */
    var outlineShown: Boolean = false

    /** 虚线外框样式 */
    var dashed: Boolean = false

    /** 是否为选中状态 */
    var selected: Boolean = false

    /** 绘制时是否水平镜像 */
    var mirrored: Boolean = false

    // Named apart from ImageTransform2.bounds, the corners' bounding box.
    var limitBounds: RectF? = null

    var label: String? = null

    var userData: Any? = null

    var enabled: Boolean = true

    var handlesVisible: Boolean = true

    /** 轮廓线宽 */
    var strokeWidth: Float = SizeUtils.dp(1.0f)

    /** 轮廓阴影设置 */
    val shadowColor = Color.parseColor("#4D000000")
    val shadowDx = 1.0f
    val shadowDy = SizeUtils.dp(2).toFloat()
    val shadowRadius = SizeUtils.dp(4).toFloat()

    /** 轮廓颜色（ARGB） */
    @ColorInt
    var color: Int = Color.WHITE

    /** 上一次触摸点（用于拖拽计算） */
    val lastTouch = PointF()

    //endregion

    fun getHandleHost(): StickerController? {
        // Only the first handle's transform is used; an empty handles array gives null, and the
        // move methods then translate without asking a listener.
        return handles.firstOrNull()?.transform
    }

    /**
     * Unlike the touch paths, this refuses when disabled or when handles are hidden. It clears the
     * previous activeHandle and returns true only when a handle is hit and both its onDown and
     * onRelease report true; a missed point leaves activeHandle null.
     */
    fun selectHandleAt(x: Float, y: Float): Boolean {
        if (!enabled || !handlesVisible) return false
        activeHandle = null
        for (h in handles) {
            if (h.containsPoint(x, y)) {
                activeHandle = h
                break
            }
        }

        val h = activeHandle
        if (h != null && h.onDown(x, y)) {
            return h.onRelease(x, y)
        }
        return false
    }

    /** 获取图标 */
    open fun getIcon(): Drawable? = drawable

    /** 绘制对象自身 */
    open fun drawDrawable(canvas: Canvas, paint: Paint) {
        drawable?.let {
            // Bounds are reset to width by height on every draw, so the drawable fills the
            // untransformed rectangle before the matrix is applied.
            it.setBounds(0, 0, width, height)
            canvas.save()
            canvas.concat(matrix)
            // Mirroring comes after the matrix, so it flips in the object's own coordinates about
            // its vertical centre line; width / 2 is integer division, so a width of 101 pivots at
            // 50, not 50.5.
            if (mirrored) {
                canvas.scale(-1f, 1f, (width / 2).toFloat(), (height / 2).toFloat())
            }
            it.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * Does not check enabled. When no handle is hit, lastTouch is recorded even if the point
     * misses the body, and the result is the body hit test; when a handle is hit, its onDown
     * decides the result.
     */
    fun onTouchDownAt(x: Float, y: Float): Boolean {
        activeHandle = null

        if (handlesVisible) {
            for (h in handles) {
                if (h.containsPoint(x, y)) {
                    activeHandle = h
                    break
                }
            }
        }

        if (activeHandle == null) {
            // 拖动整体：记录触摸点作为参考点
            lastTouch.set(x, y)
            return containsPoint(x, y)
        } else {
            // 已命中控制点
            return activeHandle?.onDown(x, y) == true
        }
    }

    /**
     * 分发触摸事件：若事件落在控制点上则交由控制点处理，
     * 否则若落在目标对象内则进行整体平移。
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        // Only DOWN picks a handle; later events reuse whichever activeHandle that DOWN left.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            activeHandle = null

            if (handlesVisible) {
                for (h in handles) {
                    if (h.containsPoint(x, y)) {
                        activeHandle = h
                        break
                    }
                }
            }

            if (activeHandle == null) {
                // 拖动整体：记录触摸点作为参考点
                lastTouch.set(x, y)
                // Returning here keeps the DOWN itself from translating.
                return containsPoint(x, y)
            }
        }

        // A DOWN that found a handle also falls through to here, so the handle receives DOWN, MOVE
        // and UP through its own onTouchEvent.
        activeHandle?.let {
            return it.onTouchEvent(event)
        }

        // 拖动整体：平移矩阵
        val dx = x - lastTouch.x
        val dy = y - lastTouch.y
        translateBy(dx, dy)
        lastTouch.set(x, y)
        return true
    }

    /** DOWN：仅记录命中句柄，不修改矩阵 */
    fun handleDownEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        // Checks neither enabled nor handlesVisible and leaves lastTouch alone, so a later
        // whole-object drag starts from whatever lastTouch held; events other than DOWN return
        // false and keep activeHandle.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            activeHandle = null
            for (h in handles) {
                if (h.containsPoint(x, y)) {
                    activeHandle = h
                    break
                }
            }
            return activeHandle != null
        }
        return false
    }

    /**
     * 若有活动句柄则交由句柄的 onMove 处理；否则平移位置。
     */
    fun moveWithHandle(x: Float, y: Float): Boolean {
        activeHandle?.let {
            return it.onMove(x, y)
        }

        val dx = x - lastTouch.x
        val dy = y - lastTouch.y

        val host = getHandleHost()
        if (host != null) {
            // A listener returning true consumes the step and the matrix stays put; with no
            // listener the result is false and the object translates. lastTouch advances in both
            // cases.
            val cont = host.touchMoveListener?.onTouchMove(this, dx, dy) ?: false
            if (!cont) {
                translateBy(dx, dy)
            }
        } else {
            translateBy(dx, dy)
        }

        lastTouch.set(x, y)
        return true
    }

    /**
     * MOVE：若有活动句柄则交由句柄处理；否则平移位置。
     */
    fun dragWithHandle(x: Float, y: Float): Boolean {
        // 若持有控制点，则交由控制点实现拖拽更新
        activeHandle?.let {
            return it.onMove(x, y)
        }

        // 否则执行整体平移
        val dx = x - lastTouch.x
        val dy = y - lastTouch.y

        // Follows the same steps as moveWithHandle, including the listener check on the first
        // handle's transform.
        val skewHandle = getHandleHost()
        if (skewHandle != null) {
            val cont = skewHandle.touchMoveListener?.onTouchMove(this, dx, dy) ?: false
            if (!cont) {
                translateBy(dx, dy)
            }
        } else {
            translateBy(dx, dy)
        }

        lastTouch.set(x, y)
        return true
    }

    /** 运行时复制（参数复制） */
    open fun copyStateTo(target: ControlledDrawable) {
        // Copies appearance and state flags only; mirrored, limitBounds, handles, activeHandle and
        // the matrix are not copied here.
        target.selected = selected
        target.dashed = dashed
        target.outlineShown = outlineShown
        target.handlesVisible = handlesVisible
        target.enabled = enabled
        target.strokeWidth = strokeWidth
        target.label = label
        target.userData = userData
        target.color = color
        val targetIcon = target.drawable
        val sourceIcon = drawable
        // Alpha carries over only when both objects have a drawable.
        if (sourceIcon != null && targetIcon != null) {
            targetIcon.alpha = sourceIcon.alpha
        }
    }

    /** 点 (x, y) 到角点 from-to 所连线段的距离 */
    fun distanceToEdge(from: Int, to: Int, x: Float, y: Float): Float {
        // pointA, pointB and projection are shared scratch fields overwritten on each call.
        fillCornerPoint(from, pointA)
        fillCornerPoint(to, pointB)
        val line = Line.fromPoints(pointA, pointB)
        line.projectInto(x, y, projection)
        val lineDistance = pointA distanceTo pointB
        val projectionToA = projection distanceTo pointA
        val projectionToB = projection distanceTo pointB

        // When the projection lies beyond either end of the segment, the nearer endpoint's
        // distance is used, otherwise the distance to the projection. With A (0, 0), B (10, 0),
        // point (15, 3) and projection (15, 0), 15 exceeds 10, so the result is the distance to B,
        // about 5.83; for (4, 3) it is 3.
        return when {
            projectionToA > lineDistance ||
                    projectionToB > lineDistance -> {
                if (projectionToA > projectionToB) {
                    distanceTo(pointB, x, y)
                } else {
                    distanceTo(pointA, x, y)
                }
            }
            else -> {
                return distanceTo(projection, x, y)
            }
        }
    }

    fun distanceTo(p: PointF, x: Float, y: Float): Float {
        return hypot((p.x - x).toDouble(), (p.y - y).toDouble()).toFloat()
    }

    /**
     * Inside this extension x and y are the receiver point's own coordinates, so a distanceTo b
     * measures between the two points.
     */
    infix fun PointF.distanceTo(other: PointF): Float {
        return distanceTo(other, x, y)
    }

    val pointA = PointF()
    val pointB = PointF()
    val projection = PointF()

    /**
     * Created once per instance, on the first dashed outline draw: 1 dp dashes with 2 dp gaps.
     */
    private val dashEffect by lazy { createDashEffect() }

    /** 绘制自身与可选控制点 */
    open fun draw(canvas: Canvas, paint: Paint) {
        // A disabled object draws nothing; the order puts handles above the outline and the
        // outline above the drawable.
        if (!enabled) return

        drawDrawable(canvas, paint)

        drawOutline(canvas, paint)

        drawHandles(canvas, paint)
    }

    open fun drawOutline(canvas: Canvas, paint: Paint) {
        if (outlineShown) {
            paint.color = color
            paint.strokeWidth = strokeWidth
            paint.style = Paint.Style.STROKE
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)

            ensureUpdated()

            if (dashed) {
                paint.pathEffect = dashEffect
            }

            // Each pair in corners is one x, y point; the four lines visit points 0, 1, 3, 2 and
            // back to 0.
            canvas.drawLine(corners[0], corners[1], corners[2], corners[3], paint)
            canvas.drawLine(corners[2], corners[3], corners[6], corners[7], paint)
            canvas.drawLine(corners[4], corners[5], corners[6], corners[7], paint)
            canvas.drawLine(corners[4], corners[5], corners[0], corners[1], paint)

            // Shadow and dash are cleared because the same paint goes on to drawHandles; the path
            // effect is reset to null rather than to any earlier value.
            paint.clearShadowLayer()
            if (dashed) {
                paint.pathEffect = null
            }
        }
    }

    open fun drawHandles(canvas: Canvas, paint: Paint) {
        if (handlesVisible) {
            // Drawing from the end puts handle 0 on top, so the uppermost handle is the one the
            // hit tests pick.
            for (i in handles.indices.reversed()) {
                val handle = handles[i]
                handle.draw(canvas, paint)
            }
        }
    }

    companion object {
        fun createDashEffect(): DashPathEffect {
            return DashPathEffect(
                floatArrayOf(SizeUtils.dp(1.0f), SizeUtils.dp(2.0f)),
                0f
            )
        }
    }
}
