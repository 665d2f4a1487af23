package unnamed

import androidx.compose.foundation.LocalIndication
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.widget.compose.NoIndication

val noSpacing: Dp
    get() = 0.dp

val gap: Dp
    get() = 6.dp

val padding: Dp
    get() = gap

/**
 * Press indication is turned off for everything inside, and the default theme colors are provided,
 * alongside any caller values.
 */
@Composable
fun AiCoreComposeTheme(
    vararg values: ProvidedValue<*>,
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(
        LocalIndication provides NoIndication.instance,
        ThemeLocals.localColors() provides ThemeLocals.defaultColors(),
        *values,
        content = content
    )
}

/**
 * The color parameter fills the background. The stroke always uses the top-level borderColor, with
 * padding inside and no outer gap.
 */
fun Modifier.border(
    color: Long = borderColor,
    shape: Shape = RectangleShape
): Modifier {
    return this.solidBorder(
        innerGap = padding,
        outerGap = noSpacing,
        gap = gap,
        borderColor = borderColor,
        backgroundColor = color,
        shape = shape
    )
}
