/*
 * Keeps a list of curve points inside a rectangle, lets one pointer pick, add, drag and remove
 * them, and draws the curve and its points. The points live in a SplineCurve built from the given
 * PointerStateHolder. Bounds must be set through updateBounds or setBounds first, because offsets,
 * normalization and dragging all return early while the bounds are empty. A press goes through
 * awaitPressAndDrag: it hit-tests, sets selectedIndex, then moves the point until release, or
 * removes it if it is pulled off vertically. Drawing reads the same points and selectedIndex, and
 * the public dragging flag sets its alpha and whether thumbs appear.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitDragOrCancellation
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.unit.Density
import kotlin.math.max

class PageIndicatorDragController(
    val type: Int,
    val style: ToneCurveTheme,
    pointerStateHolder: PointerStateHolder
) {
    private val state = SplineCurve(pointerStateHolder)
    /**
     * Read only by drawTrack: true draws at full alpha with thumbs, false uses curveInactiveAlpha
     * and hides the thumbs.
     */
    var dragging = false

    /**
     * -1 means no selection; resetOffsets sets 0, hit tests and taps set the hit index, and
     * clampSelection moves it after a removal.
     */
    var selectedIndex = -1

    fun updateBounds(bounds: Rect) {
        if (bounds.isEmpty) return
        // Sampling step in pixels is the bounds width split into curveSamplingCount parts,
        // never below 1. For example, 300 px over 600 samples gives 0.5, which is raised to 1.
        val stepPx = max(
            ((bounds.right - bounds.left) / style.curveSamplingCount.toFloat()),
            1f
        )
        // Bounds are stored before resetOffsets runs, because it reads them to place the two
        // default corners.
        state.bounds = bounds
        state.step = stepPx
        resetOffsets()
    }

    fun resetOffsets() {
        val bounds = state.bounds
        if (bounds.isEmpty) return
        // Bottom-left and top-right corners, which are (0,0) and (1,1) once normalized with y
        // pointing up.
        val defaultOffsets = listOf(
            Offset(bounds.left, bounds.bottom),
            Offset(bounds.right, bounds.top)
        )
        setOffsets(defaultOffsets)
        selectedIndex = 0
    }

    /**
     * An existing point within the click tolerance gives (index, false). Otherwise hitTestEnd may
     * add a point where none lies within the minimum distance, giving (new index, true). Null if
     * neither happens.
     */
    fun hitTest(scope: AwaitPointerEventScope, position: Offset): Pair<Int, Boolean>? {
        val addIndex = hitTestStart(scope, position)
        if (addIndex != -1) return Pair(addIndex, false)

        val removeIndex = hitTestEnd(scope, position)
        if (removeIndex != -1) return Pair(removeIndex, true)

        return null
    }

    fun setBounds(bounds: Rect) {
        if (bounds.isEmpty) return
        state.bounds = bounds
    }

    fun setOffsets(pts: List<Offset>) {
        state.setPoints(pts)
    }

    /**
     * Each point is mapped from the unit square into the bounds; nothing happens until bounds
     * exist.
     */
    fun setNormalizedOffsets(pts: List<Offset>) {
        if (state.bounds.isEmpty) return
        state.setPoints(pts.asSequence().map { it.fromNormalized() })
    }

    fun getNormalizedOffsets(): List<Offset> {
        if (state.bounds.isEmpty) return emptyList()
        // For example, bounds (100,0)-(300,200) map the point (200,50) to (0.5,0.75).
        return offsetsAsSequence(state).map { it.toNormalized() }.toList()
    }

    fun hasOffsets(): Boolean = state.isDirty

    fun snapToSelected(): Boolean {
        // With two or fewer points nothing is removed and false is returned.
        if (selectedIndex == -1 || state.pointCount <= 2) return false
        snapToIndex(selectedIndex)
        return true
    }

    /** An inner point dragged vertically beyond the bounds plus the tolerance counts as pulled off. */
    fun isFarFromTrack(position: Offset, bounds: Rect, scaledTouchSize: Float, selectedPointIndex: Int): Boolean {
        // The first and last points are never pulled off, and no point is once only two remain.
        if (selectedPointIndex == 0 || selectedPointIndex == state.pointCount - 1) return false
        if (state.pointCount <= 2) return false
        return position.y < bounds.top - scaledTouchSize || position.y > bounds.bottom + scaledTouchSize
    }

    fun hasMiddleSelection(): Boolean {
        return (
            selectedIndex != -1 &&
                selectedIndex != 0 &&
                selectedIndex != state.pointCount - 1 &&
                state.pointCount > 2
            )
    }

    /**
     * Removes the point at the index, then clampSelection picks the new selection from the
     * shrunken list.
     */
    fun snapToIndex(selectedIndex: Int) {
        state.removePoint(selectedIndex)
        clampSelection(selectedIndex)
    }

    /**
     * Diameter plus border plus minimum distance: radius 6 px, border 2 px and distance 4 px give
     * 12+2+4 = 18 px. dragLoop passes this to movePoint.
     */
    fun totalSizePx(scope: Density): Float {
        with(scope) {
            return (
                style.pointRadius.toPx() * 2f +
                    style.pointBorderWidth.toPx() + style.pointMinDistance.toPx()
                )
        }
    }

    /**
     * Vertical tolerance for isFarFromTrack; 18 px with a multiplier of 2 gives 36 px.
     */
    fun scaledSizePx(scope: Density): Float = totalSizePx(scope) * style.pointRemoveThresholdMultiplier

    suspend fun AwaitPointerEventScope.awaitPressAndDrag(
        onDragUpdate: () -> Unit,
        ): Boolean {
        // The press is awaited before bounds are checked, so with empty bounds it returns false
        // without hit-testing.
        val down = awaitFirstDown()
        val bounds = state.bounds
        if (bounds.isEmpty) {
            return false
        }

        return dragLoop(down.position, down.id, bounds, onDragUpdate)
    }

    fun hitTestEnd(density: Density, position: Offset): Int {
        with(density) {
            // Uses pointMinDistance where hitTestStart uses clickTolerance. A position closer than
            // this to any point adds nothing.
            val threshold = style.pointRadius.toPx() +
                style.pointBorderWidth.toPx() +
                style.pointMinDistance.toPx()
            return tryAddPoint(position, threshold)
        }
    }

    fun hitTestStart(density: Density, position: Offset): Int {
        with(density) {
            val threshold = style.pointRadius.toPx() +
                style.pointBorderWidth.toPx() +
                style.clickTolerance.toPx()
            return findPointIndex(position, threshold)
        }
    }

    fun tapSelect(
        scope: AwaitPointerEventScope,
        downId: PointerId,
        onDragUpdate: () -> Unit,
        ): Boolean {
        val event = scope.currentEvent
        if (event.changes.size != 1) return false
        val change = event.changes.first()
        // Acts only on a single unconsumed change that has just been released by the pointer that
        // went down.
        if (change.isConsumed || change.pressed || change.id != downId) return false

        // An existing point is selected and false is returned; failing that, a newly added point
        // is selected and true is returned.
        val hitAdd = hitTestStart(scope, change.position)
        if (hitAdd != -1) {
            selectedIndex = hitAdd
            onDragUpdate()
            return false
        }

        val hitRemove = hitTestEnd(scope, change.position)
        if (hitRemove != -1) {
            selectedIndex = hitRemove
            onDragUpdate()
            return true
        }

        return false
    }

    /** Index of the point nearest [position] within [threshold], or -1. */
    private fun findPointIndex(position: Offset, threshold: Float): Int {
        var found = -1
        // Starting from the threshold and lowering it keeps the nearest point. On equal distances
        // the later index wins because of <=.
        var best = threshold
        state.forEachIndexed { index, point ->
            val distance = (point - position).getDistance()
            if (distance <= best) {
                best = distance
                found = index
            }
        }
        return found
    }

    /** Adds a point at [position] unless one lies within [threshold]; the new index, or -1. */
    private fun tryAddPoint(position: Offset, threshold: Float): Int {
        if (findPointIndex(position, threshold) != -1) return -1
        return state.addPoint(position)
    }

    private fun clampSelection(selectedIndex: Int) {
        this.selectedIndex =
            when {
                // -1 stays -1. With two or fewer points the last index is chosen. Otherwise the
                // previous index is kept within 1..pointCount-1: removing index 3 of 5 leaves 4
                // points and selects 2.
                selectedIndex == -1 -> -1
                state.pointCount <= 2 -> state.pointCount - 1
                else -> (selectedIndex - 1).coerceIn(1, state.pointCount - 1)
            }
    }

    /**
     * Lets getNormalizedOffsets map the points lazily before building its list.
     */
    private fun offsetsAsSequence(state: SplineCurve): Sequence<Offset> = sequence {
        state.getPointList().forEach { pt ->
            yield(pt)
        }
    }

    /** Maps a point of the unit square (y pointing up) into the current bounds. */
    private fun Offset.fromNormalized(): Offset {
        val bounds = state.bounds
        if (bounds.isEmpty) return this
        val width = bounds.right - bounds.left
        val height = bounds.bottom - bounds.top
        val x = bounds.left + x * width
        // y is flipped so that 0 lands on bounds.bottom and 1 on bounds.top; bounds
        // (100,0)-(300,200) map (0.5,0.25) to (200,150).
        val y = bounds.top + (1f - y) * height
        return Offset(x, y)
    }

    /** Maps a point in the current bounds to the unit square with y pointing up. */
    private fun Offset.toNormalized(): Offset {
        val bounds = state.bounds
        if (bounds.isEmpty) return this
        val width = bounds.right - bounds.left
        val height = bounds.bottom - bounds.top
        // Callers return early on isEmpty bounds, which rules out zero width or height here, so
        // these divisions never divide by zero.
        val x = (x - bounds.left) / width
        val y = 1f - (y - bounds.top) / height
        return Offset(x, y)
    }

    private suspend fun AwaitPointerEventScope.dragLoop(
        startPos: Offset,
        pointerId: PointerId,
        bounds: Rect,
        onDragUpdate: () -> Unit,
        ): Boolean {
        // With no hit the gesture is ignored and false is returned.
        val hit = hitTest(this, startPos) ?: return false

        val (hitSelectedPointIndex, isSubtracting) = hit
        selectedIndex = hitSelectedPointIndex
        // Redraws before the slop wait so the selection shows as soon as the pointer is pressed.
        onDragUpdate()

        // Consuming each change during slop keeps outer gesture handlers from taking this pointer.
        val moved = awaitTouchSlopOrCancellation(pointerId) { it, _ ->
            it.consume()
        }
        // A gesture cancelled or lifted before slop returns isSubtracting: false for a tap on an
        // existing point, true for one that added a point.
        if (moved?.id != pointerId) {
            return isSubtracting
        }

        val scaledTouchSize = scaledSizePx(this)
        val totalSize = totalSizePx(this)
        // Starts from the event that passed slop; after that, awaitDragOrCancellation supplies
        // each following move.
        var change: PointerInputChange? = currentEvent.changes.firstOrNull { it.id == pointerId }

        while (change != null) {
            change.consume()
            val position = change.position
            // Pulling the point off removes it and ends the drag, returning the negation of
            // isSubtracting.
            if (isFarFromTrack(position, bounds, scaledTouchSize, hitSelectedPointIndex)) {
                snapToIndex(hitSelectedPointIndex)
                onDragUpdate()
                return !isSubtracting
            }

            // Moves the hit point to the pointer position, with totalSize passed along as the
            // spacing argument.
            state.movePoint(
                hitSelectedPointIndex,
                position,
                totalSize,
            )
            onDragUpdate()

            change = awaitDragOrCancellation(pointerId)
            // A release, a cancel (null) or a change from another pointer ends the loop.
            if (change?.changedToUpIgnoreConsumed() == true || change?.id != pointerId) {
                change = null
            }
        }

        // A drag that ends by release returns true whether or not the point was new.
        return true
    }

    fun DrawScope.drawTrack(
        withThumbs: Boolean = true
    ) {
        val outline = state.getPath()
        val edgeWidth = style.curveWidth.toPx()
        val borderWidth = style.curveBorderWidth.toPx()
        val pointRadius = style.pointRadius.toPx()
        val pointBorderWidth = style.pointBorderWidth.toPx()

        val alphaMultiplier = if (dragging) 1f else style.curveInactiveAlpha

        // The border pass is drawn first and widened by twice the border width, so the curve
        // stroke sits on top with the border showing on both sides; a 3 px curve with a 1 px
        // border gives a 5 px underlay.
        if (borderWidth > 0f) {
            drawActiveTrack(outline, style.curveBorderColor, borderWidth, edgeWidth, alphaMultiplier)
        }
        drawOutline(outline, style.curveColor, edgeWidth, alphaMultiplier)
        // Thumbs appear only while dragging, even when withThumbs is true.
        if (withThumbs && dragging) drawThumbs(pointRadius, pointBorderWidth)
    }

    private fun DrawScope.drawActiveTrack(path: Path, color: Color, borderWidth: Float, width: Float, alphaMultiplier: Float) {
        drawPath(
            path = path,
            color = color.copy(alpha = color.alpha * alphaMultiplier),
            style = Stroke(width = width + 2 * borderWidth),
        )
    }

    private fun DrawScope.drawOutline(path: Path, color: Color, width: Float, alphaMultiplier: Float) {
        drawPath(
            path = path,
            color = color.copy(alpha = color.alpha * alphaMultiplier),
            style = Stroke(width = width)
        )
    }

    private fun DrawScope.drawThumbs(pointRadius: Float, borderWidth: Float) {
        state.getPointList().forEachIndexed { index, point ->
            drawThumb(point, pointRadius, borderWidth, index == selectedIndex)
        }
    }

    private fun DrawScope.drawThumb(center: Offset, pointRadius: Float, borderWidth: Float, selected: Boolean) {
        val fillColor = if (selected) style.pointSelectedColor else style.pointColor
        val borderColor = if (selected) style.pointSelectedBorderColor else style.pointBorderColor
        // The ring's radius is the fill radius plus half the border, so the stroke's inner edge
        // meets the fill; radius 6 with border 2 spans 6 to 8.
        drawCircle(
            color = borderColor,
            radius = pointRadius + borderWidth / 2,
            center = center,
            style = Stroke(width = borderWidth),
        )
        drawCircle(
            color = fillColor,
            radius = pointRadius,
            center = center
        )
    }

    companion object {
        const val ENABLED: Boolean = true
    }
}
