/*
 * Composable that lays out a scrollbar for either orientation by passing every argument unchanged
 * to the vertical or the horizontal layout function. Callers choose the axis at runtime, while
 * size, offset, state flags, settings, drag handling, indicator and modifier are passed the same
 * way in both cases.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun ScrollbarLayout(
    orientation: Orientation,
    sizeFraction: Float,
    offsetFraction: Float,
    isActive: Boolean,
    isSelected: Boolean,
    settings: ScrollbarSettings,
    dragModifier: Modifier,
    indicator: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both Orientation values are covered, so the when needs no else branch.
    when (orientation) {
        Orientation.Vertical ->
            verticalScrollbarLayout(
                sizeFraction,
                offsetFraction,
                isActive,
                isSelected,
                settings,
                dragModifier,
                indicator,
                modifier,
            )

        Orientation.Horizontal ->
            horizontalScrollbarLayout(
                sizeFraction,
                offsetFraction,
                isActive,
                isSelected,
                settings,
                dragModifier,
                indicator,
                modifier,
            )
    }
}
