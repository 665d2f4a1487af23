/*
 * Lays out a watermark panel as a column bound to a WatermarkState: a size slider with a label row
 * showing its formatted value, then a hue and a saturation slider. Each slider calls
 * applyDefaultStyle only when its change reports finished, so intermediate drag values do not
 * reapply the style. A LaunchedEffect keyed on state collects the shadow offset range into a
 * collector that passes each value on as a hue. A SideEffect applies the style after composition
 * whenever isActive is set and then clears the flag.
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.photoeraser.R

@Composable
fun FontFrame(
        state: WatermarkState,
        watermarkLayoutType: Int,
) {
    // Example: layout type 1 gives 20dp gaps between children and 16dp top padding, while any
    // other value, such as 0 or 2, centers the children with no top padding.
    val column1Arrangement = if (watermarkLayoutType == 1) {
        Arrangement.spacedBy(20.dp)
    } else {
        Arrangement.Center
    }
    val column1PaddingTop = when (watermarkLayoutType) {
        1 -> 16.dp
        else -> 0.dp
    }
    Column(
            modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 20.dp, top = column1PaddingTop, end = 20.dp, bottom = 30.dp),
            verticalArrangement = column1Arrangement,
            horizontalAlignment = Alignment.Start,
    ) {
        val sizeRange = state.sizeRange
        val sizeFormatter = state.sizeFormatter
        // The fixed 44dp box overlays the label row and the slider. The slider fills the box, and
        // its 21dp top content padding leaves room for the labels drawn at the top.
        Box(
                modifier = Modifier
                        .height(44.dp),
                contentAlignment = Alignment.TopStart,
        ) {
            Row(
                    modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 3.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
            ) {
                // The value label follows sizeRange's value flow, mapped through sizeFormatter.
                val sizeText by sizeRange.valueStateFlow.collectAsMappedState(sizeFormatter)
                Text(
                        text = stringResource(R.string.watermark_thickness),
                        color = Color(15, 23, 42, 204),
                        fontSize = 11.sp,
                )
                Text(
                        text = sizeText,
                        color = Color(15, 23, 42, 204),
                        fontSize = 11.sp,
                )
            }
            ProgressLabelSlider(
                    modifier = Modifier.fillMaxSize(),
                    range = sizeRange,
                    contentPadding = PaddingValues(top = 21.dp, bottom = 7.dp),
                    onValueChange = { _, _, finished ->
                        if (finished) {
                            state.applyDefaultStyle()
                        }
                    },
            )
        }
        HueTextSlider(
                modifier = Modifier
                        .fillMaxWidth(),
                shadowState = state.shadowState,
                onValueChangeFinished = { _, _, finished ->
                    if (finished) {
                        state.applyDefaultStyle()
                    }
                },
        )
        SaturationTextSlider(
                modifier = Modifier.fillMaxWidth(),
                shadowColorState = state.shadowColorState,
                onValueChangeFinished = { _, _, finished ->
                    if (finished) {
                        state.applyDefaultStyle()
                    }
                },
        )

        // Because it is keyed on state, passing a different state object cancels this collection
        // and starts a new one.
        LaunchedEffect(state) {
            state.shadowState.offsetRange.collect(SliderValueCollector3(state))
        }
        // SideEffect runs after every successful recomposition, and clearing isActive limits the
        // apply to once until the flag is set again.
        SideEffect {
            if (state.isActive) {
                state.applyDefaultStyle()
                state.isActive = false
            }
        }
    }
}
