/*
 * Renders a labelled hue slider in a 44dp box: a top row shows a fixed label and the slider's
 * current value as text, and the slider fills the same box. The text keeps pace with the slider by
 * collecting its value state flow and passing each value through the slider's invoke to get a
 * string. Slider changes go to the caller's callback, which does nothing by default.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.photoeraser.R

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.withContext

/**
 * Default callback for HueTextSlider; it ignores the scope, the value and whether the user made
 * the change.
 */
internal fun ignoreHueChange(
    state: SliderScope,
    value: Float,
    fromUser: Boolean
) = Unit

@Composable
fun HueTextSlider(
    modifier: Modifier = Modifier,
    hueSlider: HueSlider,
    onValueChanged: (SliderScope, Float, Boolean) -> Unit = ::ignoreHueChange
) {
    // The slider fills the whole box, so this padding keeps the text row clear. After 21dp top and
    // 7dp bottom, 16dp of the 44dp height is left for the slider.
    val sliderPadding = PaddingValues(
        top = 21.dp,
        bottom = 7.dp
    )
    // The text row and the slider are both children of this box and share its area, aligned to the
    // top start.
    Box(
        modifier = modifier.height(44.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 3.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Mirrors the slider's value flow as text, mapped through the slider itself
            val hueFlow = hueSlider.getValueStateFlow()
            val hueContext = EmptyCoroutineContext
            // The initial value is mapped from the flow's current value, so text shows before
            // collection starts. The producer restarts when hueFlow changes. EmptyCoroutineContext
            // adds nothing, so collection runs in the composition's coroutine and stops when this
            // leaves composition.
            val hueText by produceState(hueSlider(hueFlow.value), hueFlow, hueContext) {
                withContext(hueContext) {
                    hueFlow.collect { value = hueSlider(it) }
                }
            }
            Text(
                text = stringResource(R.string.watermark_hue),
                color = Color(15, 23, 42, 204),
                fontSize = 11.sp
            )
            Text(
                text = hueText,
                color = Color(15, 23, 42, 204),
                fontSize = 11.sp

            )
        }

        // Placed after the row, so it is drawn above the text; onValueChanged is passed on as its
        // change callback.
        horizontalSliderState(
            modifier = Modifier.fillMaxSize(),
            slider = hueSlider,
            paddingValues = sliderPadding,
            onValueChange = onValueChanged
        )
    }
}
