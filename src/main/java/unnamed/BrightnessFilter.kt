/*
 * Wraps the GPUImage brightness filter as an adjustable filter with one parameter, id 1. A display
 * value from the UI is divided by 200 into the -1..1 brightness range. Every assignment to level
 * also pushes the value into the GPU filter, and a level of 0 counts as unchanged.
 */
package unnamed

import androidx.annotation.FloatRange
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter

/**
 * 图像调节：亮度
 */
class BrightnessFilter(
    @FloatRange(from = -1.0, to = 1.0) brightness: Float = 0f
) : GPUImageBrightnessFilter(brightness), AdjustableFilter {

    // GPUImage keeps its brightness private, so the filter keeps its own copy.
    private var level: Float = brightness
        set(value) {
            field = value
            setBrightness(value)
        }

    override fun getParamType() = 1

    override fun isParamSupported(paramId: Int) = paramId == 1

    /**
     * Display and brightness scales are inverse: display 100 becomes brightness 0.5, and 0.5 shows
     * as 100.
     */
    fun toDisplayValue(value: Float) = value * 200f

    /**
     * 转换为亮度值
     */
    fun toBrightness(value: Float ) = value / 200f

    override fun hasChanges() = level != 0f

    override fun setParamValue(paramId: Int, value: Float) {
        when(paramId) {
            1 -> level = toBrightness(value)
        }
    }

    /**
     * 直接设置滤镜展示值
     */
    fun setDisplayBrightness(value: Float) {
        level = toBrightness(value)
    }

    override fun reset() {
        level = 0f
    }

}
