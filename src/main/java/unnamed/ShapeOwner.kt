package unnamed

import androidx.compose.ui.Modifier
import com.ralbenex.puzzle.shape.BasePuzzleShape

/** What holds the puzzle's cells: it adds to a cell's modifier what the cell reacts to. */
interface ShapeOwner {
    fun shapeModifier(modifier: Modifier, shape: BasePuzzleShape): Modifier
}
