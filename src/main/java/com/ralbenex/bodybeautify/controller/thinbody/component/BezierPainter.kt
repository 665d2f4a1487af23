/*
 * Draws a three-point curve (start, mid and end point) as a Compose Painter and lets the user drag
 * those points by touch. Point setters mark a cached path dirty, and getPath rebuilds it through
 * the BezierPathBuilder only when needed, before onDraw hands it to the PathRenderer with normal
 * or highlight styling. drawOn copies selection and lock state from the component, rescales the
 * points to the canvas and centers the drawing. handleDrag hit-tests a point, then follows one
 * pointer, clamping each move into the component's handle rect and invalidating the component and
 * its manager. Points live in intrinsicSize coordinates, so resize runs before hit testing and
 * drawing.
 */
package com.ralbenex.bodybeautify.controller.thinbody.component

import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.IntSize
import unnamed.BezierPathBuilder
import unnamed.ErrorReporter
import unnamed.PathRenderer
import unnamed.TouchEventSource
import unnamed.isReleaseEvent

class BezierPainter(
    private val pathBuilder: BezierPathBuilder,
    private val renderer: PathRenderer,
    private val shadow: Shadow? = null,
    private val highlightShadow: Shadow? = null,
    private val color: Color,
    private val highlightColor: Color,
    private val stroke: Stroke = Stroke(),
    private val highlightStroke: Stroke = Stroke(),
    val touchRadius: Float = 0f,
) : Painter() {

    /**
     * Coordinate space of the three points; resize scales them whenever this changes.
     */
    override var intrinsicSize: Size = Size(100f, 100f)

    /**
     * Property initializers bypass the setters, so this stays false and the path stays empty until
     * a point is assigned or copyTo copies a true flag.
     */
    private var pathDirty = false

    var startPoint: Offset = Offset.Zero
        set(value) {
            // Any assignment marks the path for rebuild, even one that stores an equal value.
            pathDirty = true
            field = value
        }

    /**
     * With the default 100x100 size this starts at (50, 50), endPoint at (100, 100) and startPoint
     * at the origin.
     */
    var midPoint: Offset = intrinsicSize.center
        set(value) {
            pathDirty = true
            field = value
        }

    var endPoint: Offset = Offset(
        intrinsicSize.width,
        intrinsicSize.height
    )
        set(value) {
            pathDirty = true
            field = value
        }

    /**
     * Overwritten by drawOn on every draw from the component's selection state.
     */
    var highlighted = false

    /**
     * Overwritten by drawOn on every draw from the component's lock state.
     */
    var showControlPoints = false

    /**
     * Reused across draws; getPath rewinds it instead of allocating a new one.
     */
    private val path = Path()

    // Keeps the point where it is when it already lies outside the allowed range
    // and would be moved further away; otherwise clamps the target into the range.
    private fun clampCoordinate(
        value: Float,
        originalDelta: Float,
        min: Float,
        max: Float,
    ): Float {
        // Inverted bounds disable clamping, so the original coordinate is kept.
        if (min > max) return value
        // With min 0, max 10 and value -5, a target of -8 stays -5 and a target of 14 becomes 10.
        if (value < min) return maxOf(originalDelta, value).coerceAtMost(max)
        if (value > max) return minOf(originalDelta, value).coerceAtLeast(min)

        // An in-range point moves to the target coerced into range; with min 0, max 10 and value
        // 5, a target of 12 gives 10.
        return originalDelta.coerceIn(min, max)
    }

    fun clampPoint(
        originalPoint: Offset,
        targetPoint: Offset,
        bounds: Rect,
    ): Offset {
        val clampedX = clampCoordinate(
            value = originalPoint.x,
            originalDelta = targetPoint.x,
            min = bounds.left,
            max = bounds.right
        )

        val clampedY = clampCoordinate(
            value = originalPoint.y,
            originalDelta = targetPoint.y,
            min = bounds.top,
            max = bounds.bottom
        )

        // Returns an existing instance when it already matches; original (-5, 3) in bounds 0..10
        // with target (-8, 4) keeps x at -5 and takes y 4, giving a new Offset(-5, 4).
        return if (originalPoint.x == clampedX && originalPoint.y == clampedY) {
            originalPoint
        } else if (targetPoint.x == clampedX && targetPoint.y == clampedY) {
            targetPoint
        } else {
            Offset(clampedX, clampedY)
        }
    }

    fun Offset.scale(scaleX: Float, scaleY: Float): Offset =
        Offset(
            x = x * scaleX,
            y = y * scaleY
        )

    /**
     * Indices 0, 1 and 2 match hitTestPoint and getPointAt; any other index is ignored.
     */
    fun setPointAt(index: Int, point: Offset) = when (index) {
        0 -> startPoint = point
        1 -> midPoint = point
        2 -> endPoint = point
        else -> Unit
    }

    fun MotionEvent.offset(index: Int): Offset = Offset(getX(index), getY(index))

    /**
     * Drags the control point hit at [position] with the first pointer until it is
     * released or lost. Returns false when no control point could be dragged.
     */
    suspend fun TouchEventSource.handleDrag(
        slot: ComponentManager,
        component: Component,
        position: Offset,
        handleSize: IntSize = IntSize.Zero
    ): Boolean {
        // Points must be in the component's inner size before hit testing, or the touch would be
        // compared against stale coordinates.
        resize(component.innerSize)

        val localSrc = component.toLocalOffset(position)
        val pointIndex = hitTestPoint(localSrc, handleSize)
        if (pointIndex == -1) return false
        val event = currentEvent
        // If the triggering event is already a release, there is no gesture left to follow.
        if (isReleaseEvent(event)) return false
        // The pointer is followed by id because its index can change as other pointers go down or
        // up.
        val pointerId = event.getPointerId(0)
        val srcRect = component.getHandleRect(this@BezierPainter, pointIndex)
        // A zero-area handle rect leaves nowhere to move, so the drag is refused.
        if (srcRect.isEmptyRect()) return false
        var lastPoint = getPointAt(pointIndex)
        var nextEvent = awaitPointerEvent()
        while (true) {
            val pointerIndex = nextEvent.findPointerIndex(pointerId)
            // Losing the pointer ends the drag, but true is still returned because a point was
            // picked.
            if (pointerIndex == -1) return true

            val offset = component.toLocalOffset(nextEvent.offset(pointerIndex))

            // Clamping is relative to the last accepted position, so a point already outside the
            // rect can only move back toward it.
            val destPoint = clampPoint(lastPoint, offset, srcRect)

            setPointAt(pointIndex, destPoint)
            lastPoint = destPoint
            // The path and bounds are updated before the manager is asked to redraw.
            component.invalidatePaths()
            slot.updateBounds()

            slot.invalidate()

            // The release position is applied before leaving, so the point ends where the finger
            // lifted.
            if (isReleaseEvent(nextEvent)) break
            nextEvent = awaitPointerEvent()
        }
        return true
    }

    /**
     * Going from 100x100 to 200x50 moves midPoint (50, 50) to (100, 25).
     */
    fun resize(size: Size) {
        if (intrinsicSize == size) return
        val modScaleX = size.width / intrinsicSize.width
        val modScaleY = size.height / intrinsicSize.height
        startPoint = startPoint.scale(modScaleX, modScaleY)
        midPoint = midPoint.scale(modScaleX, modScaleY)
        endPoint = endPoint.scale(modScaleX, modScaleY)
        // Assigned after scaling so the next ratio is taken against the new size.
        intrinsicSize = size
    }

    // Maps a point into the painter's space, which is centered inside the component.
    fun Component.toLocalOffset(point: Offset): Offset {
        // The result is shifted by half the size difference; a component 120 wide with inner width
        // 100 moves x by 10.
        val localOffset = toInverseLocal(point)

        return Offset(
            localOffset.x - (size.width - innerSize.width) / 2,
            localOffset.y - (size.height - innerSize.height) / 2
        )
    }

    /**
     * intrinsicSize is assigned directly rather than through resize, so the copied points are not
     * rescaled.
     */
    fun copyTo(other: BezierPainter) {
        if (this === other) return
        other.startPoint = startPoint
        other.midPoint = midPoint
        other.endPoint = endPoint
        other.highlighted = highlighted
        other.showControlPoints = showControlPoints
        other.intrinsicSize = intrinsicSize
        other.pathDirty = pathDirty
        val destPath = other.getPath().let {
            if (it is AndroidPath) {
                it.internalPath
            } else {
                // Stops after reporting; the points and flags are already copied but the path is
                // not.
                ErrorReporter.fail("Unable to obtain android.graphics.Path")
                return
            }
        }
        val srcPath = getPath().let {
            if (it is AndroidPath) {
                it.internalPath
            } else {
                ErrorReporter.fail("Unable to obtain android.graphics.Path")
                return
            }
        }
        // The target's platform path is overwritten with this one, so the target matches this
        // painter even if its own path was just rebuilt.
        destPath.set(srcPath)
    }

    fun drawOn(parentScope: DrawScope, component: Component, canvasSize: Size) {
        // Centers the canvas in the component; a component 120 wide with a 100-wide canvas gives
        // dx 10.
        val dx = (component.size.width - canvasSize.width) / 2
        val dy = (component.size.height - canvasSize.height) / 2

        highlighted = component.isSelected()
        showControlPoints = component.isLocked()

        resize(canvasSize)

        parentScope.drawContext.transform.translate(dx, dy)
        try {
            parentScope.onDraw()
        } finally {
            // Undone in finally so the parent transform is restored even if drawing throws.
            parentScope.drawContext.transform.translate(-dx, -dy)
        }
    }

    /**
     * Boxes of touchRadius size are checked first, end before mid before start, so overlapping
     * points resolve to the later one; the handle size is used only when it is wider or taller
     * than 2 * touchRadius.
     */
    fun hitTestPoint(
        point: Offset,
        handleSize: IntSize = IntSize.Zero
    ): Int = when {
        endPoint.isPointInside(point, IntSize.Zero) -> 2
        midPoint.isPointInside(point, IntSize.Zero) -> 1
        startPoint.isPointInside(point, IntSize.Zero) -> 0
        handleSize != IntSize.Zero && (handleSize.width > 2 * touchRadius || handleSize.height > 2 * touchRadius) -> when {
            endPoint.isPointInside(point, handleSize) -> 2
            midPoint.isPointInside(point, handleSize) -> 1
            startPoint.isPointInside(point, handleSize) -> 0
            else -> -1
        }
        else -> -1
    }

    fun forEachPoint(function: (Int, Offset) -> Unit) {
        function(0, startPoint)
        function(1, midPoint)
        function(2, endPoint)
    }

    /**
     * Visits points in the same priority order as hitTestPoint.
     */
    fun forEachPointReversed(function: (Int, Offset) -> Unit) {
        function(2, endPoint)
        function(1, midPoint)
        function(0, startPoint)
    }

    fun getPath(): Path {
        if (pathDirty) {
            // rewind clears the contours while keeping the path's internal storage for reuse.
            path.rewind()
            path.addPath(with(pathBuilder) {
                listOf(startPoint, midPoint, endPoint).toPath()
            })
            pathDirty = false
        }
        return path
    }

    fun Offset.isPointInside(offset: Offset, handleSize: IntSize): Boolean {
        // The box is at least 2 * touchRadius on each side; radius 10 and handle 30x5 give a 30x20
        // box.
        val width = maxOf(touchRadius * 2, handleSize.width.toFloat())
        val height = maxOf(touchRadius * 2, handleSize.height.toFloat())

        val minX = x - width / 2
        val minY = y - height / 2
        val maxX = x + width / 2
        val maxY = y + height / 2

        // Edges count as inside.
        return offset.x in minX..maxX && offset.y in minY..maxY
    }

    /**
     * An unknown index yields Offset.Zero.
     */
    fun getPointAt(index: Int) = when(index) {
        0 -> startPoint
        1 -> midPoint
        2 -> endPoint
        else -> Offset.Zero
    }

    /**
     * Zero or negative width or height counts as empty.
     */
    fun Rect.isEmptyRect(): Boolean = right <= left || bottom <= top

    override fun DrawScope.onDraw() {
        // Highlight state selects the color, shadow and stroke used both for the curve and for the
        // control points.
        val (color, shadow, stroke) = if (highlighted) {
            Triple(highlightColor, highlightShadow, highlightStroke)
        } else {
            Triple(this@BezierPainter.color, this@BezierPainter.shadow, this@BezierPainter.stroke)
        }
        with(renderer) {
            drawPath(
                path = getPath(),
                color = color,
                stroke = stroke,
                shadow = shadow
            )
            // Control points are drawn after the curve so they appear on top of it.
            if (showControlPoints) {
                drawPoint(
                    color = color,
                    touchRadius = touchRadius,
                    point = startPoint,
                    shadow = shadow
                )
                drawPoint(
                    color = color,
                    touchRadius = touchRadius,
                    point = midPoint,
                    shadow = shadow
                )
                drawPoint(
                    color = color,
                    touchRadius = touchRadius,
                    point = endPoint,
                    shadow = shadow
                )
            }
        }
    }
}
