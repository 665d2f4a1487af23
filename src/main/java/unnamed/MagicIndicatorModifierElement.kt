/*
 * Turns indicator data into a Compose modifier element: create builds a MagicIndicatorModifierNode
 * once, and on later recompositions Compose calls update to push new values into that same node
 * when the new element is unequal to the old one.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

/**
 * Data-class equality covers all four fields, including the lambda, so passing a new lambda
 * instance triggers update.
 */
internal data class MagicIndicatorModifierElement(
    val textList: List<String>,
    val style: MagicIndicatorStyle,
    val selectedIndex: Int,
    val onIndicatorClick: (index: Int, key: String) -> Unit
) : ModifierNodeElement<MagicIndicatorModifierNode>() {
    override fun create(): MagicIndicatorModifierNode {
        return MagicIndicatorModifierNode(textList, style, selectedIndex, onIndicatorClick)
    }

    override fun update(node: MagicIndicatorModifierNode) {
        node.update(textList, style, selectedIndex, onIndicatorClick)
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "MagicIndicatorModifierElement"
        properties["textList"] = textList
        properties["style"] = style
        properties["selectedIndex"] = selectedIndex
        properties["onIndicatorClick"] = onIndicatorClick
    }
}
