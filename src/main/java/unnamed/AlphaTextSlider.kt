/*
 * Shows a 44dp-tall opacity control in which a label row and a horizontal slider share one box.
 * The row shows the localized opacity label on the left and the picker's current value on the
 * right, formatted as text by `colorPicker.invoke`. The shown value stays current by collecting
 * `colorPicker.valueFlow()`. The slider fills the whole box and passes each change to
 * `onValueChange`.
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
import com.ralbenex.filter.R
import kotlin.coroutines.EmptyCoroutineContext

@Composable
fun AlphaTextSlider(
    modifier: Modifier = Modifier,
    colorPicker: ColorPicker,
    onValueChange: SliderScope.(Float, Boolean) -> Unit = { _, _ -> },
) {
    // These paddings go to the slider, which fills the same box as the label row; the 21dp top
    // inset keeps its content clear of the text drawn at the top.
    val contentPadding = PaddingValues(top = 21.dp, bottom = 7.dp)
    Box(
        modifier = modifier.height(44.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 3.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val alphaFlow = colorPicker.valueFlow()
            // Starting from the flow's current value shows text on the first frame, before
            // collection begins; keying on `alphaFlow` restarts the collector if a different flow
            // is returned.
            val alpha by produceState(initialValue = colorPicker.invoke(alphaFlow.value), alphaFlow, EmptyCoroutineContext) {
                alphaFlow.collect { value = colorPicker.invoke(it) }
            }
            Text(
                text = stringResource(R.string.filter_opacity),
                color = Color(15, 23, 42, 204),
                fontSize = 11.sp,
            )
            Text(
                text = alpha,
                color = Color(15, 23, 42, 204),
                fontSize = 11.sp,
            )
        }
        // Placed after the row, so the Box draws it on top and it takes touches across the full
        // 44dp height.
        horizontalSliderState(
            modifier = Modifier.fillMaxSize(),
            slider = colorPicker,
            paddingValues = contentPadding,
            onValueChange = onValueChange,
        )
    }
}
