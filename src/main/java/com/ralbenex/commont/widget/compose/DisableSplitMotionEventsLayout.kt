/*
 * Stops fingers from splitting a gesture across different child layouts and lets chosen children
 * take whole gestures. Column, Box and ConstraintLayout wrappers each hold one ParentLayoutTracker
 * and install disableSplitMotionEvents on it. Children opt in through requestMultiFingerTouch or
 * requestShareMultiFingerTouch, which can attach their coordinates and tag to that tracker. While
 * the tracker reports non-empty bounds, the parent consumes fingers that land outside them, and
 * opted-in children consume every change of their gestures. shareSplitMotionEvents is a separate
 * mechanism: nodes share a LongSetTracker of pressed pointer ids and consume their own pointers
 * whenever another id is present.
 */
package com.ralbenex.commont.widget.compose

import androidx.collection.mutableLongSetOf
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.node.Ref
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.core.widgets.Optimizer
import unnamed.BoxScopeImpl
import unnamed.ColumnScopeImpl
import unnamed.ConstraintLayoutState
import unnamed.LogUtils2
import unnamed.LongSetTracker
import unnamed.MultiFingerTouchRequester
import unnamed.ParentLayoutTracker

/**
 * Same handling as requestMultiFingerTouch, but installed through sharePointerInput instead of
 * pointerInput.
 */
fun Modifier.requestShareMultiFingerTouch(
    parentLayoutTracker: ParentLayoutTracker,
    enable: Boolean,
    tag: Any,
): Modifier = composed {
    // Kept in a remembered Ref so the gesture coroutine, keyed only by tracker and tag, reads the
    // latest coordinates without restarting.
    val parentLayoutCoordinatesRef = remember {
        Ref<LayoutCoordinates>()
    }
    val enableRef = remember {
        Ref<Boolean>()
    }
    // Written on every recomposition instead of being a key, so toggling enable changes behaviour
    // from the next gesture on without restarting the input coroutine.
    enableRef.value = enable
    onGloballyPositioned {
        parentLayoutCoordinatesRef.value = it
    }.sharePointerInput(parentLayoutTracker, tag) {
        handleMultiFingerTouch(
            parentLayoutTracker = parentLayoutTracker,
            enableRef = enableRef,
            tag = tag,
            parentLayoutCoordinatesRef = parentLayoutCoordinatesRef,
        )
    }
}

fun Modifier.requestMultiFingerTouch(
    parentLayoutTracker: ParentLayoutTracker,
    enable: Boolean,
    tag: Any,
): Modifier = composed {
    val parentLayoutCoordinatesRef = remember {
        Ref<LayoutCoordinates>()
    }
    val enableRef = remember {
        Ref<Boolean>()
    }
    enableRef.value = enable
    onGloballyPositioned {
        parentLayoutCoordinatesRef.value = it
    }.pointerInput(parentLayoutTracker, tag) {
        handleMultiFingerTouch(
            parentLayoutTracker = parentLayoutTracker,
            enableRef = enableRef,
            tag = tag,
            parentLayoutCoordinatesRef = parentLayoutCoordinatesRef,
        )
    }
}

/**
 * Runs once per gesture. If the tracker has no bounds yet, it may attach this node to the tracker.
 * If the tracker already has bounds, it consumes the down and every later change until all fingers
 * lift.
 */
private suspend fun PointerInputScope.handleMultiFingerTouch(
    parentLayoutTracker: ParentLayoutTracker,
    enableRef: Ref<Boolean>,
    tag: Any,
    parentLayoutCoordinatesRef: Ref<LayoutCoordinates>,
) {
    awaitEachGesture {
        // 等待手指按下事件
        val down = awaitFirstDown(
            requireUnconsumed = false,
            pass = PointerEventPass.Initial,
        )
        // An earlier Initial-pass handler already took the down, so the gesture is left alone.
        // awaitEachGesture then waits for all pointers to lift before starting again.
        if (down.isConsumed) {
            return@awaitEachGesture
        }
        if (!parentLayoutTracker.hasNonEmptyBounds()) {
            val event = awaitPointerEvent(pass = PointerEventPass.Final)
            // A null Ref (enable never written) counts as enabled.
            val enableValue = enableRef.value ?: true
            // 启用(或未设置)且事件没有被消费时不通知父布局
            if (enableValue && !event.changes.any { it.isConsumed }) {
                return@awaitEachGesture
            }
            // Reached only when disabled, or when some change of the second event was consumed by
            // the Final pass.
            parentLayoutTracker.attach(
                coordinates = parentLayoutCoordinatesRef.value,
                tag = tag,
            )
            return@awaitEachGesture
        }
        // Consuming at the Initial pass hides the down from handlers that run after this one.
        down.consume()
        val logConfig = LogUtils2.config
        val stackOffset = logConfig.stackOffset
        val stackDepth = logConfig.stackDepth
        // The current offset and depth are written back before logging. The finally block restores
        // the earlier pair only if nothing replaced the written values in between.
        if (logConfig.isEnabled) {
            // 临时应用日志配置, 输出后若配置未被改动则恢复原值
            val previousOffset: Int
            val previousDepth: Int
            synchronized(logConfig) {
                previousOffset = logConfig.stackOffset
                previousDepth = logConfig.stackDepth
            }
            logConfig.stackOffset = stackOffset
            logConfig.stackDepth = stackDepth
            try {
                LogUtils2.d2("requestMultiFingerTouch", "consume tag:$tag")
            } finally {
                synchronized(logConfig) {
                    if (logConfig.stackOffset == stackOffset && logConfig.stackDepth == stackDepth) {
                        logConfig.stackOffset = previousOffset
                        logConfig.stackDepth = previousDepth
                    }
                }
            }
        }
        // Every change, including the final up, is consumed. Without the loop, later moves would
        // reach other handlers.
        var pass = awaitPointerEvent(pass = PointerEventPass.Initial)
        do {
            // 如果有手指，拦截事件
            pass.changes.forEach {
                it.consume()
            }
            if (pass.allPointersUp()) {
                // 如果全部手指都抬起，则认为单手事件完成
                return@awaitEachGesture
            }
            pass = awaitPointerEvent(pass = PointerEventPass.Initial)
        } while (true)
    }
}

/**
 * Returns true for an event with no changes as well.
 */
fun PointerEvent.allPointersUp(): Boolean {
    return !changes.any { it.pressed }
}

/**
 * key1 and key2 are passed to SharePointerInputElement together with the handler.
 */
fun Modifier.sharePointerInput(
    key1: Any?,
    key2: Any?,
    pointerInputEventHandler: PointerInputEventHandler,
): Modifier {
    return this then SharePointerInputElement(
        key1 = key1,
        key2 = key2,
        pointerInputEventHandler = pointerInputEventHandler,
    )
}

/**
 * One LongSetTracker per call site. Nodes given the same instance take part in the same shared
 * set.
 */
@Composable
fun rememberSharedSplitMotionEventsState(): LongSetTracker {
    return remember {
        LongSetTracker()
    }
}

fun Modifier.shareSplitMotionEvents(
    sharedState: LongSetTracker,
): Modifier {
    return pointerInput(sharedState) {
        // Local to this coroutine, so each node removes from the shared set only ids it added
        // itself.
        val trackedIds = mutableLongSetOf()
        try {
            awaitPointerEventScope {
                while (true) {
                    val event = awaitPointerEvent(pass = PointerEventPass.Initial)
                    event.changes.forEach {
                        val id = it.id.value
                        // Counts only the transition from not pressed to pressed, so repeated move
                        // events for the same finger are not added twice.
                        val pressed = it.pressed && !it.previousPressed
                        val released = !it.pressed && it.previousPressed

                        if (pressed) {
                            trackedIds.add(id)
                            sharedState.add(id)
                        }

                        // For example, finger 1 on node A and finger 2 on node B put both ids in
                        // the shared set. Every later change of either finger is then consumed,
                        // including its own release.
                        if (trackedIds.contains(id) && sharedState.hasOtherKey(id)) {
                            // 如果有其他手指点位,就拦截事件
                            it.consume()
                        }

                        if (released && trackedIds.remove(id)) {
                            sharedState.remove(id)
                        }
                    }
                }
            }
        } finally {
            // 手势被取消时移除本节点记录的全部手指
            sharedState.removeAll(trackedIds)
            trackedIds.clear()
        }
    }
}

/**
 * Children get a DisableSplitMotionColumnScope wrapper built over the same tracker the column
 * installs.
 */
@Composable
fun DisableSplitMotionEventsColumn(
    modifier: Modifier,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable DisableSplitMotionColumnScope.() -> Unit,
) {
    val parentLayoutTracker = remember {
        ParentLayoutTracker()
    }
    Column(
        modifier = modifier.disableSplitMotionEvents(
            parentLayoutTracker = parentLayoutTracker,
        ),
        verticalArrangement = verticalArrangement,
        horizontalAlignment = horizontalAlignment,
    ) {
        // Kept for as long as the tracker stays the same, so the wrapper object is not rebuilt on
        // every recomposition.
        remember(parentLayoutTracker) {
            ColumnScopeImpl(
                columnScope = this,
                parentLayoutTracker = parentLayoutTracker,
            )
        }.also {
            it.content()
        }
    }
}

/**
 * Box counterpart of DisableSplitMotionEventsColumn.
 */
@Composable
fun DisableSplitMotionEventsBox(
    modifier: Modifier,
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable DisableSplitMotionBoxScope.() -> Unit,
) {
    val parentLayoutTracker = remember {
        ParentLayoutTracker()
    }
    Box(
        modifier = modifier.disableSplitMotionEvents(
            parentLayoutTracker = parentLayoutTracker,
        ),
        contentAlignment = contentAlignment,
    ) {
        remember(parentLayoutTracker) {
            BoxScopeImpl(
                boxScope = this,
                parentLayoutTracker = parentLayoutTracker,
            )
        }.also {
            it.content()
        }
    }
}

/**
 * Inline, so content runs directly inside the ConstraintLayout scope. Its remembered state owns a
 * fresh ParentLayoutTracker.
 */
@Composable
inline fun DisableSplitMotionEventsConstraintLayout(
    modifier: Modifier = Modifier,
    optimizationLevel: Int = Optimizer.OPTIMIZATION_STANDARD,
    crossinline content: @Composable (ConstraintLayoutScope.(MultiFingerTouchRequester) -> Unit),
) {
    val constraintLayoutState = remember {
        ConstraintLayoutState(
            parentLayoutTracker = ParentLayoutTracker(),
        )
    }
    ConstraintLayout(
        modifier = modifier.disableSplitMotionEvents(
            parentLayoutTracker = constraintLayoutState.parentLayoutTracker
        ),
        optimizationLevel = optimizationLevel,
    ) {
        // The state itself is passed on as the MultiFingerTouchRequester, sharing its tracker with
        // the layout's modifier.
        content(
            constraintLayoutState,
        )
    }
}

/**
 * Clears the tracker at the start of each gesture. While the tracker has bounds, only fingers
 * pressed inside them pass through to children.
 */
fun Modifier.disableSplitMotionEvents(
    parentLayoutTracker: ParentLayoutTracker,
): Modifier {
    return pointerInput(parentLayoutTracker) {
        awaitEachGesture {
            // Clears state from the previous gesture, so children must attach again before
            // filtering begins.
            parentLayoutTracker.reset()
            // 等待手指按下事件
            val firstPointer = awaitFirstDown(
                requireUnconsumed = false,
                pass = PointerEventPass.Final,
            )
            // The first down is taken at the Final pass, after children have seen it. Later events
            // are taken at the Initial pass, so this filter runs before the children.
            var pass = awaitPointerEvent(pass = PointerEventPass.Initial)
            parentLayoutTracker.visibleKeys.add(firstPointer.id.value)
            // The loop ends as soon as all fingers lift or the tracker loses its bounds. After
            // that, the rest of the gesture passes through unfiltered.
            while (!pass.allPointersUp() && parentLayoutTracker.hasNonEmptyBounds()) {
                // 只放行落在布局范围内按下的手指, 其余手指的事件全部拦截
                pass.changes.forEach {
                    // For example, the first finger inside the bounds is allowed through. A second
                    // finger landing outside is consumed on down, and its moves and its up are
                    // consumed too, because its id never enters visibleKeys.
                    when {
                        it.changedToDown() -> {
                            if (parentLayoutTracker.containsOffset(it.position)) {
                                parentLayoutTracker.visibleKeys.add(it.id.value)
                            } else {
                                it.consume()
                            }
                        }

                        it.changedToUp() -> {
                            if (parentLayoutTracker.visibleKeys.contains(it.id.value)) {
                                parentLayoutTracker.visibleKeys.remove(it.id.value)
                            } else {
                                it.consume()
                            }
                        }

                        else -> {
                            if (!parentLayoutTracker.visibleKeys.contains(it.id.value)) {
                                it.consume()
                            }
                        }
                    }
                }
                pass = awaitPointerEvent(pass = PointerEventPass.Initial)
            }
        }
    }
        .onGloballyPositioned {
            // The tracker receives this layout's coordinates on every placement, independent of
            // any gesture.
            parentLayoutTracker.setParentLayoutCoordinates(it)
        }
}
