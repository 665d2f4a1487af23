package unnamed

import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter

/**
 * GPUImage's tone-curve filter set from the four channels at once (RGB, red, green, blue, the
 * order of ToneCurveItem's type bits); a channel given as null or with no points is the identity
 * curve, and [isOriginal] tells that all four are.
 */
class ToneCurveFilter : GPUImageToneCurveFilter() {
    var isOriginal: Boolean = true
        private set

    fun setControlPoints(
        rgb: Array<out PointF>?,
        red: Array<out PointF>?,
        green: Array<out PointF>?,
        blue: Array<out PointF>?
    ) {
        val channels = listOf(rgb, red, green, blue).map { points ->
            points?.takeIf { it.isNotEmpty() }?.map { PointF(it.x, it.y) }?.toTypedArray() ?: identity()
        }
        setRgbCompositeControlPoints(channels[0])
        setRedControlPoints(channels[1])
        setGreenControlPoints(channels[2])
        setBlueControlPoints(channels[3])
        isOriginal = channels.all { isIdentity(it) }
    }

    private fun identity(): Array<PointF> = arrayOf(PointF(0f, 0f), PointF(0.5f, 0.5f), PointF(1f, 1f))

    private fun isIdentity(points: Array<PointF>): Boolean = points.all { it.x == it.y } &&
        points.first().x == 0f && points.last().x == 1f
}
