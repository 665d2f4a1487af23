/*
 * Renders an intensity slider row with a reset button for the item selected in a
 * SelectionViewModel, shown only while a selectable item exists. The slider state is built once
 * per bidirectional flag and seeded from the selected value. After that, SliderValueCollector
 * keeps it in sync by collecting that value. User input flows back through the slider callbacks:
 * drag start calls removeSelected, each user-made change calls adjustSelected, and drag end calls
 * applyCurrent. The reset button is enabled while the selected value rounds to a nonzero whole
 * percent.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.ralbenex.body.R
import com.ralbenex.commont.base.windowadapter.WindowMode
import kotlin.math.roundToInt

@Composable
fun ReshapeSlider(selection: SelectionViewModel, windowMode: Int) {
    val item = selection.getSelected()
    // Visibility needs both a non-null selection and isSelectable to hold. When either stops
    // holding, the fade-and-shrink exit runs.
    AnimatedVisibility(
        visible = item != null && selection.isSelectable(item),
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically()
    ) {
        ReshapeSliderContent(selection, windowMode)
    }
}

@Composable
private fun ReshapeSliderContent(selection: SelectionViewModel, windowMode: Int) {
    val state = rememberReshapeSliderState(selection)
    val changed = rememberCurrentIntensityChanged(selection)

    Row(
        modifier = Modifier.sliderRowModifier(windowMode),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        HorizontalTextSlider(
            sliderState = state,
            label = stringResource(com.ralbenex.commont.R.string.level),
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.Center,
            onValueChange = { sliderState, value, fromUser -> onSliderValueChanged(selection, sliderState, value, fromUser) },
            onStart = { onSliderDragStart(selection, it) },
            onEnd = { onSliderDragEnd(selection, it) }
        )

        VerticalDivider(
            modifier = Modifier.height(20.dp),
            color = Color(0x1A0F172A)
        )

        ResetIntensityButton(isStateTrue(changed), selection::resetSelected)
    }
}

@Composable
private fun ResetIntensityButton(
    isState : Boolean,
    onClick: () -> Unit,
) {
    IconButton(onClick = onClick, enabled = isState) {
        AsyncImage(
            model = R.drawable.beautify_reset_function,
            contentDescription = null,
            modifier = Modifier
                .size(20.dp)
                .alpha(if (isState) 1f else 0.4f)
        )
    }
}

@Composable
private fun rememberCurrentIntensityChanged(selection: SelectionViewModel): androidx.compose.runtime.State<Boolean> = remember(selection) {
    derivedStateOf {
        isIntensityNonZero(selection)
    }
}

@Composable
private fun rememberReshapeSliderState(selection: SelectionViewModel): PainterSliderState {
    val item = selection.getSelected()
    val isSelectable = item != null && item.isBidirectional()

    // Keyed only on the bidirectional flag. Switching between one-sided and two-sided items builds
    // a new state, while value changes arrive through the LaunchedEffect below.
    val state = remember(isSelectable) {
        // Two-sided items use -1..1 with a fallback value of 0, and others use 0..1 with NaN. The
        // mapped range is the same span times 100, e.g. -100..100.
        val displayRange = if (isSelectable) -1f..1f else 0f..1f
        val defaultMark = if (isSelectable) 0f else Float.NaN

        createSliderState(
            valueRange = displayRange,
            mappedRange = displayRange.start * 100f..displayRange.endInclusive * 100f,
            initialValue = ((selection.getSelectedValue() * 100f).roundToInt() / 100f).coerceIn(displayRange),
            step = 0.01f,
            fallbackValue = defaultMark
        ).apply { setTracking(true) }
    }

    // Restarts when the state or the view model changes. Each new selected value is handed to the
    // slider state through SliderValueCollector.
    LaunchedEffect(state, selection) {
        snapshotFlow { selection.getSelectedValue() }.collect(SliderValueCollector(state))
    }

    return state
}

private fun Modifier.sliderRowModifier(windowMode: Int): Modifier {
    val fill = if (WindowMode.Companion.getWPA(windowMode)) {
        Modifier
    } else {
        Modifier.background(
            color = Color(0x99FFFFFF)
        )
    }

    // Always a full-width row 44dp high. The translucent white background is added only when
    // getWPA returns false.
    return fillMaxWidth().height(44.dp).then(fill)
}

private fun onSliderValueChanged(selection: SelectionViewModel, sliderState: SliderScope, value: Float, fromUser: Boolean) {
    // Only user-made changes reach the view model, so values pushed in by the collector are not
    // sent back as adjustments.
    if (fromUser) selection.adjustSelected(value)
}

private fun onSliderDragStart(selection: SelectionViewModel, sliderState: SliderScope) {
    selection.removeSelected()
}

private fun onSliderDragEnd(selection: SelectionViewModel, sliderState: SliderScope) {
    selection.applyCurrent()
}

private fun isIntensityNonZero(selection: SelectionViewModel): Boolean {
    return !isSamePercent(selection.getSelectedValue(), 0f)
}

// Compares both values rounded to whole percent.
private fun isSamePercent(a: Float, b: Float): Boolean {
    // For example, 0.004 gives 0 and counts as zero, so reset stays disabled, while 0.006 gives 1
    // and enables it.
    return (a * 100f).roundToInt() == (b * 100f).roundToInt()
}
