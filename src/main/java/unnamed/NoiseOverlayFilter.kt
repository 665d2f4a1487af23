package unnamed

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * 图像调节：颗粒（参数 11）. The grain is the simplex noise overlay; display 0..100 is its mixture
 * 0..1.
 */
class NoiseOverlayFilter : AdjustableFilter {

    private val noise = SimplexNoiseOverlayFilter()

    override fun getParamType(): Int = 11

    override fun isParamSupported(paramId: Int): Boolean = paramId == 11

    override fun setParamValue(paramId: Int, value: Float) {
        // 410 is the overlay's own id for its mixture amount.
        if (paramId == 11) noise.setParameter(410, value / 100f)
    }

    override fun hasChanges(): Boolean = noise.isChanged()

    override fun reset() {
        noise.reset()
    }

    override fun createGpuFilter(): GPUImageFilter = noise
}
