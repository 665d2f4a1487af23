/*
 * Keeps an editable list of knots inside a bounding rectangle and turns them into a Compose Path.
 * With fewer than two knots or empty bounds the path is empty, two knots give a straight line, and
 * three or more give a natural cubic spline sampled every `step` units along x, with flat runs out
 * to the left and right bounds wherever the end knots stop short. Every edit sets `dirty`, and
 * getPath or refreshPath rebuild only then. Spline second derivatives are solved into buffers
 * borrowed from the PointerStateHolder, and `version` records the holder's update count after each
 * solve so evaluateAt and hitTestCurve can reuse that result until another solve or edit. The
 * hit-test methods pick a spot on or near the curve and insert it as a knot through addPoint.
 */
package unnamed

import androidx.annotation.MainThread
import androidx.collection.ObjectList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Path
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * The workspace is shared with every copy, so a solve in one curve advances the shared update
 * count and makes the other curve's cached derivatives stale.
 */
@MainThread
class SplineCurve(
    private val workspace: PointerStateHolder = PointerStateHolder(),
) {
    /**
     * Assigning an equal Rect does nothing; a different one reorders and dedupes the knots and
     * forces a rebuild. Left must not exceed right and top must not exceed bottom, because
     * clampToBounds passes them to coerceIn, which throws otherwise.
     */
    var bounds: Rect = Rect.Zero
        set(newBounds) {
            if (field != newBounds) {
                field = newBounds
                points.sortAndDedupe()
                dirty = true
            }
        }

    /**
     * The lambda routes offsets through clampToBounds, which reads whatever bounds are current at
     * call time.
     */
    private val points = OffsetPointList { input ->
        clampToBounds(input)
    }
    /**
     * Starts true so the first getPath builds the path; every mutation sets it and only
     * refreshPath clears it.
     */
    private var dirty = true

    private val path: Path = Path()
    /**
     * One less than the holder's count, so cachedDerivatives returns null until this curve has run
     * its own solve.
     */
    private var version: Long = workspace.updateCount - 1
    /**
     * Sampling interval along x, used both for the drawn spline and for hitTestCurve's candidate
     * points.
     */
    var step: Float = 1.0f
        set(value) {
            if (field == value) {
                return
            }
            if (value > 0f) {
                field = value
                dirty = true
                return
            }
            // Reached for zero, negative and NaN alike, since NaN fails both the equality and the
            // positivity test.
            Preconditions3.illegalArgument("Step must be positive")
        }

    val pointCount: Int get() = points.size

    val isDirty: Boolean
        get() = dirty

    /**
     * Always returns the same Path instance, so a reference held by a caller reflects later
     * rebuilds.
     */
    fun getPath(): Path {
        refreshPath()
        return path
    }

    /**
     * The copy starts with no knots, Rect.Zero bounds and step 1; only the workspace carries over.
     */
    fun copy(): SplineCurve {
        return SplineCurve(
            workspace = workspace,
        )
    }

    fun refreshPath() {
        if (!dirty) {
            return
        }
        rebuildPath()
        // Cleared after the rebuild, so during rebuildPath cachedDerivatives still sees dirty and
        // the solve always reruns there.
        dirty = false
    }

    fun setPoints(newPoints: Sequence<Offset>) {
        points.setPointsFromSequence(newPoints)
        dirty = true
    }

    fun setPoints(newPoints: List<Offset>) {
        points.setPoints(newPoints)
        dirty = true
    }

    /**
     * A negative result means the list did not take the point, and dirty is left as it was.
     */
    fun addPoint(position: Offset): Int {
        val result = points.addPoint(position)
        if (result >= 0) {
            dirty = true
        }
        return result
    }

    fun removePoint(index: Int) {
        if (index !in points.indices) {
            return
        }
        points.removePoint(index)
        dirty = true
    }

    fun movePoint(index: Int, position: Offset): Boolean {
        // Horizontal movement is limited by the current left and right bounds; the curve is marked
        // dirty only when the list reports a move.
        val moved = points.movePointIfValid(index, position, bounds.left, bounds.right)
        if (moved) {
            dirty = true
        }
        return moved
    }

    fun movePoint(index: Int, position: Offset, minimumGap: Float): Boolean {
        val moved = points.movePoint(index, position, bounds.left, bounds.right, minimumGap)
        if (moved) {
            dirty = true
        }
        return moved
    }

    fun clearPoints() {
        points.clear()
        dirty = true
    }

    fun getPointAt(index: Int): Offset {
        return points[index]
    }

    fun forEachPoint(action: (Offset) -> Unit) {
        getPointList().forEach(action)
    }

    fun forEachIndexed(action: (Int, Offset) -> Unit) {
        getPointList().forEachIndexed(action)
    }

    fun getPointList(): ObjectList<Offset> = points.getPoints()

    /**
     * Returns the solved buffer only when no curve sharing this workspace has solved since this
     * curve's last solve and no edit is pending; callers otherwise fall back to
     * computeDerivatives.
     */
    internal fun cachedDerivatives(): DoubleBuffer2? {
        if (version != workspace.updateCount || dirty) {
            return null
        }
        return workspace.getTouchState()
    }

    private fun rebuildPath() {
        with (path) {
            // Rewinding first means every early return below leaves an empty path rather than the
            // previous shape.
            rewind()

            if (points.size < 2 || bounds.isEmpty) {
                return
            }

            val firstPoint = points.first
            val lastPoint = points.last

            // Two knots skip the solve: flat from bounds.left to the first knot, straight to the
            // second, then flat to bounds.right.
            if (points.size == 2) {
                var startX = firstPoint.x
                val startY = firstPoint.y

                if (startX > bounds.left) {
                    moveTo(bounds.left, startY)
                    lineTo(startX, startY)
                } else {
                    moveTo(startX, startY)
                }

                lineTo(lastPoint.x, lastPoint.y)

                if (lastPoint.x < bounds.right) {
                    lineTo(bounds.right, lastPoint.y)
                }
                return
            }

            val derivatives = cachedDerivatives() ?: computeDerivatives()
            if (derivatives.size < 1) {
                return
            }

            var startX = firstPoint.x
            val startY = firstPoint.y

            if (startX > bounds.left) {
                moveTo(bounds.left, startY)
                lineTo(startX, startY)
            } else {
                moveTo(startX, startY)
            }

            // Segment starts are omitted because the path already sits at the first knot and every
            // segment ends on the knot that starts the next.
            sampleCurve(derivatives) { x, y ->
                lineTo(x, y)
            }

            if (lastPoint.x < bounds.right) {
                lineTo(bounds.right, lastPoint.y)
            }
        }
    }

    /**
     * Solves the natural cubic spline system for the second derivative at each knot. m holds the
     * tridiagonal matrix as n rows of sub-, main and super-diagonal, r the right-hand side, and a
     * receives the result.
     */
    private fun computeDerivatives(): DoubleBuffer2 {
        return workspace.withWorkspace { m, r, a ->
            val n = points.size

            if (n <= 1) {
                a.resetSize(0)
                // Because withWorkspace is inline, this returns from computeDerivatives itself,
                // and its finally block still updates version.
                return a
            }

            m.reshape(n, 3)
            r.resetSize(n)
            a.resetSize(n)

            // Rows 0 and n-1 pin the end second derivatives to zero, the natural boundary
            // condition.
            m[0, 0] = 0.0
            m[0, 1] = 1.0
            m[0, 2] = 0.0

            r[0] = 0.0

            val lastIndex = n - 1
            m[lastIndex, 0] = 0.0
            m[lastIndex, 1] = 1.0
            m[lastIndex, 2] = 0.0
            r[lastIndex] = 0.0

            for (i in 1..<lastIndex) {
                val p0 = points[i - 1]
                val p1 = points[i]
                val p2 = points[i + 1]

                // Knot x values must strictly increase, since hi and hiPlus1 are divisors below.
                val hi = (p1.x - p0.x).toDouble()
                val hiPlus1 = (p2.x - p1.x).toDouble()

                m[i, 0] = hi / 6.0
                // p2.x - p0.x equals hi + hiPlus1, giving the (hi + hiPlus1)/3 diagonal; r[i] is
                // the change in slope across knot i.
                m[i, 1] = (p2.x - p0.x) / 3.0
                m[i, 2] = hiPlus1 / 6.0
                r[i] = (p2.y - p1.y) / hiPlus1 - (p1.y - p0.y) / hi
            }

            // Forward elimination clears the sub-diagonal, leaving an upper bidiagonal system.
            for (i in 1 until n) {
                val factor = m[i, 0] / m[i - 1, 1]
                m[i, 1] -= factor * m[i - 1, 2]
                m[i, 0] = 0.0
                r[i] -= factor * r[i - 1]
            }

            // Backward elimination clears the super-diagonal; m[i + 1, 0] is already zero, so the
            // diagonal is unchanged and only r changes.
            for (i in (n - 2) downTo 0) {
                val factor = m[i, 2] / m[i + 1, 1]
                m[i, 1] -= factor * m[i + 1, 0]
                m[i, 2] = 0.0
                r[i] -= factor * r[i + 1]
            }

            // Example: knots (0,0), (1,1), (2,0) give row 1 = [1/6, 2/3, 1/6] with r[1] = -2, and
            // the passes leave a = [0, -3, 0].
            for (i in 0 until n) {
                a[i] = r[i] / m[i, 1]
            }
            a
        }
    }

    /**
     * Walks from start toward end in stepSize increments, reporting each sample with its distance
     * to cursor. The loop stops before the full length, so end itself is never reported: length 10
     * with step 3 samples at 0, 3, 6 and 9. A zero-length line reports nothing, and stepSize must
     * be positive for the loop to end.
     */
    inline fun sampleAlongLine(
        start: Offset,
        end: Offset,
        cursor: Offset,
        stepSize: Float,
        action: (Offset, Float) -> Unit,
    ) {
        val dx = end.x - start.x
        val dy = end.y - start.y

        val length = sqrt(dx * dx + dy * dy)
        if (length <= 0f) {
            return
        }

        val directionX = dx / length * stepSize
        val directionY = dy / length * stepSize

        var distance = 0f
        var currentX = start.x
        var currentY = start.y

        while (distance < length) {
            val current = Offset(currentX, currentY)
            val distanceToCursor = (cursor - current).getDistance()

            action(current, distanceToCursor)

            currentX += directionX
            currentY += directionY
            distance += stepSize
        }
    }

    /**
     * Emits one spline segment: optionally its start knot, then x = start.x + step, + 2·step and
     * so on while below end.x, then the end knot. Example: knots at x 0 and 1 with step 0.25 give
     * x 0.25, 0.5, 0.75 and 1.
     */
    private inline fun sampleSegment(
        derivatives: DoubleBuffer2,
        segment: Int,
        includeStart: Boolean = true,
        action: (Float, Float) -> Unit,
    ) {
        // Each segment reads derivatives at segment and segment + 1, so indices outside 0..size-2
        // emit nothing.
        if (segment !in 0..<(derivatives.size - 1)) {
            return
        }

        val start = points[segment]
        val end = points[segment + 1]
        if (includeStart) {
            action(start.x, start.y)
        }

        val dx = end.x - start.x
        // A zero or negative span emits only the end knot.
        if (dx <= 0f) {
            action(end.x, end.y)
            return
        }

        var localX = start.x + step
        while (localX < end.x) {
            val span = dx.toDouble()
            val ratio = (localX - start.x) / span
            val oneMinusRatio = 1.0 - ratio
            // cubic spline interpolation between the two knots
            val curveY = start.y * oneMinusRatio + end.y * ratio +
                    span * span / 6.0 *
                    ((oneMinusRatio * oneMinusRatio * oneMinusRatio - oneMinusRatio) * derivatives[segment] +
                            (ratio * ratio * ratio - ratio) * derivatives[segment + 1])
            // Only interpolated y values are clamped into the vertical bounds; the knots are
            // emitted as stored.
            action(localX, curveY.coerceIn(bounds.top.toDouble(), bounds.bottom.toDouble()).toFloat())
            localX += step
        }
        action(end.x, end.y)
    }

    private inline fun sampleCurve(
        derivatives: DoubleBuffer2,
        action: (Float, Float) -> Unit,
    ) {
        val derivativeSize = derivatives.size
        // At least two derivative entries are needed to form one segment.
        if (derivativeSize < 2) {
            return
        }

        val segmentCount = derivativeSize - 1
        for (segment in 0..<segmentCount) {
            sampleSegment(derivatives, segment, includeStart = false, action = action)
        }
    }

    /**
     * Projects the cursor vertically onto the curve and inserts that spot as a knot when it lies
     * within threshold of the cursor and at least step away in x from every knot; otherwise
     * returns -1.
     */
    fun hitTestPoint(position: Offset, step: Float, threshold: Float): Int {
        val curveTarget = evaluateAt(position.x)
        if (!curveTarget.isSpecified) {
            return -1
        }

        val delta = position - curveTarget
        if (delta.getDistance() > threshold) {
            return -1
        }

        for (idx in points.indices) {
            if (abs(curveTarget.x - points[idx].x) < step) {
                return -1
            }
        }
        return addPoint(curveTarget)
    }

    /**
     * Finds the sampled curve point nearest the cursor and passes it to resolveHit. At most one
     * source is sampled: the left run when the cursor is left of the first knot, the right run
     * when it is right of the last, or else the segment under the cursor, since findSegment
     * returns -1 outside the knot range. Sampling uses the step property; the step parameter is
     * only the x gap checked in resolveHit.
     */
    fun hitTestCurve(position: Offset, step: Float, threshold: Float): Int {
        if (points.size < 2) {
            return -1
        }

        val firstPoint = points.first
        val lastPoint = points.last

        var bestDistance = Float.MAX_VALUE
        var bestPoint: Offset? = null

        // pre
        if (position.x < firstPoint.x && firstPoint.x > bounds.left) {
            // Steps from bounds.left toward the first knot the same way sampleAlongLine does, so
            // the knot itself is not a candidate.
            val a = Offset(bounds.left, firstPoint.y)
            val b = firstPoint
            val dx = b.x - a.x
            val dy = b.y - a.y
            val length = sqrt(dx * dx + dy * dy)
            if (length > 0f) {
                val vx = dx / length * this.step
                val vy = dy / length * this.step

                var dist = 0f
                var cx = a.x
                var cy = a.y
                while (dist < length) {
                    val candidate = Offset(cx, cy)
                    val delta = position - candidate
                    val distance = delta.getDistance()
                    if (distance < bestDistance) {
                        bestDistance = distance
                        bestPoint = candidate
                    }
                    cx += vx
                    cy += vy
                    dist += this.step
                }
            }
        }

        // post
        if (position.x > lastPoint.x && lastPoint.x < bounds.right) {
            val a = lastPoint
            val b = Offset(bounds.right, lastPoint.y)
            val dx = b.x - a.x
            val dy = b.y - a.y
            val length = sqrt(dx * dx + dy * dy)
            if (length > 0f) {
                val vx = dx / length * this.step
                val vy = dy / length * this.step

                var dist = 0f
                var cx = a.x
                var cy = a.y
                while (dist < length) {
                    val candidate = Offset(cx, cy)
                    val delta = position - candidate
                    val distance = delta.getDistance()
                    if (distance < bestDistance) {
                        bestDistance = distance
                        bestPoint = candidate
                    }
                    cx += vx
                    cy += vy
                    dist += this.step
                }
            }
        }

        // segment under the cursor
        val segment = findSegment(position.x)
        if (segment >= 0) {
            // Two knots are joined by a straight line, so no solve is needed.
            if (points.size == 2) {
                sampleAlongLine(firstPoint, lastPoint, position, this.step) { candidate, distance ->
                    if (distance < bestDistance) {
                        bestDistance = distance
                        bestPoint = candidate
                    }
                }
            } else {
                val derivatives = cachedDerivatives() ?: computeDerivatives()
                // includeStart keeps its default of true here, so the segment's start knot is a
                // candidate too.
                sampleSegment(derivatives, segment) { x, y ->
                    val candidate = Offset(x, y)
                    val distance = (position - candidate).getDistance()
                    if (distance < bestDistance) {
                        bestDistance = distance
                        bestPoint = candidate
                    }
                }
            }
        }

        return resolveHit(bestPoint, bestDistance, threshold, step)
    }

    /**
     * Rejects a missing or too-distant hit and any hit closer than step in x to an existing knot,
     * which keeps knot x values apart for the solve; otherwise returns addPoint's result.
     */
    private fun resolveHit(
        hit: Offset?,
        distance: Float,
        threshold: Float,
        step: Float
    ): Int {
        if (hit == null || distance > threshold) {
            return -1
        }
        for (index in points.indices) {
            if (abs(hit.x - points[index].x) < step) {
                return -1
            }
        }
        return addPoint(hit)
    }

    /**
     * Rect.contains excludes the right and bottom edges, so positions on them are rejected; with
     * fewer than two knots nothing is added.
     */
    fun tryAddPoint(position: Offset, step: Float): Int {
        if (bounds.isEmpty) {
            return -1
        }

        if (!bounds.contains(position)) {
            return -1
        }

        if (points.size < 2) {
            return -1
        }

        for (index in points.indices) {
            if (abs(position.x - points[index].x) < step) {
                return -1
            }
        }
        return addPoint(position)
    }

    /**
     * Returns the lowest matching index, not necessarily the nearest; squared distances avoid a
     * square root, and a negative threshold acts like its absolute value.
     */
    fun findPointIndex(position: Offset, threshold: Float): Int {
        val thresholdSquared = threshold * threshold
        for (index in points.indices) {
            val point = points[index]
            val delta = position - point
            if (delta.getDistanceSquared() <= thresholdSquared) {
                return index
            }
        }
        return -1
    }

    /**
     * Returns Offset.Unspecified when bounds are empty, x lies outside them, or there are fewer
     * than two knots. Outside the knot range, y stays at the end knot's y, matching the path's
     * flat runs.
     */
    private fun evaluateAt(x: Float): Offset {
        if (bounds.isEmpty) {
            return Offset.Unspecified
        }

        if (x < bounds.left || x > bounds.right) {
            return Offset.Unspecified
        }

        if (points.size <= 1) {
            return Offset.Unspecified
        }

        if (x <= points.first.x) {
            return Offset(x, points.first.y)
        }
        if (x >= points.last.x) {
            return Offset(x, points.last.y)
        }

        val segment = findSegment(x)
        if (segment < 0) {
            return Offset.Unspecified
        }

        val start = points[segment]
        val end = points[segment + 1]
        val dx = end.x - start.x
        if (dx <= 0f) {
            return Offset(x, start.y)
        }

        if (points.size == 2) {
            val t = (x - start.x) / dx
            val y = (start.y + t * (end.y - start.y))
                .coerceIn(bounds.top, bounds.bottom)
            return Offset(x, y)
        }

        val derivatives = cachedDerivatives() ?: computeDerivatives()

        val start2 = x - start.x
        val span = dx.toDouble()
        val ratio = start2 / span
        val oneMinusRatio = 1.0 - ratio

        // Same formula as sampleSegment. With knots (0,0), (1,1), (2,0) and a = [0, -3, 0], x =
        // 0.5 gives ratio 0.5, linear part 0.5 and correction (1/6)·(0.125 − 0.5)·(−3) = 0.1875,
        // so y = 0.6875 before clamping.
        val curveY = oneMinusRatio * start.y + ratio * end.y +
                (span * span) / 6.0 *
                ((oneMinusRatio * oneMinusRatio * oneMinusRatio - oneMinusRatio) * derivatives[segment] +
                        (ratio * ratio * ratio - ratio) * derivatives[segment + 1])
        val clamped = curveY
            .coerceIn(bounds.top.toDouble(), bounds.bottom.toDouble())
            .toFloat()
        return Offset(x, clamped)
    }

    /**
     * Binary search over segments that relies on knots sorted by x; x outside first..last gives
     * -1. At a shared knot either neighbour can come back: x = 1 with knots at 0, 1, 2, 3 first
     * probes segment 1 and returns it.
     */
    fun findSegment(x: Float): Int {
        if (points.size < 2) {
            return -1
        }

        val first = points.first.x
        val last = points.last.x
        if (x < first || x > last) {
            return -1
        }

        var left = 0
        var right = points.size - 2
        while (left <= right) {
            val mid = (left + right) ushr 1
            val start = points[mid]
            val end = points[mid + 1]
            when {
                x < start.x -> right = mid - 1
                x > end.x -> left = mid + 1
                else -> return mid
            }
        }
        return -1
    }

    /**
     * Returns the input itself when both coordinates are already inside, otherwise a copy moved
     * onto the nearest edge.
     */
    internal fun clampToBounds(offset: Offset): Offset {
        val clampedX = offset.x.coerceIn(bounds.left, bounds.right)
        val clampedY = offset.y.coerceIn(bounds.top, bounds.bottom)
        return if (clampedX == offset.x && clampedY == offset.y) {
            offset
        } else {
            Offset(clampedX, clampedY)
        }
    }

    /**
     * Lends the holder's matrix and two buffers to action, with getTouchState() as the output that
     * cachedDerivatives later returns. The finally block bumps the shared count and records it in
     * version even on an early return or exception, so the next cache check matches only this
     * solve.
     */
    private inline fun <T> PointerStateHolder.withWorkspace(action: (DoubleMatrix, DoubleBuffer2, DoubleBuffer2) -> T): T {
        return try {
            action(
                getPathState(),
                getHoverState(),
                getTouchState(),
            )
        } finally {
            incrementUpdateCount()
            version = updateCount
        }
    }
}
