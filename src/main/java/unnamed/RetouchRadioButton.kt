/*
 * Renders a radio button on a Compose Canvas as a ring and an inner dot, whose radius animates
 * between zero and half of INNER_DOT_SIZE when the selection changes. The composable builds the
 * animated radius and colour states and hands them to drawRadioButton as State objects. Their
 * values are therefore read inside the draw lambda. When onClick is given, a selectable modifier
 * adds click handling and radio semantics before the padding and the fixed size are applied.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButtonColors
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

const val ANIMATION_DURATION_MILLIS = 100
val RADIO_BUTTON_SIZE: Dp = 16.dp
val INNER_DOT_SIZE: Dp = 8.dp
val STROKE_WIDTH = 1.dp

// Draws the outer ring and, while the radius is positive, the filled inner dot.
private fun drawRadioButton(
    radioColor: State<Color>,
    radius: State<Dp>,
    scope: DrawScope,
) {
    val strokePx = with(scope) { STROKE_WIDTH.toPx() }
    // Half the canvas width serves as the ring radius; subtracting half the stroke keeps the
    // stroke inside the bounds, e.g. a 16px canvas with a 1px stroke gives a 7.5px ring.
    val center = scope.size.width / 2f

    scope.drawCircle(
        color = radioColor.value,
        radius = center - strokePx / 2f,
        style = Stroke(strokePx),
    )

    if (radius.value > 0.dp) {
        // At density 1 a selected button gives 4dp - 0.5px, so the dot has a 3.5px radius.
        scope.drawCircle(
            color = radioColor.value,
            radius = with(scope) { radius.value.toPx() } - strokePx / 2f,
            style = Fill,
        )
    }
}

@Composable
fun RetouchRadioButton(
    selected: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: RadioButtonColors = RadioButtonDefaults.colors()
) {
    // Targets 4dp when selected and 0dp otherwise, animating over 100 ms.
    val radius = animateDpAsState(
        targetValue = if (selected) INNER_DOT_SIZE / 2f else 0.dp,
        animationSpec = tween(durationMillis = ANIMATION_DURATION_MILLIS),
        label = ""
    )

    // radioColor is internal to material3, so the file-level suppression lets this call compile.
    // Its colour is held in a State that is read at draw time.
    val radioColor = rememberUpdatedState(colors.radioColor(enabled, selected))

    // Without onClick the button is display-only and adds no click handling or semantics.
    val selectableModifier =
        if (onClick != null) {
            Modifier
                .selectable(
                    selected = selected,
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                    role = Role.RadioButton,
                    onClick = onClick,
                )
        } else {
            Modifier
        }

    // Since padding comes after the selectable modifier, the clickable area includes
    // contentPadding, while the drawing stays 16dp.
    Canvas(
        modifier
            .then(selectableModifier)
            .padding(contentPadding)
            .size(RADIO_BUTTON_SIZE)
    ) {
        drawRadioButton(
            radioColor = radioColor,
            radius = radius,
            this,
        )
    }
}
