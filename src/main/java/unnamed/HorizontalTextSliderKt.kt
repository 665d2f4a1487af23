/*
 * Builds a labeled horizontal slider: a header row with the label, an optional small icon and the
 * current value as text, laid out above the slider drawn by horizontalSliderState. The three
 * composables differ mainly in where the header text comes from: the state's value flow, a value
 * the caller passes in and pushes back into the state, or a caller lambda. Each one registers a
 * SliderPainterEffect through SideEffect, so the painter is handed to the state after every
 * successful composition. createSliderState builds the PainterSliderState they take, with a range
 * mapper and the rounding formatter, and the no-op functions serve as default callbacks.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlin.ranges.ClosedFloatingPointRange

/**
 * Formatter installed by createSliderState; roundToInt rounds half up, so 2.5 shows as "3" and
 * -2.5 as "-2", and a NaN value throws IllegalArgumentException.
 */
fun formatRounded(value: Float): String {
    val rounded = value.roundToInt()
    return rounded.toString()
}

/**
 * Default onValueChange for HorizontalTextSlider; it ignores every argument, so slider moves only
 * change the state itself.
 */
fun noOpValueChange(
    sliderState: SliderScope,
    value: Float,
    fromUser: Boolean,
) {
}

/**
 * Default onValueChange for HorizontalTextSliderWithValue; it ignores all arguments.
 */
fun noOpFloatChange(
    sliderState: SliderScope,
    value: Float,
    fromUser: Boolean,
) {
}

/**
 * Default onEnd for HorizontalTextSliderWithValue.
 */
fun noOpEndDrag(sliderState: SliderScope) {
}

/**
 * Default onStart for HorizontalTextSliderWithValue.
 */
fun noOpStartDrag(sliderState: SliderScope) {
}

/**
 * Runs inside derivedStateOf, so reading the collected State here is tracked and the string is
 * recomputed when the flow emits a new value.
 */
fun formatSliderValue(sliderState: PainterSliderState, state: State<Float>): String {
    return sliderState.formatValue(unwrapFloatState(state))
}

/**
 * Default onEnd for HorizontalTextSlider.
 */
fun noOpEndDragAlt(sliderState: SliderScope) {
}

/**
 * Default onStart for HorizontalTextSlider.
 */
fun noOpStartDragAlt(sliderState: SliderScope) {
}

@Composable
fun HorizontalTextSlider(
    modifier: Modifier = Modifier,
    label: String,
    icon: Painter? = null,
    painter: Painter? = null,
    sliderState: PainterSliderState,
    color: Color = Color(0xCC0F172A),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    onValueChange: (sliderState: SliderScope, value: Float, fromUser: Boolean) -> Unit = ::noOpValueChange,
    onStart: (sliderState: SliderScope) -> Unit = ::noOpStartDragAlt,
    onEnd: (sliderState: SliderScope) -> Unit = ::noOpEndDragAlt,
) {
    // collectAsState without an initial value works on a StateFlow, so the first composition
    // already shows the flow's current value, and each emission triggers recomposition.
    val value = sliderState.getValueStateFlow().collectAsState()
    // Keyed on sliderState, so passing a different state object rebuilds the derived formatter
    // instead of formatting a stale source.
    val formattedValue = remember(sliderState) {
        derivedStateOf {
            formatSliderValue(sliderState, value)
        }
    }
    // The remembered effect object is reused until sliderState or painter changes, but SideEffect
    // still invokes it after every successful composition, so withPainter is called again each
    // time.
    SideEffect(remember(sliderState, painter) { SliderPainterEffect(sliderState, painter) })
    // Reading the derived State here subscribes this composable to the formatted string, so the
    // value text redraws when the string changes.
    val formattedText = unwrapStringState(formattedValue)
    Column(
        modifier = modifier,
        verticalArrangement = verticalArrangement,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween pushes the label group to the left edge and the value text to the right
        // edge.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(bottom = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {

                Text(
                    text = label,
                    color = color,
                    fontSize = 11.sp
                )

                // The icon is drawn only when non-null, as a 12dp decorative image with no content
                // description, 6dp after the label.
                icon?.let { iconPainter ->
                    Image(
                        painter = iconPainter,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 6.dp)
                            .size(12.dp)
                    )
                }
            }
            Text(
                text = formattedText,
                color = color,
                fontSize = 11.sp
            )
        }
        // The slider fills the width under the header; all three callbacks are passed through
        // unchanged.
        horizontalSliderState(
            Modifier.fillMaxWidth(),
            sliderState,
            onValueChange = onValueChange,
            onStart = onStart,
            onEnd = onEnd
        )
    }
}

/**
 * Shows the caller's value rather than the state's flow; after laying out it calls
 * coerceAndSetValue(value) on every recomposition, so the caller's value is written into the state
 * each time this composable recomposes.
 */
@Composable
fun HorizontalTextSliderWithValue(
    modifier: Modifier = Modifier,
    label: String,
    icon: Painter? = null,
    painter: Painter? = null,
    sliderState: PainterSliderState,
    value: Float,
    color: Color = Color(0xCC0F172A),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    onValueChange: (sliderState: SliderScope, value: Float, fromUser: Boolean) -> Unit = ::noOpFloatChange,
    onStart: (sliderState: SliderScope) -> Unit = ::noOpStartDrag,
    onEnd: (sliderState: SliderScope) -> Unit = ::noOpEndDrag,
) {
    // The string is cached per sliderState and value pair and reformatted only when either one
    // changes.
    val formattedValue = remember(sliderState, value) { sliderState.formatValue(value) }
    SideEffect(remember(sliderState, painter) { SliderPainterEffect(sliderState, painter) })
    Column(
        modifier = modifier,
        verticalArrangement = verticalArrangement,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(bottom = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {

                Text(
                    text = label,
                    color = color,
                    fontSize = 11.sp
                )

                icon?.let { iconPainter ->
                    Image(
                        painter = iconPainter,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 6.dp)
                            .size(12.dp)
                    )
                }
            }
            Text(
                text = formattedValue,
                color = color,
                fontSize = 11.sp
            )
        }
        horizontalSliderState(
            Modifier.fillMaxWidth(),
            sliderState,
            onValueChange = onValueChange,
            onStart = onStart,
            onEnd = onEnd
        )
    }
    // Keep the slider in sync with the externally supplied value.
    sliderState.coerceAndSetValue(value)
}

/**
 * The callbacks are noinline because they are passed on as values to horizontalSliderState;
 * valueText is inlined and called once per composition, so any state it reads is tracked in the
 * caller's composition scope.
 */
@Composable
inline fun HorizontalTextSliderWithLabel(
    modifier: Modifier = Modifier,
    label: String,
    icon: Painter? = null,
    painter: Painter? = null,
    sliderState: PainterSliderState,
    color: Color = Color(0xCC0F172A),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    noinline onValueChange: (sliderState: SliderScope, value: Float, fromUser: Boolean) -> Unit = SliderChangeNoOp,
    noinline onStart: (sliderState: SliderScope) -> Unit = SliderStartNoOp,
    noinline onEnd: (sliderState: SliderScope) -> Unit = SliderEndNoOp,
    valueText: () -> String
) {
    SideEffect(remember(sliderState, painter) { SliderPainterEffect(sliderState, painter) })
    // Evaluated before the layout on each composition; the result fills the right side of the
    // header.
    val currentString = valueText()
    Column(
        modifier = modifier,
        verticalArrangement = verticalArrangement,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(bottom = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {

                Text(
                    text = label,
                    color = color,
                    fontSize = 11.sp
                )

                icon?.let { iconPainter ->
                    Image(
                        painter = iconPainter,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 6.dp)
                            .size(12.dp)
                    )
                }
            }
            Text(
                text = currentString,
                color = color,
                fontSize = 11.sp
            )
        }
        horizontalSliderState(
            Modifier.fillMaxWidth(),
            sliderState,
            onValueChange = onValueChange,
            onStart = onStart,
            onEnd = onEnd
        )
    }
}

/**
 * initialValue defaults to rangeMidpoint(valueRange); mappedRange is split into its two endpoints
 * for FloatRangeMapper, so 0f..100f becomes FloatRangeMapper(0f, 100f), and fallbackValue, NaN by
 * default, is passed as curV.
 */
fun createSliderState(
    valueRange: ClosedFloatingPointRange<Float>,
    mappedRange: ClosedFloatingPointRange<Float>,
    initialValue: Float = rangeMidpoint(valueRange),
    step: Float = 0f,
    thumbWidth: Dp = 16.dp,
    trackHeight: Dp = 3.dp,
    thumbHeight: Dp = 2.5.dp,
    fallbackValue: Float = Float.NaN,
    enabled: Boolean = true
): PainterSliderState {
    // The parameter names shift here: thumbWidth is passed as sliderWidth, and thumbHeight is
    // passed as sliderCenterRadius.
    return PainterSliderState(
        valueRange = valueRange,
        value = initialValue,
        step = step,
        sliderWidth = thumbWidth,
        trackHeight = trackHeight,
        sliderCenterRadius = thumbHeight,
        curV = fallbackValue,
        enabled = enabled,
        mapper = FloatRangeMapper(mappedRange.start, mappedRange.endInclusive),
        formatter = ::formatRounded
    )
}

/**
 * Reads State.value; called inside derivedStateOf or composition, the read registers a dependency.
 */
fun unwrapFloatState(state: State<Float>): Float {
    return state.value
}

/**
 * Reads the derived string State.
 */
fun unwrapStringState(state: State<String>): String {
    return state.value
}
