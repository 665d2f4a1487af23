package unnamed

import androidx.annotation.FloatRange
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter

/**
 * 锐化调节滤镜（参数范围 -4..4）。
 *
 * 设计：
 * - 将 UI 值按 ×4/100 映射到内部锐化强度。
 */
class SharpenAdjustFilter(
    @FloatRange(from = -4.0, to = 4.0) sharpness: Float = 0f
) : GPUImageSharpenFilter(sharpness), AdjustableFilter {
    /** 参数 ID（统一参数索引）。 */
    override val paramId: Int = 13

    override fun supportsParam(paramId: Int): Boolean {
        return paramId == 13
    }

    /**
     * Scales by 25, so sharpness 4 becomes 100 and -4 becomes -100.
     */
    override fun toUiValue(value: Float): Float {
        return value * 100f / 4f
    }

    /**
     * Inverse of toUiValue: a UI value of 50 gives sharpness 2.
     */
    override fun toSharpness(value: Float): Float {
        return value * 4f / 100f
    }

    override fun applyParam(paramId: Int, value: Float) {
        // Calls with any other parameter id are ignored.
        if (paramId != this.paramId) return
        sharpness = toSharpness(value)
    }

    override fun hasChanges(): Boolean = sharpness != 0f

    override fun reset() {
        sharpness = 0f
    }
}
