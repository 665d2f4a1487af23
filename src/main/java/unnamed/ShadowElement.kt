/*
 * Compose modifier element that creates a ShadowDrawNode from its shadow and background
 * parameters. When they change, it updates the existing node in place, and it reports them to the
 * inspector under the name "shadow".
 */
package unnamed

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.unit.Dp

/**
 * As a data class it gets generated equals and hashCode, which Compose compares to decide whether
 * update must run on the existing node.
 */
internal data class ShadowElement(
    val radius: Dp,
    val dx: Dp,
    val dy: Dp,
    val shadowColor: Color,
    val backGround: Brush,
    val shape: Shape
) : ModifierNodeElement<ShadowDrawNode>() {

    override fun create(): ShadowDrawNode =
        ShadowDrawNode(radius, dx, dy, shadowColor, backGround, shape)

    override fun update(node: ShadowDrawNode) {
        node.update(radius, dx, dy, shadowColor, backGround, shape)
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "shadow"
        properties["radius"] = radius
        properties["dx"] = dx
        properties["dy"] = dy
        properties["shadowColor"] = shadowColor
        properties["backGround"] = backGround
        properties["shape"] = shape
    }
}
