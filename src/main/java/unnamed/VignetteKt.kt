/*
 * Builds the vignette adjustment panel in Compose. It picks a landscape or portrait layout from an
 * orientation state. Each layout shows two 0–100 sliders bound to the controller's intensity and
 * size percents, plus a color selector fed by a resource color array and the controller's recent
 * swatches. Slider moves write to the controller only when the user made them, and the end of each
 * seek calls pushUndo. Preset taps go to onToolClick, and index changes store the previous color
 * as the selected swatch before setting the new one. The sliders and the color panel are disabled
 * while isBusy reports true.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.integerArrayResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ralbenex.newphotofix.R

@Composable
fun Vignette(
    orientation: State<Int>,
    controller: VignetteController,
    modifier: Modifier = Modifier,
) {
    // The same resource array is read once here and handed to whichever layout is chosen, so both
    // orientations offer identical preset colors.
    val swatches = integerArrayResource(R.array.color_imagefix)
    // An orientation value of 1 selects the landscape layout
    if (orientation.value == 1) {
        VignetteLandscape(modifier, controller, swatches)
    } else {
        // Every value other than 1, such as 0, ends up here. Reading orientation.value during
        // composition means a change to that State recomposes and switches layouts.
        VignettePortrait(modifier, controller, swatches)
    }
}

/**
 * The caller's modifier goes to a white Surface that fills all available space, and the sliders
 * and panel are laid out inside it.
 */
@Composable
fun VignetteLandscape(
    modifier: Modifier = Modifier,
    controller: VignetteController,
    swatches: IntArray,
) = Surface(
    modifier = modifier.fillMaxSize(),
    color = Color.White,
) { landscapeContent(controller, swatches) }

@Composable
private fun landscapeContent(
    controller: VignetteController,
    swatches: IntArray,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Inside these lambdas, this is the slider's RangeSliderIcon receiver. It is forwarded to
        // the handlers, which do not use it.
        TopTextSeekBar(
            tips = R.string.imagefix_vignette_radius,
            value = controller.getIntensityPercent().toFloat(),
            valueFrom = 0f,
            valueTo = 100f,
            modifier = Modifier.padding(top = 15.dp),
            enabled = !controller.isBusy(),
            listener = rememberSeekBarListener(
                controller,
                onSeekChange = { percent, fromUser -> onLandscapeRadiusChange(controller, this, percent, fromUser) },
                onSeekEnd = { onLandscapeRadiusFinished(controller, this) },
            ),
        )
        TopTextSeekBar(
            tips = R.string.imagefix_vignette_feather,
            value = controller.getSizePercent().toFloat(),
            valueFrom = 0f,
            valueTo = 100f,
            enabled = !controller.isBusy(),
            listener = rememberSeekBarListener(
                controller,
                onSeekChange = { percent, fromUser -> onLandscapeFeatherChange(controller, this, percent, fromUser) },
                onSeekEnd = { onLandscapeFeatherFinished(controller, this) },
            ),
        )
        // With orientation 1 the panel gets weight(1f), so it takes the column height left after
        // the two sliders and the 20dp top padding.
        ColorSelectorPanel(
            key = controller,
            onColorSelected = { controller.applyColor(it.value.toLong()) },
            onIndexSelected = { applyLandscapePreset(controller, it) },
            selectedIndex = controller.getColorArgb(),
            onIndexChanged = { selectLandscapePreset(controller, it) },
            recentColors = controller.getColorSwatches(),
            colors = swatches,
            orientation = 1,
            modifier = Modifier
                .padding(top = 20.dp)
                .weight(1f),
            isProcessing = controller.isBusy(),
        )
    }
}

@Composable
fun VignettePortrait(
    modifier: Modifier = Modifier,
    controller: VignetteController,
    swatches: IntArray,
) = Column(
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
    modifier = modifier,
) {
    // The sliders sit in a band whose background uses alpha 0x99 on white, so they are partly
    // see-through over whatever lies behind the panel.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .background(Color(0x99FFFFFF))
            .padding(top = 10.dp, bottom = 15.dp),
    ) {
        TopTextSeekBar(
            tips = R.string.imagefix_vignette_radius,
            value = controller.getIntensityPercent().toFloat(),
            valueFrom = 0f,
            valueTo = 100f,
            enabled = !controller.isBusy(),
            listener = rememberSeekBarListener(
                controller,
                onSeekChange = { percent, fromUser -> onPortraitRadiusChange(controller, this, percent, fromUser) },
                onSeekEnd = { onPortraitRadiusFinished(controller, this) },
            ),
        )
        TopTextSeekBar(
            tips = R.string.imagefix_vignette_feather,
            value = controller.getSizePercent().toFloat(),
            valueFrom = 0f,
            valueTo = 100f,
            enabled = !controller.isBusy(),
            listener = rememberSeekBarListener(
                controller,
                onSeekChange = { percent, fromUser -> onPortraitFeatherChange(controller, this, percent, fromUser) },
                onSeekEnd = { onPortraitFeatherFinished(controller, this) },
            ),
        )
    }
    // In portrait the preset panel gets a fixed 90dp height and orientation 0 instead of the
    // weighted fill used in landscape.
    Surface(
        color = Color.White,
    ) { portraitPresets(controller, swatches) }
}

@Composable
private fun portraitPresets(
    controller: VignetteController,
    swatches: IntArray,
) = ColorSelectorPanel(
    key = controller,
    onColorSelected = { controller.applyColor(it.value.toLong()) },
    onIndexSelected = { applyPortraitPreset(controller, it) },
    selectedIndex = controller.getColorArgb(),
    onIndexChanged = { selectPortraitPreset(controller, it) },
    recentColors = controller.getColorSwatches(),
    colors = swatches,
    orientation = 0,
    modifier = Modifier.height(90.dp),
    isProcessing = controller.isBusy(),
)

@Preview
@Composable
fun VignettePreview() {
}

/**
 * Both preset-tap handlers pass the tapped int to onToolClick unchanged, so landscape and portrait
 * behave the same.
 */
private fun applyLandscapePreset(
    controller: VignetteController,
    argb: Int,
) = controller.onToolClick(argb)

private fun applyPortraitPreset(
    controller: VignetteController,
    argb: Int,
) = controller.onToolClick(argb)

/**
 * The order of these two calls matters. If the current color is A and the user picks B, A becomes
 * the selected swatch and then B becomes the color. Swapping the calls would record B twice.
 */
private fun selectLandscapePreset(
    controller: VignetteController,
    argb: Int,
) {
    controller.setSelectedSwatch(controller.getColorArgb())
    controller.setColorArgb(argb)
}

private fun selectPortraitPreset(
    controller: VignetteController,
    argb: Int,
) {
    controller.setSelectedSwatch(controller.getColorArgb())
    controller.setColorArgb(argb)
}

/**
 * Changes reported with fromUser false are dropped, so only user drags write to the controller.
 * The float goes through unrounded, so a drag to 42.5 stores 42.5 while the slider shows
 * getIntensityPercent converted to float.
 */
private fun onPortraitRadiusChange(
    controller: VignetteController,
    container: RangeSliderIcon,
    percent: Float,
    fromUser: Boolean,
) {
    if (fromUser) controller.setIntensityPercent(percent)
}

private fun onLandscapeRadiusChange(
    controller: VignetteController,
    container: RangeSliderIcon,
    percent: Float,
    fromUser: Boolean,
) {
    if (fromUser) controller.setIntensityPercent(percent)
}

/**
 * The feather slider controls the size percent, not the intensity percent, in both layouts.
 */
private fun onLandscapeFeatherChange(
    controller: VignetteController,
    container: RangeSliderIcon,
    percent: Float,
    fromUser: Boolean,
) {
    if (fromUser) controller.setSizePercent(percent)
}

private fun onPortraitFeatherChange(
    controller: VignetteController,
    container: RangeSliderIcon,
    percent: Float,
    fromUser: Boolean,
) {
    if (fromUser) controller.setSizePercent(percent)
}

/**
 * The undo entry is pushed when seeking ends, not on each change, so a whole drag produces at most
 * one pushUndo call.
 */
private fun onPortraitRadiusFinished(
    controller: VignetteController,
    container: RangeSliderIcon,
) {
    controller.pushUndo()
}

private fun onPortraitFeatherFinished(
    controller: VignetteController,
    container: RangeSliderIcon,
) {
    controller.pushUndo()
}

private fun onLandscapeFeatherFinished(
    controller: VignetteController,
    container: RangeSliderIcon,
) {
    controller.pushUndo()
}

private fun onLandscapeRadiusFinished(
    controller: VignetteController,
    container: RangeSliderIcon,
) {
    controller.pushUndo()
}
