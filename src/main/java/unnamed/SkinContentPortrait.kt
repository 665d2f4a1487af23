package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
internal fun SkinContentPortrait(
    state: SkinContentState,
    callbacks: SkinContentCallbacks,
) {
    // Children stack top to bottom in call order: error message, slider, then the bottom row.
    Column(
        modifier = Modifier
            .consumeOtherPointers()
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 显示错误提示
        if (state.isShown) {
            ErrorMessage(index = state.indicatorIndex, onIndicatorChanged = callbacks.readOnIndicatorChanged())
        }

        // Overlay 滑杆
        val sliderState = state.sliderState
        // Without slider state the overlay is left out, and the bottom row sits directly under the
        // error message.
        if (sliderState != null) {
            SkinOverlayView(
                state = sliderState,
                onValuesChange = callbacks.readOnSliderValuesChange(),
                onTouchStart = callbacks.readOnSliderTouchStart(),
                onTouchEnd = callbacks.readOnSliderTouchEnd(),
            )
        }

        // 底部列表 + 重置按钮
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFAFFFFFF)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SkinResetButton(onClick = callbacks.readOnResetClick())
            VerticalDivider()
            // Weight 1 gives the list only the width left over once the reset button and divider
            // are measured, so those keep their natural size.
            SkinItemList(
                effects = state.effects,
                selectedIndex = state.selectedIndex,
                onItemClick = callbacks.readOnItemClick(),
                modifier = Modifier.weight(1f),
            )
        }
    }
}
