/*
 * Builds a Compose color editor from three channel sliders, a hex text field and a separate alpha
 * slider. Each channel is described by a remembered ColorComponent. A ColorComponent reads one
 * channel, writes it back clamped to 0..1 and supplies a string label. RGBSlider turns a component
 * into a gradient track, a slider value and a callback. The sliders only show the color they are
 * given and report a new Color through their callback, so the caller must feed the result back for
 * thumbs and text to move. The private helpers at the end parse and print six-digit hex codes and
 * widen the slider track.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.R

import java.util.Locale

import kotlin.math.roundToInt

/**
 * Used for both the thumb size and the track height; half of it is the extra width added to each
 * side of the track.
 */
val sliderHeight = Dp(32f)

@Composable
fun ColorSliders(
    modifier: Modifier = Modifier,
    color: Color,
    onColor: (Color) -> Unit
) {

    // The channel sliders and hex field work on an opaque copy, and every emitted color gets the
    // caller's alpha back. For example, an input with alpha 0.4 is edited at alpha 1 and returned
    // with alpha 0.4.
    ColorSlidersImpl(
        modifier,
        color.copy(alpha = 1f),
        onColor = { onColor(it.copy(alpha = color.alpha)) },
    )
}


@Composable
internal fun ColorSlidersImpl(
    modifier: Modifier = Modifier,
    color: Color,
    onColor: (Color) -> Unit,
) {

    // Each remember call keeps one component instance for as long as this composable stays in the
    // composition.
    val rComponent = rememberRedComponent()
    val gComponent = rememberGreenComponent()
    val bComponent = rememberBlueComponent()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // All three sliders share the same color and callback; each changes only its own channel
        // and passes the other channels through.
        RGBSlider(modifier = Modifier.fillMaxWidth(), color = color, component = rComponent, onColor = onColor)


        RGBSlider(modifier = Modifier.fillMaxWidth(), color = color, component = gComponent, onColor = onColor)

        RGBSlider(modifier = Modifier.fillMaxWidth(), color = color, component = bComponent, onColor = onColor)

        // Right-aligned under the sliders; the 44dp box vertically centers the 32dp-high field.
        Box(
            Modifier.align(Alignment.End).padding(top = 8.dp).height(44.dp),
            contentAlignment = Alignment.Center
        ) {
            HexColorTextField(
                modifier = Modifier,
                color = color,
                onColor = {
                    onColor(it)
                })
        }
    }

}

@Composable
fun HexColorTextField(
    modifier: Modifier,
    color: Color,
    onColor: (Color) -> Unit
) {

    // Holds the text being edited; it is seeded from color only on first composition and is later
    // synced by the block below.
    val hexState = remember {
        mutableStateOf(color.toHexCode())
    }
    // Set true only while the typed text does not parse as a color, not by focus gain. While it is
    // true, incoming colors are not copied into the text, so partial input survives recomposition.
    val focusState = remember { mutableStateOf(false) }

    // When the flag is false, an outside change such as a slider drag rewrites the text. Writing
    // only on a difference avoids a state write on every recomposition.
    if (!focusState.value) {
        color.toHexCode().also {
            if (it != hexState.value) {
                hexState.value = it
            }
        }
    }

    var text by hexState

    val textStyle = LocalTextStyle.current.copy(
        color = Color.Black,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
    )

    BasicTextField(
        value = text,
        onValueChange = { newValue: String ->

            val props = newValue.filter { items ->
                items in '0'..'9' || items in 'a' until 'g' || items in 'A' until 'G'
            }
                .take(6)
                .lowercase(Locale.US)

            val uColor = props.parseHexColor()
            if (uColor == Color.Unspecified) {
                // Input has already been reduced to at most six hex digits in lowercase, so
                // "#FF00zz11" becomes "ff0011" and parses. Text such as "ff00" gives
                // Color.Unspecified, so it is kept as typed, and the early return skips onColor.
                focusState.value = true
                text = props
                return@BasicTextField
            } else {
                // A complete code clears the flag and is rewritten in toHexCode's form. Six-digit
                // codes parse with full alpha, so when color is opaque, as ColorSlidersImpl passes
                // it, retyping the current code does not call onColor.
                focusState.value = false
                text = uColor.toHexCode()
            }

            if (uColor != color) onColor(uColor)
        },
        modifier = modifier
            .background(
                color = Color.White,
                shape = RoundedCornerShape(6.dp)
            )
            .width(80.dp)
            .height(32.dp)
            .wrapContentHeight()
            .onFocusEvent {
                // Losing focus commits nothing. Parsable text is normalized and anything else
                // reverts to the current color's code. The flag is cleared so the next
                // recomposition follows color again, and onColor is not called here.
                if (!it.isFocused) {
                    val uColor = text.parseHexColor()
                    text = if (uColor != Color.Unspecified) {
                        uColor.toHexCode()
                    } else color.toHexCode()
                    focusState.value = false
                }

            },
        textStyle = textStyle
    )
}


@Composable
fun RGBSlider(
    modifier: Modifier,
    color: Color,
    component: ColorComponent,
    onColor: (ToColor: Color) -> Unit
) {

    // The label, a gradient across this channel's range and the channel's current value go to the
    // slider. A new slider value comes back through withValue, which keeps the other channels of
    // color.
    RGBSliderImpl(
        modifier = modifier,
        labelRes = component.labelRes(),
        brush = rememberGradient(component, color), // 渐变色,
        value = component.valueOf(color),
        onValue = { onColor(component.withValue(color, it)) }, // 颜色
    )
}


@Composable
private fun RGBSliderImpl(
    modifier: Modifier,
    @StringRes labelRes: Int,
    brush: Brush, // 渐变色
    value: Float,
    onValue: (Float) -> Unit,
) {

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            text = stringResource(labelRes),
            color = Color(0xFF7E7E80),
            fontSize = 14.sp
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            // The state is created once from the first value, with no steps over 0..1. SideEffect
            // copies each newly composed value into it after composition, so external color
            // changes move the thumb.
            val sliderState = remember { SliderState(value, 0, 0f..1f) }
            SideEffect { sliderState.value = value }
            // The track is sliderHeight tall and widened by half of that on each side through
            // applySliderLayout, so it reaches half a thumb past the slider's width at both ends.
            Slider(
                state = sliderState,
                modifier = Modifier
                    .weight(1f),
                onValueChange = { onValue(it) },
                thumb = {
                    Spacer(
                        modifier = Modifier
                            .size(sliderHeight)
                            .background(color = Color.White, shape = CircleShape)
                    )
                },
                track = {
                    Spacer(
                        modifier = Modifier.fillMaxWidth()
                            .height(sliderHeight)
                            .applySliderLayout(sliderHeight / 2)
                            .background(
                                brush = brush,
                                shape = CircleShape,
                            )
                    )
                },
            )


            // Converts 0..1 to 0..255 for the number field: 0.5 gives 127.5, which rounds to 128.
            // Entries come back divided by 255 and clamped, so 128 maps to about 0.502.
            val sValue = (255 * value).roundToInt().coerceIn(0, 255)

            NumberTextField(
                modifier = Modifier
                    .padding(start = 20.dp),
                value = sValue,
                onValueChange = { onValue((it / 255f).coerceIn(0f, 1f)) },
            )


        }

    }
}

/**
 * These single-channel wrappers, unlike ColorSliders, pass alpha through unchanged, so both the
 * gradient and the emitted color keep the input alpha.
 */
@Composable
fun BlueSlider(modifier: Modifier, color: Color, onColor: (Color) -> Unit) {
    RGBSlider(modifier, color, rememberBlueComponent(), onColor)
}

@Composable
fun GreenSlider(modifier: Modifier, color: Color, onColor: (Color) -> Unit) {
    RGBSlider(modifier, color, rememberGreenComponent(), onColor)
}

@Composable
fun RedSlider(modifier: Modifier, color: Color, onColor: (Color) -> Unit) {
    RGBSlider(modifier, color, rememberRedComponent(), onColor)
}

@Preview
@Composable
fun ColorSliderPreview() {


    // Every slider gets Color.Red and an empty callback, so no change is ever fed back into color.
    Column(
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        AlphaColorSlider(modifier = Modifier, color = Color.Red) {

        }

        RedSlider(modifier = Modifier, color = Color.Red) {

        }

        GreenSlider(modifier = Modifier, color = Color.Red) {

        }

        BlueSlider(modifier = Modifier, color = Color.Red) {

        }
    }

}

/**
 * 透明度
 */
@Composable
fun AlphaColorSlider(
    modifier: Modifier,
    color: Color,
    onColor: (ToColor: Color) -> Unit
) {

    // Uses the same remembered-state pattern as the channel sliders, driven by color.alpha; a move
    // emits color with only its alpha replaced.
    val sliderState = remember { SliderState(color.alpha, 0, 0f..1f) }
    SideEffect { sliderState.value = color.alpha }
    Slider(
        state = sliderState,
        onValueChange = { onColor(color.copy(alpha = it)) },
        modifier = modifier,
        thumb = {
            Spacer(
                modifier = Modifier
                    .size(sliderHeight)
                    .background(color = Color.White, shape = CircleShape)
            )
        },
        track = {
            val brush = remember(color.copy(alpha = 1f)) {
                // Keyed on the opaque color, so alpha changes alone reuse the brush. It fades from
                // transparent to the opaque color over what alphaBackground draws beneath it.
                Brush.horizontalGradient(
                    colors = listOf(Color.Transparent, color.copy(alpha = 1f))
                )
            }
            Spacer(
                modifier = Modifier.fillMaxWidth()
                    .height(sliderHeight)
                    .applySliderLayout(sliderHeight / 2)
                    .alphaBackground(shape = CircleShape)
                    .background(
                        brush = brush,
                        shape = CircleShape,

                    )
            )
        },
    )
}

@Composable
@Stable
private fun rememberGradient(component: ColorComponent, color: Color): Brush {

    // The two ends are color with this channel at 0 and at 1. For example, the red channel of
    // (0.2, 0.5, 0.8) gives (0, 0.5, 0.8) to (1, 0.5, 0.8).
    val startColor = component.withValue(color, 0f)
    val endColor = component.withValue(color, 1f)

    // The ends do not depend on this channel's own value, so dragging this slider reuses the
    // brush; only changes to the other channels or alpha rebuild it.
    return remember(startColor, endColor) {
        if (startColor == endColor) {
            SolidColor(startColor)
        } else {
            Brush.horizontalGradient(colors = listOf(startColor, endColor))
        }
    }
}

@Composable
@Stable
private fun rememberRedComponent(): ColorComponent = remember {
    // withValue clamps to 0..1, so out-of-range slider or text values cannot push a channel past
    // its range; toString gives the object a readable name.
    object : ColorComponent {
        override fun valueOf(color: Color): Float = color.red

        override fun labelRes(): Int = R.string.red

        override fun withValue(color: Color, value: Float): Color =
            color.copy(red = value.coerceIn(0f, 1f))

        override fun toString(): String = "RedComponent"
    }
}

@Composable
@Stable
private fun rememberGreenComponent(): ColorComponent = remember {
    // Same contract as the red component, applied to the green channel.
    object : ColorComponent {
        override fun valueOf(color: Color): Float = color.green

        override fun labelRes(): Int = R.string.green

        override fun withValue(color: Color, value: Float): Color =
            color.copy(green = value.coerceIn(0f, 1f))

        override fun toString(): String = "GreenComponent"
    }
}

@Composable
@Stable
private fun rememberBlueComponent(): ColorComponent = remember {
    // Same contract as the red component, applied to the blue channel.
    object : ColorComponent {
        override fun valueOf(color: Color): Float = color.blue

        override fun labelRes(): Int = R.string.blue

        override fun withValue(color: Color, value: Float): Color =
            color.copy(blue = value.coerceIn(0f, 1f))

        override fun toString(): String = "BlueComponent"
    }
}

// Accepts "#RRGGBB", "#AARRGGBB", "RRGGBB" or "AARRGGBB"; anything else gives Color.Unspecified
private fun String.parseHexColor(): Color {
    // Empty text, for example after the field is cleared, is rejected before this[0] is read.
    if (isEmpty()) {
        return Color.Unspecified
    }
    return try {
        // A leading '#' is accepted only with seven or nine characters. Other lengths fall to the
        // branch below, where short forms such as "#abc" fail its length check.
        val parsed = if (this[0] == '#' && (length == 7 || length == 9)) {
            android.graphics.Color.parseColor(this)
        } else {
            if (length != 6 && length != 8) {
                return Color.Unspecified
            }
            // Bare codes get '#' prepended. parseColor throws for non-hex digits such as "zzzzzz",
            // and the catch below turns that into Color.Unspecified.
            android.graphics.Color.parseColor("#$this")
        }
        // The parsed Int is ARGB, so a six-digit code yields an opaque color.
        Color(parsed)
    } catch (e: Exception) {
        Color.Unspecified
    }
}

// RRGGBB without the alpha byte, or an empty string for Color.Unspecified
@OptIn(ExperimentalStdlibApi::class)
private fun Color.toHexCode(): String {
    if (this == Color.Unspecified) {
        return ""
    }
    // toArgb puts alpha in the top byte, so red prints as the eight digits "ffff0000". Dropping
    // the first two leaves "ff0000".
    return toArgb().toHexString().drop(2)
}

// Measures the content wider than the incoming max width by [extra] on each side and centers it
private fun Modifier.applySliderLayout(extra: Dp): Modifier =
    fillMaxWidth().layout { measurable, constraints ->
        val width = constraints.maxWidth + extra.roundToPx() * 2
        // Equal minimum and maximum force the child to exactly the widened width, so the offset
        // below comes to 0 when the child takes that width.
        val placeable = measurable.measure(constraints.copy(minWidth = width, maxWidth = width))
        layout(width, placeable.height) {
            placeable.placeRelative((width - placeable.width) / 2, 0)
        }
    }
