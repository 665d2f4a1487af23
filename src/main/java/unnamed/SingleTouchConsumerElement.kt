/*
 * Compose modifier element that builds a SingleTouchConsumerNode from an optional tag and a flag,
 * and updates the existing node with them when the element changes.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal data class SingleTouchConsumerElement(
    val tag: String? = null,
    val ignorableConsumed: Boolean,
) : ModifierNodeElement<SingleTouchConsumerNode>() {

    /**
     * The tag becomes the node's name, and ignorableConsumed becomes its locksImmediately setting.
     */
    override fun create(): SingleTouchConsumerNode = SingleTouchConsumerNode(
        name = tag,
        locksImmediately = ignorableConsumed,
    )

    override fun update(node: SingleTouchConsumerNode) {
        node.update(newName = tag, newLocksImmediately = ignorableConsumed)
    }

    /**
     * Exposes both values to the inspector under the name singleTouchConsumer.
     */
    override fun InspectorInfo.inspectableProperties() {
        name = "singleTouchConsumer"
        properties["ignorableConsumed"] = ignorableConsumed
        properties["tag"] = tag
    }
}
