/*
 * Turns horizontal pointer drags into calls on a NodeProgressState, draws that state over the
 * content and sizes the layout for it. Pointer input runs in a delegated suspending pointer node,
 * which converts each gesture into DragEvent values. These go into an unbounded channel that is
 * created on the first drag start. One consumer coroutine on the node's scope reads the channel
 * and, for each accepted start, runs a user-input-priority drag on the state, passing it deltas
 * until a stop or cancel arrives. A press that never crosses touch slop snaps the state to that
 * point instead.
 */
package unnamed

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitHorizontalTouchSlopOrCancellation
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.horizontalDrag
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import com.ralbenex.bodybeautify.controller.thin.NodeProgressState
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

internal class DragGestureNode(
    var progress: NodeProgressState
) : DelegatingNode(), PointerInputModifierNode, DrawModifierNode, LayoutModifierNode {
    /**
     * Messages from the pointer callbacks to the consumer loop; DragDelta holds only the
     * horizontal movement in pixels.
     */
    sealed interface DragEvent {
        data object DragCancelled : DragEvent
        @JvmInline value class DragDelta(val delta: Float) : DragEvent
        data object DragStopped : DragEvent
        @JvmInline value class DragStarted(val startPoint: Offset) : DragEvent
    }
    /**
     * Stays null until the first drag start. Unlimited capacity means trySend from a pointer
     * callback never has to wait for the consumer.
     */
    private var events: Channel<DragEvent>? = null
    /**
     * Ensures only one consumer coroutine is launched; onDetach resets it.
     */
    private var listening = false
    private val pointerNode = SuspendingPointerInputModifierNode {
        handleGestures(this)
    }

    /**
     * Delegating attaches the pointer node to this node's lifecycle; the pointer overrides below
     * forward to it.
     */
    init { delegate(pointerNode) }

    /**
     * Runs block inside the state's drag at UserInput priority and gives it a function that feeds
     * each delta to dragBy.
     */
    private suspend fun drag(block: suspend ((DragEvent.DragDelta) -> Unit) -> Unit) {
        progress.drag(MutatePriority.UserInput) {
            block { dragBy(it.delta) }
        }
    }

    suspend fun awaitGestures(
        scope: PointerInputScope,
        onDragStart: (Offset) -> Unit = {},
        onDragStop: () -> Unit = {},
        onDragCancel: () -> Unit = {},
        onDragDelta: (change: PointerInputChange, dragAmount: Float) -> Unit,
        onPress: (Offset) -> Unit = {}
    ) {
        scope.awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            var overSlopHorizontal = 0f
            // Returns null if the pointer lifts or is cancelled before slop. over is the distance
            // past slop: with 8 px slop and an 11 px move, it is 3.
            val drag = awaitHorizontalTouchSlopOrCancellation(down.id) { change, over ->
                change.consume()
                overSlopHorizontal = over
            }


            if (drag != null) {
                onDragStart.invoke(drag.position)
                // Sends the over-slop distance as the first delta so that movement is not lost.
                onDragDelta(drag, overSlopHorizontal)

                // Returns true when the pointer lifts normally and false when the drag is
                // cancelled or consumed elsewhere.
                val isStop = horizontalDrag(drag.id) { change ->
                    onDragDelta(change, change.positionChange().x)
                    change.consume()
                }
                if (isStop) {
                    onDragStop.invoke()
                } else {
                    onDragCancel.invoke()
                }
            } else {
                // Slop was never crossed, so the gesture counts as a press at the down position.
                onPress.invoke(down.position)
            }
        }
    }

    private fun cancelDragInternal() {
        onEndDrag()
    }

    private fun stopDrag() {
        onEndDrag()
    }

    /**
     * Stop and cancel both end here, so the state gets the same release either way; nothing is
     * launched while detached.
     */
    private fun onEndDrag() {
        if (!isAttached) return
        coroutineScope.launch { progress.onRelease() }
    }

    /**
     * Moves the state to the start x before any deltas are applied.
     */
    private fun onDragStarted(startedPosition: Offset) {
        if (!isAttached) return
        coroutineScope.launch {
            progress.moveTo(startedPosition.x)
        }
    }

    private suspend fun handleGestures(scope: PointerInputScope) {
        coroutineScope {
            awaitGestures(
                scope,
                onDragStart = ::sendDragStart,
                onDragStop = ::sendDragStop,
                onDragCancel = ::sendDragCancel,
                onDragDelta = { change, dragAmount -> sendDragDelta(change, dragAmount) }
            ) {
                // Trailing lambda is onPress; it snaps only while attached.
                if (isAttached) {
                    progress.snapToPosition(it)
                }
            }
        }
    }

    /**
     * The first start creates the channel and the consumer, and later starts reuse them.
     */
    private fun sendDragStart(startPoint: Offset) {
        if (!listening) {
            if (events == null) {
                events = Channel<DragEvent>(Channel.UNLIMITED)
            }
            startListeningForEvents()
        }
        events?.trySend(DragEvent.DragStarted(startPoint))
    }

    private fun sendDragStop() {
        events?.trySend(DragEvent.DragStopped)
    }

    private fun sendDragCancel(){
        events?.trySend(DragEvent.DragCancelled)
    }

    private fun sendDragDelta(change: PointerInputChange, delta: Float) {
        events?.trySend(DragEvent.DragDelta(delta))
    }

    private fun startListeningForEvents() {
        listening = true
        coroutineScope.launch {
            while (isActive) {
                // Waits for the next event. Deltas, stops or cancels that arrive outside an
                // accepted drag reach the else branch and are dropped.
                var element: DragEvent? = events?.receive()
                when (val started = element) {
                    is DragEvent.DragStarted -> {
                        // A start the state rejects is skipped, and the outer loop then discards
                        // that gesture's later events.
                        if (!progress.isTouchingNode(started.startPoint)) {
                            continue
                        }
                        onDragStarted(started.startPoint)

                        // element still holds the DragStarted at the first check, so the inner
                        // loop's first pass only receives.
                        try {
                            // Feed deltas to the drag until a stop or cancel event arrives
                            drag { dragBlock ->
                                while (element !is DragEvent.DragStopped && element !is DragEvent.DragCancelled) {
                                    (element as? DragEvent.DragDelta)?.run(dragBlock)
                                    element = events?.receive()
                                }
                            }

                            // element is now the terminating event that ended the inner loop.
                            when (element) {
                                is DragEvent.DragStopped -> stopDrag()
                                is DragEvent.DragCancelled -> cancelDragInternal()
                                else -> {}
                            }
                        } catch (e: CancellationException) {
                            // Releases the state even when the drag coroutine is cancelled, for
                            // example when the scope ends.
                            cancelDragInternal()
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Releases directly rather than in a launched coroutine.
     */
    override fun onCancelPointerInput() {
        pointerNode.onCancelPointerInput()
        progress.onRelease()
    }

    override fun onPointerEvent(
        pointerEvent: PointerEvent,
        pass: PointerEventPass,
        bounds: IntSize
    ) {
        pointerNode.onPointerEvent(pointerEvent, pass, bounds)
    }

    override fun onDensityChange() {
        pointerNode.onDensityChange()
    }

    override fun sharePointerInputWithSiblings(): Boolean {
        return pointerNode.sharePointerInputWithSiblings()
    }

    override fun interceptOutOfBoundsChildEvents(): Boolean {
        return pointerNode.interceptOutOfBoundsChildEvents()
    }

    override fun onMeasureResultChanged() { super<DrawModifierNode>.onMeasureResultChanged() }

    override fun onViewConfigurationChange() {
        pointerNode.onViewConfigurationChange()
    }

    /**
     * Content is drawn first, so the state's drawing lies on top.
     */
    override fun ContentDrawScope.draw() {
        drawContent()
        progress.draw(this)
    }

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        with(progress) {
            // padding is the state's maxExtent in pixels and serves as a minimum height.
            val padding = maxExtent.roundToPx()
            // Raises minHeight only if maxHeight allows it. With min 0, max 200 and padding 48,
            // min becomes 48; with max 30, the constraints stay unchanged so that min never
            // exceeds max.
            val placeable =
                measurable.measure(
                    if (constraints.minHeight < padding && (constraints.maxHeight == Constraints.Infinity || constraints.maxHeight >= padding))
                        constraints.copy(minHeight = padding)
                    else
                            constraints
                )
            // Gives the state the measure scope and the measured size before placement.
            progress.updateLayout(this@measure, Size(placeable.width.toFloat(), placeable.height.toFloat()))
            return layout(placeable.width, placeable.height) { placeable.place(0, 0) }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing this lets the next drag start after a reattach launch a new consumer on the new
        // scope; the channel itself is kept.
        listening = false
    }
}
