package unnamed

import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

/**
 * A vignette as GPUImage's vignette filter draws it: [color] (r, g, b in 0..1), the distances from
 * the centre where it starts and where it is full, and the centre (0..1 of the picture).
 */
data class VignetteShaderParams(
    val color: FloatArray,
    val start: Float,
    val end: Float,
    val centerX: Float,
    val centerY: Float,
) : FilterHost<GPUImageVignetteFilter> {

    override fun attachFilter(filter: GPUImageFilter) {
        if (filter !is GPUImageVignetteFilter) return
        filter.setVignetteColor(color)
        filter.setVignetteStart(start)
        filter.setVignetteEnd(end)
        filter.setVignetteCenter(PointF(centerX, centerY))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VignetteShaderParams) return false
        return color.contentEquals(other.color) && start == other.start && end == other.end &&
            centerX == other.centerX && centerY == other.centerY
    }

    override fun hashCode(): Int {
        var result = color.contentHashCode()
        result = 31 * result + start.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + centerX.hashCode()
        result = 31 * result + centerY.hashCode()
        return result
    }
}
