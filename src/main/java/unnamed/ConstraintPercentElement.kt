/*
 * A Compose modifier element holds two percent sizes, two Dp bounds and an alignment. Compose
 * calls create to build a SizeAlignModifierNode, and calls update to push the current values into
 * an existing node.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.unit.DpSize

/**
 * As a data class it gets equals and hashCode over all five values, which Compose compares to
 * decide whether update must run.
 */
private data class ConstraintPercentElement(
    val minPercent: Size,
    val maxPercent: Size,
    val minSize: DpSize,
    val maxSize: DpSize,
    val alignment: Alignment
) : ModifierNodeElement<SizeAlignModifierNode>() {
    override fun create() = SizeAlignModifierNode(minPercent, maxPercent, minSize, maxSize, alignment)

    override fun InspectorInfo.inspectableProperties() {
        name = "constraintPercent"
        properties["minPercent"] = minPercent
        properties["maxPercent"] = maxPercent
        properties["minSize"] = minSize
        properties["maxSize"] = maxSize
        properties["alignment"] = alignment
    }

    override fun update(node: SizeAlignModifierNode) =
        node.updateParams(minPercent, maxPercent, minSize, maxSize, alignment)
}
