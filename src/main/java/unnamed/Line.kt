/*
 * Models an infinite 2D line as one of three sealed cases, chosen by slope. A NaN slope gives a
 * vertical line, zero gives a horizontal one, and any other value gives a slanted line stored as
 * slope2·x + yCoef·y + intercept = 0. Lines are built through the companion factories, which pick
 * the case from a point and a slope or from two points. Each case answers distance, side,
 * projection, reflection and intersection queries. The Into variants write into a caller-supplied
 * PointF, while project, reflect and intersect allocate a new one, and slanted lines hand
 * mixed-case intersections to the vertical or horizontal side.
 */
package unnamed

import android.graphics.PointF
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * The point is kept as given; slope is NaN only for vertical lines, which is what hasSlope reports
 * as false.
 */
sealed class Line(val point: PointF, val slope: Float) {
    abstract fun perpendicularThrough(px: Float, py: Float): Line

    abstract fun shift(distance: Float): Line

    abstract fun xAt(y: Float): Float

    abstract fun yAt(x: Float): Float

    abstract fun distance(px: Float, py: Float): Float

    abstract fun isOn(px: Float, py: Float): Boolean

    abstract fun isParallel(other: Line): Boolean

    abstract fun isAbove(px: Float, py: Float): Boolean

    abstract fun isBelow(px: Float, py: Float): Boolean

    abstract fun projectInto(px: Float, py: Float, out: PointF)

    abstract fun reflectInto(px: Float, py: Float, out: PointF)

    abstract fun intersectInto(other: Line, out: PointF): Boolean

    fun hasSlope() = !slope.isNaN()

    fun project(px: Float, py: Float) = PointF().also { projectInto(px, py, it) }

    fun reflect(px: Float, py: Float) = PointF().also { reflectInto(px, py, it) }

    /**
     * Returns null when intersectInto reports false, which happens for distinct parallel lines;
     * coincident lines yield a point lying on them.
     */
    fun intersect(other: Line) = PointF().run {
        if (intersectInto(other, this)) this else null
    }

    fun distanceTo(point: PointF) = distance(point.x, point.y)

    class VerticalLine(point: PointF) : Line(point, Float.NaN) {
        val x = point.x

        override fun perpendicularThrough(px: Float, py: Float): Line {
            // reflect keeps py, so the horizontal line through the reflected point also passes
            // through (px, py).
            return HorizontalLine(reflect(px, py))
        }

        override fun shift(distance: Float): Line {
            // Only x matters for a vertical line, so the new point's y is 0; a positive distance
            // moves the line toward larger x.
            return VerticalLine(PointF(x + distance, 0F))
        }

        override fun xAt(y: Float) = x

        override fun yAt(x: Float) = Float.NaN

        override fun distance(px: Float, py: Float) = abs(px - x)

        // Exact float comparison, so a point off by rounding error counts as not on the line.
        override fun isOn(px: Float, py: Float) = x == px

        override fun isParallel(other: Line) = other is VerticalLine

        // Side tests compare x only: points with larger x are above, smaller x below.
        override fun isAbove(px: Float, py: Float) = px > x

        override fun isBelow(px: Float, py: Float) = px < x

        override fun intersectInto(other: Line, out: PointF): Boolean {
            return if (other is VerticalLine) {
                if (other.x == x) {
                    // Coincident vertical lines report (x, 0) as their meeting point.
                    out.set(other.x, 0F)
                    true
                } else {
                    false
                }
            } else {
                // Any non-vertical line has a defined yAt, e.g. a horizontal line at y = 3 gives
                // (x, 3).
                out.set(x, other.yAt(x))
                true
            }
        }

        override fun projectInto(px: Float, py: Float, out: PointF) {
            out.set(x, py)
        }

        override fun reflectInto(px: Float, py: Float, out: PointF) {
            // Mirrors across x: with x = 2 the point (5, 1) maps to (-1, 1).
            out.set(2F * x - px, py)
        }

        // Equality and hash depend only on x, not on the stored point's y.
        override fun equals(other: Any?) = other is VerticalLine && other.x == x

        override fun hashCode() = x.hashCode()
    }

    class HorizontalLine(point: PointF) : Line(point, 0F) {
        val y = point.y

        override fun perpendicularThrough(px: Float, py: Float): Line {
            // reflect keeps px, so the vertical line through the reflected point also passes
            // through (px, py).
            return VerticalLine(reflect(px, py))
        }

        override fun shift(distance: Float): Line {
            // Only y matters, so x is 0; a positive distance moves the line toward larger y.
            return HorizontalLine(PointF(0F, y + distance))
        }

        override fun xAt(y: Float) = Float.NaN

        override fun yAt(x: Float) = y

        override fun distance(px: Float, py: Float) = abs(py - y)

        override fun isOn(px: Float, py: Float) = y == py

        override fun isParallel(other: Line) = other is HorizontalLine

        /**
         * Side tests compare y only: larger y is above, smaller y below.
         */
        override fun isAbove(px: Float, py: Float) = py > y

        override fun isBelow(px: Float, py: Float) = py < y

        override fun intersectInto(other: Line, out: PointF): Boolean {
            return if (other is HorizontalLine) {
                if (other.y == y) {
                    // Coincident horizontal lines report (0, y) as their meeting point.
                    out.set(0F, y)
                    true
                } else {
                    false
                }
            } else {
                // A vertical other returns its own x; a slanted other solves its equation for this
                // y.
                out.set(other.xAt(y), y)
                true
            }
        }

        override fun projectInto(px: Float, py: Float, out: PointF) {
            out.set(px, y)
        }

        override fun reflectInto(px: Float, py: Float, out: PointF) {
            // Mirrors across y: with y = 1 the point (3, 4) maps to (3, -2).
            out.set(px, 2F * y - py)
        }

        override fun equals(other: Any?) = other is HorizontalLine && other.y == y

        override fun hashCode() = y.hashCode()
    }

    /**
     * With yCoef at -1 the stored equation reads y = slope2·x + intercept, so point (1, 3) with
     * slope 2 gives intercept 3 - 1·2 = 1.
     */
    class SlantedLine(point: PointF, slope: Float) : Line(point, slope) {
        /**
         * Starts equal to slope; the evaluation methods read slope2, while perpendicularThrough
         * and isParallel read slope.
         */
        var slope2 = slope

        var yCoef = -1F

        /**
         * Only shift and update change it after construction.
         */
        var intercept = point.y - point.x * slope
            private set

        // Reused line perpendicular to this one, moved to each projected point
        val perpendicular by lazy {
            // Created on the first projection with slope -1/slope, so slope 2 gives -0.5.
            perpendicularOf(slope)
        }

        override fun perpendicularThrough(px: Float, py: Float): Line {
            return SlantedLine(PointF(px, py), -1F / slope)
        }

        override fun shift(distance: Float): Line {
            // delta is |distance|·sqrt(slope² + 1), the change in intercept that moves the line by
            // distance measured at right angles; slope 1 and distance 1 give about 1.414.
            val delta = sqrt(distance.pow(2) * (slope.pow(2) + 1F))
            return SlantedLine(PointF(), slope).apply {
                slope2 = this@SlantedLine.slope2
                yCoef = this@SlantedLine.yCoef
                // A positive distance lowers the intercept; a negative one raises it, and zero
                // leaves it unchanged since delta is 0.
                if (distance > 0F) {
                    intercept = this@SlantedLine.intercept - delta
                } else {
                    intercept = this@SlantedLine.intercept + delta
                }
                // The new line was built from the origin, so its point is moved to (0, intercept)
                // to stay on the line.
                point.y = yAt(0F)
            }
        }

        override fun xAt(y: Float) = (y - intercept) / slope2

        override fun yAt(x: Float) = x * slope2 + intercept

        override fun distance(px: Float, py: Float): Float {
            // Point-to-line distance |a·px + b·py + c| / sqrt(a² + b²); for y = x the point (1, 0)
            // is about 0.707 away.
            return abs(
                (px * slope2 + py * yCoef + intercept) /
                        hypot(slope2.toDouble(), yCoef.toDouble()).toFloat()
            )
        }

        override fun isOn(px: Float, py: Float): Boolean {
            return px * slope2 + py * yCoef + intercept == 0F
        }

        override fun isParallel(other: Line): Boolean {
            return other is SlantedLine && slope == other.slope
        }

        /**
         * True when py is smaller than yAt(px); for y = x the point (2, 1) gives 2 - 1 + 0 = 1 >
         * 0.
         */
        override fun isAbove(px: Float, py: Float): Boolean {
            return px * slope2 + py * yCoef + intercept > 0F
        }

        override fun isBelow(px: Float, py: Float): Boolean {
            return px * slope2 + py * yCoef + intercept < 0F
        }

        override fun intersectInto(other: Line, out: PointF): Boolean {
            return if (other is SlantedLine) {
                // Equal lines share every point, so the stored point is returned.
                if (this == other) {
                    out.set(point)
                    true
                } else {
                    if (isParallel(other)) {
                        false
                    } else {
                        // Sets the two y = slope2·x + intercept equal: y = x and y = -x + 2 give x
                        // = (2 - 0) / (1 - (-1)) = 1, then y = 1.
                        val x =
                            (other.intercept - intercept) / (slope2 - other.slope2)
                        out.set(x, yAt(x))
                        true
                    }
                }
            } else {
                // Vertical and horizontal lines handle meeting a slanted one, so the call is
                // turned around.
                other.intersectInto(this, out)
            }
        }

        override fun projectInto(px: Float, py: Float, out: PointF) {
            // Moves the shared perpendicular through (px, py) and recomputes its intercept; where
            // it crosses this line is the projection.
            perpendicular.point.set(px, py)
            perpendicular.update()
            intersectInto(perpendicular, out)
        }

        override fun reflectInto(px: Float, py: Float, out: PointF) {
            val tmp = PointF()
            // Projects first, then mirrors across the foot point: reflected = 2·foot − p.
            projectInto(px, py, tmp)
            out.set(2F * tmp.x - px, 2F * tmp.y - py)
        }

        override fun equals(other: Any?): Boolean {
            // Compares coefficients only, so lines built from different points of the same line
            // can be equal.
            return other is SlantedLine && slope2 == other.slope2 &&
                    yCoef == other.yCoef && intercept == other.intercept
        }

        override fun hashCode(): Int {
            var result = slope2.hashCode()
            result = 31 * result + yCoef.hashCode()
            result = 31 * result + intercept.hashCode()
            return result
        }

        private fun update() {
            // Recomputes intercept so the line passes through the current point with slope slope2.
            intercept = point.y - slope2 * point.x
        }

        private companion object {
            /**
             * Starts at the origin; projectInto moves it before each use.
             */
            fun perpendicularOf(slope: Float): SlantedLine {
                return SlantedLine(PointF(), -1F / slope)
            }
        }
    }

    companion object {
        fun fromPointAndSlope(origin: PointF, slope: Float): Line {
            // A NaN slope selects a vertical line, exactly zero a horizontal one, any other value
            // a slanted line through origin.
            return when {
                slope.isNaN() -> {
                    VerticalLine(origin)
                }
                slope == 0F -> {
                    HorizontalLine(origin)
                }
                else -> {
                    SlantedLine(origin, slope)
                }
            }
        }

        fun fromPoints(a: PointF, b: PointF): Line {
            return fromPointAndSlope(a, slopeBetween(a, b))
        }

        /**
         * Equal x values, including identical points, give NaN so fromPoints yields a vertical
         * line; a = (0, 0), b = (2, 4) gives (0 - 4) / (0 - 2) = 2.
         */
        fun slopeBetween(a: PointF, b: PointF): Float {
            return if (a.x == b.x) {
                Float.NaN
            } else {
                (a.y - b.y) / (a.x - b.x)
            }
        }
    }
}
