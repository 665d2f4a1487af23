/*
 * A GPUImage highlight/shadow filter driven by 0 to 100 slider values. Mode 3 sets highlights
 * inverted, and mode 4 sets shadows directly. Both levels are mirrored in private fields whose
 * setters push each change to the GPU filter. hasChanges and reset compare against the defaults:
 * shadows 0 and highlights 1.
 */
package unnamed

import androidx.annotation.FloatRange
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter

/**
 * 阴影高光特殊处理方案
 */
class ShadowHighlightFilter: GPUImageHighlightShadowFilter, AdjustableFilter {

    override fun getParamType(): Int = 3

    constructor(@FloatRange(from = 0.0, to = 1.0) shadows: Float = 0.0f, @FloatRange(from = 0.0, to = 1.0) highlights: Float = 1.0f) : super(
        shadows,
        highlights
    ) {
        // These assignments go through the setters, so the GPU filter receives the values again.
        shadowLevel = shadows
        highlightLevel = highlights
    }

    // GPUImage keeps both values private, so the filter keeps its own copies.
    private var shadowLevel: Float = 0f
        set(value) {
            field = value
            setShadows(value)
        }
    private var highlightLevel: Float = 1f
        set(value) {
            field = value
            setHighlights(value)
        }

    /**
     * These are the same two ids that setParamValue handles.
     */
    override fun isParamSupported(paramId: Int) = paramId == 3 || paramId == 4


    /**
     * For mode 3 the slider is inverted: 30 becomes 1 − 0.3 = 0.7. Any other mode gives 0.3.
     */
    fun toFilterValue(mode: Int, value: Float): Float {
        // 数据交换换全为 0.0~1.0 区间
        return if (mode == 3) {
            1f - normalize(value)
        } else {
            normalize(value)
        }
    }

    fun toPercent(value: Float): Float {
        return value * 100f
    }

    /**
     * This is the inverse of toFilterValue. For mode 3, a filter value of 0.7 returns 30.
     */
    fun toSliderValue(mode: Int, value: Float): Float {
        return if (mode == 3) {
            toPercent(1 - value)
        } else {
            toPercent(value)
        }
    }

    /**
     * The filter counts as changed when either level differs from its default.
     */
    override fun hasChanges(): Boolean {
        return shadowLevel != 0.0f || highlightLevel != 1.0f
    }

    /**
     * Ids other than 3 and 4 are ignored.
     */
    override fun setParamValue(mode: Int, value: Float) {
        if (mode == 3) {
            highlightLevel = toFilterValue(mode, value)
        } else if (mode == 4) {
            shadowLevel = toFilterValue(mode, value)
        }
    }

    fun normalize(value: Float): Float {
        return value / 100f
    }

    /**
     * The setters push the defaults to the GPU filter as well.
     */
    override fun reset() {
        shadowLevel = 0f
        highlightLevel = 1f
    }

}
