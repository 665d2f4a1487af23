package unnamed

import com.ralbenex.newphotofix.R

/**
 * Maps an adjust slider's label to the parameter id that presets, the preset repository and the
 * adjust filters share: 0-6 the basic group (ImageAdjustState), 7-10 the extra group
 * (AdjustSliderState), 11-13 grain, vignetting and sharpen (ImageFixAdjustState2, SharpenAdjustFilter
 * is 13), and 15-17 hue, saturation and lightness of the HSL filter (ImageFixAdjustState).
 */
object AdjustKeyMapper {

    fun toAdjustKey(labelResId: Int): Int = when (labelResId) {
        R.string.imagefix_adjust_exposure -> 0
        R.string.imagefix_adjust_brightness -> 1
        R.string.imagefix_adjust_contrast -> 2
        R.string.imagefix_adjust_highlight -> 3
        R.string.imagefix_adjust_shadows -> 4
        R.string.imagefix_adjust_whites -> 5
        R.string.imagefix_adjust_blacks -> 6
        R.string.imagefix_adjust_vibrance -> 7
        R.string.imagefix_adjust_saturation -> 8
        R.string.imagefix_adjust_temperature -> 9
        R.string.imagefix_adjust_warmth -> 10
        R.string.imagefix_adjust_grain -> 11
        R.string.imagefix_adjust_vignetting -> 12
        R.string.imagefix_adjust_sharpen -> 13
        R.string.imagefix_adjust_hue -> 15
        R.string.imagefix_adjust_hsl_saturation -> 16
        R.string.imagefix_adjust_lightness -> 17
        else -> throw IllegalArgumentException("no adjust key for label $labelResId")
    }

    /** The HSL channel (0 hue, 1 saturation, 2 lightness) of an HSL adjust key, as in Preset.hslData. */
    fun toHslKey(adjustKey: Int): Int = when (adjustKey) {
        15 -> 0
        16 -> 1
        17 -> 2
        else -> throw IllegalArgumentException("not an HSL adjust key: $adjustKey")
    }
}
