package unnamed

import com.ralbenex.bodybeautify.controller.onekey.data.KeyframeSet

/**
 * Lip group of a one-key style. Each range runs from min (at intensity 0) to value; min defaults
 * to 0 and value to 100.
 */
@DslScope
class OneKeyRangeItem : KeyframeSet(0) {
    fun setFirstRange(min: Float = 0f, value: Float = 100f) {
        // Index 0 is the first range and index 1 is the second.
        addKeyframe(0, min, value)
    }

    fun setSecondRange(min: Float = 0f, value: Float = 100f) {
        addKeyframe(1, min, value)
    }
}
