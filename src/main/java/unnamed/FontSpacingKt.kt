/*
 * Builds one section of the watermark panel: a bold heading above two labelled sliders, one for
 * line spacing and one for letter spacing, both writing into the given WatermarkState. Each slider
 * takes its range state from WatermarkState (sizeRange and opacityRange), shows that state's
 * current value through the matching formatter by collecting its value flow, and reports drags
 * through a remembered callback. These callbacks route to applyLineSpacing or applyLetterSpacing,
 * which change the state only when their boolean argument is true.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.photoeraser.R
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The new value reaches setLineSpacing only when the flag is true; calls with false change nothing.
 */
fun applyLineSpacing(ref: WatermarkState, ref2: SliderScope, ref3: Float, ref4: Boolean) {
    if (ref4) {
        ref.setLineSpacing(ref3)
    }
}

/**
 * The new value reaches setLetterSpacing only when the flag is true; calls with false change nothing.
 */
fun applyLetterSpacing(ref: WatermarkState, ref2: SliderScope, ref3: Float, ref4: Boolean) {
    if (ref4) {
        ref.setLetterSpacing(ref3)
    }
}

@Composable
fun FontSpacing(ref: WatermarkState) {
    // Column reads this value once, so the later reassignment changes only the first slider box,
    // not the column's padding.
    var value: Modifier = Modifier.padding(start = 20.dp, top = 16.dp, end = 20.dp)
    var value2: Arrangement.Vertical = Arrangement.Top
    var value3: Alignment.Horizontal = Alignment.Start
    Column(
        modifier = value,
        verticalArrangement = value2,
        horizontalAlignment = value3,
    ) {
        // The integer alpha of 204 out of 255 gives about 80% opacity, and every label in this
        // section uses the same colour.
        Text(
            text = stringResource(R.string.watermark_adjust_spacing),
            color = Color(red = 15, green = 23, blue = 42, alpha = 204),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
        value = Modifier.padding(top = 15.dp)
        val state = ref.sizeRange
        val f = ref.getSizeFormatter()
        // Keyed on ref, so horizontalSliderState gets the same lambda instance on every
        // recomposition until the WatermarkState itself changes; all three slider arguments are
        // passed on unchanged.
        val function4 = remember(ref) {
            { p1: SliderScope, p2: Float, p3: Boolean ->
                applyLineSpacing(ref, p1, p2, p3)
            }
        }
        // Passed to horizontalSliderState with a fillMaxSize modifier inside the 44dp box; of that
        // height, 21dp is given to the top inset and 7dp to the bottom inset.
        val paddingValues = PaddingValues(
            top = 21.dp,
            bottom = 7.dp,
        )
        // The Row and the slider both start at the top-left of this box and share its 44dp, so the
        // label row and the slider overlap rather than stacking.
        Box(
            modifier = value.height(44.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Seeding produceState with the flow's current value means the label shows a
                // formatted number on the first frame. Because the flow is the key, a different
                // flow restarts collection.
                val flow = state.getValueFlow()
                // Keeps the label text in step with every emitted slider value
                val produceStateResult = produceState(f(flow.value), flow, EmptyCoroutineContext) {
                    flow.collect { this.value = f(it) }
                }
                Text(
                    text = stringResource(R.string.line_spacing),
                    color = Color(red = 15, green = 23, blue = 42, alpha = 204),
                    fontSize = 11.sp,
                )
                Text(
                    text = produceStateResult.value,
                    color = Color(red = 15, green = 23, blue = 42, alpha = 204),
                    fontSize = 11.sp,
                )
            }
            // Box draws its children in order, so the slider sits on top of the label row.
            horizontalSliderState(
                modifier = Modifier.fillMaxSize(),
                slider = state,
                paddingValues = paddingValues,
                onValueChange = function4,
            )
        }
        // Same layout as the line spacing block, but this box has no 15dp top gap, and its slider
        // state and formatter come from opacityRange and getOpacityFormatter.
        val state2 = ref.opacityRange
        val f2 = ref.getOpacityFormatter()
        val function42 = remember(ref) {
            { p1: SliderScope, p2: Float, p3: Boolean ->
                applyLetterSpacing(ref, p1, p2, p3)
            }
        }
        val paddingValues2 = PaddingValues(
            top = 21.dp,
            bottom = 7.dp,
        )
        Box(
            modifier = Modifier.height(44.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val flow2 = state2.getValueFlow()
                val produceStateResult2 = produceState(f2(flow2.value), flow2, EmptyCoroutineContext) {
                    flow2.collect { this.value = f2(it) }
                }
                Text(
                    text = stringResource(R.string.letter_spacing),
                    color = Color(red = 15, green = 23, blue = 42, alpha = 204),
                    fontSize = 11.sp,
                )
                Text(
                    text = produceStateResult2.value,
                    color = Color(red = 15, green = 23, blue = 42, alpha = 204),
                    fontSize = 11.sp,
                )
            }
            horizontalSliderState(
                modifier = Modifier.fillMaxSize(),
                slider = state2,
                paddingValues = paddingValues2,
                onValueChange = function42,
            )
        }
    }
}
