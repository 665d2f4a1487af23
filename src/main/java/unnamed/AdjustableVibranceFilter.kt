package unnamed

import androidx.annotation.FloatRange
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter

class AdjustableVibranceFilter(
    @FloatRange(from = -1.0, to = 1.0) vibrance: Float = 0f
): GPUImageVibranceFilter(vibrance), AdjustableFilter {

    /**
     * Type 7 is the only type this filter accepts; setParamValue ignores any other.
     */
    // GPUImage keeps its vibrance private, so the filter keeps its own copy.
    private var level: Float = vibrance
        set(value) {
            field = value
            setVibrance(value)
        }

    override fun getParamType(): Int =
        7

    override fun isParamSupported(paramId: Int): Boolean {
        return paramId == 7
    }

    override fun hasChanges(): Boolean {
        return level != 0f
    }

    // Display values are on a -100..100 scale, the filter works on -1..1.
    fun toDisplayValue(value: Float): Float =
        value * 100f

    /**
     * Display 50 becomes 0.5.
     */
    fun fromDisplayValue(value: Float): Float =
        value / 100f

    override fun setParamValue(paramId: Int, value: Float) {
        when(paramId) {
            7 -> {
                level = fromDisplayValue(value)
            }
        }
    }

    override fun reset() {
        level = 0f
    }
}
