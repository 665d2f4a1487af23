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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun SkinContentLandscape(
    state: SkinContentState,
    callbacks: SkinContentCallbacks,
) {
    // Nearly opaque white panel (alpha 0xFA) filling the whole area.
    Column(
        modifier = Modifier
            .consumeOtherPointers()
            .fillMaxWidth()
            .fillMaxHeight()
            .background(Color(0xFAFFFFFF)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top bar: fixed-size reset button, a divider, then the effect list.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFFBFBFB)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SkinResetButton(
                strokeWidth = 2.dp,
                size = 56.dp,
                iconSize = 20.dp,
                fontSize = 10.sp,
                onClick = callbacks.onResetClick,
            )
            VerticalDivider()
            // weight(1f) gives the list all width left after the button and divider.
            SkinItemList(
                list = state.effects,
                selectedIndex = state.selectedIndexValue,
                onClick = callbacks.onItemClick,
                modifier = Modifier.weight(1f),
                padding = 8.dp,
                width = 70.dp,
                itemPadding = 8.dp,
                itemSize = 40.dp,
                iconSize = 20.dp,
                fontSize = 10.sp,
            )
        }
        // The slider overlay appears only while slider state is present.
        state.sliderStateValue?.let {
            SkinOverlayView(
                slider = it,
                onSliderChange = callbacks.onSliderValuesChange,
                onSliderStart = callbacks.onSliderTouchStart,
                onSliderEnd = callbacks.onSliderTouchEnd,
            )
        }
        // The error message is drawn only while isShown is true.
        if (state.isShown) {
            ErrorMessage(indicator = state.indicatorIndex, onClick = callbacks.onIndicatorChanged)
        }
    }
}
