package unnamed

import androidx.annotation.FloatRange
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter

class AdjustableVibranceFilter(
    @FloatRange(from = -1.0, to = 1.0) vibrance: Float = 0f
): GPUImageVibranceFilter(vibrance), AdjustableFilter {

    /**
     * Type 7 is the only type this filter accepts; applyValue ignores any other.
     */
    override val filterType: Int =
        7

    override fun supportsType(type: Int): Boolean {
        return type == 7
    }

    override fun hasChanges(): Boolean {
        return vibrance != 0f
    }

    // Display values are on a -100..100 scale, the filter works on -1..1.
    override fun toDisplayValue(value: Float): Float =
        value * 100f

    /**
     * Display 50 becomes 0.5.
     */
    override fun fromDisplayValue(value: Float): Float =
        value / 100f

    override fun applyValue(type: Int, value: Float) {
        when(type) {
            7 -> {
                vibrance = fromDisplayValue(value)
            }
        }
    }

    override fun reset() {
        vibrance = 0f
    }
}
