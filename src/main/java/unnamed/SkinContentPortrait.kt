/*
 * Lays out the portrait skin-editing panel as a vertical stack built from one state object, and
 * hands every user action to the callbacks object instead of changing state itself. The mode
 * switch and the slider appear only when the state allows them, while the bottom row with the
 * reset button and the effects list is always drawn.
 */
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
import androidx.compose.ui.res.stringResource
import com.ralbenex.commont.R

@Composable
internal fun SkinContentPortrait(
    state: SkinContentState,
    callbacks: SkinContentCallbacks,
) {
    // Children stack top to bottom in call order: skin-mode switch, slider, then the bottom row.
    Column(
        modifier = Modifier
            .consumeOtherPointers()
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 全局/皮肤模式切换
        if (state.isShown) {
            SkinSegmentationSwitch(
                modifier = Modifier,
                visible = true,
                checked = state.indicatorIndex == 1,
                onCheckedChange = { callbacks.onIndicatorChanged(if (it) 1 else 0, true) },
            )
        }

        // Overlay 滑杆
        val sliderState = state.sliderState
        // Without slider state the overlay is left out, and the bottom row sits directly under the
        // skin-mode switch.
        if (sliderState != null) {
            HorizontalTextSlider(
                label = stringResource(R.string.level),
                sliderState = sliderState,
                verticalArrangement = Arrangement.Center,
                onValueChange = callbacks.onSliderValuesChange,
                onStart = callbacks.onSliderTouchStart,
                onEnd = callbacks.onSliderTouchEnd,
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
            SkinResetButton(onClick = callbacks.onResetClick)
            VerticalDivider()
            // weight(1f) gives the list the row width left over after the button and divider, and
            // the click lambda looks up the item in the same state.effects list that is shown.
            commonEffectsList(
                list = state.effects,
                selectedIndex = state.selectedIndex,
                onItemClick = { callbacks.onItemClick(it, state.effects[it]) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}
