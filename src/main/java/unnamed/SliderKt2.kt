package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

 val ClosedFloatingPointRange<Float>.length : Float
     get() = endInclusive - start
        /**
         * For 10f..30f, length is 20 and midpoint is 20. For 0f..100f, they are 100 and 50.
         */
        val ClosedFloatingPointRange<Float>.midpoint : Float
            get() = start + length / 2.0f


private fun ignoreChange(SliderState : SliderScope, float: Float, boolean: Boolean){}


/**
 * Draws a horizontal slider for [state], first setting the state's value to [initialValue].
 *
 * @param onRangeContinuesChange Handed to the state as its value change listener.
 * @param onDragStart Called with the state when a drag starts.
 * @param onDragEnd Called with the state when a drag ends.
 */
@Composable
fun HorizontalSlider(
    modifier: Modifier = Modifier,
    state: RoundedRangeBar,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    initialValue: Float,
    onRangeContinuesChange: (SliderState : SliderScope, Float, Boolean) -> Unit = ::ignoreChange,
    onDragStart: (SliderState : SliderScope) -> Unit = ::ignoreSelect,
    onDragEnd: (SliderState : SliderScope) -> Unit = ::ignoreChangeStart,
) {
    // This runs when the state or initialValue changes, so the state's value is set from
    // initialValue only then.
    remember(state, initialValue) { state.coerceAndSetValue(initialValue) }
    SliderIml(modifier, state, contentPadding, onRangeContinuesChange, onDragStart, onDragEnd)
}
private fun ignoreProgress(SliderStateBar4: SliderScope, float: Float, boolean: Boolean){}
private fun ignoreEvent(SliderState : SliderScope) {}
private fun ignoreEnd(SliderState: SliderScope){}
/**
 * Draws a horizontal slider for [state].
 *
 * @param onRangeContinuesChange Handed to the state as its value change listener.
 * @param onDragStart Called with the state when a drag starts.
 * @param onDragEnd Called with the state when a drag ends.
 */
@Composable
fun HorizontalSlider(
    modifier: Modifier = Modifier,
    state: RoundedRangeBar,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onRangeContinuesChange: (SliderState : SliderScope, Float, Boolean) -> Unit = ::ignoreProgress,
    onDragStart: (SliderState : SliderScope) -> Unit = ::ignoreEvent,
    onDragEnd: (SliderState: SliderScope) -> Unit = ::ignoreEnd,
) {
    SliderIml(modifier, state, contentPadding, onRangeContinuesChange, onDragStart, onDragEnd)
}
/**
 * Draws a horizontal slider whose state is remembered from [schemed], [initialSet] and [initialOffset].
 *
 * @param onRangeContinuesChange Handed to the state as its value change listener.
 * @param onDragStart Called with the state when a drag starts.
 * @param onDragEnd Called with the state when a drag ends.
 */
@Composable
fun HorizontalSlider(
    modifier: Modifier = Modifier,
    schemed: ClosedFloatingPointRange<Float> = 0f..100f,
    initialSet: Float = schemed.midpoint,
    initialOffset: Float = 0f,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onRangeContinuesChange: (SliderState : SliderScope, Float, Boolean) -> Unit = ::ignoreValueChange,
    onDragStart: (SliderState : SliderScope) -> Unit = ::ignoreSelect,
    onDragEnd: (SliderState : SliderScope) -> Unit = ::ignoreChangeStart,
) {
    // The state is remembered, so later changes to these arguments do not rebuild it, as far as
    // this call shows.
    val sliderState = rememberHorizontalSliderState(
        schemed,
        initialSet,
        initialOffset
    )

    HorizontalSlider(
        modifier = modifier,
        state = sliderState,
        contentPadding = contentPadding,
        onRangeContinuesChange = onRangeContinuesChange,
        onDragStart = onDragStart,
        onDragEnd = onDragEnd
    )
}
private fun ignoreRelease(SliderState: SliderScope){}
private fun ignoreDragStart(SliderState: SliderScope) {}
private fun ignoreStop(SliderState : SliderScope){}
@Composable
fun SliderIml(
    modifier: Modifier = Modifier,
    SliderState: SliderScope,
    contentPadding: PaddingValues,
    onRangeContinuesChange: (SliderState: SliderScope, Float, Boolean) -> Unit = ::ignoreUpdate,
    onDragStart: (SliderState:SliderScope) -> Unit = ::ignoreRelease,
    onDragEnd: (SliderState : SliderScope) -> Unit = ::ignoreDragStart,
) {
    val densistated  = LocalDensity.current
    // This runs on every recomposition, so the listener from the latest composition replaces the
    // earlier one.
    SliderState.setOnValueChangeListener(onRangeContinuesChange)

    // The density is refreshed on every recomposition, so the state's dp values convert with the
    // current density.
    SliderState.updateDensity(densistated)
    // Horizontal states size the height, all others the width, by thumb plus stroke width
    val sizedModifier = modifier
        .padding(contentPadding).let {
            if (SliderState is RoundedRangeBar) {
                it.wrapContentHeight().height(SliderState.thumbWidth + SliderState.strokeWidth)
            } else {
                it.wrapContentWidth().width(SliderState.thumbWidth + SliderState.strokeWidth)
            }
        }

    // rememberUpdatedState lets the pointerInput block, keyed only on the state, call the latest
    // callbacks without restarting gesture detection.
    val onDrag by rememberUpdatedState<(
        PointerInputScope,
        change: PointerInputChange,
        adjDelta: Float
    ) -> Unit
            > { scope, change, adjDelta ->
        onDragDelta(
            SliderState,
            scope,
            change,
            adjDelta
        )
    }

    val onStartDrag by rememberUpdatedState<(Offset) -> Unit> {
        offset: Offset ->
        invokeOnOffset(SliderState, onDragStart, offset)
    }

    val onEndDrag by rememberUpdatedState<() -> Unit>{ finishDrag(SliderState, onDragEnd) }

    // Keyed on the state object, so passing a different state restarts detection and picks the
    // drag axis again.
    val displacement =  sizedModifier.pointerInput(key1 = SliderState){
        // A RoundedRangeBar takes horizontal drags and any other state takes vertical drags. In
        // both cases the delta is along that single axis.
        if (SliderState is RoundedRangeBar) {
            detectHorizontalDragGestures(
                onHorizontalDrag = {
                        change,
                        delta
                    ->
                    onDrag
                        .invoke(
                            this,
                            change,
                            delta
                        )
                },
                onDragStart = { onStartDrag(it) },
                onDragEnd = { onEndDrag() }
            )
        } else {
            detectVerticalDragGestures(
                onVerticalDrag = {
                        change,
                        delta
                    ->
                    onDrag
                        .invoke(
                            this,
                            change,
                            delta
                        )
                },
                onDragStart = { onStartDrag(it) },
                onDragEnd = { onEndDrag() }
            )
        }
    }

    Canvas(
        modifier = displacement,
        onDraw = {
            drawSlider(
                SliderState,
                this
            )
        }
    )
}

/**
 * Draws a vertical slider for [verticalState].
 *
 * @param onRangeContinuesChange Handed to the state as its value change listener.
 * @param onDragStart Called with the state when a drag starts.
 * @param onDragEnd Called with the state when a drag ends.
 */
@Composable
fun VerticalSlider(
    modifier: Modifier = Modifier,
    verticalState: VerticalSliderState,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onRangeContinuesChange: (SliderState : SliderScope, Float, Boolean) -> Unit = ::ignoreChange,
    onDragStart: (SliderState : SliderScope) -> Unit = ::ignoreLongPress,
    onDragEnd:(SliderState : SliderScope) -> Unit = ::ignoreHold,
) {
    SliderIml(modifier, verticalState, contentPadding, onRangeContinuesChange, onDragStart, onDragEnd)
}


private fun ignoreFinish(SliderState: SliderScope, float: Float, boolean: Boolean){}
/**
 * Draws a vertical slider whose state is remembered from [schemed], [initialSet] and [initialOffset].
 */
@Composable
fun VerticalSlider(
    modifier: Modifier = Modifier,
    schemed: ClosedFloatingPointRange<Float> = 0f..100f,
    initialSet: Float = schemed.midpoint,
    initialOffset: Float = 0f,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onRangeContinuesChange: (SliderState : SliderScope, Float, Boolean) -> Unit = ::ignoreFinish,
    onDragStart: (SliderState : SliderScope) -> Unit= ::ignoreStop,
    onDragEnd: ( SliderState: SliderScope) -> Unit = ::ignoreDragEnd
) {
    val verticalState = rememberVerticalSliderState(
        schemed,
        initialSet,
        initialOffset
    )
    VerticalSlider(
        modifier,
        verticalState,
        contentPadding,
        onRangeContinuesChange,
        onDragStart,
        onDragEnd
    )
}


private fun ignoreDragEnd(SliderState : SliderScope) {}
private fun ignoreHold(SliderState : SliderScope) {}
private fun ignoreLongPress(SliderState : SliderScope) {}
private fun ignoreSelect(SliderState : SliderScope) {}
private fun ignoreChangeStart(SliderState : SliderScope) {}

private fun finishDrag(SliderState : SliderScope, onDragEnd: (SliderState : SliderScope) -> Unit) {
    with(SliderState) {
        // The drag state is reset before onDragEnd runs, so the callback sees the state after the
        // reset.
        resetDragState()
        onDragEnd.invoke(this)

    }
}
private fun invokeOnOffset(SliderState : SliderScope, onDragStart: (SliderState : SliderScope) -> Unit, offset: Offset) {
    with(SliderState) {
        // The state is reset before onDragStart runs.
        reset()
        onDragStart(this)
    }
}
private fun ignoreValueChange(SliderState : SliderScope, float: Float, boolean: Boolean) {
}

/**
 * Drag handler, which invokes the [SliderScope.onDrag] method on the state being updated by
 * this slider.
 *
 * @param contentSize Scope whose size is the measured size of the slider
 * @param change Pointer change detected by the gesture detection methods
 * @param adjDelta Change in position along the drag axis for the active drag gesture
 */
private fun onDragDelta(
    SliderState : SliderScope,
    contentSize: PointerInputScope,
    change: PointerInputChange,
    adjDelta: Float
) {
    with(SliderState) {
        // The size is the measured size of the pointer input area in pixels.
        onDrag(contentSize.size, adjDelta)
    }
}

private fun drawSlider(SliderState : SliderScope, drawScope: DrawScope) {
    with(drawScope) {
        // The thumb centre for the canvas size, in pixels.
        val adjOffset = SliderState.coerceOffset(size = size)
        val trackWidth = drawScope.run { SliderState.thumbWidth.toPx() }
        val rangeWidth = drawScope.run { SliderState.getTrackHeight().toPx() }
        val x = adjOffset.x
        val y = adjOffset.y
        // dx is half the thumb width in pixels, used for both axes, so the box around the thumb is
        // square. With a 20px thumb at x = 100, startX is 90 and endX is 110.
        val dx = trackWidth / 2.0f
        val startX = x - dx
        val endX = x + dx
        val topY = y - dx
        val endY =  y + dx

        val canvas = drawContext.canvas

        // The finally block always restores the canvas, so the clip never carries over to later
        // drawing, even if a draw call throws.
        try {
            canvas.save()

            // Leave the area around the thumb undrawn
            with(this.drawContext.transform){
                // ClipOp.Difference removes this rect from the drawable area. The rect is the
                // thumb box grown by the track height in pixels on every side, and it applies only
                // to drawThumb and drawTrack.
                clipRect(
                    left = startX - rangeWidth,
                    top = topY - rangeWidth,
                    right = endX + rangeWidth,
                    bottom = endY + rangeWidth,
                    clipOp = ClipOp.Difference
                )
            }

            SliderState.drawThumb(this)

            // The track is drawn only while canStartDrag() returns true.
            if(SliderState.canStartDrag()) SliderState.drawTrack(this)

        }finally {
            canvas.restore()
        }
        // This runs after restore, so the circles are drawn without the clip.
        SliderState.drawSliderCircles(this,trackWidth, adjOffset)
    }
}


private fun ignoreUpdate(SliderCircleBar3: SliderScope, float: Float, boolean: Boolean){}
