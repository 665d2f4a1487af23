/*
 * Groups the event handlers for facial remodeling content: indicator, reset, category, effect item
 * and slider value and touch events.
 */
package unnamed

import androidx.compose.runtime.Stable

@Stable
data class FacialRemodelingContentCallbacks(
    val onIndicatorChanged: (Int, Boolean) -> Unit,
    val onResetClick: () -> Unit,
    val onCategorySelected: (Int) -> Unit,
    val onEffectItemClick: (Int) -> Unit,
    val onSliderValuesChange: (SliderScope, Float, Boolean) -> Unit,
    val onSliderTouchStart: (SliderScope) -> Unit,
    val onSliderTouchEnd: (SliderScope) -> Unit
)
