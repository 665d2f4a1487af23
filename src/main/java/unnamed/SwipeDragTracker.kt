/*
 * Accumulates pointer movement until it passes a touch slop, either in any direction or along one
 * axis, then reports the movement left beyond the slop. Callers pass each change to onDrag, which
 * returns null until the threshold is reached. resetOffset starts a new gesture; otherwise the
 * offset keeps growing across calls.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.math.abs
import kotlin.math.sign

/**
 * 滑动拖拽辅助类
 */
class SwipeDragTracker(private val orientation: Orientation? = null) {
    private var accumulatedOffset: Offset = Offset.Zero
    /** 累积拖拽方法 */
    fun onDrag(
        change: PointerInputChange,
        touchSlop: Float
    ): Offset? {
        accumulatedOffset += change.position - change.previousPosition
        val shouldStartDragging = when (orientation) {
            // The check uses Euclidean length: an offset of (3,4) has distance 5, so a slop of 5
            // starts dragging.
            null -> {
                // 任意方向检查
                accumulatedOffset.getDistance() >= touchSlop
            }
            else -> {
                // 特定方向检查
                abs(accumulatedOffset.mainAxisValue()) >= touchSlop
            }
        }
        if (shouldStartDragging) {
            // 返回越过 touchSlop 之后剩余的偏移
            return reduceOffset(touchSlop)
        }
        return null
    }

    /**
     * 计算减去 touchSlop 之后的偏移值
     */
    fun reduceOffset(touchSlop: Float): Offset {
        return when (orientation) {
            null -> {
                // 移除 touchSlop 距离的偏移量，保持剩余偏移量
                val direction = accumulatedOffset / accumulatedOffset.getDistance()
                // The vector shrinks along its own direction: (6,8) with a slop of 5 gives (3,4).
                accumulatedOffset - (direction * touchSlop)
            }

            else -> {
                // The main axis moves toward zero by the slop and keeps its sign: a vertical y of
                // -12 with a slop of 8 gives -4. The cross axis stays unchanged.
                val adjustedMainValue = accumulatedOffset.mainAxisValue() - (sign(accumulatedOffset.mainAxisValue()) * touchSlop)
                val crossAxisValue = accumulatedOffset.crossAxisValue()

                when (orientation) {
                    Orientation.Horizontal -> Offset(adjustedMainValue, crossAxisValue)
                    Orientation.Vertical -> Offset(crossAxisValue, adjustedMainValue)
                }
            }
        }
    }

    /**
     * 获取交叉轴值
     */
    private fun Offset.crossAxisValue(): Float = when (orientation) {
        // Both null and Vertical take x as the cross axis, but reduceOffset uses these helpers
        // only when an orientation is set.
        Orientation.Horizontal -> this.y
        else -> this.x
    }

    /**
     * 获取主轴值
     */
    private fun Offset.mainAxisValue(): Float = when (orientation) {
        Orientation.Horizontal -> this.x
        else -> this.y
    }

    /**
     * 重置拖拽偏移
     */
    fun resetOffset() {
        accumulatedOffset = Offset.Zero
    }


}
