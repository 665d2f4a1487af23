/*
 * A stepped slider for Compose whose thumb snaps to a fixed number of nodes along a horizontal
 * track. It implements DraggableState by forwarding to an inner DraggableState, whose callback
 * onDelta does the following: it clamps the thumb offset into the track, derives the nearest node
 * index, calls Haptics.vibrate when a node is crossed, and reports to a Listener. updateLayout
 * must run before deltas mean anything, because stepSize and offsetRange stay zero until a size is
 * known; draw calls it on every frame. When a drag's block finishes, the thumb animates to the
 * nearest node as progress falls from 1 to 0, and progress also blends the thumb's size and
 * colors.
 */
package com.ralbenex.bodybeautify.controller.thin

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.animateTo
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.DragScope
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.util.lerp
import kotlin.math.roundToInt
import kotlin.math.sign
import unnamed.Haptics

class NodeProgressState(
    private val trackWidth: Dp = 2.dp,
    private val trackColor: Color = Color(0xFFE6E6E6),
    private val dotColor: Color = Color(0xFFE6E6E6),
    private val startDotSize: Dp = 3.dp,
    private val endDotSize: Dp = 8.dp,

    private val nodeMinSize: Dp = 11.dp,
    private val strokeWidth: Dp = 2.5f.dp,
    private val outerColor: Color = Color(0xFF3D73FF),
    private val innerColor: Color = Color.White,

    private val nodeMaxSize: Dp = nodeMinSize * 1.2f,
    private val focusStrokeWidth: Dp = 2.5f.dp,
    private val activeOuterColor: Color = Color(0xFF3D73FF),
    private val activeInnerColor: Color = Color(0xFFBACFF4),
    private val nodeCount: Int = 6,
    initialIndex: Int = 0
) : DraggableState {


    /**
     * Converts x into node steps from the left inset and rounds to a node. For example,
     * startOffset 10, stepSize 50 and x 85 give 1.5, which rounds to node 2. Returns false before
     * layout, when stepSize is 0, or when there is a single node.
     */
    fun isTouchingNode(offset: Offset): Boolean {
        if (stepSize <= 0f || nodeCount <= 1) return false
        val x = offset.x
        val startX = startOffset
        val touchSlop = (x - startX) / stepSize
        val touchIndex = touchSlop.roundToInt()
        return touchIndex == currentIndex
    }

    /**
     * Pixel distance between adjacent nodes, set by updateLayout; it stays 0 with one node or
     * before layout.
     */
    private var stepSize = 0f
    /**
     * Left inset equal to maxRadius in pixels, so the largest circle is not clipped at either end.
     */
    private var startOffset = 0f
    /**
     * True only while snapToPosition dispatches its delta, so listeners can tell taps from drags.
     */
    private var fromTap = false
    private var endOffset = 0f
    private var lastSize: Size = Size.Zero
    /**
     * Every delta, including this class's own animation steps, ends up in onDelta.
     */
    private val draggableState = DraggableState(::onDelta)
    private val draggingState = mutableStateOf(false)
    /**
     * Radius step between dots, growing from startDotSize to endDotSize. For example, 3dp to 8dp
     * over 6 nodes gives 1dp per dot.
     */
    private val dotSpacing = if (nodeCount > 1) {
        (endDotSize - startDotSize) / (nodeCount - 1).toFloat()
    } else {
        0.dp
    }

    /**
     * 1 while the user drags, animated down to 0 while settling, and 0 otherwise; draw lerps node
     * size and colors by it.
     */
    private var progress = 0f
    private val currentOffset: Float
        get() {
            return offsetState.floatValue
        }
    /**
     * Thumb position in pixels, measured from startOffset; it lies within offsetRange.
     */
    private val offsetState = mutableFloatStateOf(0f)
    private var offsetRange = 0f..0f

    private var currentIndex = initialIndex.coerceAtMost(nodeCount - 1)
    /**
     * Last node at which a haptic was triggered, so the same node does not fire twice.
     */
    private var previousIndex = initialIndex
    private val isDragging: Boolean
        get() = draggingState.value

    private var normalStroke = Stroke()
    private var activeStroke = normalStroke

    private var listener: Listener? = null

    /**
     * Returns without notifying when clamping leaves the offset unchanged, such as when pushing
     * past either end of the track.
     */
    fun onDelta(delta: Float) {
        val oldOffset = currentOffset
        val newOffset = oldOffset + delta
        val clampedNewOffset = newOffset.coerceIn(offsetRange)
        if (oldOffset == clampedNewOffset) {
            return
        }

        setCurrentOffset(clampedNewOffset)

        if (nodeCount > 1) {

            // Positions expressed in node units. For example, with stepSize 40, moving from 70 to
            // 90 gives 1.75 and 2.25, and newIndex is 2. The product (0.25)(-0.25) is negative, so
            // node 2 was crossed and the haptic fires.
            val oldOffsetValue = (oldOffset - offsetRange.start) / stepSize
            val newOffsetValue = (clampedNewOffset - offsetRange.start) / stepSize

            val newIndex = newOffsetValue.roundToInt()
            currentIndex = newIndex
            if (newIndex != previousIndex) {

                // The new index lies between the old and the new position
                val crossedBoundary =
                    ((newIndex - oldOffsetValue) * (newIndex - newOffsetValue)).sign <= 0f
                if (crossedBoundary) {
                    setPreviousIndex(newIndex)
                }
            }

            // The value is fractional, in node units, not a whole index.
            listener?.onValueChanged(this, newOffsetValue, fromTap)
        }
    }

    private fun setCurrentOffset(value: Float) {
        offsetState.floatValue = value
    }

    fun setDragging(dragging: Boolean) {
        draggingState.value = dragging
    }

    override fun dispatchRawDelta(delta: Float) {
        draggableState.dispatchRawDelta(delta)
    }

    /**
     * Dragging is flagged and listeners are notified before the gesture; the finally block resets
     * progress and the flag even if the drag is cancelled.
     */
    override suspend fun drag(
        dragPriority: MutatePriority,
        block: suspend DragScope.() -> Unit
    ) {
        setDragging(dragging = true)
        this.listener?.onDragStarted(this)
        try {
            progress = 1f
            draggableState.drag(
                dragPriority
            ) {
                block()

                if (stepSize > 0) {
                    val currentDeltaOffset = currentOffset
                    var previousDeltaOffset = currentDeltaOffset
                    // currentIndex was already rounded by onDelta, so this is the nearest node's
                    // offset.
                    val targetOffset = currentIndexValue * stepSize
                    if (targetOffset != currentDeltaOffset) {
                        val previousAnimationValue = progress
                        AnimationState(initialValue = previousAnimationValue).animateTo(
                            targetValue = 0f
                        ) {
                            progress = value

                            // Interpolates from the release offset to the target. For example,
                            // going from 90 to 80, progress 0.5 gives 85, and only the step since
                            // the previous frame is dispatched.
                            val nextDeltaOffset = lerp(
                                currentDeltaOffset,
                                targetOffset,
                                1f - progress
                            )
                            // This goes back through onDelta, so the index, haptics and listener
                            // stay updated while settling.
                            dispatchRawDelta(nextDeltaOffset - previousDeltaOffset)
                            previousDeltaOffset = nextDeltaOffset

                        }
                    }

                }
            }
        } finally {
            progress = 0f
            setDragging(dragging = false)
            listener?.onDragStopped(this)
        }
    }

    /**
     * Setting previousIndex first means onDelta sees no crossing, so this programmatic move
     * triggers no haptic.
     */
    fun moveToIndex(newIndex: Int) {
        if (newIndex == currentIndex) return
        val newOffset = newIndex * stepSize
        val currentOffset = currentOffset
        if (newOffset != currentOffset) {
            previousIndex = newIndex
            // dispatchRawDelta 调用里面的 onDelta 会设置新currentIndex
            dispatchRawDelta(newOffset - currentOffset)
        }
    }

    /**
     * Skipped when the size is unchanged. A resize snaps the thumb onto its current node and drops
     * any fractional position.
     */
    fun updateLayout(density: Density, newSize: Size) {
        if (lastSize == newSize) return
        lastSize = newSize

        startOffset = with(density) { maxRadius.toPx() }
        endOffset = startOffset

        // For example, width 300 with a 10px inset gives a range of 0..280, and 6 nodes give
        // stepSize 56.
        val newRangeEnd = newSize.width - startOffset - endOffset
        offsetRange =
            if (newRangeEnd <= 0) {
                0f..0f
            } else {
                0f..newRangeEnd
            }

        stepSize = if (nodeCount > 1) {
            (offsetRange.endInclusive - offsetRange.start) / (nodeCount - 1)
        } else {
            0f
        }

        normalStroke = Stroke(with(density) { strokeWidth.toPx() })

        // Strokes are shared when both widths match, avoiding a second Stroke.
        activeStroke = if (focusStrokeWidth != strokeWidth) {
            Stroke(with(density) { focusStrokeWidth.toPx() })
        } else {
            normalStroke
        }
        setCurrentOffset(stepSize * currentIndex)
    }

    val currentIndexValue: Int
        get() = currentIndex

    /**
     * Clamps the tap into the track and rounds to the nearest node. The haptic fires here through
     * setPreviousIndex, so onDelta does not fire it again.
     */
    fun snapToPosition(offset: Offset) {
        if (nodeCount <= 1) return
        val relativeX = offset.x - startOffset
        val targetIndex = (relativeX.coerceIn(offsetRange) / stepSize).roundToInt()
        val targetOffset = targetIndex * stepSize
        val currentOffset = currentOffset
        if (targetOffset != currentOffset) {
            setPreviousIndex(targetIndex)
            fromTap = true
            try {
                dispatchRawDelta(targetOffset - currentOffset)
            } finally {
                fromTap = false
            }
        }
    }

    /**
     * The node radius adds half the stroke width because a stroke is centered on the circle's
     * edge.
     */
    val maxRadius: Dp
        get() = maxOf(startDotSize, endDotSize,
            nodeMinSize + strokeWidth/2,  nodeMaxSize+ focusStrokeWidth/2)

    /**
     * Takes an absolute x in pixels and converts it into a relative delta from the thumb's current
     * position.
     */
    fun moveTo(offset: Float) {
        val left = offset - startOffset - currentOffset
        dispatchRawDelta(left)
    }

    fun onRelease() {

    }

    fun draw(
        drawScope: DrawScope
    ) {
        // DrawScope is itself a Density, so it also serves for dp-to-pixel conversion.
        updateLayout(drawScope, drawScope.size)
        val centerY = drawScope.size.height / 2

        with(drawScope) {
            drawLine(
                color = trackColor,
                start = Offset(startOffset, centerY),
                end = Offset(drawScope.size.width - endOffset, centerY),
                strokeWidth = trackWidth.toPx()
            )



            if (nodeCount > 0) {
                var dstSize = startDotSize
                // endOffset equals startOffset, so the dots line up with the node positions.
                var cx = endOffset
                for (i in 0..<nodeCount) {
                    drawScope.drawCircle(
                        color = dotColor,
                        radius = dstSize.toPx(),
                        center = Offset(cx, centerY)
                    )
                    cx += stepSize
                    dstSize += dotSpacing
                }

            }

            val stroke = if (isDragging) activeStroke else normalStroke

            // progress drives the thumb's size and colors together, from rest values at 0 to
            // active values at 1.
            val nodeSize = lerp(nodeMinSize, nodeMaxSize, progress)

            val outerColor = lerp(outerColor, this@NodeProgressState.activeOuterColor, progress)

            val innerColor = lerp(innerColor, activeInnerColor, progress)

            val cx = startOffset + currentOffset

            // The inner fill is drawn first, and the outer ring is stroked on top at the same
            // radius.
            drawScope.drawCircle(
                color = innerColor,
                radius = nodeSize.toPx(),
                center = Offset(cx, centerY)
            )

            drawScope.drawCircle(
                color = outerColor,
                radius = nodeSize.toPx(),
                center = Offset(cx, centerY),
                style = stroke
            )
        }

    }

    /**
     * Full diameter of the widest element, including stroke, suitable for sizing the component's
     * height.
     */
    val maxExtent: Dp
        get() {
            return maxOf(
                trackWidth,
                startDotSize * 2,
                endDotSize * 2,
                nodeMinSize *2  + strokeWidth,
                nodeMaxSize *2 + focusStrokeWidth,

            )
        }

    /**
     * A listener attached mid-drag gets onDragStarted at once, so it later sees a matching
     * onDragStopped.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
        if (listener != null && isDragging) {
            listener.onDragStarted(this)
        }
    }

    fun setPreviousIndex(index: Int) {
        Haptics.vibrate(10)
        previousIndex = index
    }

    /**
     * Callbacks run on whatever thread dispatches deltas or runs drag.
     */
    interface Listener {

        fun onDragStarted(state: NodeProgressState)
        fun onValueChanged(state: NodeProgressState, value: Float, fromTap: Boolean)

        fun onDragStopped(state: NodeProgressState)
    }
}
