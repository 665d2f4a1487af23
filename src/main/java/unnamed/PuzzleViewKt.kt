/*
 * Builds the puzzle surface from a single `Layout` that places one `RectShape` per shape, measured
 * by a `PuzzleMeasurePolicy`. The modifier chain scales and offsets the content from the model's
 * touch render, then clips it. It reports its coordinates back to the render, draws a striped
 * texture background and runs `puzzleTransformGesture` for each touch gesture. The small top-level
 * functions connect the measure policy and modifiers to model and render state, and they read that
 * state when called, not when composed.
 */
package unnamed

import android.graphics.Matrix
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.render.PuzzleTouchRender
import com.ralbenex.puzzle.shape.BasePuzzleShape
import com.ralbenex.puzzle.ui.PuzzleMeasurePolicy
import kotlin.math.roundToInt

@Composable
fun PuzzleView(
    modifier: Modifier,
    shapes: List<BasePuzzleShape>,
    model: PuzzleViewModel
) {
    val measurePolicy = rememberPuzzleMeasurePolicy(model)

    // Order matters here. `offset` comes after `scale`, so it is placed inside the scaled layer,
    // and `onGloballyPositioned` reports coordinates after scaling, offsetting and clipping.
    var baseModifier = modifier
        .layoutWithBlock(scale = { getPuzzleScale(model) })
        .scale(model.touchRender.scaleState.floatValue)
        .offset { getPuzzleIntOffset(model.touchRender, this) }
        .clipToBounds()
        .onGloballyPositioned { setPuzzleCoordinates(model.touchRender, it) }
        .singleTouchGroup("puzzleView", true)
        .appendPuzzleModifier(model)
        .pointerInput(shapes) {
            var matrix = Matrix()
            awaitEachGesture {
                this.puzzleTransformGesture(model.touchRender, matrix)
            }
        }

    Layout(
        modifier = baseModifier,
        content = {
            val shapeScope = PuzzleShapeScope
            shapes.forEach {
                RectShape(shapeScope, it)
            }
        },
        measurePolicy = measurePolicy
    )
}

/**
 * Pure alias of `fitSizeToRatio`.
 */
fun constrainSize(constraints: Constraints, ratio: Float): IntSize =
    fitSizeToRatio(constraints, ratio)

/**
 * Fits a box whose width/height equals `ratio` inside the max constraints. Example: max 1000x800
 * with ratio 2 gives maybeWidth 500, which fits, so 1000x500. With ratio 1, 1000 > 800, so
 * 800x800.
 */
fun fitSizeToRatio(constraints: Constraints, ratio: Float): IntSize {
    val maybeWidth = constraints.maxWidth / ratio
    if (maybeWidth <= constraints.maxHeight)
        return IntSize(constraints.maxWidth, maybeWidth.roundToInt())
    else
        return IntSize((constraints.maxHeight * ratio).roundToInt().coerceAtMost(constraints.maxWidth), constraints.maxHeight)
}

@Composable
fun rememberPuzzleMeasurePolicy(model: PuzzleViewModel): MeasurePolicy {

    // Keyed on `model` alone, so the policy is rebuilt only for a new model. Its lambdas read the
    // model's state at measure time.
    return remember(model) {
        PuzzleMeasurePolicy(
            ratio = { getPuzzleBaseScale(model) },
            margin = { getPuzzleRotation(model) },
            paddingRate = { getPuzzleBorder(model) },
            onOffsetChange = { setPuzzleOffset(model.touchRender, it) },
            onUnitChange = { setPuzzleRotation(model, it) }
        )
    }
}

/**
 * Stores the value in `model.zoom` despite the function's name.
 */
fun setPuzzleRotation(model: PuzzleViewModel, it: Float) {
    model.zoom.floatValue = it
}

/**
 * Returns `model.scrollX` as the policy's margin.
 */
fun getPuzzleRotation(model: PuzzleViewModel): Float {
    return model.scrollX.floatValue
}

/**
 * Measure results feed `offsetFlow`, a separate holder from the `offsetState` that the gesture
 * writes.
 */
fun setPuzzleOffset(render: PuzzleTouchRender, it: Offset) {
    render.offsetFlow.value = it
}

fun setPuzzleCoordinates(render: PuzzleTouchRender, it: LayoutCoordinates) {
    render.layoutCoords.value = it
}

fun getPuzzleBorder(model: PuzzleViewModel) = model.offsetY.floatValue

/**
 * Rounds each axis to the nearest whole pixel. For example, 12.6 and -3.4 become 13 and -3.
 */
fun getPuzzleIntOffset(render: PuzzleTouchRender, density: Density): IntOffset {
    val offset = render.offsetState.value
    return IntOffset(offset.x.roundToInt(), offset.y.roundToInt())
}

fun getPuzzleScale(model: PuzzleViewModel): Float = model.getRatio()

/**
 * Returns the same `model.getRatio()` as `getPuzzleScale`, used here as the measure policy's
 * ratio.
 */
fun getPuzzleBaseScale(model: PuzzleViewModel): Float = model.getRatio()

/**
 * Defaults give 7 dp lines alternating white and a light grey.
 */
fun Modifier.appendPuzzleModifier(
    model: PuzzleViewModel,
    lineSize: Dp = 7.dp,
    color0: Color = Color.White,
    color1: Color = Color(0xFFEDEEEF)
) = this.then(TextureBackgroundElement(model, lineSize, color0, color1))
