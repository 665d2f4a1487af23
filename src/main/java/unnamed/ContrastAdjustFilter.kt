package unnamed

import androidx.annotation.FloatRange
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter

class ContrastAdjustFilter(
    @FloatRange(from = 0.0, to = 4.0) contrast: Float = 1f
) : GPUImageContrastFilter(contrast), AdjustableFilter {
    override val paramType: Int = 2

    // 2 is the contrast parameter
    override fun isParamSupported(type: Int): Boolean = type == 2

    /**
     * Linear map with neutral contrast 1 at slider 0: 1.5 gives 100, 0 gives -200, 4 gives 600.
     */
    override fun contrastToSlider(value: Float): Float = (value - 1f) * 200f

    /**
     * Inverse of contrastToSlider: slider 100 gives 1.5.
     */
    override fun sliderToContrast(value: Float): Float = value / 200f + 1f

    /**
     * Exact float comparison, so any value other than 1 counts as a change.
     */
    override fun hasChanges(): Boolean = contrast != 1f

    override fun setParamValue(type: Int, value: Float) {
        if (type == 2) contrast = sliderToContrast(value)
    }

    override fun reset() {
        contrast = 1f
    }
}
