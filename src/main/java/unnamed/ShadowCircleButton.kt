/*
 * Two composables that draw a clickable circular box styled by `solidBorder` with a circle shape,
 * a 6 dp blur and a 6 dp downward offset. The back-button variant forwards its arguments to the
 * general one with empty content. Modifier order matters: `clickable` comes before `padding`, so
 * the tap area includes the padding, while `solidBorder` applies only to the inset area.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ShadowCircleBackButton(
    modifier: Modifier,
    values: PaddingValues = PaddingValues(5.dp),
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // The trailing empty lambda is the content, so nothing is placed inside the circle.
    ShadowCircleButton(modifier = modifier, values = values, enabled = enabled, onClick = onClick) {}
}

@Composable
fun ShadowCircleButton(
    modifier: Modifier,
    values: PaddingValues = PaddingValues(0.dp),
    enabled: Boolean = true,
    onClick: () -> Unit,
    content: @Composable BoxScope.() -> Unit,
) {

    // Remembered so the same source survives recompositions. With `indication = null`, presses
    // draw no ripple or highlight, and `enabled = false` stops `onClick` from firing.
    val mutableInteractionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .clickable(
                interactionSource = mutableInteractionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick
            )
            .padding(values)
            .solidBorder(
                blurRadius = 6.dp,
                offsetX = 0.dp,
                offsetY = 6.dp,
                shadowColor = Color(0x0F000000),
                borderColor = Color.White,
                shape = CircleShape
            ),
        contentAlignment = Alignment.Center,
        content = content
    )
}
