/*
 * Defines a Compose modifier element whose node passes every pointer event and its pass to the
 * onWatch callback.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

/** Modifier element that creates a [PointerEventElement.Node] forwarding pointer events to [onWatch]. */
private data class WatchModifierNodeElement(val onWatch: (PointerEvent, PointerEventPass)-> Unit): ModifierNodeElement<PointerEventElement.Node>() {
    override fun create(): PointerEventElement.Node = PointerEventElement.Node(onWatch)

    /**
     * Compose reuses the existing node and only swaps in the new callback. Data-class equality on
     * onWatch decides when this update runs.
     */
    override fun update(node: PointerEventElement.Node) { node.onEvent = onWatch }

    override fun InspectorInfo.inspectableProperties() {
        name = "WatchModifier"
        properties["onWatch"] = onWatch
    }
}
