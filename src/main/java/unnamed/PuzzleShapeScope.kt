package unnamed

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.pointerInput
import com.ralbenex.puzzle.render.TouchDelegate
import com.ralbenex.puzzle.shape.BasePuzzleShape

/**
 * The puzzle view as owner of its cells: a tap on a cell selects it and starts its edit (the
 * selection is the touch render's shapeState, the edit its gestureHandler), a tap on a cell
 * without an image opens the picker to add photos.
 */
object PuzzleShapeScope : ShapeOwner {

    override fun shapeModifier(modifier: Modifier, shape: BasePuzzleShape): Modifier =
        modifier.pointerInput(shape) { trackTouch(this, CellTouch(shape)) }

    private class CellTouch(private val shape: BasePuzzleShape) : TouchDelegate {

        private var tapped = false

        override fun startTouch() {
            tapped = false
        }

        // A tap is a touch that is lifted without moving past the touch slop and that nothing
        // else consumed.
        override suspend fun AwaitPointerEventScope.track() {
            val down = awaitFirstDown(requireUnconsumed = false)
            val slop = viewConfiguration.touchSlop
            while (true) {
                val event = awaitPointerEvent()
                val change = event.changes.firstOrNull { it.id == down.id } ?: return
                if (change.isConsumed || (change.position - down.position).getDistance() > slop) return
                if (!change.pressed) {
                    // The tap is the cell's: consumed, so the page behind does not take it too.
                    change.consume()
                    break
                }
            }
            tapped = true
        }

        override fun release() {
            if (tapped) select(shape)
            tapped = false
        }
    }

    private fun select(shape: BasePuzzleShape) {
        if (shape.bitmap == null) {
            shape.viewModel.launchPicker()
            return
        }
        val selected = shape.touchRender.shapeState
        val previous = selected.value
        if (previous === shape) return
        previous?.isSelected = false
        previous?.invalidate()
        selected.value = shape
        shape.isSelected = true
        shape.touchRender.gestureHandler = CellEditor(shape)
        shape.invalidate()
    }

    /**
     * Editing the selected cell: mirroring goes to the cell's slot (kept with its photo) and to the
     * cell's config (what it draws); finishing ends the edit, cancelling also ends the selection.
     */
    private class CellEditor(private val shape: BasePuzzleShape) : ShapeEditor {
        private val slots get() = shape.viewModel.slots
        private val index get() = shape.shapeConfig.size

        override fun flipHorizontal() {
            val slot = slots.getOrNull(index) ?: return
            slots[index] = slot.copy(flipX = !slot.flipX)
            shape.shapeConfig.flag = !slot.flipX
            shape.invalidate()
        }

        override fun flipVertical() {
            val slot = slots.getOrNull(index) ?: return
            slots[index] = slot.copy(flipY = !slot.flipY)
            shape.shapeConfig.enabled = !slot.flipY
            shape.invalidate()
        }

        override fun finish() {
            if (shape.touchRender.gestureHandler === this) shape.touchRender.gestureHandler = null
        }

        override fun cancel() {
            finish()
            if (shape.touchRender.shapeState.value === shape) shape.touchRender.shapeState.value = null
            shape.isSelected = false
            shape.invalidate()
        }
    }
}
