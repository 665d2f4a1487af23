/*
 * Describes one skin tone choice: a target ARGB color plus intensity and warmth ranges, brightness
 * and detail preservation, with defaults for everything except the label and color. The companion
 * object builds a custom option from an HSV color, supplies the fixed preset list, and tells
 * custom options apart from presets.
 */
package com.ralbenex.bodybeautify.controller.skintone

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.toArgb
import com.ralbenex.body.R
import unnamed.FloatRangeParameter
import unnamed.HsvColor

/**
 * Marked immutable so Compose can treat instances as stable and skip recomposition when an equal
 * option is passed again.
 */
@Immutable
data class SkinToneOption(
    @StringRes val labelRes: Int,
    @DrawableRes val iconRes: Int = R.drawable.skin_tone_original,
    @ColorInt val color: Int,
    val intensityRange: FloatRangeParameter =
        FloatRangeParameter(
            0.3f,
            0f,
            0.5f,
            0f,
            100f,
            Float.NaN
        ),
    val warmthRange: FloatRangeParameter =
        FloatRangeParameter(
            0f,
            -1f,
            1f,
            -100f,
            100f,
            0f
        ),
    val brightness: Float = 0f,
    val preserveDetail: Float = 0.85f
) {
    companion object {

        /**
         * Converts the HSV color to a Compose Color, then to an ARGB int, and tags it with the
         * custom label so isCustom returns true; all other fields keep their defaults.
         */
        fun fromColor(hsvColor: HsvColor): SkinToneOption {
            return SkinToneOption(
                labelRes = R.string.skin_tone_custom,
                color = hsvColor.toColor().toArgb()
            )
        }

        /**
         * Builds a new list of five presets on every call, each using the default icon, ranges,
         * brightness and detail values.
         */
        fun presets() = listOf(
            SkinToneOption(
                R.string.skin_tone_color_ivory_peach,
                color = Color.rgb(244, 190, 155)
            ),
            SkinToneOption(
                R.string.skin_tone_color_cool_porcelain,
                color = Color.rgb(235, 208, 198)
            ),
            SkinToneOption(
                R.string.skin_tone_color_peach_glow,
                color = Color.rgb(232, 166, 132)
            ),
            SkinToneOption(
                R.string.skin_tone_color_wheat_beige,
                color = Color.rgb(194, 128, 91)
            ),
            SkinToneOption(
                R.string.skin_tone_color_sun_bronze,
                color = Color.rgb(146, 88, 60)
            )
        )

        /**
         * Only the label resource is compared, so any option carrying the custom label counts as
         * custom whatever its color.
         */
        fun isCustom(option: SkinToneOption): Boolean {
            return option.labelRes == R.string.skin_tone_custom
        }
    }
}
