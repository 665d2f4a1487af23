package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * Represents the colors used by a text-icon toggle button in different states.
 *
 * @param contentColor The content color of this component when enabled and unchecked. This will
 *   affect the content color of this component (both text and icon).
 * @param checkedColor The content color of this component when checked. This will affect the
 *   content color of this component (both text and icon).
 * @param disabledContentColor The content color of this component when not enabled. This will affect
 *   the content color of this component (both text and icon).
 * @param containerColor The container color of this component when enabled and unchecked.
 * @param checkedContainerColor The container color of this component when enabled and checked.
 * @param disabledContainerColor The container color of this component when not enabled.
 */
@Immutable
data class TextIconToggleButtonColors constructor(
    val contentColor: Color,
    val checkedColor: Color,
    val disabledContentColor: Color,
    val containerColor: Color,
    val checkedContainerColor: Color,
    val disabledContainerColor: Color,
) {
    /**
     * Represents the container color for this button, depending on [enabled] and [checked].
     *
     * @param enabled whether the button is enabled
     * @param checked whether the button is checked
     *
     * @return the container [Color] for this button, depending on [enabled] and [checked]
     */
    @Composable
    internal fun containerColor(enabled: Boolean, checked: Boolean): State<Color> {
        // Disabled takes precedence over checked, so a disabled, checked button gets
        // disabledContainerColor. rememberUpdatedState keeps one State instance across
        // recompositions and only updates its value, so readers holding the State see the new
        // color.
        return rememberUpdatedState(
            if (!enabled) disabledContainerColor else if (checked) checkedContainerColor else containerColor
        )
    }

    /**
     * Represents the content color for this button, depending on [enabled] and [checked].
     *
     * @param enabled whether the button is enabled
     * @param checked whether the button is checked
     *
     * @return the content [Color] for this button, depending on [enabled] and [checked]
     */
    @Composable
    internal fun contentColor(enabled: Boolean, checked: Boolean): State<Color> {
        // Same precedence as the container: not enabled always selects disabledContentColor, then
        // checked selects checkedColor, otherwise contentColor.
        return rememberUpdatedState(
            if (!enabled) disabledContentColor else if (checked) checkedColor else contentColor
        )
    }

}
