package unnamed

import android.graphics.PointF
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

/**
 * 图像调节：暗角（参数 12）. Positive values darken the corners, negative ones lighten them; at 100
 * the vignette starts at 0.3 of the radius, GPUImage's own default, and it always ends at 0.75.
 */
class StaticAdjustFilter : GPUImageVignetteFilter(PointF(0.5f, 0.5f), BLACK, END, END), AdjustableFilter {

    private var level: Float = 0f
        set(value) {
            field = value
            setVignetteColor(if (value < 0f) WHITE else BLACK)
            setVignetteStart(END - (END - 0.3f) * kotlin.math.abs(value))
        }

    override fun getParamType(): Int = 12

    override fun isParamSupported(paramId: Int): Boolean = paramId == 12

    override fun setParamValue(paramId: Int, value: Float) {
        if (paramId == 12) level = value / 100f
    }

    override fun hasChanges(): Boolean = level != 0f

    override fun reset() {
        level = 0f
    }

    private companion object {
        const val END = 0.75f
        val BLACK = floatArrayOf(0f, 0f, 0f)
        val WHITE = floatArrayOf(1f, 1f, 1f)
    }
}
