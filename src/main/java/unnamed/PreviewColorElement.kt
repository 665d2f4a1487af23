/*
 * Compose modifier element that builds a PreviewColorNode from a color and corner radius and later
 * pushes new values into that same node instead of creating another.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.unit.Dp
import com.ralbenex.commont.widget.colorpicker.widget.PreviewColorNode

internal data class PreviewColorElement(
    private val color: Color,
    private val cornerRadius: Dp,
) : ModifierNodeElement<PreviewColorNode>() {
    override fun create(): PreviewColorNode {
        return PreviewColorNode(color, cornerRadius)
    }

    /**
     * As a data class, equality covers color and radius, so Compose skips this call when neither
     * has changed.
     */
    override fun update(node: PreviewColorNode) {
        node.setColorAndRadius(color, cornerRadius)
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "PreviewColor"
        properties["color"] = color
        properties["cornerRadius"] = cornerRadius
    }
}
