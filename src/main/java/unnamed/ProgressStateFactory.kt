package unnamed

import com.ralbenex.bodybeautify.controller.skintone.SkinToneOption

/** Fills a skin colour config from a tone option and the page's two slider values. */
object ProgressStateFactory {

    /**
     * [strengthValue] is the option's intensity slider, [intensityValue] its warmth slider; the
     * option gives the target colour, brightness and detail.
     */
    @JvmStatic
    fun fill(
        outAdjustments: SkinColorConfig,
        option: SkinToneOption,
        strengthValue: Float,
        intensityValue: Float,
    ) {
        outAdjustments.enabled = true
        outAdjustments.targetColor = option.color
        outAdjustments.intensity = strengthValue
        outAdjustments.warmth = intensityValue
        outAdjustments.brightness = option.brightness
        outAdjustments.preserveDetail = option.preserveDetail
    }
}
