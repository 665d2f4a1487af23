package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.layout.ParentDataModifier
import androidx.compose.ui.unit.Density
import com.ralbenex.puzzle.shape.BasePuzzleShape

object ShapeModifiers {

    /**
     * Ties a cell's layout node to [shape]: the shape is its parent data, so the puzzle's measure
     * policy asks it for its rect, and the node draws the shape (again on each redraw request).
     */
    fun withShape(modifier: Modifier, shape: BasePuzzleShape): Modifier =
        modifier
            .then(ShapeParentData(shape))
            .drawBehind {
                shape.redrawTick.longValue
                shape.draw(this)
            }

    private class ShapeParentData(private val shape: BasePuzzleShape) : ParentDataModifier {
        override fun Density.modifyParentData(parentData: Any?): Any = shape
    }
}
