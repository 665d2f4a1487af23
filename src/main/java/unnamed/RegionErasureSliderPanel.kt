/*
 * Stacks two labelled sliders in a column, size first and offset below it, with the styling chosen
 * by type. Both sliders share one EraseMutableInteractionSource, so presses and drags on either
 * one go to the same interaction source.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.telsatec.oneclickcutout.R
import com.telsatec.oneclickcutout.controller.erase.EraseMutableInteractionSource

/**
 * The region eraser's sliders, laid out as the eraser's (EraseUI): the brush size and the offset
 * that lifts the brush above the finger.
 */
@Composable
fun RegionErasureSliderPanel(
    type: Int,
    size: PainterSliderState,
    offset: PainterSliderState,
    eraseMutableInteractionSource: EraseMutableInteractionSource
) {
    // Type 1 gets only a top gap, and any other value gets a translucent white backdrop. The
    // padding chained after the if/else applies in both cases and, for the backdrop case, sits
    // inside the background.
    val modifier = if (type == 1) {
        Modifier.padding(top = 8.dp)
    } else {
        Modifier.background(Color(0x99FFFFFF))
    }.padding(start = 18.dp, end = 18.dp, top = 5.dp, bottom = 15.dp)
    Column(
        modifier, verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        InteractionHorizontalTextSlider(
            stringResId = R.string.one_size,
            state = size,
            eraseMutableInteractionSource = eraseMutableInteractionSource
        )
        InteractionHorizontalTextSlider(
            stringResId = R.string.one_offset,
            state = offset,
            eraseMutableInteractionSource = eraseMutableInteractionSource
        )
    }
}
