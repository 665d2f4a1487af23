package unnamed

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/** Pointer input of the tone-curve editor's node. */
object PointerHandlers {

    /** Hands every gesture on the node to the editor: a tap selects a point, a drag moves it. */
    fun handlerFor(manager: ToneCurveManager): PointerInputEventHandler = PointerInputEventHandler {
        awaitEachGesture {
            with(manager) { awaitTapSelection() }
        }
    }
}
