/*
 * A modifier element that attaches a ChessBoardPaintNode. create builds the node from the four
 * fields, and update passes new values to the existing node through updateConfig instead of making
 * a new one. As a data class, it gets an equals that compares all four fields.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.unit.Dp

import com.ralbenex.puzzle.PuzzleViewModel

internal data class TextureBackgroundElement(
    val puzzleViewModel: PuzzleViewModel,
    val pixelSize: Dp,
    val color1: Color,
    val color2: Color
) : ModifierNodeElement<ChessBoardPaintNode>() {
    override fun create(): ChessBoardPaintNode {
        return ChessBoardPaintNode(puzzleViewModel, pixelSize, color1, color2)
    }

    override fun update(node: ChessBoardPaintNode) {
        node.updateConfig(puzzleViewModel, pixelSize, color1, color2)
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "textureBackground"
        properties["puzzleViewModel"] = puzzleViewModel
        properties["pixelSize"] = pixelSize
        properties["color1"] = color1
        properties["color2"] = color2
    }
}
