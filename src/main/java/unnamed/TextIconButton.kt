/*
 * Draws a toggleable tile with an image loaded by Coil above a text label. Container and content
 * colors come from TextIconToggleButtonColors, chosen by the enabled and checked flags. A tap
 * reports the flipped value through onCheckedChange. The caller owns checked and must pass the new
 * value back before the tile changes.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

@Composable
fun TextIconToggleButton(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    text: String,
    icon: Any?,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = LocalTextStyle.current,
    textAutoSize: TextAutoSize? = null,
    maxLines: Int = Int.MAX_VALUE,
    iconSize: DpSize = DpSize(24.dp, 24.dp),
    iconContentScale: ContentScale = ContentScale.Fit,
    tintIcon: Boolean = false,
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    verticalArrangement: Arrangement.Vertical = Arrangement.Center,
    enabled: Boolean = true,
    colors: TextIconToggleButtonColors = toggleTextIconButtonColors,
    shape: Shape = IconButtonDefaults.standardShape,
    border: BorderStroke? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    interactionSource: MutableInteractionSource? = null,
) {

    // A remembered fallback keeps the same interaction source across recompositions when the
    // caller passes none.
    val mutableInteractionSource = interactionSource ?: remember { MutableInteractionSource() }

    // Added only when a BorderStroke is given. It comes before clip, so the clip bounds the
    // background and ripple that follow, not the border itself.
    val borderModifier = if (border != null) Modifier.border(border, shape) else Modifier

    val newModifier = modifier.then(borderModifier)
        .clip(shape)

    // The order is background, toggleable, then padding. The ripple and touch area cover the whole
    // tile including contentPadding, while only the icon and text are inset.
    Column(
        modifier = newModifier
            .background(
                colors.containerColor(enabled, checked).value,
                shape
            )
            .toggleable(
                value = checked,
                interactionSource = mutableInteractionSource,
                indication = ripple(),
                enabled = enabled,
                role = Role.Checkbox,
                onValueChange = onCheckedChange
            )
            .padding(contentPadding),
        verticalArrangement = verticalArrangement,
        horizontalAlignment = horizontalAlignment
    ) {

        val contentColor = colors.contentColor(enabled, checked).value

        // Keyed on the color and tintIcon, so a filter is rebuilt only when one changes. With
        // tintIcon false the image keeps its own colors.
        val colorFilter = remember(contentColor, tintIcon) {
            if (tintIcon) ColorFilter.tint(contentColor)
            else null
        }

        // The label text also serves as the image's content description. icon is handed to Coil
        // unchanged.
        AsyncImage(
            model = icon,
            contentDescription = text,
            modifier = Modifier.size(iconSize),
            contentScale = iconContentScale,
            colorFilter = colorFilter
        )

        // With the default maxLines of Int.MAX_VALUE, long labels wrap freely unless the caller
        // limits them.
        Text(
            text = text,
            color = contentColor,
            autoSize = textAutoSize,
            maxLines = maxLines,
            style = textStyle,
        )
    }
}

/**
 * A new instance is built on each read, so it uses the TelsaTecColors values current at that moment.
 */
val toggleTextIconButtonColors: TextIconToggleButtonColors
    /**
     * Inside with(TelsaTecColors), textColor and primaryColor resolve as its members. The six
     * colors are passed by position, so their order must match the TextIconToggleButtonColors
     * constructor.
     */
    @Stable get() = with(TelsaTecColors) {
        TextIconToggleButtonColors(
            textColor,
            primaryColor,
            textColor.scaleAlpha(),
            Color.Transparent,
            Color.Transparent,
            Color.Transparent,
        )
    }
