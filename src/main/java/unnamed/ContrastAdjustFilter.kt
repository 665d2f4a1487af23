/*
 * Adjusts image contrast through GPUImage's contrast filter, driven by a slider value. The applied
 * contrast is kept in level so that changes can be detected and undone.
 */
package unnamed

import androidx.annotation.FloatRange
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter

class ContrastAdjustFilter(
    @FloatRange(from = 0.0, to = 4.0) contrast: Float = 1f
) : GPUImageContrastFilter(contrast), AdjustableFilter {
    // GPUImage keeps its contrast private, so the filter keeps its own copy.
    private var level: Float = contrast
        set(value) {
            field = value
            setContrast(value)
        }

    override fun getParamType(): Int = 2

    // 2 is the contrast parameter
    override fun isParamSupported(paramId: Int): Boolean = paramId == 2

    /**
     * Neutral contrast 1 maps to slider 0: contrast 2 gives 200 and 0 gives -200. sliderToContrast
     * inverts this, so slider 0 gives exactly 1f and hasChanges stays false.
     */
    fun contrastToSlider(value: Float): Float = (value - 1f) * 200f

    fun sliderToContrast(value: Float): Float = value / 200f + 1f

    override fun hasChanges(): Boolean = level != 1f

    override fun setParamValue(paramId: Int, value: Float) {
        if (paramId == 2) level = sliderToContrast(value)
    }

    override fun reset() {
        level = 1f
    }
}
