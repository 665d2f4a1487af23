/*
 * Builds a column of up to three animated sliders whose visibility follows an Int transition. Each
 * transition state picks an item config from the AutoFocusSelection, and a slider is shown only
 * while that config enables the slider's index. Slider values are read from and written to the
 * shared AdjustSliderState2 by index. Drag start and end are reported to the selection's config
 * instead. A spacer under the sliders appears whenever the current config enables any index.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Transition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralbenex.newphotofix.R

/**
 * Mind the argument roles: the transition state chooses which item config to consult, and the
 * slider's own index is what gets checked inside it.
 */
private fun isSubItemSet(
    focusHandle: AutoFocusSelection,
    focusIndex: Int,
    focusSubIndex: Int
): Boolean {
    return focusHandle.getItemConfig(focusSubIndex).isEnabled(focusIndex)
}

/**
 * Both drag callbacks ignore the slider scope and notify the selection's config by index only, so
 * start and finish events never reach adjustState.
 */
private fun onValueChangeFinished(focusHandle: AutoFocusSelection, focusIndex: Int, sliderScope: SliderScope) {
    focusHandle.config.notifyValueFinished(focusIndex)
}

private fun onValueChangeStarted(focusHandle: AutoFocusSelection, focusIndex: Int, sliderScope: SliderScope) {
    focusHandle.config.notifyValueStarted(focusIndex)
}

/**
 * Gates the spacer under the sliders: true when the config for the transition state enables at
 * least one index.
 */
private fun isItemEnabled(focusHandle: AutoFocusSelection, focusIndex: Int): Boolean {
    return focusHandle.getItemConfig(focusIndex).isAnyEnabled()
}

/** The hardness slider (index 2) is the paid one, as in the brush panel. */
private fun requiresVip(focusIndex: Int): Boolean = focusIndex == 2

@Composable
fun AnimatedSlider(
    transition: Transition<Int>,
    focusHandle: AutoFocusSelection,
    focusIndex: Int,
    modifier: Modifier = Modifier,
    label: String,
    sliderState: PainterSliderState,
    adjustState: AdjustSliderState2
) {
    // Fading is paired with vertical expand and shrink, so a hidden slider also gives up its
    // height and the rows below move up instead of leaving a gap.
    val enterTimeAnim = fadeIn().plus(expandVertically())
    val exitTimeAnim = fadeOut().plus(shrinkVertically())

    // The visible lambda receives the transition's Int state, so each slider animates in or out as
    // that state changes.
    transition.AnimatedVisibility(
        visible = { isSubItemSet(focusHandle, focusIndex, it) },
        modifier = modifier,
        enter = enterTimeAnim,
        exit = exitTimeAnim,

        ) {
        // Only re-read when the adjust state itself changes
        val isVipRequired = remember(adjustState) { requiresVip(focusIndex) }

        // The crown icon and thumb painter are supplied only when the index needs VIP; other
        // sliders get null for both. The value is read from adjustState on every recomposition,
        // while sliderState was built once in FocusSlider.
        HorizontalTextSliderWithValue(
            modifier = Modifier.padding(top = 5.dp),
            label = label,
            icon = if (isVipRequired) painterResource(id = R.drawable.icon_vip_crown_tag) else null,

            painter = if (isVipRequired) painterResource(id = R.drawable.icon_vip_thumb) else null,
            sliderState = sliderState,
            value = adjustState.valueAt(focusIndex),
            onValueChange = { _, value, fromUser ->
                adjustState.notifyValueChanged(focusIndex, value, fromUser)

            },

            onStart = { onValueChangeStarted(focusHandle, focusIndex, it) },
            onEnd = {
                onValueChangeFinished(focusHandle, focusIndex, it)
            },
        )
    }
}

@Composable
fun FocusSlider(
    modifier: Modifier = Modifier,
    focusHandle: AutoFocusSelection,
    adjustState: AdjustSliderState2,
    transition: Transition<Int>,
    vertical: Arrangement.Vertical = Arrangement.Top
) {
    Column(
        modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = vertical
    ) {
        // The three states are remembered without keys, so each one is created once from
        // adjustState's value at first composition, and later value changes never rebuild it. Size
        // gets a second range starting at 1, where the other two start at 0.
        val sliderState1 = remember {
            createSliderState(0f..100f, 1f..100f, adjustState.value0)
        }

        val sliderState2 = remember {
            createSliderState(0f..100f, 0f..100f, adjustState.value1)
        }

        val sliderState3 = remember {
            createSliderState(0f..100f, 0f..100f, adjustState.value2)
        }

        // Rows are laid out as strength, size, hardness, which is index order 1, 0, 2. Each index
        // must stay paired with its matching slider state and label.
        AnimatedSlider(transition, focusHandle, 1, label = stringResource(id = R.string.imagefix_normal_strength), sliderState = sliderState2, adjustState = adjustState)
        AnimatedSlider(transition, focusHandle, 0, label = stringResource(id = R.string.imagefix_normal_size), sliderState = sliderState1, adjustState = adjustState)
        AnimatedSlider(transition, focusHandle, 2, label = stringResource(id = R.string.imagefix_normal_hardness), sliderState = sliderState3, adjustState = adjustState)

        transition.AnimatedVisibility(
            visible = { isItemEnabled(focusHandle, it) },
        ) {
            Spacer(Modifier.height(10.dp))
        }
    }
}
