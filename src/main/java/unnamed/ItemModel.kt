/*
 * Holds an item's position, clamped to its own range, and a free offset, and reports each real
 * change to subclass hooks. bind keeps both in step with a ToolSettings by collecting its position
 * and offset flows until the scope is cancelled. Position updates arrive as fractions, so the
 * settings' range and the item's range can differ.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import androidx.annotation.DrawableRes
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

abstract class ItemModel internal constructor() {
    abstract val range: ClosedFloatingPointRange<Float>
    abstract val isActive: Boolean

    @get:DrawableRes
    abstract val iconRes: Int

    abstract val type: Int
    var position: Float = 0f
        private set

    /**
     * If rangeLength gives 10 for a range starting at 10, a position of 15 yields 0.5.
     */
    fun getNormalizedPosition(): Float = (position - range.start) / rangeLength(range)
    var offset: Float = 0f
        private set

    open suspend fun bind(toolSettings: ToolSettings): Unit = coroutineScope {
        launch {
            toolSettings.positionInput().getValueStateFlow().collect {
                // Normalizes against the settings' range, then updateFraction rescales into this
                // item's range.
                updateFraction((it - toolSettings.valueRange().start) / rangeLength(toolSettings.valueRange()))
            }
        }

        toolSettings.offsetInput().getValueStateFlow().collect {
            updateOffset(it)
        }
    }

    open fun onAttached() {}
    open fun onDetached() {}
    open fun currentPosition(): Float = position
    fun currentOffset(): Float = offset

    abstract fun draw(
        canvas: Canvas, mainPath: Path, matrix: Matrix, reverseMatrix: Matrix,
        mainPaint: Paint,
    )

    fun updatePosition(newPosition: Float) {
        val currentPosition: Float = this.position
        // Clamping comes before the equality check. With range 0..1 and position 1, a new value of
        // 1.5 clamps to 1 and fires no callback.
        val clampedPosition: Float = newPosition.coerceIn(range)
        if (currentPosition == clampedPosition) return
        position = clampedPosition
        onPositionChanged(fromPosition = currentPosition, toPosition = clampedPosition)
    }

    fun updateFraction(fraction: Float) {
        // Fractions outside 0..1 end up clamped to the range ends by updatePosition.
        updatePosition(range.start + fraction * rangeLength(range))
    }

    fun updateOffset(newOffset: Float) {
        val currentOffset: Float = this.offset
        // Repeated values are dropped, so onOffsetChanged fires only on a real change.
        if (currentOffset == newOffset) return
        offset = newOffset
        onOffsetChanged(fromOffset = currentOffset, toOffset = newOffset)
    }

    abstract fun onPositionChanged(fromPosition: Float, toPosition: Float)

    abstract fun onOffsetChanged(fromOffset: Float, toOffset: Float)
}
