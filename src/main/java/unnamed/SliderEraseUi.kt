/*
 * A Compose panel with three labelled sliders for erase size, softness and offset, each backed by
 * its own PainterSliderState. All three forward their start, change and end events to one shared
 * EraseMutableInteractionSource. Each event is tagged with the slider's string resource id, so the
 * receiver can tell the sliders apart by that id. The preview builds the panel with 0..100 states
 * and a no-op source.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telsatec.oneclickcutout.R
import com.telsatec.oneclickcutout.controller.erase.EraseMutableInteractionSource

@Composable
fun EraseUI(
    type: Int,
    erase: PainterSliderState,
    brush: PainterSliderState,
    offset: PainterSliderState,
    eraseMutableInteractionSource: EraseMutableInteractionSource
) {
    // Type 1 adds 8dp of top padding and no background; any other type gets a white background at
    // alpha 0x99. The background comes before the inner padding, so it also covers the padded
    // area. The bottom padding works out to 25 - 10 = 15dp.
    val modifier = Modifier
        .let {
            if (type == 1) {
                it.padding(top = 8.dp)
            } else
                it.background(Color(0x99FFFFFF))
        }
        .padding(start = 18.dp, end = 18.dp, top = 5.dp, bottom = 25.dp - 10.dp)
    Column(
        modifier, verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The string resource id is both the label and the event key, so two sliders sharing an id
        // could not be told apart.
        InteractionHorizontalTextSlider(
            stringResId = R.string.one_size,
            state = erase,
            eraseMutableInteractionSource = eraseMutableInteractionSource
        )
        InteractionHorizontalTextSlider(
            stringResId = R.string.one_soft,
            state = brush,
            eraseMutableInteractionSource = eraseMutableInteractionSource
        )
        InteractionHorizontalTextSlider(
            stringResId = R.string.one_offset,
            state = offset,
            eraseMutableInteractionSource = eraseMutableInteractionSource
        )
    }
}

@Composable
fun InteractionHorizontalTextSlider(
    modifier: Modifier = Modifier,
    @StringRes stringResId: Int, state: PainterSliderState,
    eraseMutableInteractionSource: EraseMutableInteractionSource
) {
    // The label comes from stringResource. All three callbacks pass the same stringResId through,
    // with the slider, value and drag flag left unchanged.
    HorizontalTextSlider(
        modifier = modifier,
        label = stringResource(stringResId),
        sliderState = state,
        onValueChange = { slide, value, inDrag ->
            eraseMutableInteractionSource.emitChange(
                stringResId, slide, value, inDrag
            )
        },
        onStart = { slider ->
            eraseMutableInteractionSource.emitStart(stringResId, slider)
        },
        onEnd = { eraseMutableInteractionSource.emitEnd(stringResId, it) },
    )
}

@Preview
@Composable
fun EraseUIPreview() {
    // Both ranges passed to createSliderState are 0f..100f for each preview slider.
    val erase = createSliderState(0f..100f, 0f..100f)
    val brush = createSliderState(0f..100f, 0f..100f)
    val offset = createSliderState(0f..100f, 0f..100f)
    // Type 0 takes the background branch, and the empty lambda builds a source that ignores every
    // event.
    EraseUI(
        0, erase,
        brush, offset,
        EraseMutableInteractionSource {
        }
    )
}
