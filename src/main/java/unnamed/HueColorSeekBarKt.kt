/*
 * Draws a horizontal hue slider in Compose: a gradient track with a circular thumb that is dragged
 * sideways. HueColorSeekBar wraps a hue in a HueSliderState, HueSeekBarWithState holds the current
 * value as Compose state, and HueSeekBarCanvas draws it and turns drags into new values. Each drag
 * step goes from the gesture detector through computeDragFraction to onDragDelta. That call stores
 * the value and forwards it to onValueChange, and the next recomposition passes it back in as hue.
 */
package unnamed

import androidx.annotation.FloatRange
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput

@Composable
fun HueSeekBarWithState(
    modifier: Modifier = Modifier,
    state: HueSliderState = remember { HueSliderState() },
    onValueChange: (Float) -> Unit = {},
    onDragStart: (HueSliderState) -> Unit = {},
    onDragEnd: (HueSliderState) -> Unit = {}
) {
    // Seeded from state.angle, again whenever a new state is passed; drags then replace it, and
    // this value is what HueSeekBarCanvas draws.
    var currentHue by remember(state) { mutableFloatStateOf(state.angle) }

    HueSeekBarCanvas(
        modifier = modifier,
        state = state,
        hue = currentHue,
        onDragDelta = { delta ->
            currentHue = delta
            onValueChange(delta)
        },
        onDragStart = onDragStart,
        onDragEnd = onDragEnd
    )
}

@Composable
fun HueColorSeekBar(
    modifier: Modifier = Modifier,
    @FloatRange(from = 0.0, to = 360.0) hue: Float,
    onValueChange: (Float) -> Unit = {},
    onDragStart: (HueSliderState) -> Unit = {},
    onDragEnd: (HueSliderState) -> Unit = {}
) {
    // A new state is built whenever the hue argument changes, which also reseeds currentHue in
    // HueSeekBarWithState because that value is keyed on the state.
    val state = remember(hue) { HueSliderState(initialAngle = hue) }

    HueSeekBarWithState(
        modifier = modifier,
        state = state,
        onValueChange = onValueChange,
        onDragStart = onDragStart,
        onDragEnd = onDragEnd
    )
}

@Composable
fun HueSeekBarCanvas(
    modifier: Modifier = Modifier,
    state: HueSliderState = remember { HueSliderState() },
    hue: Float,
    onDragDelta: (Float) -> Unit = {},
    onDragStart: (HueSliderState) -> Unit = {},
    onDragEnd: (HueSliderState) -> Unit = {}
) {
    // Runs on every recomposition, so the state's angle follows the hue passed in before
    // computeThumbX reads it during drawing.
    state.updateAngle(hue)

    // The pointerInput block is keyed only on state, so these wrappers let it call the latest
    // callbacks without restarting the gesture detector when the lambdas change.
    val currentOnDragStart by rememberUpdatedState { _: Offset -> onDragStart(state) }
    val currentOnDragEnd by rememberUpdatedState { onDragEnd(state) }
    val currentOnDragDelta by rememberUpdatedState { scope: PointerInputScope, change: PointerInputChange, dragAmount: Float ->
        val canvasWidth = scope.size.width
        // The track length is the pointer scope's width in pixels, matching the pixel dragAmount
        // given by the detector.
        val dragFraction = state.computeDragFraction(
            density = scope,
            trackSize = canvasWidth.toFloat(),
            deltaDragOffset = dragAmount
        )

        // NaN results are dropped, so neither currentHue nor onValueChange ever receives one.
        if (!dragFraction.isNaN()) {
            onDragDelta(dragFraction)
        }
    }

    Canvas(
        modifier = modifier
            .pointerInput(state) {
                detectHorizontalDragGestures(
                    onDragStart = currentOnDragStart,
                    onDragEnd = currentOnDragEnd,
                    onHorizontalDrag = { change, dragAmount ->
                        currentOnDragDelta(this, change, dragAmount)
                    }
                )
            }
    ) {
        val width = size.width
        val centerY = size.height / 2f

        val thumbXPos = state.computeThumbX(
            density = this,
            trackSize = width
        )

        val knob = state.knobSize.toPx()
        val outline = state.trackWidth.toPx()
        val outlineStroke = state.outlineWidth.toPx()
        val circleRadius = knob / 2f

        // The cut-out box reaches the thumb radius plus trackWidth past the thumb centre on each
        // side; with a 20 px knob, 4 px trackWidth and the thumb at x = 100, the track is hidden
        // from 86 to 114.
        val clipLeft = thumbXPos - circleRadius - outline
        val clipTop = centerY - circleRadius - outline
        val clipRight = thumbXPos + circleRadius + outline
        val clipBottom = centerY + circleRadius + outline

        // Leave the track out around the thumb
        withTransform({
            clipRect(
                left = clipLeft,
                top = clipTop,
                right = clipRight,
                bottom = clipBottom,
                clipOp = ClipOp.Difference
            )
        }) {
            // The bar spans the full width, is outlineStroke tall and is centred vertically; a
            // corner radius of half its height rounds the ends.
            drawRoundRect(
                brush = state.gradient,
                topLeft = Offset(0f, centerY - outlineStroke / 2f),
                size = Size(width, outlineStroke),
                cornerRadius = CornerRadius(outlineStroke / 2f, outlineStroke / 2f)
            )
        }

        drawCircle(
            color = state.glowColor,
            radius = circleRadius,
            center = Offset(thumbXPos, centerY)
        )

        // Drawn after the filled circle with the same radius, so this stroke lies on top of the
        // fill as its rim.
        drawCircle(
            color = state.ringColor,
            radius = circleRadius,
            center = Offset(thumbXPos, centerY),
            style = state.getStroke(this)
        )
    }
}
