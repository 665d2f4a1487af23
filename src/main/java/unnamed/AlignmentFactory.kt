package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

/**
 * Places an edge handle centred on one edge of a component box: 0 left, 1 top, 2 right, 3 bottom
 * (the edge numbering of ThinBodyEdgeDrag). Any other edge centres the handle in the box.
 */
object AlignmentFactory {
    fun alignmentFor(edge: Int): Alignment = Alignment { size: IntSize, space: IntSize, _: LayoutDirection ->
        val midX = (space.width - size.width) / 2
        val midY = (space.height - size.height) / 2
        when (edge) {
            0 -> IntOffset(-size.width / 2, midY)
            1 -> IntOffset(midX, -size.height / 2)
            2 -> IntOffset(space.width - size.width / 2, midY)
            3 -> IntOffset(midX, space.height - size.height / 2)
            else -> IntOffset(midX, midY)
        }
    }
}
