/*
 * Exposes GPUImage's exposure filter through the adjustable-filter calls: parameter 0 takes a
 * value, divides it by 35 and sends the result through the level setter to the shader, while
 * hasChanges and reset read and clear that kept level.
 */
package unnamed

import androidx.annotation.FloatRange
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter

class ExposureAdjustFilter(
    @FloatRange(-10.0, 10.0)
    exposure: Float = 0f,
) : GPUImageExposureFilter(exposure), AdjustableFilter {
    var index: Int = 0

    // GPUImage keeps its exposure private, so the filter keeps its own copy.
    private var level: Float = exposure
        set(value) {
            field = value
            setExposure(value)
        }

    override fun getParamType(): Int = index

    /**
     * Only item 0 is adjustable; setParamValue ignores other items.
     */
    override fun isParamSupported(paramId: Int): Boolean = paramId == 0

    override fun setParamValue(paramId: Int, value: Float) {
        when(paramId) {
            0 -> {
                // A value of 35 gives exposure 1.0, and 17.5 gives 0.5.
                level = toNormalized(value)
            }
            else -> {}
        }
    }

    override fun hasChanges(): Boolean = level != 0f

    override fun reset() {
        level = 0.0f
    }

    fun toExposure(current: Float): Float = current * 35f

    fun toNormalized(exposure: Float): Float = exposure / 35f
}
