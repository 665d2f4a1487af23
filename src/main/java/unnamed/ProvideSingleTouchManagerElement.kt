/*
 * Compose modifier element that builds a ProvideSingleTouchManagerNode around a TouchLock and, on
 * each update, provides that lock to the node under SingleTouchKeys.localTouchLock.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal data class ProvideSingleTouchManagerElement(
    val manager: TouchLock
) : ModifierNodeElement<ProvideSingleTouchManagerNode>() {
    override fun create(): ProvideSingleTouchManagerNode {
        return ProvideSingleTouchManagerNode(manager)
    }

    /**
     * Being a data class, equality follows manager.
     */
    override fun update(node: ProvideSingleTouchManagerNode) {
        node.provide(SingleTouchKeys.localTouchLock, manager)
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "provideSingleTouchManager"
        properties["manager"] = manager
    }
}
