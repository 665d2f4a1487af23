/*
 * Builds the color-adjust panel from a route selector and an adjust item page, both driven by one
 * LocalizedAdjustmentState. adjustColorPanel chooses the layout from index: for 1 the route comes
 * first, then a divider, then the page filling the remaining height; for any other index the page
 * comes first and the padded route follows. adjustItemPageContent turns state getters into
 * AdjustItemPage arguments and sends slider, color, preset and reset events back to state methods.
 * Slider start and end events are dropped.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ralbenex.newphotofix.ui.controller.adjust.LocalizedAdjustmentState

@Composable
fun adjustItemPageContent(modifier: Modifier, index: Int, state: LocalizedAdjustmentState) {
    AdjustItemPage(
        modifier,
        index,
        adjustEffectEnabled = state.isEnabled(),
        repository = state.getAdjustData(),
        usePresetPager = state.getColorIndex() == 1,
        presetsFactory = state.getPresetsLazy(),
        adjustState = state.getAdjustData().colorAdjust.selectedPaletteState.value,
        selectedSlotIndex = state.getHighlightCount(),
        onSliderStart = { ignoreCallback(it) },
        onSliderEnd = { ignoreIntCallback(it) },
        onSliderValue = { a, b -> state.setColorValue(a, b) },
        onHslColorClick = { a, b -> state.selectColor(a, b) },
        onPresetClick = { state.applyPresetData(it) },
        onResetClick = { state.applyEditResult(it) }
    )
}

@Composable
fun adjustColorPanel(modifier: Modifier = Modifier, state: LocalizedAdjustmentState, index: Int) {
    Surface(modifier, color = Color.White) {
        Column(
            Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (index == 1) {
                // Tapping a route item passes its type to selectColorIndex, which getColorIndex
                // then returns on the next read.
                AdjustRoute(modifier = Modifier, state.getColorIndex(), state.getPresetsLazy().value, false) { item ->
                    state.selectColorIndex(item.type)
                }
                HorizontalDivider(
                    color = TelsaTecColors.instance.disabledContainerColor
                )
                // Inside the Column, weight(1f) makes the page take the height left after the
                // route and divider; the literal 1 matches the index of this branch.
                adjustItemPageContent(modifier = Modifier.weight(1f), 1, state)
            } else {
                // In this branch the page gets no weight, so it keeps its own height above the
                // route.
                adjustItemPageContent(modifier = Modifier, index, state)
                AdjustRoute(Modifier.padding(top = 12.dp), state.getColorIndex(), state.getPresetsLazy().value, false) { item ->
                    state.selectColorIndex(item.type)
                }
            }
        }
    }
}

// No-op handlers for the page's gesture and edit-index events.
private fun ignoreCallback(value: Int) {

}

private fun ignoreIntCallback(value: Int) {

}
