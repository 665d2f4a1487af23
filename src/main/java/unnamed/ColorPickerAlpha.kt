package unnamed

import kotlinx.coroutines.flow.StateFlow
import kotlin.math.roundToInt

/**
 * The colour picker's opacity slider (0..255, opaque at first); as a function it gives the
 * label text, a percentage.
 */
class ColorPicker(alpha: Float = 255f) : BaseSlider(0f..255f, alpha, 1f) {

    fun getAlpha(): Float = getValue()

    fun valueFlow(): StateFlow<Float> = getValueStateFlow()

    operator fun invoke(alpha: Float): String = "${(alpha / 255f * 100f).roundToInt()}%"
}
