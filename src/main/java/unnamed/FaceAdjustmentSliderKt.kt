/*
 * Renders a 44dp-high row with a labelled horizontal slider, a divider and an icon button for the
 * selected parameter of a FaceAdjustmentState. The slider's range and fallback come from the
 * parameter's strength mode. User drags reach the state through resetValue on start, setValue
 * while moving and commitValue on end. A coroutine watches state.getCurrentValue() and feeds each
 * value back into the slider through SliderValueCollector2, which also keeps the button's enabled
 * flag current.
 */
package unnamed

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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.ralbenex.body.R
import com.ralbenex.commont.base.windowadapter.WindowMode
import kotlin.math.roundToInt

/**
 * 手动调整组件，用于人脸参数的单独项调试
 */
@Composable
fun FaceAdjustmentSlider(
    state: FaceAdjustmentState,
    orientationMode: Int,
) {
    Row(
        modifier = Modifier.sliderContainerModifier(orientationMode),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val strengthMode = state.getSelectedParam().strengthMode

        // 将 paramValue 回传到滑条显示上
        val sliderState =
            remember(strengthMode) {
                // Bipolar gives -100..100 with fallback 0, unipolar gives 0..100 with fallback
                // NaN; the slider is rebuilt only when the strength mode changes.
                val (range, defaultValue) =
                    when (strengthMode) {
                        StrengthMode.BIPOLAR -> (-100f..100f) to 0f
                        StrengthMode.UNIPOLAR -> (0f..100f) to Float.NaN
                    }
                createSliderState(
                    range,
                    range,
                    state.getCurrentValue(),
                    1f,
                    fallbackValue = defaultValue,
                )
                    .apply { setTracking(true) }
            }

        // Holds the latest slider state for the value collector below
        val sliderStateRef = remember { Ref<PainterSliderState?>() }
        // Reassigned on every recomposition because the collector is created once per state;
        // without this, a strength-mode change would leave it updating a discarded slider.
        sliderStateRef.value = sliderState

        // Only the initial value is computed here; later changes come from the collector. For
        // example, 0.4 rounds to 0 and disables the button, while -0.6 rounds to -1 and enables
        // it.
        val hasDragged =
            remember {
                mutableStateOf(state.getCurrentValue().roundToInt() != 0)
            }

        // Keyed on state, so a new state cancels the old collection and starts a fresh one.
        LaunchedEffect(state) {
            snapshotFlow { state.getCurrentValue() }
                .collect(
                    SliderValueCollector2(
                        sliderStateRef = sliderStateRef,
                        hasDragged = hasDragged,
                    ),
                )
        }

        HorizontalTextSlider(
            modifier =
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(horizontal = 18.dp),
            label = stringResource(id = com.ralbenex.commont.R.string.level),
            sliderState = sliderState,
            verticalArrangement = Arrangement.Center,
            onValueChange = { slider, value, whenRemember ->
                if (whenRemember) state.setValue(value)
            },
            onStart = { slider ->
                state.resetValue()
            },
            onEnd = { slider ->
                state.commitValue()
            },
        )
        VerticalDivider(modifier = Modifier.height(20.dp), color = Color(0x1A0F172A))

        // The button is enabled and fully opaque only while hasDragged is true; otherwise it is
        // disabled and drawn at 0.4 alpha.
        IconButton(onClick = state::applyCurrentValue, enabled = hasDragged.value) {
            AsyncImage(
                model = R.drawable.beautify_reset_function,
                modifier = Modifier
                    .size(20.dp)
                    .alpha(if (hasDragged.value) 1f else .4f),
                contentDescription = null,
            )
        }
    }
}

/**
 * Adds no background when WindowMode.Companion.getWPA returns true for the orientation mode, and a
 * 0x99FFFFFF background otherwise.
 */
fun Modifier.sliderContainerModifier(orientationMode: Int): Modifier {
    val alphaBackground =
        WindowMode.Companion.getWPA(orientationMode)

    return fillMaxWidth()
        .height(44.dp)
        .then(
            if (alphaBackground) {
                Modifier
            } else {
                Modifier.background(color = Color(0x99FFFFFF))
            },
        )
}
