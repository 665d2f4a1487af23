package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path

/**
 * The solver buffers are instance fields shared by every call, so two concurrent calls on one
 * instance would overwrite each other's rows.
 */
class BezierPathBuilder {

    companion object {
        // Maximum supported number of segments. This is used to size internal buffers.
        const val MaxPoints = 5
    }

    private val segments: MutableList<BezierSegmentControlPoints> = mutableListOf()

    // Reusable buffers for Thomas algorithm (tridiagonal solver)
    private val lower = FloatArray(MaxPoints)
    private val diagonal = FloatArray(MaxPoints)
    private val upper = FloatArray(MaxPoints)

    // Reusable buffers for RHS and solution vectors (allocated once up to MaxPoints)
    private val rhsX = FloatArray(MaxPoints)
    private val rhsY = FloatArray(MaxPoints)
    private val solutionX = FloatArray(MaxPoints)
    private val solutionY = FloatArray(MaxPoints)

    /**
     * Computes cubic Bezier segments for n+1 points by solving a tridiagonal system and returns them for reuse.
     *
     * @param points The list of points
     * @param result A mutable list to receive the computed segments (cleared and refilled).
     *               Defaults to a new list.
     * @return The list containing the computed segments.
     */
    fun computeSegments(
        points: List<Offset>,
        result: MutableList<BezierSegmentControlPoints> = mutableListOf()
    ): MutableList<BezierSegmentControlPoints> {
        result.clear()

        // n is the segment count. Fewer than two points give n <= 0 and an empty result.
        val n = points.size - 1

        return when {
            // Single segment
            n == 1 -> {
                // With both control points on the endpoints, the single cubic is a straight line.
                val start = points[0]
                val end = points[1]
                // Use the end points themselves as control points
                result.add(BezierSegmentControlPoints(start, end))
                result
            }

            // More than one segment
            n > 1 -> {
                val numSegments = n
                // MaxPoints caps segments, not points, so up to six points are solved. With more,
                // the result is left empty.
                if (numSegments > MaxPoints) {
                    // Unsupported for more than MaxPoints segments
                    return result
                }

                // Form the tridiagonal system using reusable buffers
                for (i in 0 until numSegments) {
                    val p0 = points[i]
                    val p1 = points[i + 1]

                    // upper[i] multiplies the previous row's unknown and lower[i] the next row's,
                    // which is how solveTridiagonal reads them. Row 0 is 2*c0 + c1 = p0 + 2*p1.
                    // The last row is 2*c(n-2) + 7*c(n-1) = 8*p(n-1) + p(n).
                    when (i) {
                        0 -> {
                            upper[0] = 0f
                            diagonal[0] = 2f
                            lower[0] = 1f
                            rhsX[0] = p0.x + 2 * p1.x
                            rhsY[0] = p0.y + 2 * p1.y
                        }
                        // Last segment
                        numSegments - 1 -> {
                            upper[i] = 2f
                            diagonal[i] = 7f
                            lower[i] = 0f
                            rhsX[i] = 8 * p0.x + p1.x
                            rhsY[i] = 8 * p0.y + p1.y
                        }
                        // Middle segments
                        else -> {
                            upper[i] = 1f
                            lower[i] = 1f
                            diagonal[i] = 4f
                            rhsX[i] = 4 * p0.x + 2 * p1.x
                            rhsY[i] = 4 * p0.y + 2 * p1.y
                        }
                    }
                }

                // Thomas algorithm to solve tridiagonal system into solutionX/solutionY
                solveTridiagonal(numSegments, points, result)
            }

            else -> result
        }
    }

    /**
     * Converts a list of points into a Compose UI [Path] using cubic Bezier curves.
     *
     * The path will:
     * - Start at the first point.
     * - Draw a straight line when there are exactly two points.
     * - For each subsequent point, create a cubic Bezier segment using control points computed by solving a tridiagonal system.
     * - Call moveTo on the first point to set the starting position.
     * - Use cubicTo for each segment after the first.
     *
     * @param path An existing [Path] instance to be reused. Defaults to a new [Path].
     * @return The final [Path] representing the Bezier path.
     */
    fun List<Offset>.toPath(
        path: Path = Path(),
    ): Path {
        // Clears whatever a reused path held from an earlier call.
        path.rewind()

        when (size) {
            0 -> return path
            1 -> {
                path.moveTo(this[0].x, this[0].y)
                return path
            }

            2 -> {
                path.moveTo(this[0].x, this[0].y)
                path.lineTo(this[1].x, this[1].y)
                return path
            }
        }

        // Refills the shared segments list, which computeSegments clears first.
        val segs = computeSegments(this, segments)

        forEachIndexed { index, current ->
            if (index == 0) {
                // Start at the first point
                path.moveTo(current.x, current.y)
            } else {
                // For subsequent points, draw a cubic segment, or a straight line when none was solved
                val s = segs.getOrNull(index - 1)
                if (s == null) {
                    path.lineTo(current.x, current.y)
                    return@forEachIndexed
                }
                path.cubicTo(
                    s.firstControlPoint.x, s.firstControlPoint.y,
                    s.secondControlPoint.x, s.secondControlPoint.y,
                    current.x, current.y
                )
            }
        }

        return path
    }

    /**
     * Solves the tridiagonal system using the Thomas algorithm and constructs cubic Bezier segments.
     * The solution gives the first control points; the second control points are derived from them.
     */
    fun solveTridiagonal(n: Int, points: List<Offset>, result: MutableList<BezierSegmentControlPoints>): MutableList<BezierSegmentControlPoints> {
        // Forward sweep
        lower[0] /= diagonal[0]
        rhsX[0] /= diagonal[0]
        rhsY[0] /= diagonal[0]

        for (i in 1 until n) {
            // The pivot m never reaches zero because every row is diagonally dominant (2 > 1, 4 >
            // 2, 7 > 2). The sweep overwrites lower and rhs in place, so they are valid only right
            // after computeSegments fills them.
            val m = diagonal[i] - upper[i] * lower[i - 1]
            lower[i] /= m
            rhsX[i] = (rhsX[i] - upper[i] * rhsX[i - 1]) / m
            rhsY[i] = (rhsY[i] - upper[i] * rhsY[i - 1]) / m
        }

        // Back substitution: store solutions in solutionX/solutionY
        solutionX[n - 1] = rhsX[n - 1]
        solutionY[n - 1] = rhsY[n - 1]
        for (i in n - 2 downTo 0) {
            solutionX[i] = rhsX[i] - lower[i] * solutionX[i + 1]
            solutionY[i] = rhsY[i] - lower[i] * solutionY[i + 1]
        }

        // Construct the segments
        for (i in 0 until n) {
            // Example: points (0,0), (1,1), (2,0) solve to first control points (1/3, 0.5) and
            // (4/3, 1). The second control points are then (2/3, 1) and (5/3, 0.5).
            val startPoint = Offset(solutionX[i], solutionY[i])
            val endPoint = if (i < n - 1) {
                val nextPoint = Offset(solutionX[i + 1], solutionY[i + 1])
                val p = points[i + 1]
                // Mirrors the next segment's first control point through the shared point, which
                // keeps the tangent continuous at each join.
                Offset(2 * p.x - nextPoint.x, 2 * p.y - nextPoint.y)
            } else {
                val p0 = points[i + 1]
                // The last second control point lies midway between the final point and this
                // segment's first control point, consistent with the system's last row.
                Offset(0.5f * (p0.x + solutionX[i]), 0.5f * (p0.y + solutionY[i]))
            }

            result.add(BezierSegmentControlPoints(startPoint, endPoint))
        }

        return result
    }

    /**
     * A data class representing two control points for a cubic Bezier segment.
     * @param firstControlPoint The first control point.
     * @param secondControlPoint The second control point.
     */
    data class BezierSegmentControlPoints(
        val firstControlPoint: Offset,
        val secondControlPoint: Offset
    )
}
