/*
 * Wraps the GPUImage sharpen filter behind the shared adjustable-filter interface, answering only
 * to parameter id 13. Incoming UI values are scaled before being stored. The level setter pushes
 * each new value to the GPU filter. hasChanges and reset work on that stored copy.
 */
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
    // GPUImage keeps its sharpness private, so the filter keeps its own copy.
    private var level: Float = sharpness
        set(value) {
            field = value
            // Each assignment, including the one in reset, pushes the value into the shader.
            setSharpness(value)
        }

    /** 参数 ID（统一参数索引）。 */
    val paramId: Int = 13

    override fun getParamType(): Int = paramId

    override fun isParamSupported(paramId: Int): Boolean {
        return paramId == 13
    }

    fun toUiValue(value: Float): Float {
        return value * 100f / 4f
    }

    /**
     * For example, UI 50 gives 2.0 and UI 100 gives 4.0; toUiValue reverses this, turning 2.0 back
     * into 50.
     */
    fun toSharpness(value: Float): Float {
        return value * 4f / 100f
    }

    override fun setParamValue(paramId: Int, value: Float) {
        // Values meant for other parameter ids are dropped.
        if (paramId != this.paramId) return
        level = toSharpness(value)
    }

    override fun hasChanges(): Boolean = level != 0f

    override fun reset() {
        level = 0f
    }
}
