/*
 * Keeps the state of a pair of draggable "long legs" handles over an image and draws them. It
 * holds an anchor, radius, angle and strength in anchor-image space and maps them into container
 * space with a center-fit scale matrix. Setters only mark the state dirty; drawHandles and
 * drawOverlay call ensureUpdated, which lazily places the two controller points around the mapped
 * anchor, rotates them, and records their direction in degrees. Dragging goes the other way: moved
 * points are projected onto the current axis and updateGeometry rebuilds anchor, radius and
 * degrees from them. Anchor updates can also arrive through a conflated channel that a coroutine
 * from startCollecting drains until close() closes it.
 */
package com.ralbenex.bodybeautify.controller.longlegs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.Size
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.graphics.withRotation
import com.ralbenex.body.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.onSuccess
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.FramePainter
import unnamed.GlRenderView
import unnamed.LogUtils2
import unnamed.ObservableMatrix
import unnamed.PaintHelper
import java.io.Closeable
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin

class PullLongLegsPosition(context: Context) : Closeable, Density {

    companion object {
        /**
         * Sets the drawable's bounds to a 20dp square using the position's density, because
         * drawHandle centres the indicator from these bounds.
         */
        private fun loadIndicator(context: Context, position: PullLongLegsPosition): Drawable? {
            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_downward_triangle)
            return drawable?.apply {
                val size = with(position) { 20.dp.roundToPx() }
                setBounds(0, 0, size, size)
            }
        }
    }

    /**
     * Renames the generated getter so it does not clash on the JVM with the private
     * getIndicatorDrawable() function below.
     */
    @get:JvmName("indicatorDrawableValue")
    private val indicatorDrawable by lazy {
        loadIndicator(context, this)
    }

    /**
     * Each Density member forwards to densitySource, so dp and sp conversions inside this class,
     * including those in field initializers, use the context's density.
     */
    override fun TextUnit.roundToPx(): Int = with(densitySource) { roundToPx() }

    override fun Dp.roundToPx(): Int = with(densitySource) { roundToPx() }

    override fun Float.toDp(): Dp = with(densitySource) { toDp() }

    override fun TextUnit.toDp(): Dp = with(densitySource) { toDp() }

    override fun Int.toDp(): Dp = with(densitySource) { toDp() }

    override fun TextUnit.toPx(): Float = with(densitySource) { toPx() }

    override fun Dp.toPx(): Float = with(densitySource) { toPx() }

    override fun DpRect.toRect(): Rect = with(densitySource) { toRect() }

    override fun DpSize.toSize(): androidx.compose.ui.geometry.Size = with(densitySource) { toSize() }

    override fun androidx.compose.ui.geometry.Size.toDpSize(): DpSize = with(densitySource) { toDpSize() }

    override fun Float.toSp(): TextUnit = with(densitySource) { toSp() }

    override fun Dp.toSp(): TextUnit = with(densitySource) { toSp() }

    override fun Int.toSp(): TextUnit = with(densitySource) { toSp() }

    override val fontScale: Float get() = densitySource.fontScale

    override val density: Float get() = densitySource.density

    /**
     * radius and anchor are in anchor-image units and are scaled into container space by
     * scaleMatrix; lineLength is already in container pixels.
     */
    private var radius = 0f
    private var angle = 0f
    private var strength = 0f
    private var lineLength = 0f
    private var vertical = false

    /**
     * Direction of the axis from controller point one to point two, from atan2, so it lies in
     * -180..180 degrees.
     */
    var degrees = 0f
        private set

    var collectJob: Job? = null
        private set

    /**
     * Must stay declared above shadowOffset, shadowRadius and strokePaint, since their
     * initializers call toPx(), which reads this property, and Kotlin runs initializers in
     * declaration order.
     */
    val densitySource = Density(context)

    private val anchor = PointF()

    private val fillColor = "#8058a2f9".toColorInt()

    private val shadowColor = "#4D000000".toColorInt()

    private val shadowDx = 1f

    private val shadowOffset = 2f.dp.toPx()

    private val shadowRadius = 4f.dp.toPx()

    private val noIndex = -1

    /**
     * White round-capped 2dp stroke with a drop shadow, used for the handle lines.
     */
    private val strokePaint = PaintHelper.newPaint().apply {
        this.setShadowLayer(shadowRadius, shadowDx, shadowOffset, shadowColor)
        this.color = Color.WHITE
        this.strokeWidth = 2f.dp.toPx()
        this.style = Paint.Style.STROKE
        this.strokeJoin = Paint.Join.ROUND
        this.strokeCap = Paint.Cap.ROUND
    }

    /**
     * CONFLATED keeps only the newest anchor and size, so trySend never suspends and an unread
     * value is replaced by the next one.
     */
    private val anchorChannel = Channel<Pair<Point, Size>>(Channel.CONFLATED)

    val framePainter = FramePainter()

    var anchorSize = Size(0, 0)
        private set


    var containerSize = Size(0, 0)
        private set

    /**
     * Scratch point for projectOntoAxis, reused so dragging does not allocate.
     */
    private val tempPoint = PointF()

    /**
     * Starts true so the first draw computes the controller points.
     */
    private var dirty = true

    /**
     * The controller points are in container space, unlike anchor.
     */
    private val controllerPointOne = PointF()

    private val controllerPointTwo = PointF()

    /**
     * Only consulted by scaleControllers when growing the handle pair.
     */
    private val bounds = RectF()

    /**
     * Maps the anchorSize rectangle onto the containerSize rectangle; it is set only once both
     * sizes are valid.
     */
    private val scaleMatrix = ObservableMatrix()

    /**
     * Shared buffer for transformPoint; the call must finish before transformPoint is called
     * again.
     */
    private val pointBuffer = FloatArray(2)

    private val indicatorSize = DpSize(30.dp, 30.dp)

    private val rotationMatrix = Matrix()

    private val mapAnchor = PointF()

    /**
     * Cached overlay rectangle; emptied whenever the geometry changes and rebuilt lazily in
     * drawOverlay.
     */
    private val indicatorRect = RectF()

    private fun markDirty() {
        dirty = true
    }

    private val Size.isSizeInvalid: Boolean
        get() = width <= 0 || height <= 0

    /**
     * Returns a copy so callers cannot change the internal anchor without going through setAnchor.
     */
    fun getAnchor(): PointF = PointF(anchor.x, anchor.y)

    fun getRadius() = radius

    fun getAngle() = angle

    fun getStrength() = strength

    /**
     * Axis-aligned box test centred on position with inclusive edges: a 30×30 box at (100, 100)
     * accepts x and y from 85 to 115.
     */
    fun isHandleHit(position: PointF, x: Float, y: Float, handleSize: androidx.compose.ui.geometry.Size): Boolean {
        val leftX = position.x - handleSize.width / 2
        val topY = position.y - handleSize.height / 2
        val rightX = position.x + handleSize.width / 2
        val bottomY = position.y + handleSize.height / 2
        return x in leftX..rightX && y in topY..bottomY
    }

    /**
     * Transforms the point in place through pointBuffer.
     */
    private fun transformPoint(matrix: Matrix, point: PointF) {
        pointBuffer[0] = point.x
        pointBuffer[1] = point.y
        matrix.mapPoints(pointBuffer)
        // Indexed-assignment syntax resolves to PointF.set(x, y).
        point[pointBuffer[0]] = pointBuffer[1]
    }

    /**
     * Non-blocking; the trySend result is ignored, so once the channel is closed the value is
     * silently dropped.
     */
    fun sendAnchor(center: android.graphics.Point, size: Size): PullLongLegsPosition {
        anchorChannel.trySend(center to size)
        return this
    }

    /**
     * Scales both controller points about their midpoint. For (100, 200) and (300, 200) with scale
     * 1.5, the midpoint is (200, 200) and the points become (50, 200) and (350, 200). Growth is
     * refused only when both new points fall outside bounds; shrinking is always applied.
     */
    fun scaleControllers(scale: Float): PullLongLegsPosition {
        if (scale == 1f) return this

        val c1 = controllerPointOne
        val c2 = controllerPointTwo

        val cx = (c1.x + c2.x) * 0.5f
        val cy = (c1.y + c2.y) * 0.5f

        val x1 = cx + (c1.x - cx) * scale
        val y1 = cy + (c1.y - cy) * scale
        val x2 = cx + (c2.x - cx) * scale
        val y2 = cy + (c2.y - cy) * scale

        val contain1 = bounds.contains(x1, y1)
        val contain2 = bounds.contains(x2, y2)
        if ((!contain1 && !contain2) && scale > 1f) {
            LogUtils2.e3("PullLongLegsPosition", "Both controller points are out of bounds, skipping scale.")
        } else {
            controllerPointOne.set(x1, y1)
            controllerPointTwo.set(x2, y2)
            updateGeometry()
        }
        return this
    }


    /**
     * Draws a line of lineLength centred on the point and rotated by degrees, then the indicator
     * centred on the point with its own rotation. If the drawable failed to load, only the line is
     * drawn.
     */
    fun drawHandle(canvas: Canvas, anchor: PointF, degrees: Float, indicatorDegrees: Float) {
        canvas.withRotation(degrees, anchor.x, anchor.y) {
            drawLine(
                anchor.x - (lineLength / 2), anchor.y,
                anchor.x + (lineLength / 2), anchor.y,
                strokePaint
            )
        }

        val indicator = getIndicatorDrawable() ?: return
        canvas.withRotation(indicatorDegrees, anchor.x, anchor.y) {
            val dx = anchor.x - indicator.bounds.width() / 2f
            val dy = anchor.y - indicator.bounds.height() / 2f
            translate(dx, dy)
            indicator.draw(this)
        }
    }

    /**
     * The two indicators are rotated 180 degrees apart, each perpendicular to the axis direction,
     * while both lines use the render angle.
     */
    fun drawHandles(canvas: Canvas) {
        ensureUpdated()
        val renderAngle = getRenderAngle()
        drawHandle(canvas, controllerPointOne, renderAngle, degrees + 90f)
        drawHandle(canvas, controllerPointTwo, renderAngle, degrees - 90f)
    }

    private fun getIndicatorDrawable(): Drawable? {
        return indicatorDrawable
    }

    /**
     * 计算点到轴线的投影点
     */
    private fun projectOntoAxis(x: Float, y: Float, temPoint: PointF) {
        // 轴向量 (one->two)
        val ax = controllerPointTwo.x - controllerPointOne.x
        val ay = controllerPointTwo.y - controllerPointOne.y
        val axis = Offset(ax, ay)

        // 点向量 (one->p)
        val px = x - controllerPointOne.x
        val py = y - controllerPointOne.y
        val rel = Offset(px, py)

        // 点积和轴长度平方
        val dot = axis.x * rel.x + axis.y * rel.y
        // Example: with point one at (0, 0), point two at (10, 0) and the input (4, 7), dot = 40
        // and lenSq = 100, so t = 0.4 and the result is (4, 0). t is not clamped, so the
        // projection can fall beyond either controller point.
        val lenSq = axis.x * axis.x + axis.y * axis.y

        // 处理退化情况
        if (lenSq == 0f) {
            // When both controller points coincide there is no axis, so point one is returned.
            temPoint.set(controllerPointOne)
            return
        }

        // 投影比例
        val t = dot / lenSq

        // 计算投影点坐标
        val projX = controllerPointOne.x + t * axis.x
        val projY = controllerPointOne.y + t * axis.y

        temPoint.set(projX, projY)
    }

    /**
     * PointF equality compares coordinates; the point's values are copied, not kept as a
     * reference.
     */
    fun setAnchor(point: PointF): PullLongLegsPosition {
        if (anchor != point) {
            anchor.set(point)
            markDirty()
        }
        return this
    }



    fun setAngle(degree: Float): PullLongLegsPosition {
        if (this.angle == degree) return this
        this.angle = degree
        markDirty()
        return this
    }

    /**
     * The equality check uses the raw input, but the stored value is the input projected onto the
     * current axis, so a drag only slides the point along the line. updateGeometry then derives
     * anchor, radius and degrees from the new pair.
     */
    fun setControllerPointOne(x: Float, y: Float): PullLongLegsPosition {
        if (controllerPointOne.x == x && controllerPointOne.y == y) {
            return this
        }
        projectOntoAxis(x, y, tempPoint)
        LogUtils2.e3(
            "setControllerPointOne: x=$x, y=$y, temPoint=$tempPoint",
            controllerPointOne
        )
        controllerPointOne.set(tempPoint)
        updateGeometry()
        return this
    }

    /**
     * Mirrors setControllerPointOne, projecting onto the axis that starts at point one.
     */
    fun setControllerPointTwo(x: Float, y: Float): PullLongLegsPosition {
        if (controllerPointTwo.x == x && controllerPointTwo.y == y) {
            return this
        }
        projectOntoAxis(x, y, tempPoint)
        LogUtils2.e3(
            "setControllerPointTwo: x=$x, y=$y, temPoint=$tempPoint",
            controllerPointTwo
        )

        controllerPointTwo.set(tempPoint)
        updateGeometry()
        return this
    }

    fun setVertical(vertical: Boolean): PullLongLegsPosition {
        if (this.vertical != vertical) {
            this.vertical = vertical
            markDirty()
        }
        return this
    }

    /**
     * Returns 0 for point one, 1 for point two and -1 for a miss. The hit box is 30dp, larger than
     * the 20dp indicator. When both boxes contain the touch, the nearer centre wins, and an exact
     * tie goes to point two.
     */
    fun hitTest(localX: Float, localY: Float): Int {
        val indicatorSize = indicatorSize.toSize()
        val hitOne = isHandleHit(
            controllerPointOne,
            localX,
            localY,
            indicatorSize
        )
        val hitTwo = isHandleHit(
            controllerPointTwo,
            localX,
            localY,
            indicatorSize
        )
        return if (hitOne && hitTwo) {
            val distSq1 =
                (controllerPointOne.x - localX).pow(2) + (controllerPointOne.y - localY).pow(2)
            val distSq2 =
                (controllerPointTwo.x - localX).pow(2) + (controllerPointTwo.y - localY).pow(2)
            if (distSq1 < distSq2) 0
            else 1
        } else if (hitOne) {
            0
        } else if (hitTwo) {
            1
        } else {
            -1
        }
    }

    /**
     * Rebuilds the scale matrix only when the size actually changes.
     */
    fun setAnchorSize(p: Size): PullLongLegsPosition {
        if (anchorSize != p) {
            anchorSize = p
            updateMatrix()
        }
        return this
    }

    fun setBounds(bounds: RectF): PullLongLegsPosition {
        this.bounds.set(bounds)
        return this
    }

    /**
     * Cancels any earlier collector before launching a new one. Each received pair updates anchor
     * and anchor size, then calls onViewUpdate in the scope's context. The loop ends when the
     * scope is cancelled or close() closes the channel.
     */
    fun startCollecting(scope: CoroutineScope, onViewUpdate: () -> Unit) {
        collectJob?.cancel()
        collectJob = scope.launch {
            while (isActive) {
                val result = anchorChannel.receiveCatching()
                if (result.isClosed) {
                    LogUtils2.e3("PullLongLegsPosition", "Channel is closed, stopping collection.")
                    break
                }
                result.onSuccess { (point: Point, size: Size) ->
                    setAnchor(PointF(point.x.toFloat(), point.y.toFloat()))
                    setAnchorSize(Size(size.width, size.height))
                    onViewUpdate()
                }.onFailure {
                    LogUtils2.e3("PullLongLegsPosition", "Failed to receive anchor", it)
                }
            }
        }
    }

    fun setRadius(radius: Float): PullLongLegsPosition {
        if (this.radius == radius) {
            return this
        }
        this.radius = radius
        markDirty()
        return this
    }

    fun setStrength(strength: Float): PullLongLegsPosition {
        if (this.strength == strength) {
            return this
        }
        this.strength = strength
        markDirty()
        return this
    }

    /**
     * lineLength is 1.5 times the container diagonal, so the handle lines reach past the edges at
     * any rotation. For 1080×1920 the diagonal is about 2202.9, giving about 3304.4.
     */
    fun setContainerSize(containerSize: Size): PullLongLegsPosition {
        if (this.containerSize != containerSize) {
            this.containerSize = containerSize

            val diagonal = hypot(containerSize.width.toDouble(), containerSize.height.toDouble())
            this.lineLength = diagonal.toFloat() * 1.5f //(宽对角线的1.5)
            updateMatrix()
        }
        return this
    }


    /**
     * Resets dirty first and then rebuilds the controller points in container space from anchor,
     * radius, strength and angle.
     */
    private fun ensureUpdated() {
        if (!dirty) {
            return
        }
        dirty = false

        mapAnchor.set(anchor)
        transformPoint(scaleMatrix, mapAnchor)
        // 预变换控点坐标（第一步变换）
        val mapRadius: Float = scaleMatrix.mapRadius(radius + getRadiusOffset())
        // Vertical mode places the points left and right of the anchor, and otherwise above and
        // below, before both are rotated by angle about the mapped anchor.
        if (vertical) {
            controllerPointOne.set(mapAnchor.x - mapRadius, mapAnchor.y)
            controllerPointTwo.set(mapAnchor.x + mapRadius, mapAnchor.y)
        } else {
            controllerPointOne.set(mapAnchor.x, mapAnchor.y - mapRadius)
            controllerPointTwo.set(mapAnchor.x, mapAnchor.y + mapRadius)
        }

        rotationMatrix.setRotate(angle, mapAnchor.x, mapAnchor.y)
        transformPoint(rotationMatrix, controllerPointOne)
        transformPoint(rotationMatrix, controllerPointTwo)

        degrees = atan2(
            (controllerPointTwo.y - controllerPointOne.y).toDouble(),
            (controllerPointTwo.x - controllerPointOne.x).toDouble()
        ).let { Math.toDegrees(it).toFloat() }

        // Forces drawOverlay to recompute its rectangle from the new points.
        indicatorRect.setEmpty()
        LogUtils2.e3(
            "PullLongLegsPosition",
            "refresh: anchor=$anchor, radius=$radius, angle=$angle, strength=$strength, controllerPointOne=$controllerPointOne, controllerPointTwo=$controllerPointTwo, mapAnchor=$mapAnchor "
        )
    }


    /**
     * The rectangle is built unrotated around the segment midpoint. One side is the segment length
     * and the other is lineLength, chosen by vertical, and the canvas is then rotated by angle.
     * The axes are already swapped for vertical mode, so this uses angle, not the render angle.
     */
    fun drawOverlay(canvas: Canvas) {
        ensureUpdated()

        val centerX = (controllerPointOne.x + controllerPointTwo.x) / 2f
        val centerY = (controllerPointOne.y + controllerPointTwo.y) / 2f

        if (indicatorRect.isEmpty) {
            // 计算线段长度
            val dx = controllerPointTwo.x - controllerPointOne.x
            val dy = controllerPointTwo.y - controllerPointOne.y
            val segmentLength = hypot(dx.toDouble(), dy.toDouble()).toFloat()

            if (vertical) {
                // 垂直模式指示框：在线段两侧各加 lineLength/2
                val halfSeg = segmentLength / 2f
                val halfLine = lineLength / 2f
                indicatorRect.set(
                    centerX - halfSeg,
                    centerY - halfLine,
                    centerX + halfSeg,
                    centerY + halfLine
                )
            } else {
                // 水平模式指示框：在线段上下各加 lineLength/2
                val halfLine = lineLength / 2f
                val halfSeg = segmentLength / 2f
                indicatorRect.set(
                    centerX - halfLine,
                    centerY - halfSeg,
                    centerX + halfLine,
                    centerY + halfSeg
                )
            }
            // A zero-length segment gives an empty rectangle, so it becomes the 1×1 box (-100,
            // -100, -99, -99), off the visible canvas.
            if (indicatorRect.isEmpty) {
                indicatorRect.set(-1f, -1f, 0f, 0f) // 避免无效区域
                indicatorRect.offsetTo(-100f, -100f)
            }
        }

        canvas.withRotation(angle, centerX, centerY) {
            val paint = framePainter.paint
            // framePainter's paint is shared with drawFrame, so the colour and style are restored
            // before the frame is drawn.
            val originalColor = paint.color
            val originalStyle = paint.style

            paint.color = fillColor
            paint.style = Paint.Style.FILL
            drawRect(indicatorRect, paint)

            // 恢复画笔
            paint.color = originalColor
            paint.style = originalStyle

            framePainter.drawFrame(this, indicatorRect)
        }
    }

    /**
     * Rebuilds the model from the controller points: the anchor is their midpoint and the radius
     * is half their distance. Both are then passed through a snapshot of scaleMatrix. Dividing by
     * strength undoes the radius × strength growth that ensureUpdated applies. dirty is not set,
     * so the dragged points are drawn as they are until something else invalidates them.
     */
    fun updateGeometry() {
        // 计算锚点
        anchor.set(
            (controllerPointOne.x + controllerPointTwo.x) / 2,
            (controllerPointOne.y + controllerPointTwo.y) / 2
        )

        // 计算半径
        radius = hypot(
            (controllerPointTwo.x - controllerPointOne.x),
            (controllerPointTwo.y - controllerPointOne.y)
        ) / 2

        transformPoint(scaleMatrix.getSnapshot(), anchor)
        radius = scaleMatrix.getSnapshot().mapRadius(radius)


        // 计算角度
        degrees = atan2(
            (controllerPointTwo.y - controllerPointOne.y).toDouble(),
            (controllerPointTwo.x - controllerPointOne.x).toDouble()
        ).let { Math.toDegrees(it).toFloat() }

        if (strength > 0) {
            radius /= strength
        }

        indicatorRect.setEmpty()

    }

    /**
     * Vertical mode lays the handles out a quarter turn from angle.
     */
    fun getRenderAngle(): Float {
        return if (vertical) angle + 90f else angle
    }

    /**
     * After this the collector sees a closed channel and exits, and later sendAnchor calls drop
     * their values.
     */
    override fun close() {
        try {
            anchorChannel.close()
        } catch (e: Exception) {
            LogUtils2.e3("PullLongLegsPosition", "Failed to close channel", e)
        }
    }

    /**
     * Pushes the current anchor, rounded to whole pixels, together with the radius and render
     * angle to the view.
     */
    fun bindView(view: GlRenderView?) {
        if (view == null) {
            LogUtils2.e3("PullLongLegsPosition", "PullLongLegsView is null, cannot bind.")
            return
        }
        view.updateLongLegs(
            Point(anchor.x.roundToInt(), anchor.y.roundToInt()),
            radius,
            getRenderAngle(),
        )
    }

    /**
     * Skipped while either size has a non-positive side. CENTER keeps the aspect ratio: for
     * 1000×2000 into 1080×1920 the scale is min(1.08, 0.96) = 0.96, giving width 960 offset by 60
     * on x.
     */
    private fun updateMatrix() {
        if (containerSize.isSizeInvalid || anchorSize.isSizeInvalid) {
            return
        }
        val rectF = RectF(0f, 0f, anchorSize.width.toFloat(), anchorSize.height.toFloat())
        val rectF1 =
            RectF(0f, 0f, containerSize.width.toFloat(), containerSize.height.toFloat())
        this.scaleMatrix.setRectToRect(rectF, rectF1, Matrix.ScaleToFit.CENTER)
        markDirty()
    }

    /**
     * Zero when strength is 1, so the mapped radius grows in proportion to strength.
     */
    fun getRadiusOffset(): Float = radius * (strength - 1f)


    /**
     * Puts the anchor at the centre of the anchor image and the radius at a tenth of the shorter
     * container side; for 1080×1920 that is 108. Angle and strength are left unchanged.
     */
    fun reset(): PullLongLegsPosition {
        anchor.set(anchorSize.width / 2f, anchorSize.height / 2f)
        radius = containerSize.width.coerceAtMost(containerSize.height) / 10f
        markDirty()
        return this
    }

    /**
     * Estimates the anchor size after a strength change. The extra radius is split by render
     * angle, so at 0 degrees all growth is vertical. For radius 100 and strength changing from 1
     * to 2, the height grows by 200 and the width by 0. A lower strengthVal gives a negative
     * offset and shrinks the size.
     */
    fun computeSizeFor(strengthVal: Float): androidx.compose.ui.geometry.Size {
        val radiusValue = radius * (strengthVal - strength)
        val renderAngle = getRenderAngle()
        val offsetX = radiusValue * abs(sin(Math.toRadians(renderAngle.toDouble())).toFloat())
        val offsetY = radiusValue * abs(cos(Math.toRadians(renderAngle.toDouble())).toFloat())
        val currentW = anchorSize.width + offsetX * 2
        val currentH = anchorSize.height + offsetY * 2
        return androidx.compose.ui.geometry.Size(currentW, currentH)
    }
}
