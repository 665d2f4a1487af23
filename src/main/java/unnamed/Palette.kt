/*
 * Builds an HSV colour palette as a Column with HueSliderContent above SliderPanelContent. The
 * palette keeps no colour of its own. Each child reports only part of the colour, and HsvPalette
 * merges that part with the current values into a full hue, saturation and value triple for its
 * caller. ColorPalette wraps HsvPalette so callers can work with HsvColor instead of three floats.
 * The top-level no-op functions serve as default callbacks.
 */
package unnamed

import androidx.annotation.FloatRange
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview


/**
 * Default for onPrimaryClick, so a click does nothing unless a handler is passed.
 */
fun noOpPrimary() {}

fun ignoreColor(color: HsvColor) {}

fun invokeHsv(function: (Float, Float, Float) -> Unit, hue: Float, saturation: Float, value: Float) {
    function(hue, saturation, value)
}

/**
 * Packs the three floats into one HsvColor before calling the callback.
 */
fun emitColor(function: (HsvColor) -> Unit, hue: Float, saturation: Float, value: Float) {
    function(HsvColor(hue, saturation, value))
}

/**
 * Argument order differs from the callback's: emitSaturation(f, 0.5f, 0.8f, 120f) calls f(120f,
 * 0.5f, 0.8f).
 */
fun emitSaturation(function: (Float, Float, Float) -> Unit, saturation: Float, value: Float, hue: Float) {
    function(hue, saturation, value)
}

fun ignoreHsv(hue: Float, saturation: Float, value: Float) {}

/**
 * The FloatRange annotations are lint hints and are not checked at runtime. The caller must feed
 * each reported change back in as new arguments, or the palette keeps showing the old colour.
 */
@Composable
fun HsvPalette(
    modifier: Modifier = Modifier,
    @FloatRange(from = 0.0, to = 360.0) hue: Float,
    @FloatRange(from = 0.0, to = 1.0) saturation: Float,
    @FloatRange(from = 0.0, to = 1.0) value: Float,
    theme: HueSliderTheme = HueSliderTheme(),
    state: PaletteState = PaletteState(),
    onPrimaryClick: () -> Unit = ::noOpPrimary,
    onTertiaryClick: () -> Unit = ::noOpTertiary,
    onHsvChange: (hue: Float, saturation: Float, value: Float) -> Unit = ::ignoreHsv
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // In the Column, weight with fill = false lets this content use the leftover height
        // without being stretched, so the panel below keeps its own size.
        HueSliderContent(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, fill = false),
            state = state,
            hue = hue,
            saturation = saturation,
            value = value,
            onPrimaryClick = onPrimaryClick,
            onTertiaryClick = onTertiaryClick,
            onHsvChange = { newSaturation, newValue ->
                onHsvChange(hue, newSaturation, newValue)
            }
        )

        SliderPanelContent(
            modifier = Modifier.fillMaxWidth(),
            theme = theme,
            hue = hue,
            onPrimaryClick = onPrimaryClick,
            onTertiaryClick = onTertiaryClick,
            onSaturationChange = { newHue ->
                onHsvChange(newHue, saturation, value)
            },
        )
    }
}

/**
 * Splits the incoming HsvColor into floats for HsvPalette and rebuilds one from each change.
 * onSecondaryClick is passed on as the tertiary click.
 */
@Composable
public fun ColorPalette(
    modifier: Modifier = Modifier,
    color: HsvColor,
    theme: HueSliderTheme = HueSliderTheme(),
    state: PaletteState = PaletteState(),
    onPrimaryClick: () -> Unit = ::doNothing,
    onSecondaryClick: () -> Unit = ::noOpSecondary,
    onColorChange: (HsvColor) -> Unit = ::ignoreColor
) {
    HsvPalette(
        modifier = modifier,
        hue = color.hue,
        saturation = color.saturation,
        value = color.value,
        theme = theme,
        state = state,
        onPrimaryClick = onPrimaryClick,
        onTertiaryClick = onSecondaryClick,
        onHsvChange = { newHue, newSaturation, newValue ->
            onColorChange(HsvColor(newHue, newSaturation, newValue))
        }
    )
}

@Composable
@Preview
fun PalettePreview() {
    // With the default ignoreColor callback, the preview stays red however it is dragged.
    val initialColor = HsvColor(
        color = Color.Red
    )
    ColorPalette(
        color = initialColor,
    )
}
