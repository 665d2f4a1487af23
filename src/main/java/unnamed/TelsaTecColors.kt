/*
 * Holds the app's shared colors and builds Material3 ButtonColors from them. The two builder
 * functions derive disabled colors by default through scaleAlpha, which multiplies the existing
 * alpha by 0.4. primaryTextColors instead sets the disabled text alpha to a flat 0.4, whatever the
 * starting alpha.
 */
package unnamed

import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color

object TelsaTecColors {
    /** This object, for callers that reach the colors through an instance. */
    val instance: TelsaTecColors get() = this

    val primaryColor: Color = Color(0xFF3D73FF)
    val secondaryColor: Color = Color(0x143D73FF)
    val textColor: Color = Color(0xCC0F172A)
    val disabledColor: Color = Color(0x990F172A)
    val disabledContainerColor: Color = Color(0x597C7C7C)

    /**
     * Kotlin evaluates default parameters left to right, so the disabled colors follow whatever
     * container and content colors are passed. For example, primaryColor at alpha 1.0 gives a
     * disabled container at alpha 0.4.
     */
    @Stable
    fun createButtonColors(
        containerColor: Color = Color.Unspecified,
        contentColor: Color = Color.Unspecified,
        disabledContainerColor: Color = containerColor.scaleAlpha(),
        disabledContentColor: Color = contentColor.scaleAlpha()
    ): ButtonColors = ButtonColors(
        containerColor,
        contentColor,
        disabledContainerColor,
        disabledContentColor
    )

    /**
     * When scaleAlphaEnabled is false, the disabled colors equal the enabled ones, so the button
     * looks the same whether or not it is enabled.
     */
    @Stable
    fun createButtonColorsAuto(
        containerColor: Color = Color.Unspecified,
        contentColor: Color = Color.Unspecified,
        scaleAlphaEnabled: Boolean = true
    ): ButtonColors = ButtonColors(
        containerColor,
        contentColor,
        if (scaleAlphaEnabled) containerColor.scaleAlpha() else containerColor,
        if (scaleAlphaEnabled) contentColor.scaleAlpha() else contentColor
    )

    @Composable
    fun primaryTextColors(): ButtonColors = ButtonDefaults.textButtonColors(
        contentColor = textColor,
        disabledContentColor = textColor.copy(alpha = 0.4f)
    )

    /**
     * This is a member extension, so callers outside this object need its scope to use it. For
     * example, textColor at alpha 0.8 becomes 0.32.
     */
    fun Color.scaleAlpha() : Color {
        return copy(alpha = alpha * 0.4f)
    }
}
