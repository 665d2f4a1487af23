/*
 * Shows a labelled, full-width horizontal slider on the controller background and hands value
 * changes and drag start and end to the caller; a preview drives it with a locally remembered
 * slider state.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R

/**
 * The default callbacks ignore every event, so a caller may pass only the slider state.
 */
@Composable
fun ThinBody(
    slider: PainterSliderState,
    onValueChanged: SliderEvent = { _, _, _ -> },
    onDragStart: SliderScopeEvent = { },
    onDragEnd: SliderScopeEvent = { })
{
    // Padding is fixed here, with 40dp at the bottom against 15dp at the top; callers cannot
    // change it.
    HorizontalTextSlider(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(id = R.color.controller_bg_color))
            .padding(start = 18.dp, top = 15.dp, end = 18.dp, bottom = 40.dp),
        sliderState = slider,
        label = stringResource(R.string.level),
        onValueChange = onValueChanged,
        onStart = onDragStart,
        onEnd = onDragEnd
    )
}

@Preview
@Composable
fun ThinBodyPreview()
{
    val slider = remember {
        // Preview state with values in -1..1 mapped to -100..100, starting at 0.5 with a fallback
        // of 0; remember keeps it across recompositions.
        createSliderState(
            valueRange = -1f..1f,
            mappedRange = -100f..100f,
            initialValue = 0.5f,
            fallbackValue = 0f,
        )
    }
    ThinBody(slider = slider)
}
