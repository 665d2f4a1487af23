package unnamed

import androidx.compose.ui.geometry.Offset

/**
 * Two ranges, one per axis, describing a rectangle.
 */
data class Range2D(
    val xRange: FloatRange2 = FloatRange2(0f, 0f),
    val yRange: FloatRange2 = FloatRange2(0f, 0f)
) {

    var xStart: Float
        get() = xRange.startValue
        set(value) {
            xRange.start = value
        }

    var yStart: Float
        get() = yRange.startValue
        set(value) {
            yRange.start = value
        }

    var xEnd: Float
        get() = xRange.endValue
        set(value) {
            xRange.end = value
        }

    var yEnd: Float
        get() = yRange.endValue
        set(value) {
            yRange.end = value
        }

    /**
     * Maps [offset] through [xRange] and [yRange].
     */
    fun scaleOffset(offset: Offset, w: Float, h: Float): Offset = Offset(
        scaleX(offset.x, w),
        scaleY(offset.y, h)
    )

    /**
     * Maps [x] through [xRange].
     */
    fun scaleX(x: Float, w: Float): Float = xRange.moveWithin(x, w)

    /**
     * Maps [y] through [yRange].
     */
    fun scaleY(y: Float, h: Float): Float = yRange.moveWithin(y, h)

    /**
     * check if it's a point which mean 0 width and 0 height
     */
    fun isPoint() = xRange.startValue == xRange.endValue && yRange.startValue == yRange.endValue

    fun reset() {
        xRange.start = 0f
        xRange.end = 0f
        yRange.start = 0f
        yRange.end = 0f
    }

}
