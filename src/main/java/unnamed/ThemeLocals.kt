/*
 * Two static composition locals whose defaults are Material 3's Typography and light colour
 * scheme; the accessor functions return these same instances.
 */
package unnamed

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** The AI-core screens' theme locals: typography and colours, with Material 3 defaults. */
object ThemeLocals {
    val typography: ProvidableCompositionLocal<Typography> = staticCompositionLocalOf { Typography() }

    /**
     * Private, so callers reach it only through localColors(); its default comes from
     * defaultColors().
     */
    private val colors: ProvidableCompositionLocal<ColorScheme> = staticCompositionLocalOf { defaultColors() }

    fun localTypography(): ProvidableCompositionLocal<Typography> = typography

    fun localColors(): ProvidableCompositionLocal<ColorScheme> = colors

    fun defaultColors(): ColorScheme = lightColorScheme()
}
