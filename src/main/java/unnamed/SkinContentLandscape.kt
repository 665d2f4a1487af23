/*
 * Lays out the landscape skin panel as a full-size column on a near-white background. At the top
 * is a row holding the reset button, a divider and the effects list. Below it come an optional
 * level slider and an optional segmentation switch. What appears and which item is selected comes
 * from state. Every user action goes to a SkinContentCallbacks member and is not handled here.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.ralbenex.commont.R
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun SkinContentLandscape(
    state: SkinContentState,
    callbacks: SkinContentCallbacks,
) {
    Column(
        modifier = Modifier
            .consumeOtherPointers()
            .fillMaxWidth()
            .fillMaxHeight()
            .background(Color(0xFAFFFFFF)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFFBFBFB)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SkinResetButton(
                startPadding = 2.dp,
                width = 56.dp,
                iconSize = 20.dp,
                textSize = 10.sp,
                onClick = callbacks.onResetClick,
            )
            VerticalDivider()
            // weight(1f) gives the list whatever width is left after the reset button and the
            // divider. A click passes both the index and the item at that index in state.effects.
            commonEffectsList(
                list = state.effects,
                selectedIndex = state.selectedIndexValue,
                onItemClick = { callbacks.onItemClick(it, state.effects[it]) },
                modifier = Modifier.weight(1f),
                horizontalPadding = 8.dp,
                rowHeight = 70.dp,
                itemSpacing = 8.dp,
                itemWidth = 40.dp,
                itemHeight = 20.dp,
                textSize = 10.sp,
            )
        }
        // The slider is shown only when sliderStateValue is non-null, and that value becomes its
        // state.
        state.sliderStateValue?.let {
            HorizontalTextSlider(
                label = stringResource(R.string.level),
                sliderState = it,
                verticalArrangement = Arrangement.Center,
                onValueChange = callbacks.onSliderValuesChange,
                onStart = callbacks.onSliderTouchStart,
                onEnd = callbacks.onSliderTouchEnd,
            )
        }
        // The skin-mode switch is drawn only while isShown is true.
        if (state.isShown) {
            // visible is fixed at true because the surrounding if already gates display. The
            // switch is checked when indicatorIndex is 1. Toggling reports 1 for on and 0 for off,
            // always with true as the second argument.
            SkinSegmentationSwitch(
                modifier = Modifier,
                visible = true,
                checked = state.indicatorIndex == 1,
                onCheckedChange = { callbacks.onIndicatorChanged(if (it) 1 else 0, true) },
            )
        }
    }
}
