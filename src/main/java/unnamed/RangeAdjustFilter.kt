package unnamed

import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter

/**
 * 图像调节：色温（参数 9）与色调（参数 10），one white-balance pass. Display -100..100 moves the
 * temperature 2000K around GPUImage's neutral 5000K and the tint over -100..100.
 */
class RangeAdjustFilter : GPUImageWhiteBalanceFilter(NEUTRAL_TEMPERATURE, 0f), AdjustableFilter {

    // GPUImage keeps both values private, so the filter keeps its own copies.
    private var temperatureLevel: Float = 0f
        set(value) {
            field = value
            setTemperature(NEUTRAL_TEMPERATURE + value * 20f)
        }
    private var tintLevel: Float = 0f
        set(value) {
            field = value
            setTint(value)
        }

    override fun getParamType(): Int = 9

    override fun isParamSupported(paramId: Int): Boolean = paramId == 9 || paramId == 10

    override fun setParamValue(paramId: Int, value: Float) {
        when (paramId) {
            9 -> temperatureLevel = value
            10 -> tintLevel = value
        }
    }

    override fun hasChanges(): Boolean = temperatureLevel != 0f || tintLevel != 0f

    override fun reset() {
        temperatureLevel = 0f
        tintLevel = 0f
    }

    private companion object {
        const val NEUTRAL_TEMPERATURE = 5000f
    }
}
