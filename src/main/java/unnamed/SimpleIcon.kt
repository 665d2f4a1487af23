/*
 * Draws a drawable resource icon centred in a circular shadowed tile. A mode switch hides the
 * icon, shows it plain, or shows it tinted as selected. ToggleSimpleIcon maps a boolean onto the
 * two visible modes.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

@Composable
internal fun SimpleIcon(
    modifier: Modifier,
    mode: Int,
    @DrawableRes iconRes: Int,
    iconSize: Dp,
    boxSize: Dp = 36.dp,
    strokeWidth: Dp = 2.dp,
    strokeColor: Color = Color.Unspecified,
    iconAlpha: Float = 1f,
) {
    // Mode 0 renders nothing; 1 is plain and 2 is selected.
    if (mode == 0) return

    val isSelected = mode == 2
    // The tint applies only when selected and strokeColor is specified; otherwise the icon keeps
    // its own colours.
    val colorFilter = remember(isSelected, strokeColor) {
        if (isSelected && strokeColor != Color.Unspecified) ColorFilter.tint(strokeColor) else null
    }

    // The outer box adds strokeWidth on each side, so the default 36dp plus 2 × 2dp gives a 40dp
    // box.
    Box(
        modifier = modifier.size(boxSize + strokeWidth * 2),
        contentAlignment = Alignment.Center
    ) {
        // The image is first laid out at boxSize for the tile; wrapContentSize then lets the final
        // size(iconSize) centre the smaller icon inside it.
        AsyncImage(
            model = iconRes,
            contentDescription = null,
            modifier =
                Modifier
                    .size(boxSize)
                    .solidShadow(
                        6.dp,
                        0.dp,
                        6.dp,
                        Color(0x0F000000),
                        Color.White,
                        CircleShape
                    )
                    .wrapContentSize()
                    .size(iconSize),
            alpha = iconAlpha,
            colorFilter = colorFilter
        )
    }
}

@Composable
internal fun ToggleSimpleIcon(
    modifier: Modifier,
    isSelected: Boolean,
    @DrawableRes iconRes: Int,
    iconSize: Dp,
    boxSize: Dp = 36.dp,
    strokeWidth: Dp = 2.dp,
    strokeColor: Color = Color.Unspecified
) {
    // Always passes a visible mode and leaves iconAlpha at its default of 1.
    SimpleIcon(
        modifier = modifier,
        mode = if (isSelected) 2 else 1,
        iconRes = iconRes,
        iconSize = iconSize,
        boxSize = boxSize,
        strokeWidth = strokeWidth,
        strokeColor = strokeColor
    )
}
