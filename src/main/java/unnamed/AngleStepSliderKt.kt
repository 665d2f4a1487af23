/*
 * Draws a horizontal angle ruler on a Canvas and lets the user drag and fling it. The state object
 * acts as the draggable state and supplies the angle, its range and the width of one degree. Each
 * frame draws numeric labels every 15 degrees, then a tick for every degree with a longer tick on
 * multiples of 5, then a fixed indicator at the canvas centre. Positions come from one formula, x
 * = width / 2 + (value - angle) * stepWidth, so the current angle always sits under the indicator.
 * Drawing walks outward from the centre and stops on each side at the first item that falls off
 * screen.
 */
package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.ralbenex.commont.render.crop.AngleStepSliderState

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

/**
 * Drag deltas go straight to the state. Each gesture is bracketed by beginGesture and endGesture,
 * and endGesture runs after the fling finishes, throws or is cancelled.
 */
@Composable
fun AngleStepSlider(
    modifier: Modifier = Modifier,
    state: AngleStepSliderState,
    style: AngleStepSliderStyle = remember { AngleStepSliderStyle() }
) {

    val measurer = rememberTextMeasurer()
    val stepWidth = state.stepWidth
    // Values set in numberTextStyle override the ambient text style, and unset ones fall back to
    // it.
    val textStyle = LocalTextStyle.current.merge(style.numberTextStyle)
    val textDefaultColor = style.textDefaultColor
    val textSelectedColor = style.textSelectedColor
    val scaleColor = style.scaleColor
    val indicatorColor = style.indicatorColor
    val coroutineScope = rememberCoroutineScope()
    // This is called on every recomposition, so the state holds the density the slider is
    // currently drawn with.
    state.setDensity(LocalDensity.current)

    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(style.height)
            .draggable(
                state = state,
                orientation = Orientation.Horizontal,
                onDragStarted = {
                    state.beginGesture()
                },
                onDragStopped = {
                    coroutineScope.launch {
                        // The finally block makes endGesture run even if the fling coroutine is
                        // cancelled, so the gesture is closed even then.
                        try {
                            state.fling(it)
                        } finally {
                            state.endGesture()
                        }
                    }
                }
            ),
        contentDescription = "AngleSlider"
    ) {
        drawRuler(
            state,
            style,
            measurer,
            textStyle,
            stepWidth,
            textDefaultColor,
            textSelectedColor,
            indicatorColor,
            scaleColor,
            this
        )
    }
}

/**
 * Labels are painted first because the measured height of the centre label decides where ticks and
 * indicator begin. The DrawScope parameter is entered with run, so all drawing calls and unit
 * conversions use it.
 */
private fun drawRuler(
    state: AngleStepSliderState,
    style: AngleStepSliderStyle,
    measurer: TextMeasurer,
    textStyle: TextStyle,
    stepWidth: Dp,
    textDefaultColor: Color,
    textSelectedColor: Color,
    indicatorColor: Color,
    scaleColor: Color,
    density: DrawScope
) {
    density.run {
        val current = state.angle
        // Rounds the angle to the nearest multiple of 15, which is the label nearest the centre.
        // For example, 22.4 / 15 = 1.49 rounds to 1, giving 15; 23 gives 1.53, so 30; -8 gives
        // -0.53, so -15.
        val currentScale = (current / 15f).roundToInt() * 15

        // 数字顶部padding
        val textTopPaddingDp = style.textTopPadding
        // 文字高度
        var textHeightDp = 0f.dp
        val scaleRange = state.angleRange

        // 画中间对应index, 不向外扩展
        measureAndDrawLabelIfVisible(
            scope = this,
            value = currentScale,
            current = current,
            range = scaleRange,
            measurer = measurer,
            style = textStyle,
            textTop = textTopPaddingDp,
            stepWidth = stepWidth,
            textDefaultColor = textDefaultColor,
            textSelectedColor = textSelectedColor
        ) { textLayoutResult ->
            textHeightDp = textLayoutResult.size.height.toDp()
            // The predicate runs after measuring but before drawing, so the text height is
            // recorded even when the centre label lies outside the range and is not drawn.
            currentScale in state.angleRange
        }

        // Each lambda returns the drawing result, so the leftward walk stops at the first label
        // that lies fully off screen.
        forEachDownwardInRange(start = currentScale - 15, step = 15, range = state.angleRange) {
            measureAndDrawLabelIfVisible(
                scope = this,
                value = it,
                current = current,
                range = state.angleRange,
                measurer = measurer,
                style = textStyle,
                textTop = textTopPaddingDp,
                stepWidth = stepWidth,
                textDefaultColor = textDefaultColor,
                textSelectedColor = textSelectedColor
            )
        }

        // Same walk to the right, starting one label above the centre and stopping at the first
        // label past the right edge.
        forEachUpwardInRange(start = currentScale + 15, step = 15, range = state.angleRange) {
            measureAndDrawLabelIfVisible(
                scope = this,
                value = it,
                current = current,
                range = state.angleRange,
                measurer = measurer,
                style = textStyle,
                textTop = textTopPaddingDp,
                stepWidth = stepWidth,
                textDefaultColor = textDefaultColor,
                textSelectedColor = textSelectedColor
            )
        }

        // draw scale
        val scaleWidthPx = style.scaleWidth.toPx()
        // This is the y coordinate where ticks and the indicator start: the label top padding plus
        // the label height, so they hang just below the numbers.
        val textBottom = textHeightDp.toPx() + textTopPaddingDp.toPx()
        val lowerScaleHeightPx = textBottom + style.smallScaleHeight.toPx()
        val upperScaleHeightPx = textBottom + style.bigScaleHeight.toPx()

        val initScaleIndex = currentScale
        // This is the x of the tick for currentScale, and each further degree adds one stepWidth,
        // matching the label formula. For example, with width 400 px, angle 22.4 and a step of 10
        // px: 200 + (15 - 22.4) * 10 = 126 px.
        val initScaleStart =
            size.width / 2f + (initScaleIndex.toFloat() - current) * stepWidth.toPx()

        // scale gone left
        forEachDownwardInRange(start = currentScale, step = 1, range = state.angleRange) { scaleIndex ->
            val scaleStart = initScaleStart + stepWidth.toPx() * (scaleIndex - currentScale)
            // A tick whose right edge is left of 0 ends the walk, because every lower degree lies
            // further left.
            if (scaleStart + scaleWidthPx < 0f) {
                return@forEachDownwardInRange false
            }

            // Multiples of 5 get the big tick height and the rest get the small one. Because every
            // label is a multiple of 15, each label sits over a big tick.
            val scaleEnd = if (scaleIndex % 5 == 0) {
                // 大刻度
                upperScaleHeightPx
            } else {
                lowerScaleHeightPx
            }
            drawLine(
                color = scaleColor,
                start = Offset(
                    x = scaleStart,
                    y = textBottom
                ),
                end = Offset(
                    x = scaleStart,
                    y = scaleEnd
                ),
                strokeWidth = scaleWidthPx
            )

            return@forEachDownwardInRange true
        }

        // scale gone right
        forEachUpwardInRange(start = currentScale + 1, step = 1, range = state.angleRange) { scaleIndex ->
            val scaleStart = initScaleStart + stepWidth.toPx() * (scaleIndex - currentScale)
            // Mirror of the left-edge check: once a tick starts past the right edge, every higher
            // degree does too.
            if (scaleStart - scaleWidthPx > size.width) {
                return@forEachUpwardInRange false
            }

            val scaleEnd = if (scaleIndex % 5 == 0) {
                // 大刻度
                upperScaleHeightPx
            } else {
                lowerScaleHeightPx
            }
            drawLine(
                color = scaleColor,
                start = Offset(
                    x = scaleStart,
                    y = textBottom
                ),
                end = Offset(
                    x = scaleStart,
                    y = scaleEnd
                ),
                strokeWidth = scaleWidthPx
            )
            return@forEachUpwardInRange true
        }

        // draw indicator
        val indicatorStart = Offset(x = size.width / 2f, y = textBottom)
        // The indicator stays at the horizontal centre while the ruler moves under it.
        val indicatorEnd =
            Offset(x = size.width / 2f, y = textBottom + style.indicatorHeight.toPx())

        drawLine(
            color = indicatorColor,
            start = indicatorStart,
            end = indicatorEnd,
            strokeWidth = style.indicatorWidth.toPx()
        )
    }
}

/**
 * Visits start, start - step, and so on down to range.first, calling action only for values not
 * above range.last, so a start above the range is walked down into it. The walk stops early when
 * action returns false. Step must be positive or the loop never ends.
 */
private fun forEachDownwardInRange(
    start: Int,
    step: Int,
    range: IntRange,
    action: (Int) -> Boolean
) {
    var index = start
    while (index >= range.first) {
        if (index <= range.last) {
            if (!action(index)) {
                break
            }
        }
        index -= step
    }
}

/**
 * Upward mirror: visits start, start + step, and so on up to range.last, skipping values below
 * range.first, and stops when action returns false.
 */
private fun forEachUpwardInRange(
    start: Int,
    step: Int,
    range: IntRange,
    action: (Int) -> Boolean
) {
    var index = start
    while (index <= range.last) {
        if (index >= range.first) {
            if (!action(index)) {
                break
            }
        }
        index += step
    }
}

/**
 * Measures the number, lets the predicate veto drawing, then draws the text centred on its degree.
 * Returns true only when the label was drawn, and the walking callers use that result to end their
 * walk.
 */
private fun measureAndDrawLabelIfVisible(
    scope: DrawScope,
    value: Int,
    current: Float,
    range: IntRange,
    measurer: TextMeasurer,
    style: TextStyle,
    textTop: Dp,
    stepWidth: Dp,
    textDefaultColor: Color,
    textSelectedColor: Color,
    predicate: (TextLayoutResult) -> Boolean = { true }
): Boolean {
    val textLayoutResult = measurer.measure(value.toString(), style)
    if (!predicate(textLayoutResult)) {
        return false
    }
    scope.run {
        // The label's centre follows the same formula as the ticks, and subtracting half the
        // measured width centres the text on its degree.
        val textStart = size.width / 2f + (value - current) * stepWidth.toPx() -
                (textLayoutResult.size.width / 2)
        // A label counts as off screen when its right edge is left of 0 or its left edge is past
        // the width. Partly visible labels are still drawn.
        if (textStart + textLayoutResult.size.width < 0f || textStart > size.width) {
            return false
        }

        // At or beyond either end of the range, the end label is highlighted. Inside the range, a
        // label is highlighted only when the angle equals it exactly, so an angle of 30.0
        // highlights 30 but 30.2 highlights none.
        val isScaleIndex = if (current <= range.first) {
            value == range.first
        } else if (current >= range.last) {
            value == range.last
        } else {
            value.toFloat() == current
        }
        drawText(
            textLayoutResult = textLayoutResult,
            color = if (isScaleIndex) {
                textSelectedColor
            } else {
                textDefaultColor
            },
            topLeft = Offset(
                x = textStart,
                y = textTop.toPx()
            )
        )
        return true
    }

}

/**
 * Converts this Dp to sp through the given density, which applies its font scale.
 */
private fun Dp.dpToSp(density: Density): TextUnit {
    return with(density) {
        this@dpToSp.toSp()
    }
}

/**
 * Converts this sp value back to Dp through the given density.
 */
private fun TextUnit.spToDp(density: Density): Dp {
    return with(density) {
        this@spToDp.toDp()
    }
}
