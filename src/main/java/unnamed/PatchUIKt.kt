/*
 * Builds a Compose control panel with two labelled sliders, a blend toggle and a go action,
 * arranged in one of two layouts chosen by an integer. The panel keeps no state of its own: the
 * caller passes in the slider states, the current blend flag and the layout, and gets every change
 * back through callbacks. The caller must therefore pass the toggled flag back in before the blend
 * button's tint and label colour change. PatchUI composes BlendButton and GoButton, and the
 * preview renders layout 1 with blend switched on.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Toggle button, 60dp wide and as tall as its parent: the 68dp bar in the default layout, or the
 * 64dp strip in layout 1.
 */
@Composable
fun BlendButton(
    blend: Boolean,
    onBlendToggle: (Boolean) -> Unit
) {
    Column(
        modifier = Modifier
            .clickable {
                // Sends the negation of the flag it was given rather than flipping a local copy.
                // If the caller never recomposes with the new value, repeated taps keep sending
                // the same value.
                onBlendToggle(!blend)
            }
            .fillMaxHeight()
            .width(60.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The tint applies only while blend is true. A null filter leaves the drawable in its own
        // colours.
        Image(
            painter = painterResource(id = com.ralbenex.stickers.R.drawable.ic_poisson),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = if (blend) ColorFilter.tint(TelsaTecColors.instance.primaryColor) else null
        )
        // The label colour follows the same blend flag as the icon tint, so both switch together.
        Text(
            text = stringResource(id = com.ralbenex.photoeraser.R.string.label_poisson_mixed),
            modifier = Modifier.padding(top = 6.dp),
            color = if (blend) TelsaTecColors.instance.primaryColor else TelsaTecColors.instance.textColor,
            fontSize = 11.sp
        )
    }
}

/**
 * Size and padding come from the caller's modifier. Clickable is chained after them, so the
 * tappable area is the sized image inside any padding, not the padded margin.
 */
@Composable
fun GoButton(modifier: Modifier, onGo: () -> Unit) {
    Image(
        painter = painterResource(id = com.ralbenex.commont.R.drawable.icon_effect_go),
        contentDescription = null,
        modifier = modifier.clickable(onClick = onGo).shake(0.05f)
    )
}

/**
 * Only layout 1 fills the whole parent and stacks the controls vertically. Every other value gives
 * a full-width panel with the buttons in a top bar.
 */
@Composable
fun PatchUI(
    state: PatchUiState,
    layout: Int,
    blend: Boolean = false,
    onBlendToggle: (Boolean) -> Unit,
    onRadiusChange: (Float) -> Unit,
    onSizeChange: (Float) -> Unit,
    onSliderStart: () -> Unit,
    onSliderEnd: () -> Unit,
    onGo: () -> Unit
) {
    // Layout 1 needs fillMaxSize because the bottom Box uses weight(1f), which can only share out
    // height the column itself fills.
    Column(
        modifier = Modifier
            .then(
                if (layout == 1) Modifier.fillMaxSize() else Modifier.fillMaxWidth()
            )
            .consumeOtherPointers(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Any layout other than 1 shows the blend and go buttons in a bar above the sliders
        if (layout != 1) {
            Row(
                modifier = Modifier
                    .height(68.dp)
                    .fillMaxWidth()
                    .background(Color(0x99FFFFFF)),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BlendButton(blend, onBlendToggle)
                GoButton(Modifier.padding(horizontal = 18.dp).size(46.dp), onGo)
            }
        }

        Column(
            modifier = Modifier
                .background(colorResource(id = com.ralbenex.commont.R.color.controller_bg_color))
                .padding(start = 18.dp, top = 5.dp, end = 18.dp, bottom = 15.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            HorizontalTextSlider(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(id = com.ralbenex.photoeraser.R.string.label_radius),
                sliderState = state.radiusState,
                onValueChange = { _, value, _ -> onRadiusChange(value) },
                onStart = { onSliderStart() },
                onEnd = { onSliderEnd() }
            )

            HorizontalTextSlider(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(id = com.ralbenex.commont.R.string.label_photo_size),
                sliderState = state.sizeState,
                onValueChange = { _, value, _ -> onSizeChange(value) },
                onStart = { onSliderStart() },
                onEnd = { onSliderEnd() }
            )
        }

        // Layout 1 puts the blend button below the sliders and the go button at the bottom
        if (layout == 1) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(Color(0xFFFBFBFB)),
                contentAlignment = Alignment.TopStart
            ) {
                BlendButton(blend, onBlendToggle)
            }

            // weight(1f) gives this box all the height left after the strip and the sliders. The
            // 72dp bottom padding lifts the 54dp go button above the panel's lower edge.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .background(colorResource(id = com.ralbenex.commont.R.color.controller_bg_color))
                    .fillMaxWidth()
                    .padding(bottom = 72.dp),
                contentAlignment = Alignment.BottomCenter
            ) {
                GoButton(Modifier.size(54.dp), onGo)
            }
        }

    }
}

@Preview(
    backgroundColor = 0xFF00FF90,
    showBackground = true
)
@Composable
fun PatchUIPreview() {
    // Uses a default PatchUiState with empty callbacks, so the preview draws the layout without
    // reacting to input.
    PatchUI(
        PatchUiState(),
        layout = 1,
        blend = true,
        onBlendToggle = {},
        onRadiusChange = {},
        onSizeChange = {},
        onSliderStart = {},
        onSliderEnd = {},
        onGo = {}
    )
}
