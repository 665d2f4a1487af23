package unnamed

import androidx.compose.ui.geometry.Offset

/**
 * One tone-curve change for ToneCurveRenderer: a single channel by its type bit (1 RGB, 2 red,
 * 4 green, 8 blue) with its normalized control points, or several channels at once.
 */
sealed class ToneCurveItem {
    abstract fun isValid(): Boolean

    sealed class Channel(private val points: List<Offset>) : ToneCurveItem() {
        fun points(): List<Offset> = points

        // A spline needs at least two control points.
        override fun isValid(): Boolean = points.size >= 2

        override fun equals(other: Any?): Boolean =
            other != null && other.javaClass == javaClass && (other as Channel).points == points

        override fun hashCode(): Int = javaClass.hashCode() * 31 + points.hashCode()

        override fun toString(): String = "${javaClass.simpleName}(${points.size} points)"
    }

    class OneCurve(points: List<Offset>) : Channel(points)

    class TwoCurve(points: List<Offset>) : Channel(points)

    class FourCurve(points: List<Offset>) : Channel(points)

    class EightCurve(points: List<Offset>) : Channel(points)

    data class CompositeCurve(private val channels: List<Channel>) : ToneCurveItem() {
        fun channels(): List<Channel> = channels

        override fun isValid(): Boolean = channels.isNotEmpty() && channels.all { it.isValid() }
    }
}
