/*
 * Shows a blur control panel: a row with two labelled sliders on the left and a toggle image on
 * the right, split by a thin vertical divider. Each slider reads its value through a lambda from
 * the shared SliderState3 and writes changes straight back to it: currentValue for strength and
 * defaultSize for size. The toggle reads state.mode and state.enabled through function references
 * and calls state.toggle when tapped. A style of 1 fills the whole space and pins the content to
 * the top, while any other style only fills the width.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R

@Composable
internal fun Blur(
    modifier: Modifier = Modifier, state: SliderState3, style: Int
) {
    // Style 1 fills the available space and keeps the content at the top
    val styleModifier =
        if (style == 1) Modifier
            .fillMaxSize()
            .wrapContentHeight(Alignment.Top)
        else Modifier.fillMaxWidth()

    // IntrinsicSize.Min gives the row the height of its tallest child, which is the slider column,
    // so the divider's fillMaxHeight has a fixed height to match.
    Row(
        modifier = modifier
            .then(styleModifier)
            .height(IntrinsicSize.Min)
            .padding(
                top = 6.dp,
                bottom = 40.dp,
            ),
        verticalAlignment = Alignment.CenterVertically, // 居中对齐
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) gives the sliders all the width left after the divider and the toggle are
        // measured.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The value is passed as a lambda, so state.currentValue is read inside TextSlider
            // rather than here.
            TextSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp),
                labelRes = R.string.level,
                state = state.strengthSlider,
                value = { state.currentValue },
                onValueChange = { state.currentValue = it },
            )
            TextSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = 8.dp,
                        bottom = 18.dp,
                    ),
                labelRes = R.string.label_photo_size,
                state = state.sizeSlider,
                value = { state.defaultSize },
                onValueChange = { state.defaultSize = it },
            )
        }

        // The padding comes before background, so the translucent line is drawn 20dp short at the
        // top and at the bottom of the row's height.
        Spacer(
            Modifier
                .fillMaxHeight()
                .width(1.dp)
                .padding(vertical = 20.dp)
                .background(Color(0x1A0F172A))
        )

        // Function references defer each read of mode and enabled until SwitchButton calls them.
        SwitchButton(
            value = state::mode,
            onClick = state::toggle,
            enabled = state::enabled,
        )
    }
}

/**
 * Calls value() during composition and forwards every change to onValueChange, dropping the slider
 * state and the fromUser flag the inner callback receives.
 */
@Composable
fun TextSlider(
    modifier: Modifier = Modifier,
    @StringRes labelRes: Int,
    state: PainterSliderState,
    value: () -> Float,
    onValueChange: (Float) -> Unit,
) {
    HorizontalTextSliderWithValue(
        modifier = modifier,
        label = stringResource(labelRes),
        value = value(),
        sliderState = state,
        onValueChange = { sliderState, value, fromUser ->
            onValueChange(value)
        }
    )
}

@Composable
internal fun SwitchButton(
    modifier: Modifier = Modifier,
    value: () -> Int,
    onClick: () -> Unit,
    enabled: () -> Boolean = ::alwaysTrue,
) {
    // remember has no keys, so the derived state keeps the value lambda from the first
    // composition; selected is true only when that lambda returns 1.
    val selected by remember { derivedStateOf { value() == 1 } }
    // Modifier order matters: the outer 5dp and 10dp padding lie outside the clickable area, and
    // height 40dp includes the inner 8dp padding, which leaves 24dp for the icon.
    Image(
        painter = painterResource(if (selected) com.ralbenex.photoeraser.R.drawable.ic_pe_mosaic_erase_selected else com.ralbenex.photoeraser.R.drawable.ic_pe_mosaic_erase_unselected),
        contentDescription = null,
        modifier = modifier
            .padding(
                top = 5.dp,
            )
            .padding(10.dp)
            .height(40.dp)
            .clickable(
                enabled = enabled(),
                onClick = onClick,
            )
            .padding(8.dp)
            .alpha(if (enabled()) 1.0f else 0.5f)
    )
}

/**
 * Default for enabled, so the button is clickable unless the caller supplies its own check.
 */
private fun alwaysTrue() = true
