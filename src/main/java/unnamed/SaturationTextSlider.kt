/*
 * Draws a 44dp saturation control with a title and live value label above a slider. It also has
 * helpers that convert between Vector32 colour triples and Compose colours. The label row and the
 * slider share one Box. The slider is padded so that it sits below the text.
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
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.photoeraser.R

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.ranges.coerceIn

import kotlinx.coroutines.withContext

@Composable
fun SaturationTextSlider(
    modifier: Modifier = Modifier,
    sliderState: HueSliderState2,
    onValueChange: (SliderScope, Float, Boolean) -> Unit = ::onSaturationChanged
) {
    // In the 44dp box, this leaves a 44 - 21 - 7 = 16dp band for the slider, below the label row.
    val sliderPadding = PaddingValues(
        top = 21.dp,
        bottom = 7.dp
    )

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
            val valueFlow = sliderState.getValueStateFlow()
            val context = EmptyCoroutineContext
            // Keeps the displayed value text in sync with the slider's value flow
            val valueTextState = produceState<String>(
                sliderState.invoke(valueFlow.value),
                valueFlow,
                context
            ) {
                withContext(context) {
                    valueFlow.collect { value = sliderState.invoke(it) }
                }
            }
            val title = stringResource(R.string.watermark_saturation)
            Text(
                text = title,
                color = Color(15, 23, 42, 204),
                fontSize = 11.sp
            )
            Text(
                text = valueTextState.value,
                color = Color(15, 23, 42, 204),
                fontSize = 11.sp
            )
        }
        horizontalSliderState(
            Modifier.fillMaxSize(),
            sliderState,
            sliderPadding,
            onValueChange
        )
    }
}

/**
 * This is the default handler and does nothing, so callers must pass onValueChange to react to
 * drags or releases.
 */
private fun onSaturationChanged(
    sliderStatus: SliderScope,
    value: Float,
    isReleased: Boolean
) {
}


fun rgb(r: Float, g: Float, b: Float): Vector32 = Vector32(
    r,
    g,
    b
)

/**
 * Clamps only the colour channels, not alpha. For example, (1.2, -0.1, 0.5) becomes (1, 0, 0.5).
 */
fun toColor(rgb: Vector32, alpha: Float = 1f): Color = Color(
    red = rgb.x.coerceIn(0f, 1f),
    green = rgb.y.coerceIn(0f, 1f),
    blue = rgb.z.coerceIn(0f, 1f),
    alpha = alpha
)

/**
 * Drops alpha, so toColor(fromColor(c)) always comes back fully opaque.
 */
fun fromColor(color: Color): Vector32 = rgb(
    r = color.red,
    g = color.green,
    b = color.blue
)

/**
 * For example, 0.5 gives (0.5, 0.5, 0.5).
 */
fun fromGray(gray: Float): Vector32 {
    return rgb(gray, gray, gray)
}
