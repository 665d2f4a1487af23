package unnamed

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter

/**
 * 图像调节：饱和度（参数 8）。Display -100..100 maps to GPUImage's saturation 0..2 (1 is neutral).
 */
class AmountAdjustFilter : GPUImageSaturationFilter(1f), AdjustableFilter {

    // GPUImage keeps its saturation private, so the filter keeps its own copy.
    private var level: Float = 0f
        set(value) {
            field = value
            setSaturation(1f + value)
        }

    override fun getParamType(): Int = 8

    override fun isParamSupported(paramId: Int): Boolean = paramId == 8

    override fun setParamValue(paramId: Int, value: Float) {
        if (paramId == 8) level = value / 100f
    }

    override fun hasChanges(): Boolean = level != 0f

    override fun reset() {
        level = 0f
    }
}
