package unnamed

import androidx.annotation.FloatRange
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter

/**
 * 阴影高光特殊处理方案
 */
class ShadowHighlightFilter: GPUImageHighlightShadowFilter, AdjustFilterItem {

    override val filterType: Int
        get() = 3

    constructor(@FloatRange(from = 0.0, to = 1.0) shadows: Float = 0.0f, @FloatRange(from = 0.0, to = 1.0) highlights: Float = 1.0f) : super(
        shadows,
        highlights
    )

    /**
     * This filter handles only modes 3 and 4.
     */
    override fun isShadowOrHighlightMode(mode: Int) = mode == 3 || mode == 4


    override fun toFilterValue(mode: Int, value: Float): Float {
        // 数据交换换全为 0.0~1.0 区间
        return if (mode == 3) {
            // Mode 3 is inverted. Slider 25 gives 0.75, and toSliderValue(3, 0.75) returns 25.
            1f - normalize(value)
        } else {
            normalize(value)
        }
    }

    override fun toPercent(value: Float): Float {
        return value * 100f
    }

    override fun toSliderValue(mode: Int, value: Float): Float {
        return if (mode == 3) {
            toPercent(1 - value)
        } else {
            toPercent(value)
        }
    }

    override fun hasChanges(): Boolean {
        // Shadows 0 and highlights 1 are the defaults set by the constructor and reset().
        return shadows != 0.0f || highlights != 1.0f
    }

    override fun setValue(mode: Int, value: Float) {
        if (mode == 3) {
            // Mode 3 sets highlights and mode 4 sets shadows. Other modes are ignored.
            highlights = toFilterValue(mode, value)
        } else if (mode == 4) {
            shadows = toFilterValue(mode, value)
        }
    }

    override fun normalize(value: Float): Float {
        return value / 100f
    }

    override fun reset() {
        shadows = 0f
        highlights = 1f
    }

}
