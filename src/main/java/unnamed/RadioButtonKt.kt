@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButtonColors
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal const val ANIMATION_DURATION = 100

// Default RadioButton values.
internal val PADDING_INNER = 16.dp
private val PADDING = 2.dp
private val SIZE = 14.dp
private val RADIUS = SIZE / 2
private val DOT_SIZE = 8.dp

private fun DrawScope.drawRadioButton(
    dotColor: State<Color>,
    radius: State<Dp>,
    drawScope: DrawScope
) {
    val strokeWidth = with(drawScope) { STROKE_WIDTH.toPx() }
    val ringRadius = with(drawScope) { RADIUS.toPx() }
    // The stroke is centred on the path, so pulling it in by half its width keeps the ring inside
    // RADIUS: 7dp - 0.5dp = 6.5dp, so the stroke covers 6dp to 7dp.
    val adjustedRadius = ringRadius - (strokeWidth / 2)

    drawScope.drawCircle(
        dotColor.value,
        adjustedRadius,
        style = Stroke(width = strokeWidth)
    )

    // At 0dp the radius below would be negative, so the dot is skipped while fully deselected.
    if (radius.value > 0.dp) {
        drawScope.drawCircle(
            dotColor.value,
            with(drawScope) { radius.value.toPx() } - (strokeWidth / 2),
            style = Fill
        )
    }
}

/**
 * @param selected whether or not this radio button is selected
 * @param onClick called when this radio button is clicked. If `null`, then this radio button will not
 * be interactable, unless something else handles its input events and updates its state.
 * @param modifier the [Modifier] to be applied to this radio button
 * @param enabled controls the enabled state of this radio button. When `false`, this component will
 * not respond to user input, and it will appear visually disabled and disabled to accessibility
 * services.
 * @param interactionSource the [MutableInteractionSource] representing the stream of [Interaction]s
 * for this RadioButton. You can create and pass in your own `remember`ed instance to observe
 * [Interaction]s and customize the appearance / behavior of this RadioButton in different states.
 * @param colors [RadioButtonColors] that will be used to resolve the color used for this RadioButton in
 * different states. See [RadioButtonDefaults.colors].
 */
@Composable
fun MiniRadioButton(
    selected: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: RadioButtonColors = RadioButtonDefaults.colors()
) {
    // The dot grows from 0 to DOT_SIZE / 2 when selected and shrinks back over ANIMATION_DURATION
    // ms. The State is read only inside onDraw.
    val dotRadius = animateDpAsState(
        targetValue = if (selected) DOT_SIZE / 2 else 0.dp,
        animationSpec = tween(durationMillis = ANIMATION_DURATION),
        label = ""
    )
    // radioColor is internal to material3 and is reachable only through the file-level
    // suppression. It returns a Color; rememberUpdatedState makes it a State read at draw time.
    val radioColor = rememberUpdatedState(colors.radioColor(enabled, selected))
    val selectableModifier =
        if (onClick != null) {
            Modifier.selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.RadioButton,
                onClick = onClick
            )
        } else {
            // With no onClick the button has no click handling and no radio-button role in
            // semantics.
            Modifier
        }

    Canvas(
        modifier
            .then(selectableModifier)
            .wrapContentSize(Alignment.Center)
            .padding(PADDING)
            .requiredSize(SIZE),
        onDraw = { drawRadioButton(radioColor, dotRadius, this) }
    )
}
