/*
 * Modifier element that creates an AlignedLengthNode from a ratio provider and an alignment, then
 * pushes new values into the existing node on update instead of recreating it. As a data class it
 * compares both fields, so an equal element lets Compose skip the update.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal data class WrapContentAspectRatioElement2(
    val ratioProvider: () -> Float,
    val align: Alignment = Alignment.Center
) : ModifierNodeElement<AlignedLengthNode>() {

    override fun create(): AlignedLengthNode {
        return AlignedLengthNode(ratioProvider, align)
    }

    override fun update(node: AlignedLengthNode) {
        node.update(ratioProvider, align)
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "wrapContentAspectRatioProvider"
        properties["ratioProvider"] = ratioProvider
        properties["align"] = align
    }

    override fun toString(): String {
        return "WrapContentAspectRatioProviderElement(ratioProvider=$ratioProvider, align=$align)"
    }
}
