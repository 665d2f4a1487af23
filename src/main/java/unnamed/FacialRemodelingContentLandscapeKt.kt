/*
 * Lays out the landscape face-remodeling panel as a column: a top row with a reset button, a
 * divider and the effects list, then an optional level slider and an optional segmentation switch.
 * Every value comes from state, and each user action goes to the matching member of callbacks, so
 * the composable keeps no state of its own.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun FacialRemodelingContentLandscape(
    state: FacialRemodelingContentState,
    callbacks: FacialRemodelingContentCallbacks,
) {
    Column(
        Modifier.consumeOtherPointers().fillMaxWidth().fillMaxHeight()
            .background(Color(0xFAFFFFFF)),
        Arrangement.Top,
        Alignment.Start
    ) {
        // The row holds the reset button, a divider and the effects list, all centered vertically.
        Row(
            Modifier.fillMaxWidth().background(Color(0xFFFBFBFB)), Arrangement.Start,
            Alignment.CenterVertically
        ) {
            SkinResetButton(
                startPadding = 2.dp,
                width = 56.dp,
                iconSize = 20.dp,
                textSize = 10.sp,
                onClick = callbacks.onResetClick,
            )
            VerticalDivider()
            // The list gets weight(1f), so it takes whatever row width the reset button and
            // divider leave.
            commonEffectsList(
                state.effectsList,
                state.selectedEffectIndex,
                callbacks.onEffectItemClick,
                Modifier.weight(1f),
                state.effectChangeFlags,
                8.dp,
                70.dp,
                8.dp,
                40.dp,
                30.dp,
                10.sp,
            )
        }
        // The slider is shown only while sliderState is non-null, and its value changes, touch
        // start and touch end each go to their own callback.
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
        if (state.showIndicator) {
            // Shown only while state.showIndicator is true; a change goes to
            // callbacks.onIndicatorChanged.
            SkinSegmentationSwitch(
                modifier = Modifier,
                visible = true,
                checked = state.indicatorSelectedIndex == 1,
                onCheckedChange = { callbacks.onIndicatorChanged(if (it) 1 else 0, true) },
            )
        }
    }
}
