package unnamed

import androidx.annotation.ColorInt

/**
 * The two ends (ARGB) of a slider's gradient track.
 */
data class ColorRange(
    @ColorInt val startColor: Int,
    @ColorInt val endColor: Int,
)
