/*
 * Composes the portrait layout of the facial remodeling controls as one full-width column. From
 * top to bottom it holds an optional global/skin switch, an optional level slider and a panel with
 * a reset button and the effects list. The function only reads the state object and passes every
 * user action on to the matching callback in callbacks, so no state changes here.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun FacialRemodelingContentPortrait(
    state: FacialRemodelingContentState,
    callbacks: FacialRemodelingContentCallbacks
) {
    Column(
        modifier = Modifier.consumeOtherPointers().fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The global/skin switch is only composed while showIndicator is set, and sits above the
        // controls panel.
        if (state.showIndicator) SkinSegmentationSwitch(
            modifier = Modifier,
            visible = true,
            checked = state.indicatorSelectedIndex == 1,
            onCheckedChange = { callbacks.onIndicatorChanged(if (it) 1 else 0, true) },
        )
        // The slider is composed only while sliderState is non-null, and its touch start, change
        // and end go to separate callbacks.
        state.sliderState?.let { sliderState ->
            HorizontalTextSlider(
                label = stringResource(com.ralbenex.commont.R.string.level),
                sliderState = sliderState,
                verticalArrangement = Arrangement.Center,
                onValueChange = callbacks.onSliderValuesChange,
                onStart = callbacks.onSliderTouchStart,
                onEnd = callbacks.onSliderTouchEnd,
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth().background(Color(0xFAFFFFFF)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SkinResetButton(
                    onClick = callbacks.onResetClick
                )
                VerticalDivider()
                // Modifier.weight(1f) gives the effects list the row width left over after the
                // reset button and the divider.
                commonEffectsList(
                    state.effectsList,
                    state.selectedEffectIndex,
                    callbacks.onEffectItemClick,
                    Modifier.weight(1f),
                    state.effectChangeFlags
                )
            }
        }
    }
}
