/*
 * Modifier element that hands a pixel size, two colors and a shape to an OutlineBrushNode: Compose
 * calls create once to make the node, then update to push new values into that same node.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.unit.Dp

private data class ChessBoardElement(
    val pixelSize: Dp,
    val color1: Color,
    val color2: Color,
    val shape: Shape
) : ModifierNodeElement<OutlineBrushNode>() {

    override fun create(): OutlineBrushNode = OutlineBrushNode(pixelSize, color1, color2, shape)

    /**
     * Compose calls this only when the new element is unequal to the old one, and data-class
     * equality compares all four properties.
     */
    override fun update(node: OutlineBrushNode) {
        node.update(pixelSize, color1, color2, shape)
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "chessBoard"
        properties["pixelSize"] = pixelSize
        properties["color1"] = color1
        properties["color2"] = color2
        properties["shape"] = shape
    }
}
