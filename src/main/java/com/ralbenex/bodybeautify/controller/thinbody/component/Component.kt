/*
 * Models a rectangular, rotatable box on a canvas that carries two Bezier curves along its left
 * and right edges, reacts to taps and to one- and two-finger drags, draws itself with its
 * overlays, and turns its geometry into point arrays for a SlimExecuteParameter. Size, angle and
 * center are the state the rest derives from: each change marks the lazily rebuilt matrix dirty
 * and clears PathCache entries, and obtainPathData later refills those entries on demand. Points
 * are mapped by the box's own transform, then by an outer transform's snapshot, then into the
 * -1..1 range. A flags bitmask holds selection and lock; when locked, a drag is first offered to
 * the curve painters.
 */
package com.ralbenex.bodybeautify.controller.thinbody.component

import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toIntSize
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.ranges.coerceIn
import unnamed.ObservableMatrix
import unnamed.PathCache
import unnamed.SlimExecuteParameter
import unnamed.TouchEventSource
import unnamed.DrawableOverlay
import unnamed.isReleaseEvent
import unnamed.Logger3

class Component(
    size: Size,
    center: Offset,
    angle: Float,
    scale: Float,
    painterFactory: () -> BezierPainter,
    private val densitySource: Density
) : Density by densitySource {

    /**
     * Bitmask of FLAGS_SELECTED and FLAGS_LOCKED; isDisposed reads any negative value as disposed.
     */
    var flags = FLAGS_NONE
        private set(value) {
            // Equal values return early, so re-selecting an already selected box neither logs nor
            // writes.
            if (value == field) return
            // 临时以优先级 6 输出状态变化，结束后恢复原有日志设置
            val depth = Logger3.settings().getDepth()
            if (Logger3.settings().isEnabled()) {
                var savedDepth = 0
                var savedPriority = 0
                synchronized(Logger3.settings()) {
                    savedDepth = Logger3.settings().getDepth()
                    savedPriority = Logger3.settings().getPriority()
                }
                Logger3.settings().setDepth(depth)
                Logger3.settings().setPriority(6)
                try {
                    Logger3.log(this, "state change: $field -> $value")
                } finally {
                    synchronized(Logger3.settings()) {
                        // The saved settings are restored only if they still hold depth and
                        // priority 6 as set here, so a change made elsewhere while logging is not
                        // overwritten.
                        if (Logger3.settings().getDepth() == depth && Logger3.settings().getPriority() == 6) {
                            Logger3.settings().setDepth(savedDepth)
                            Logger3.settings().setPriority(savedPriority)
                        }
                    }
                }
            }
            // The write happens whether or not logging is enabled.
            field = value
        }
    /**
     * Not tied to invalidate: obtainPathData reads it as strength and, on a cached parameter, only
     * copies it in, so changing scale never forces the points to be recomputed.
     */
    var scale = scale
    /**
     * The setter is private, so outside code resizes through setGeometry,
     * setLeft/setTop/setRight/setBottom or gestures; each path keeps intSize and innerSize in step
     * and invalidates caches.
     */
    var size = size
        private set(value) {
            if (value == field) return
            field = value
            intSize = value.toIntSize()
            innerSize = value * LINE_SCALE
            invalidate()
        }
    /**
     * Any real change marks the matrix dirty and drops cached parameters and anchors through
     * invalidate.
     */
    var angle = angle
        set(value) {
            if (value == field) return
            field = value
            invalidate()
        }
    var center = center
        set(value) {
            if (value == field) return
            field = value
            invalidate()
        }

    /**
     * Reused box-to-parent transform, rebuilt by buildTransform only while matrixDirty is set.
     */
    private val matrix = ObservableMatrix()

    /**
     * Box the curves live in, LINE_SCALE of the outer size; for example 100x200 gives 80x160.
     */
    var innerSize = size * LINE_SCALE
        private set
    /**
     * Starts true so the first buildTransform fills the matrix.
     */
    private var matrixDirty = true
    var intSize = size.toIntSize()
        private set

    private val painterFactory = painterFactory

    /**
     * Both painters come from the same factory, and copy() hands that factory to the new component
     * so it gets its own fresh pair.
     */
    private val startPainter = painterFactory()
    private val endPainter = painterFactory()

    private val pathCache = PathCache()

    /**
     * Runs after innerSize and both painters exist, since property initializers and init blocks
     * run in declaration order.
     */
    init {
        // 初始化资源
        val strokeRadius = size.width * 0.2f / 2f

        // Left curve runs from the inner top-left corner, bows right at half height, and ends at
        // the inner bottom-left corner.
        startPainter.apply {
            resize(innerSize)
            startPoint = Offset(0f, 0f)
            midPoint = Offset(strokeRadius, innerSize.height / 2f)
            endPoint = Offset(0f, innerSize.height)
        }

        // Mirror of the left curve on the inner right edge, bowing left.
        endPainter.apply {
            resize(innerSize)
            startPoint = Offset(innerSize.width, 0f)
            midPoint = Offset(innerSize.width - strokeRadius, innerSize.height / 2f)
            endPoint = Offset(innerSize.width, innerSize.height)
        }
    }

    /**
     * Rotates about the box's own center, then moves the top-left to center minus half the size.
     * Example: 100x50 at center (200,300), angle 0, sends local (0,0) to (150,275).
     */
    private fun buildTransform(): ObservableMatrix {
        if (matrixDirty) {
            matrix.reset()
            matrix.postRotate(angle, size.width / 2f, size.height / 2f)
            matrix.postTranslate(center.x - size.width / 2f, center.y - size.height / 2f)
            matrixDirty = false
        }
        return matrix
    }

    /**
     * Geometry and scale are passed in, then painter and cache state are copied over; flags are
     * not copied, so the copy starts with FLAGS_NONE.
     */
    fun copy(): Component {
        val copiedComponent = Component(
            size = size,
            center = center,
            angle = angle,
            scale = scale,
            painterFactory = painterFactory,
            densitySource = densitySource
        )

        startPainter.copyTo(copiedComponent.startPainter)
        endPainter.copyTo(copiedComponent.endPainter)
        pathCache.copyTo(copiedComponent.pathCache)
        return copiedComponent
    }

    /**
     * Maps 0..extent onto -1..1; with extent 1000, 250 becomes -0.5 and 1000 becomes 1.
     */
    fun toNdcX(value: Float, extent: Float): Float = value * 2f / extent - 1f

    /**
     * Same formula as X, with no vertical flip.
     */
    fun toNdcY(value: Float, extent: Float): Float = value * 2f / extent - 1f

    /**
     * Each curve point is shifted from the inner box into the outer box, mapped by the box
     * transform, then by the outer transform's snapshot, then normalized. Twelve floats result:
     * left curve end, mid, start in 0..5, then right curve end, mid, start in 6..11.
     */
    fun computeControlPoints(transform: ObservableMatrix, resolution: IntSize): FloatArray {
        // Both painters are resized to innerSize before their points are read.
        startPainter.resize(innerSize)
        endPainter.resize(innerSize)

        fun Float.asNdcX() = toNdcX(this, resolution.width.toFloat())
        fun Float.asNdcY() = toNdcY(this, resolution.height.toFloat())

        val points = FloatArray(12)
        // Centers the inner box in the outer one; 100x200 with inner 80x160 gives (10,20).
        val offset = Offset(
            (size.width - innerSize.width) / 2f,
            (size.height - innerSize.height) / 2f
        )

        startPainter.run {
            val start = this.startPoint + offset
            val localStart = start.let { mapToLocal(it) }
            val transformedStart = transform.getSnapshot().let {  mapPoint(it, localStart) }
            points[4] = transformedStart.x.asNdcX()
            points[5] = transformedStart.y.asNdcY()

            val mid = this.midPoint + offset
            val localMid = mid.let { mapToLocal(it) }
            val transformedMid = transform.getSnapshot().let {  mapPoint(it, localMid) }
            points[2] = transformedMid.x.asNdcX()
            points[3] = transformedMid.y.asNdcY()

            val end = this.endPoint + offset
            val localEnd = end.let { mapToLocal(it) }
            val transformedEnd = transform.getSnapshot().let { mapPoint(it, localEnd) }
            points[0] = transformedEnd.x.asNdcX()
            points[1] = transformedEnd.y.asNdcY()
        }

        endPainter.run {
            val start = this.startPoint + offset
            val localStart = start.let { mapToLocal(it) }
            val transformedStart = transform.getSnapshot().let { mapPoint(it, localStart) }
            points[10] = transformedStart.x.asNdcX()
            points[11] = transformedStart.y.asNdcY()

            val mid = this.midPoint + offset
            val localMid = mid.let { mapToLocal(it) }
            val transformedMid = transform.getSnapshot().let { mapPoint(it, localMid) }
            points[8] = transformedMid.x.asNdcX()
            points[9] = transformedMid.y.asNdcY()

            val end = this.endPoint + offset
            val localEnd = end.let { mapToLocal(it) }
            val transformedEnd = transform.getSnapshot().let { mapPoint(it, localEnd) }
            points[6] = transformedEnd.x.asNdcX()
            points[7] = transformedEnd.y.asNdcY()
        }
        return points
    }

    /**
     * Returns eight floats in corner order top-left, bottom-left, bottom-right, top-right, mapped
     * by the box transform and then by the outer snapshot.
     */
    fun computeCornerPoints(transform: ObservableMatrix, resolution: IntSize): FloatArray {
        fun Float.asNdcX() = toNdcX(this, resolution.width.toFloat())
        fun Float.asNdcY() = toNdcY(this, resolution.height.toFloat())

        val corners = floatArrayOf(
            0f, 0f,                         // 左上
            0f, size.height,                // 左下
            size.width, size.height,        // 右下
            size.width, 0f                  // 右上
        )

       // Box transform first, then the outer one; swapping them would give different points
       // whenever either holds rotation.
       buildTransform().mapPoints(corners)
       transform.getSnapshot().mapPoints(corners)

        // Even indices hold x and odd ones y, so each is normalized against its own axis.
        for (i in corners.indices) {
            if (i % 2 == 0) corners[i] = corners[i].asNdcX() else corners[i] = corners[i].asNdcY()
        }
        return corners
    }

    /**
     * Walks the untransformed box clockwise in local coordinates, ending back at the top-left
     * corner.
     */
    fun forEachEdge(action: (Offset, Offset) -> Unit) {
        val topLeft = Offset.Zero
        val topRight = Offset(size.width, 0f)
        val bottomRight = Offset(size.width, size.height)
        val bottomLeft = Offset(0f, size.height)
        action(topLeft, topRight)
        action(topRight, bottomRight)
        action(bottomRight, bottomLeft)
        action(bottomLeft, topLeft)
    }

    /**
     * Expects a box-local point. The extension only widens an axis when it exceeds the size, and
     * grows it evenly around the middle: size 40x40 with extension 60x60 accepts -10..50 on both
     * axes.
     */
    fun containsPoint(point: Offset, extension: IntSize = IntSize.Zero): Boolean {
        if (isEmpty()) return false
        val adjustedWidth = max(size.width, extension.width.toFloat())
        val adjustedHeight = max(size.height, extension.height.toFloat())
        val centerX = size.width / 2f
        val centerY = size.height / 2f
        val halfWidth = adjustedWidth / 2f
        val halfHeight = adjustedHeight / 2f
        val left = centerX - halfWidth
        val right = centerX + halfWidth
        val top = centerY - halfHeight
        val bottom = centerY + halfHeight
        return point.x in left..right && point.y in top..bottom
    }

    /**
     * Applies the box's own transform, so a box-local point comes out in parent coordinates.
     */
    fun mapToLocal(point: Offset): Offset {
        val matrix = buildTransform()
        return mapPoint(matrix, point)
    }

    /**
     * Scratch pair reused by every mapPoint call; the result is copied into a new Offset before
     * return.
     */
    private val points = FloatArray(2)
    private fun mapPoint(matrix: Matrix, point: Offset): Offset {
        points[0] = point.x
        points[1] = point.y
        matrix.mapPoints(points)
        return Offset(points[0], points[1])
    }

    /**
     * Maps through the transform's getSnapshot() rather than the transform itself; the hit tests
     * pass its result to containsPoint as a box-local point.
     */
    fun toInverseLocal(point: Offset): Offset {
        val matrix = buildTransform()
        return mapPoint(matrix.getSnapshot(), point)
    }

    private val pointsRectF = RectF()
    private val matrixRect = RectF()

    /**
     * Set by captureBounds; until then updateBounds does nothing.
     */
    private var boundsValid = false

    /**
     * Returns the allowed scale range, first operand over divisor and third over divisor: width
     * 100 with 50 and 400 gives (0.5, 4). Unspecified when the third is below the second or the
     * divisor is zero.
     */
    fun safeDivide(divisor: Float, dividend: Float, divisor2: Float): Offset {
        if (divisor2 < dividend || divisor == 0f) return Offset.Unspecified
        return Offset(dividend / divisor, divisor2 / divisor)
    }

    /**
     * Maps the captured rectangle through the given transform and adopts its center and
     * axis-aligned width and height, keeping the current angle.
     */
    fun updateBounds(transform: ObservableMatrix) {
        if (!boundsValid || pointsRectF.isEmpty) return
        transform.mapRect(matrixRect, pointsRectF)
        val centerX = matrixRect.centerX()
        val centerY = matrixRect.centerY()
        val newWidth = matrixRect.width()
        val newHeight = matrixRect.height()

        setGeometry(
            size = Size(newWidth, newHeight),
            angle = this.angle,
            center = Offset(centerX, centerY),
        )
    }

    // 记录当前边界在变换后的位置，供 updateBounds 使用
    fun captureBounds(transform: ObservableMatrix) {
        boundsValid = true
        // These edges are computed from center and size alone, so the angle is not reflected in
        // the captured rectangle.
        pointsRectF.set(left, top, right, bottom)
        transform.getSnapshot().mapRect(pointsRectF)
    }

    /**
     * Returns null for an empty or disposed box; otherwise serves the cached parameter, and
     * recomputes only the point arrays the cache no longer holds.
     */
    fun obtainPathData(
        painterBounds: ObservableMatrix,
        resolution: IntSize
    ): SlimExecuteParameter? {
        if (isEmpty() || isDisposed()) return null

        val strength = scale
        val cached = pathCache.getCachedParameter()
        if (cached != null) {
            // A cached parameter is reused with only its strength replaced, so the point arrays
            // are not rebuilt for a scale change.
            return if (cached.strength == strength) cached else cached.copy(strength = strength)
        }

        // The eight corner values are cached under the anchor slot.
        val anchorPoints = pathCache.getAnchorPoints() ?: run {
            val newPoints = computeCornerPoints(painterBounds, resolution)
            pathCache.setAnchorPoints(newPoints)
            newPoints
        }

        // The twelve curve values are cached under the border slot.
        val borderPoints = pathCache.getBorderPoints() ?: run {
            val newPoints = computeControlPoints(painterBounds, resolution)
            pathCache.setBorderPoints(newPoints)
            newPoints
        }

        val newData = SlimExecuteParameter(
            strength = strength,
            // The 8 corner values are the processor's border, the 12 curve values its anchor.
            border = anchorPoints,
            anchor = borderPoints
        )
        // Stored so the next call returns early until invalidate clears it.
        pathCache.setCachedParameter(newData)
        return newData
    }

    /**
     * Axis-aligned edges from center and size, ignoring angle: center (200,300) and size 100x50
     * give left 150, top 275, right 250, bottom 325.
     */
    val left: Float get() = center.x - size.width / 2
    val top: Float get() = center.y - size.height / 2
    val right: Float get() = center.x + size.width / 2
    val bottom: Float get() = center.y + size.height / 2

    fun isSelected(): Boolean = (flags and FLAGS_SELECTED) == FLAGS_SELECTED
    fun isLocked(): Boolean = (flags and FLAGS_LOCKED) == FLAGS_LOCKED
    /**
     * select, deselect, lock and unlock only touch the two low bits.
     */
    fun isDisposed(): Boolean = flags < 0


    /**
     * Goes through the center setter, so each move invalidates the matrix and caches.
     */
    fun translateBy(dx: Float, dy: Float) {
        center = Offset(center.x + dx, center.y + dy)
    }

    fun moveBy(delta: Offset) {
        center = center + delta
    }

    /**
     * Rotates the center about the pivot and adds the same degrees to angle: center (10,0), pivot
     * (0,0), 90 degrees gives center (0,10) and angle +90.
     */
    private fun rotateAround(degrees: Float, pivotX: Float, pivotY: Float) {
        val rad = Math.toRadians(degrees.toDouble())
        val cos = cos(rad)
        val sin = sin(rad)
        val centerX = (center.x - pivotX) * cos - (center.y - pivotY) * sin
        val centerY = (center.x - pivotX) * sin + (center.y - pivotY) * cos
        center = Offset(pivotX + centerX.toFloat(), pivotY + centerY.toFloat())
        angle = angle + degrees
    }

    /**
     * Scales size, then the center's distance from the pivot: center (10,10), pivot (0,0), factor
     * 2 gives center (20,20) and double the size. Each setter invalidates separately.
     */
    private fun scaleAround(sx: Float, sy: Float, pivotX: Float, pivotY: Float) {
        size = Size(size.width * sx, size.height * sy)
        val centerX = (center.x - pivotX) * sx + pivotX
        val centerY = (center.y - pivotY) * sy + pivotY
        center = Offset(centerX, centerY)
    }

    /**
     * Zero or negative width or height counts as empty, which blocks drawing, hit tests and path
     * data.
     */
    fun isEmpty() =  (size.width <= 0) || (size.height <= 0)

    /**
     * Keeps right fixed; left 150 and right 250 with setLeft(100) give width 150 and center x 175.
     * A value past right gives negative width, which isEmpty then treats as empty.
     */
    fun setLeft(value: Float) {
        if (value == left) return
        // Measured before any write, since left, right and center all change below.
        val dx = right - value
        center = center.copy(x = value + dx / 2)
        size = size.copy(width = dx)
    }

    /**
     * Keeps bottom fixed, same arithmetic as setLeft on the vertical axis.
     */
    fun setTop(value: Float) {
        if (value == top) return
        val dy = bottom - value
        center = center.copy(y = value + dy / 2)
        size = size.copy(height = dy)
    }

    /**
     * Keeps left fixed and moves the right edge.
     */
    fun setRight(value: Float) {
        if (value == right) return
        val dx = value - left
        center = center.copy(x = value - dx / 2)
        size = size.copy(width = dx)
    }

    /**
     * Keeps top fixed and moves the bottom edge.
     */
    fun setBottom(value: Float) {
        if (value == bottom) return
        val dy = value - top
        center = center.copy(y = value - dy / 2)
        size = size.copy(height = dy)
    }

    /**
     * Three separate setters; each one that sees a real change calls invalidate.
     */
    fun setGeometry(size: Size, angle: Float, center: Offset) {
        this.size = size
        this.angle = angle
        this.center = center
    }

    /**
     * Marks the matrix for rebuild and clears the cached parameter and anchors, so the next
     * obtainPathData recomputes its points.
     */
    fun invalidate() {
        matrixDirty = true
        pathCache.invalidateParameters()
        pathCache.invalidateAnchors()
    }

    /**
     * Clears only the anchor entry, leaving matrix and cached parameter as they are.
     */
    fun invalidatePaths() {
        pathCache.invalidateAnchors()
    }

    /**
     * Returns a touch region inside innerSize: the left half for startPainter, the right half for
     * any other painter, with 2*touchRadius margins. Label 0 is the top half, 1 the full height
     * inset, 2 the bottom half. With inner 80x160 and touchRadius 5, start label 0 gives
     * (0,0,30,70). Labels outside 0..2 give Rect.Zero.
     */
    fun getHandleRect(
        painter: BezierPainter,
        label: Int
    ): Rect {
        if (label < 0 || label > 2) return Rect.Zero
        val isStart = painter === startPainter
        val left = if (isStart) 0f else innerSize.width / 2f + painter.touchRadius * 2
        val right = if (isStart) innerSize.width / 2f - painter.touchRadius * 2 else innerSize.width
        val top = when (label) {
            0 -> 0f
            1 -> painter.touchRadius * 2
            else -> innerSize.height / 2f + painter.touchRadius * 2
        }
        val bottom = when (label) {
            0 -> innerSize.height / 2f - painter.touchRadius * 2
            1 -> innerSize.height - painter.touchRadius * 2
            else -> innerSize.height
        }
        return Rect(left, top, right, bottom)
    }

    /**
     * Overlays are tried from last to first, matching drawChildren, which paints the last one on
     * top. The first overlay that has a drawable here and accepts the tap is attached.
     */
    fun handleTouch(
        manager: ComponentManager,
        point: Offset,
        extension: IntSize = IntSize.Zero
    ): Boolean {
        if (isDisposed()) return false
        val localPoint = point.let { toInverseLocal(it) }
        val extensions = manager.getOverlays()
        for (index in extensions.size - 1 downTo 0) {
            val overlay = extensions[index]
            if (!overlay.hasDrawable(manager, this)) continue
            if (overlay.checkTap(this, localPoint, intSize, bottompadding = extension)) {
                overlay.attach(manager, this)
                return true
            }
        }
        return false
    }

    /**
     * A hit toggles selection: a selected box clears the manager's selection, otherwise the
     * manager selects it. It returns true on any hit.
     */
    fun handleTap(
        manager: ComponentManager,
        point: Offset,
        extension: IntSize = IntSize.Zero
    ): Boolean {
        if (isDisposed()) return false
        val localPoint = point.let { toInverseLocal(it) }
        val found = containsPoint(localPoint, extension)
        if (found) {
            if (isSelected()) manager.clearSelection() else manager.select(this)
            return true
        }
        return false
    }

    /**
     * Unlike handleTap and handleTouch, this checks only emptiness, not disposal.
     */
    fun hitTest(
        point: Offset,
        extension: IntSize = IntSize.Zero
    ): Boolean {
        if (isEmpty()) return false
        val localPoint = point.let { toInverseLocal(it) }
        return containsPoint(localPoint, extension)
    }

    // 处理手势事件
    suspend fun handleDrag(
        input: TouchEventSource,
        manager: ComponentManager,
        bounds: RectF,
        minSize: IntSize,
        maxSize: IntSize
    ) {
        val tracker = manager.touchTracker()

        // 处理锁定状态下的贝塞尔控制点
        if (isLocked()) {
            val position = Offset(input.currentEvent.x, input.currentEvent.y)
            // If neither painter takes the drag, a locked box falls through and is moved like an
            // unlocked one.
            if (with(startPainter) { input.handleDrag(manager, this@Component, position, minSize) }) return
            if (with(endPainter) { input.handleDrag(manager, this@Component, position, minSize) }) return
        }

        // Empty bounds mean unclamped moves; otherwise the center, not the edges, is kept inside
        // bounds.
        val useLocalCoordinates = bounds.isEmpty
        val minComponentSize = manager.getMinComponentSize()
        val maxComponentSize = manager.getMaxComponentSize()

        val currentEvent = input.currentEvent
        // A release event ends the gesture before the tracker is started.
        if (isReleaseEvent(currentEvent)) return
        // 在動作前記錄初始位置
        tracker.begin(currentEvent, this)

        // NaN marks a missing baseline; any non-move event resets both, so a pointer going down or
        // up does not turn the jump between pointers into sudden rotation or scaling.
        var lastSpan = Float.NaN
        var pinchAngle = Float.NaN
        var previousPrimary = tracker.getPrimaryOffset()
        var previousSecondary = tracker.getSecondaryOffset()

        var event = input.awaitPointerEvent()
        while (true) {
            if (event.actionMasked != MotionEvent.ACTION_MOVE) {
                lastSpan = Float.NaN
                pinchAngle = Float.NaN
            }

            // The event does not carry the tracked primary pointer. With one pointer it becomes
            // primary and the secondary is dropped; if it carries the secondary, the other index
            // is promoted; otherwise both are set up again.
            if (!tracker.hasPrimaryEvent(event)) {
                if (event.pointerCount == 1) {
                    tracker.updatePrimary(event, 0)
                    tracker.resetSecondary()
                } else if (tracker.hasSecondaryEvent(event)) {
                    val newPointerIndex = if (tracker.findSecondaryIndex(event) == 0) 1 else 0
                    tracker.updatePrimary(event, newPointerIndex)
                } else {
                    tracker.initPointers(event)
                }
            } else if (!tracker.hasSecondaryPointer() && event.pointerCount < 2 || tracker.hasSecondaryEvent(event)) {
                if (tracker.isPrimaryActive() && tracker.isSecondaryActive()) {
                    val primaryCurrent = tracker.getPrimaryOffset()
                    val secondaryCurrent = tracker.getSecondaryOffset()

                    // All four positions must be known before a two-finger step is applied.
                    if (previousPrimary.isSpecified && previousSecondary.isSpecified &&
                        primaryCurrent.isSpecified && secondaryCurrent.isSpecified) {
                        val primaryLastX = previousPrimary.x
                        val primaryLastY = previousPrimary.y
                        val secondaryLastX = previousSecondary.x
                        val secondaryLastY = previousSecondary.y

                        val primaryCurrentX = primaryCurrent.x
                        val primaryCurrentY = primaryCurrent.y
                        val secondaryCurrentX = secondaryCurrent.x
                        val secondaryCurrentY = secondaryCurrent.y

                        val currentCenterX = (primaryCurrentX + secondaryCurrentX) / 2f
                        val currentCenterY = (primaryCurrentY + secondaryCurrentY) / 2f

                        // The pan follows the midpoint: primary (0,0) to (10,0) and secondary
                        // (100,0) to (110,0) move the midpoint from 50 to 60, a translation of 10.
                        val translationX = currentCenterX - (primaryLastX + secondaryLastX) / 2f
                        val translationY = currentCenterY - (primaryLastY + secondaryLastY) / 2f

                        if (useLocalCoordinates) {
                            // bounds 为空时直接无限制平移
                            translateBy(translationX, translationY)
                        } else {
                            // Clamping the target center, then moving by the difference, lets a
                            // drag slide along a bound instead of stopping.
                            val newCenterX = (center.x + translationX).coerceIn(bounds.left, bounds.right)
                            val newCenterY = (center.y + translationY).coerceIn(bounds.top, bounds.bottom)

                            val clampedTranslationX = newCenterX - center.x
                            val clampedTranslationY = newCenterY - center.y

                            if (clampedTranslationX != 0f || clampedTranslationY != 0f) {
                                translateBy(clampedTranslationX, clampedTranslationY)
                            }
                        }

                        // Seeded from the previous positions when there is no baseline yet; the
                        // delta is the change in the angle of the line between the fingers.
                        if (pinchAngle.isNaN()) {
                            pinchAngle = atan2(secondaryLastY - primaryLastY, secondaryLastX - primaryLastX)
                        }
                        val currentSpanX = secondaryCurrentX - primaryCurrentX
                        val currentSpanY = secondaryCurrentY - primaryCurrentY
                        val currentAngle = atan2(currentSpanY, currentSpanX)
                        val deltaAngle = Math.toDegrees((currentAngle - pinchAngle).toDouble()).toFloat()
                        rotateAround(deltaAngle, currentCenterX, currentCenterY)

                        // The span ratio drives scaling: fingers 100 apart moving to 150 apart
                        // give 1.5 before clampScale.
                        if (lastSpan.isNaN()) {
                            lastSpan = hypot(secondaryLastX - primaryLastX, secondaryLastY - primaryLastY)
                        }
                        val currentSpan = hypot(currentSpanX, currentSpanY)

                        val rawSpan = currentSpan / lastSpan
                        val scaleFactor = clampScale(rawSpan, minComponentSize, maxComponentSize)
                        val scaleNeeded = scaleFactor != 1f

                        if (scaleNeeded) {
                            scaleAround(scaleFactor, scaleFactor, currentCenterX, currentCenterY)
                        }

                        manager.invalidate()

                        // Baselines move to the current values so the next event applies only its
                        // own change.
                        lastSpan = currentSpan
                        pinchAngle = currentAngle
                    }
                } else if (tracker.isPrimaryActive()) {
                    val currentPos = tracker.getPrimaryOffset()
                    if (currentPos.isSpecified && previousPrimary.isSpecified) {
                        val dx = currentPos.x - previousPrimary.x
                        val dy = currentPos.y - previousPrimary.y

                        if (useLocalCoordinates) {
                            // bounds 为空时直接无限制平移
                            translateBy(dx, dy)
                        } else {
                            val newCenterX = (center.x + dx).coerceIn(bounds.left, bounds.right)
                            val newCenterY = (center.y + dy).coerceIn(bounds.top, bounds.bottom)

                            val finalDx = newCenterX - center.x
                            val finalDy = newCenterY - center.y
                            if (finalDx != 0f || finalDy != 0f) {
                                translateBy(finalDx, finalDy)
                            }
                        }
                        manager.invalidate()
                    }
                } else if (tracker.isSecondaryActive()) {
                    val secondaryCurrent = tracker.getSecondaryOffset()
                    if (secondaryCurrent.isSpecified && previousSecondary.isSpecified) {
                        val dx = secondaryCurrent.x - previousSecondary.x
                        val dy = secondaryCurrent.y - previousSecondary.y

                        if (useLocalCoordinates) {
                            // bounds 为空时直接无限制平移
                            translateBy(dx, dy)
                        } else {
                            val newCenterX = (center.x + dx).coerceIn(bounds.left, bounds.right)
                            val newCenterY = (center.y + dy).coerceIn(bounds.top, bounds.bottom)

                            val finalDx = newCenterX - center.x
                            val finalDy = newCenterY - center.y
                            if (finalDx != 0f || finalDy != 0f) {
                                translateBy(finalDx, finalDy)
                            }
                        }
                        manager.invalidate()
                    }
                }
            } else {
                // The event carries the primary plus other pointers, so whichever of the first two
                // indices isn't primary becomes the secondary.
                val newPointerIndex = if (tracker.findPrimaryIndex(event) == 0) 1 else 0
                tracker.updateSecondary(event, newPointerIndex)
            }

            // Checked after processing, so the release event's own movement is still applied.
            if (isReleaseEvent(event)) break
            // record the pointer positions after processing the event
            previousPrimary = tracker.getPrimaryOffset()
            previousSecondary = tracker.getSecondaryOffset()

            event = input.awaitPointerEvent()
        }
    }

    /**
     * Each axis allows the ratio from minimum to maximum size over current size. A box already too
     * small that is growing, or too big that is shrinking, gets the raw factor so it can return to
     * range. Otherwise the factor is clamped to the shared range, and 1 means no change. Example:
     * size 100x100, min 50x80, max 400x200 give 0.8..2, so 2.5 becomes 2.
     */
    fun clampScale(
        rawScale: Float,
        minSize: Size,
        maxSize: Size
    ): Float {
        val scaleX = safeDivide(size.width, minSize.width, maxSize.width)
        val scaleY = safeDivide(size.height, minSize.height, maxSize.height)
        if (scaleX.isUnspecified || scaleY.isUnspecified) return 1f
        if ((rawScale > 1f && (size.width < minSize.width || size.height < minSize.height)) ||
            (rawScale < 1f && (size.width > maxSize.width || size.height > maxSize.height))) {
            return rawScale
        }
        val scaleMin = max(scaleX.x, scaleY.x)
        val scaleMax = min(scaleX.y, scaleY.y)
        // The axis ranges do not overlap, so no factor satisfies both.
        if (scaleMin > scaleMax) return 1f
        val scaleFactor = rawScale.coerceIn(scaleMin, scaleMax)
        return scaleFactor
    }

    fun draw(
        drawScope: DrawScope,
        manager: ComponentManager
    ) {
        if (isDisposed() || isEmpty()) return
        val drawContext = drawScope.drawContext
        val size = drawContext.size
        drawContext.canvas.save()
        try {
            val transform = drawContext.transform
            // Moves to the axis-aligned top-left and rotates about the box's own center, so
            // everything below draws in box-local coordinates.
            transform.translate(left, top)
            transform.rotate(angle, this@Component.size.center)
            startPainter.drawOn(drawScope, this, innerSize)
            endPainter.drawOn(drawScope, this, innerSize)
            // The outline is hidden while locked; overlays are drawn either way.
            if (!isLocked()) drawOutline(drawScope, manager)
            drawChildren(drawScope, manager)
        } finally {
            // 确保安全恢复变换
            drawContext.canvas.restore()
            drawContext.size = size

        }
    }

    /**
     * Strokes the four box edges in local coordinates, clockwise from top-left. A selected box
     * uses the selected color and no shadow.
     */
    fun drawOutline(
        drawScope: DrawScope,
        manager: ComponentManager
    ) {
        with(drawScope) {
            val drawer = manager.getDrawer()
            val shadow = if (isSelected()) null else manager.getShadow()
            val color = if (isSelected()) manager.getSelectedColor() else manager.getNormalColor()
            val topLeft = Offset.Zero
            val topRight = Offset(this@Component.size.width, 0f)
            val bottomLeft = Offset(0f, this@Component.size.height)
            val bottomRight = Offset(this@Component.size.width, this@Component.size.height)
            val strokeStyle = manager.getStrokeStyle()
            val width = strokeStyle.width
            val cap = strokeStyle.cap
            val pathEffect = strokeStyle.pathEffect
            drawer.drawLine(
                drawScope = drawScope,
                color = color,
                start = topLeft,
                end = topRight,
                strokeWidth = width,
                cap = cap,
                pathEffect = pathEffect,
                shadow = shadow,
            )
            drawer.drawLine(
                drawScope = drawScope,
                color = color,
                start = topRight,
                end = bottomRight,
                strokeWidth = width,
                cap = cap,
                pathEffect = pathEffect,
                shadow = shadow,
            )
            drawer.drawLine(
                drawScope = drawScope,
                color = color,
                start = bottomRight,
                end = bottomLeft,
                strokeWidth = width,
                cap = cap,
                pathEffect = pathEffect,
                shadow = shadow,
            )
            drawer.drawLine(
                drawScope = drawScope,
                color = color,
                start = bottomLeft,
                end = topLeft,
                strokeWidth = width,
                cap = cap,
                pathEffect = pathEffect,
                shadow = shadow,
            )
        }
    }

    /**
     * Draws overlays in list order, so later ones cover earlier ones.
     */
    fun drawChildren(
        drawScope: DrawScope,
        manager: ComponentManager
    ) {
        val extensions = manager.getOverlays()
        for (index in 0 until extensions.size) {
            val extension = extensions[index]
            if (!extension.hasDrawable(manager, this)) continue
            drawDrawables(drawScope, extension, this, isSelected())
        }
    }

    /**
     * Uses secondaryDrawable when selected and skips drawing when the chosen drawable is null.
     */
    fun drawDrawables(
        drawScope: DrawScope,
        overlay: DrawableOverlay,
        source: Component,
        selected: Boolean
    ) {
        val drawable = (if (selected) overlay.secondaryDrawable else overlay.drawable) ?: return
        // Places the overlay's size inside the box's intSize by its alignment and layout
        // direction.
        val intOffset = overlay.alignment.align(overlay.size, source.intSize, drawScope.layoutDirection)
        with(drawScope.drawContext.canvas.nativeCanvas) {
            val saveCount = save()
            translate(intOffset.x.toFloat(), intOffset.y.toFloat())
            try {
                // Turning by -angle about the drawable's center undoes the box rotation applied in
                // draw, so the drawable stays upright on screen.
                if (source.angle != 0f) {
                    rotate(
                        -source.angle,
                        drawable.bounds.left + drawable.bounds.width() / 2f,
                        drawable.bounds.top + drawable.bounds.height() / 2f
                    )
                }
                drawable.draw(this)
            } finally {
                // The translate made before try is also undone here, since it follows save.
                restoreToCount(saveCount)
            }
        }
    }

    /**
     * Each call goes through the flags setter, so real changes are logged and the other bit is
     * kept.
     */
    fun select() { flags = flags or FLAGS_SELECTED }
    fun deselect() { flags = flags and FLAGS_SELECTED.inv() }
    fun lock() { flags = flags or FLAGS_LOCKED }
    fun unlock() { flags = flags and FLAGS_LOCKED.inv() }


    companion object {
        const val FLAGS_SELECTED = 0x01
        const val FLAGS_LOCKED = 0x02
        const val FLAGS_NONE = 0
        /**
         * Share of the outer size given to innerSize, where the curves are drawn.
         */
        const val LINE_SCALE = 0.8f
    }
}
