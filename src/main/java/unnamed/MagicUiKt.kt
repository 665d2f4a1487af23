/*
 * Lays out the edge, tolerance and offset sliders in a column wrapped in a tooltip, with a preview
 * that feeds it sample states. The tooltip text and visibility come from the caller's
 * TooltipMessageState. User input and focus are disabled on the TooltipBox, so it appears only
 * when that state is driven from code. All three sliders report through the same interaction
 * source.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telsatec.oneclickcutout.R
import com.telsatec.oneclickcutout.controller.erase.EraseMutableInteractionSource
import com.telsatec.oneclickcutout.controller.magic.TooltipMessageState

@Preview(locale = "zh")
@Composable
fun MagicUiPreview() {
    // Renders under a Chinese locale, with each slider state built from 0f..100f ranges and set to
    // 50f.
    MagicUi(
        variant = 0,
        state = TooltipMessageState(),
        enabled = true,
        interactionSource = EraseMutableInteractionSource {},
        edgeState = createSliderState(0f..100f, 0f..100f).withLinearValue(50f),
        toleranceState = createSliderState(0f..100f, 0f..100f).withLinearValue(50f),
        offsetState = createSliderState(0f..100f, 0f..100f).withLinearValue(50f)
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MagicUi(
    variant: Int,
    state: TooltipMessageState,
    enabled: Boolean,
    interactionSource: EraseMutableInteractionSource,
    edgeState: PainterSliderState,
    toleranceState: PainterSliderState,
    offsetState: PainterSliderState
) {
    // Places the tooltip above the column with a 10 dp gap.
    val tooltipPositionProvider = TooltipDefaults.rememberTooltipPositionProvider(
        TooltipAnchorPosition.Above,
        10.dp
    )
    // Passing state to both the tooltip text and the box ties the message content and show/hide to
    // one object.
    TooltipBox(
        positionProvider = tooltipPositionProvider, tooltip = {
            PlainTooltip(
                contentColor = Color.White,
                containerColor = Color(0xB3000000),
            ) {
                Text(
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    text = state.text,
                    fontSize = 10.sp
                )
            }
        }, state = state,
        focusable = false,
        enableUserInput = false
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (variant == 1) Modifier.padding(top = 8.dp) else Modifier.background(Color(0x99FFFFFF)))
                .padding(horizontal = 18.dp)
                .padding(top = 5.dp, bottom = 15.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        )
        {
            InteractionHorizontalTextSlider(
                modifier = Modifier.applyDisabledAlpha(enabled),
                stringResId = R.string.one_edge,
                state = edgeState,
                eraseMutableInteractionSource = interactionSource
            )
            InteractionHorizontalTextSlider(
                stringResId = R.string.one_tolerance,
                state = toleranceState,
                eraseMutableInteractionSource = interactionSource
            )
            InteractionHorizontalTextSlider(
                stringResId = R.string.one_offset,
                state = offsetState,
                eraseMutableInteractionSource = interactionSource
            )
        }
    }
}
