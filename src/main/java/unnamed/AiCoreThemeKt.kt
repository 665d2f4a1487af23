package unnamed

import androidx.compose.foundation.LocalIndication
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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

/** The AI screens' colours: the app's primary and its light tint, and the soft shadow and outline. */
val primaryColor: Color
    get() = TelsaTecColors.primaryColor

val secondaryColor: Color
    get() = TelsaTecColors.secondaryColor

val tintColor: Color
    get() = primaryColor

val borderColor: Color
    get() = Color(0x26333333)

val outlineColor: Color
    get() = borderColor

val buttonBorderColor: Color
    get() = Color.White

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
 * The color parameter fills the shape over a soft shadow in the top-level borderColor, blurred by
 * padding and dropped by gap.
 */
fun Modifier.border(
    color: Color,
    shape: Shape = RectangleShape
): Modifier {
    return this.solidBorder(
        blurRadius = padding,
        offsetX = noSpacing,
        offsetY = gap,
        shadowColor = borderColor,
        borderColor = color,
        shape = shape
    )
}
