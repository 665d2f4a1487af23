package unnamed

import androidx.annotation.FloatRange
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter

class ExposureAdjustFilter(
    @FloatRange(-10.0, 10.0)
    exposure: Float = 0f,
) : GPUImageExposureFilter(exposure), AdjustFilterItem {
    override var index: Int = 0

    /**
     * Only item 0 is adjustable; applyValue ignores other items.
     */
    override fun canAdjust(item: Int): Boolean = item == 0

    override fun applyValue(item: Int, value: Float) {
        when(item) {
            0 -> {
                exposure = toNormalized(value)
            }
            else -> {}
        }
    }

    override fun hasChanges(): Boolean = exposure != 0f

    override fun reset() {
        exposure = 0.0f
    }

    override fun toExposure(current: Float): Float = current * 35f

    /**
     * Slider values are divided by 35, so 35 maps to exposure 1; toExposure multiplies back.
     */
    override fun toNormalized(exposure: Float): Float = exposure / 35f
}
