package unnamed

import androidx.annotation.FloatRange
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter

/**
 * 图像调节：亮度
 */
class BrightnessFilter(
    @FloatRange(from = -1.0, to = 1.0) brightness: Float = 0f
) : GPUImageBrightnessFilter(brightness), AdjustableFilter {

    override val filterType = 1

    override fun isSupportedParam(param: Int) = param == 1

    /**
     * The display value is 200 times the brightness, so -1..1 shows as -200..200 and 0.5 shows as
     * 100.
     */
    override fun toDisplayValue(value: Float) = value * 200f

    /**
     * 转换为亮度值
     */
    override fun toBrightness(value: Float ) = value / 200f

    override fun hasChanges() = brightness != 0f

    override fun applyParam(param: Int, value: Float) {
        when(param) {
            // Params other than 1 are ignored.
            1 -> brightness = toBrightness(value)
        }
    }

    /**
     * 直接设置滤镜展示值
     */
    fun setDisplayBrightness(value: Float) {
        brightness = toBrightness(value)
    }

    override fun reset() {
        brightness = 0f
    }

}
