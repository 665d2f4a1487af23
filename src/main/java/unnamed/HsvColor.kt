/*
 * Holds a colour as HSV, built through Android's colorToHSV from a Compose Color or an ARGB int.
 */
package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * A colour as hue (0..360), saturation and value (0..1).
 */
@Immutable
data class HsvColor(val hue: Float, val saturation: Float, val value: Float) {
    constructor(color: Color) : this(color.toArgb())

    constructor(argb: Int) : this(FloatArray(3).also { android.graphics.Color.colorToHSV(argb, it) })

    private constructor(hsv: FloatArray) : this(hsv[0], hsv[1], hsv[2])

    /**
     * Clamping keeps Color.hsv from rejecting out-of-range values, e.g. hue 400 becomes 360.
     */
    fun toColor(): Color = Color.hsv(hue.coerceIn(0f, 360f), saturation.coerceIn(0f, 1f), value.coerceIn(0f, 1f))
}
