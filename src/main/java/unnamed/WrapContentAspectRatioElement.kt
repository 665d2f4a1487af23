/*
 * Compose modifier element for an aspect ratio and alignment: create builds an AlignmentBiasNode
 * from both, update passes new values to the existing node, and inspectableProperties shows them
 * under wrapContentAspectRatio.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

/**
 * As a data class it gets the equality that Compose checks before calling update.
 */
data class WrapContentAspectRatioElement(
    val ratio: Float,
    val align: Alignment = Alignment.Center
) : ModifierNodeElement<AlignmentBiasNode>() {

    override fun create(): AlignmentBiasNode {
        return AlignmentBiasNode(ratio, align)
    }

    override fun update(node: AlignmentBiasNode) {
        node.update(ratio, align)
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "wrapContentAspectRatio"
        properties["ratio"] = ratio
        properties["align"] = align
    }
}
