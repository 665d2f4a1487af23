/*
 * Lets a modifier observe raw pointer events in each pass, and the node itself consumes nothing.
 * The element builds a node once, and later recompositions only swap its callback.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.unit.IntSize

/** Element of [Modifier.pointerEventModifier]: its node hands every pointer event and pass to [onEvent]. */
internal data class PointerEventElement(
    val onEvent: (PointerEvent, PointerEventPass) -> Unit,
) : ModifierNodeElement<PointerEventElement.Node>() {

    override fun create(): Node = Node(onEvent)

    override fun update(node: Node) {
        // The element is a data class, so a new lambda makes it unequal and brings this call,
        // which keeps the existing node.
        node.onEvent = onEvent
    }

    class Node(var onEvent: (PointerEvent, PointerEventPass) -> Unit) : Modifier.Node(), PointerInputModifierNode {
        override fun onPointerEvent(pointerEvent: PointerEvent, pass: PointerEventPass, bounds: IntSize) {
            onEvent(pointerEvent, pass)
        }

        /**
         * Nothing to reset, and the callback hears no cancel.
         */
        override fun onCancelPointerInput() {}
    }
}
