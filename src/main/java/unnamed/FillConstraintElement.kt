/*
 * Describes a fill-constraint modifier to Compose: the element carries two fraction limits and two
 * Dp limits, gives them to a new FillConstraintNode on first use, and reports them to the layout
 * inspector.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.unit.Dp

private data class FillConstraintElement(
    val maxWidthFraction: Float,
    val maxHeightFraction: Float,
    val maxWidthDp: Dp,
    val maxHeightDp: Dp,
) : ModifierNodeElement<FillConstraintNode>() {
    override fun create(): FillConstraintNode = FillConstraintNode(
        maxWidthFraction = maxWidthFraction,
        maxHeightFraction = maxHeightFraction,
        maxWidthDp = maxWidthDp,
        maxHeightDp = maxHeightDp,
    )

    /**
     * Compose calls this instead of create when a node already exists and this element differs
     * from the previous one by data-class equality, so any change to the four values reaches the
     * node here.
     */
    override fun update(node: FillConstraintNode) {
        node.update(
            maxWidthFraction = maxWidthFraction,
            maxHeightFraction = maxHeightFraction,
            maxWidthDp = maxWidthDp,
            maxHeightDp = maxHeightDp,
        )
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "fillConstraint"
        properties["maxWidthFraction"] = maxWidthFraction
        properties["maxHeightFraction"] = maxHeightFraction
        properties["maxWidthDp"] = maxWidthDp
        properties["maxHeightDp"] = maxHeightDp
    }
}
