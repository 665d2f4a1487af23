package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralbenex.puzzle.render.PuzzleTouchRender
import com.ralbenex.puzzle.shape.BasePuzzleShape

/**
 * The cell being edited on the puzzle canvas, drawn over the puzzle as the dragged copy while it
 * is the render's drag shape.
 */
@Composable
fun ShapeEditor(modifier: Modifier, shape: BasePuzzleShape, render: PuzzleTouchRender) {
    Canvas(modifier) {
        shape.redrawTick.longValue
        if (render.dragShape.value === shape) shape.drawForeground(this)
    }
}
