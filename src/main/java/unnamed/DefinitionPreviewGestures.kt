/*
 * Turns pointer input on the definition preview into split-handle drags, pan and zoom changes, and
 * release animations. The modifier handles one gesture per finger-down. A press on the handle goes
 * through awaitDragGesture to change the state's scaled width. A press still held afterwards goes
 * through awaitTransformGesture, whose pans are also fed to the state's velocity tracker. On
 * release, a launched job either decays the center with the measured velocity and then snaps back,
 * or snaps back at once, with boundedTransform picking the target. A new press cancels that job.
 */
package unnamed

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.animateDecay
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitHorizontalTouchSlopOrCancellation
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.horizontalDrag
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Velocity
import com.ralbenex.photorecover.definition.ui.preview.DefinitionPreviewState
import kotlin.math.PI
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * 等待横向越过触摸阈值后持续跟踪横向拖动；正常结束回调 onDragEnd，被取消回调 onDragCancel。
 */
suspend fun AwaitPointerEventScope.awaitDragGesture(
    down: PointerInputChange,
    onDragStart: (Offset) -> Unit = {},
    onDragEnd: () -> Unit = {},
    onDragCancel: () -> Unit = {},
    onDrag: (change: PointerInputChange, deltaX: Float) -> Unit,
) {
    // Holds the horizontal distance moved beyond the slop, so the first onDrag reports that excess
    // instead of losing it.
    var overSlop = 0f
    // Returns null if the pointer lifts or is consumed before the slop is crossed, and then no
    // callback fires at all.
    val drag = awaitHorizontalTouchSlopOrCancellation(pointerId = down.id) { change, over ->
        change.consume()
        overSlop = over
    } ?: return
    onDragStart.invoke(drag.position)
    onDrag.invoke(drag, overSlop)
    // horizontalDrag returns true when the pointer lifts normally and false when its change is
    // consumed elsewhere, which decides between end and cancel below.
    val isDragAtEnd = horizontalDrag(pointerId = drag.id) { change ->
        onDrag.invoke(change, change.positionChange().x)
        change.consume()
    }
    if (isDragAtEnd) {
        onDragEnd.invoke()
    } else {
        onDragCancel.invoke()
    }
}

/**
 * 识别平移、缩放、旋转手势；越过触摸阈值后每个事件回调一次 onGesture，直到手指全部抬起或事件被消费。
 */
suspend fun AwaitPointerEventScope.awaitTransformGesture(
    lockRotationOnZoomPan: Boolean = false,
    onGesture: (centroid: Offset, pan: Offset, zoom: Float, rotation: Float) -> Unit,
) {
    // Zoom, rotation and pan build up only until the slop is crossed; after that each event's own
    // changes are passed on.
    var rotation = 0f
    var zoom = 1f
    var pan = Offset.Zero
    var pastTouchSlop = false
    val touchSlop = viewConfiguration.touchSlop
    var lockedToPanZoom = false

    do {
        val event = awaitPointerEvent()
        // A change consumed by another handler ends the loop on this event without a callback.
        val canceled = event.changes.any { it.isConsumed }
        if (!canceled) {
            val zoomChange = event.calculateZoom()
            val rotationChange = event.calculateRotation()
            val panChange = event.calculatePan()

            if (!pastTouchSlop) {
                zoom *= zoomChange
                rotation += rotationChange
                pan += panChange

                // Zoom and rotation are turned into pixel distances from the centroid size, so all
                // three can be compared with the same touchSlop. For example, zoom 1.1 at centroid
                // size 100 gives 10 px, and 10 degrees at size 50 gives about 8.7 px of arc.
                val centroidSize = event.calculateCentroidSize(useCurrent = false)
                val zoomMotion = abs(1 - zoom) * centroidSize
                val rotationMotion = abs(rotation * PI.toFloat() * centroidSize / 180f)
                val panMotion = pan.getDistance()

                if (zoomMotion > touchSlop ||
                    rotationMotion > touchSlop ||
                    panMotion > touchSlop
                ) {
                    pastTouchSlop = true
                    // With locking requested, rotation is dropped for the rest of the gesture
                    // unless it was itself past the slop when the gesture started.
                    lockedToPanZoom = lockRotationOnZoomPan && rotationMotion < touchSlop
                }
            }

            if (pastTouchSlop) {
                val centroid = event.calculateCentroid(useCurrent = false)
                val effectiveRotation = if (lockedToPanZoom) 0f else rotationChange
                // Events with no effective change are skipped, so onGesture only sees real
                // movement.
                if (effectiveRotation != 0f ||
                    zoomChange != 1f ||
                    panChange != Offset.Zero
                ) {
                    onGesture(centroid, panChange, zoomChange, effectiveRotation)
                }
                // Only moved changes are consumed, so a stationary finger's change is left as it
                // is.
                event.changes.forEach {
                    if (it.positionChanged()) {
                        it.consume()
                    }
                }
            }
        }
    } while (!canceled && event.changes.any { it.pressed })
}

/**
 * 按在分割线手柄上时横向拖动分割线；之后处理缩放/平移，松手后执行惯性滑动并回弹到边界内。
 */
fun Modifier.handleDefinitionPreviewGestures(
    state: DefinitionPreviewState,
): Modifier = pointerInput(state) {
    // coroutineScope gives the launched fling jobs a scope tied to this pointerInput block, and
    // flingJob carries over from one gesture to the next.
    coroutineScope {
        var flingJob: Job? = null
        val converter = PreviewTransformConverter()
        // Serves both as the minimum release speed, in pixels per second, for starting a fling and
        // as the speed at which the decay stops.
        val flingVelocityThreshold = 200f

        awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = true)
            // 新手势开始时停止上一次的惯性动画
            flingJob?.cancel()

            // The hit test checks only x, so a touch at any height within the handle's width
            // starts a split drag.
            val isOnSplitter = isPointerInBounds(state, down, this)
            if (isOnSplitter) {
                awaitDragGesture(
                    down = down,
                    onDragStart = {},
                    onDragEnd = {},
                    onDrag = { _, delta ->
                        state.setScaledWidth(state.getScaledWidth() + delta)
                    },
                )
            }

            // A split drag that ended with the finger up stops here. A press that missed the
            // handle is still down, so it goes on to pan and zoom.
            val isStillPressed = currentEvent.changes.any { it.pressed }
            if (!isStillPressed) {
                return@awaitEachGesture
            }

            // Tracking is reset so the velocity comes only from this gesture's pan positions.
            val velocityTracker = state.getVelocityTracker()
            velocityTracker.resetTracking()
            // The tracker gets the running sum of pan deltas rather than pointer coordinates, so
            // the velocity is that of the content offset.
            var targetPosition = Offset.Zero
            awaitTransformGesture(lockRotationOnZoomPan = true) { centroid: Offset, pan: Offset, gestureZoom: Float, _: Float ->
                val eventTime = currentEvent.changes.maxOfOrNull { it.uptimeMillis } ?: 0L
                state.zoomAround(centroid, pan, gestureZoom)
                // 记录累计平移位置，用于松手后计算惯性速度
                targetPosition += pan
                velocityTracker.addPosition(
                    timeMillis = eventTime,
                    position = targetPosition,
                )
            }

            flingJob = launch {
                // The argument caps each axis at 10000 pixels per second.
                val velocity: Velocity = velocityTracker.calculateVelocity(
                    Velocity(10000f, 10000f)
                )
                // A non-null target means the view is zoomed to 1 or less or already out of
                // bounds. In that case the fling is skipped and only the rebound runs.
                var reboundTarget = boundedTransform(state)
                var flingState: AnimationState<PreviewTransform, *>? = null
                if (reboundTarget == null &&
                    state.getZoom() > 1f &&
                    (abs(velocity.x) > flingVelocityThreshold ||
                        abs(velocity.y) > flingVelocityThreshold)
                ) {
                    // Only the offset gets a starting velocity. Scale starts at zero velocity and
                    // so stays fixed during the decay.
                    val animationState = AnimationState(
                        typeConverter = converter,
                        initialValue = currentTransform(state),
                        initialVelocity = PreviewTransform(
                            Offset(velocity.x, velocity.y),
                            0f,
                        ),
                    )
                    flingState = animationState

                    animationState.animateDecay(
                        exponentialDecay(
                            frictionMultiplier = 1f,
                            absVelocityThreshold = flingVelocityThreshold,
                        ),
                    ) {
                        // Only the center is written back on each frame; zoom is not touched by
                        // the decay.
                        if (isRunning) {
                            state.setCenter(value.offset)
                        }
                    }
                    // Bounds are checked again because the decay may have carried the center past
                    // an edge.
                    reboundTarget = boundedTransform(state)
                }
                // Example: if a fling leaves the center at x = 150 where the limit is 100, this
                // animates from the current transform to x = 100 at the same zoom.
                if (reboundTarget != null) {
                    AnimationState(
                        typeConverter = converter,
                        initialValue = currentTransform(state),
                        initialVelocity = PreviewTransform(Offset.Zero, 0f),
                    ).animateTo(
                        targetValue = reboundTarget,
                        sequentialAnimation = flingState != null,
                    ) {
                        state.setGestureTransform(value.offset, value.scale)
                    }
                }
            }
        }
    }
}

/**
 * Start value for both animations, read from the state's center offset and zoom.
 */
private fun currentTransform(state: DefinitionPreviewState): PreviewTransform {
    return PreviewTransform(
        offset = state.getCenterOffset(),
        scale = state.getZoom(),
    )
}

/**
 * 返回需要回弹到的变换；已在边界内或尺寸无效时返回 null。
 */
private fun boundedTransform(state: DefinitionPreviewState): PreviewTransform? {
    // At zoom 1 or less the target is always the unzoomed, centered transform, even when the view
    // is already there.
    if (state.getZoom() <= 1f) {
        return PreviewTransform(
            offset = Offset.Zero,
            scale = 1f,
        )
    }

    val scaledWidth = state.getImageSize().width * state.density * state.getZoom()
    val scaledHeight = state.getImageSize().height * state.density * state.getZoom()
    val viewportWidth = state.getPreviewWidth()
    val viewportHeight = state.getPreviewHeight()
    if (
        scaledWidth <= 0f ||
        scaledHeight <= 0f ||
        viewportWidth <= 0f ||
        viewportHeight <= 0f
    ) {
        return null
    }

    // Half the overflow is the furthest the center may move either way. For example, width 100 at
    // density 2 and zoom 3 gives 600 against a 400 viewport, so x is limited to ±100. An image no
    // wider than the viewport is pinned at 0.
    val maxHorizontalOffset = if (scaledWidth > viewportWidth) {
        (scaledWidth - viewportWidth) / 2f
    } else {
        0f
    }
    val maxVerticalOffset = if (scaledHeight > viewportHeight) {
        (scaledHeight - viewportHeight) / 2f
    } else {
        0f
    }

    val coercedOffset = Offset(
        x = state.getCenterOffset().x.coerceIn(-maxHorizontalOffset, maxHorizontalOffset),
        y = state.getCenterOffset().y.coerceIn(-maxVerticalOffset, maxVerticalOffset),
    )
    // Null here means the offset is already within the limits, so no rebound is needed.
    return if (coercedOffset.x != state.getCenterOffset().x || coercedOffset.y != state.getCenterOffset().y) {
        PreviewTransform(
            offset = coercedOffset,
            scale = state.getZoom(),
        )
    } else {
        null
    }
}

private fun isPointerInBounds(
    state: DefinitionPreviewState,
    change: PointerInputChange,
    density: Density,
): Boolean {
    val touchX = change.position.x
    val splitterCenter = state.getScaledWidth()
    val touchWidth: Float
    with(density) {
        // The handle width is converted to pixels with the pointerInput density. For example, 24
        // at density 2 is 48 px, so with the splitter at 300 a touch from 276 to 324 counts as on
        // it.
        touchWidth = state.getHandleSize().width.toPx()
    }
    val halfTouchWidth = touchWidth / 2
    // Both edges are inclusive.
    return touchX >= splitterCenter - halfTouchWidth &&
        touchX <= splitterCenter + halfTouchWidth
}
