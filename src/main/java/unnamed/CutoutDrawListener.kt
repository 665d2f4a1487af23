package unnamed

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** What the cutout canvas draws through, hands its touches to and asks to redraw. */
interface CutoutDrawListener {
    fun onDraw(scope: DrawScope)

    /** Compare mode draws as usual unless the implementer shows something else. */
    fun drawCompare(scope: DrawScope) {
        onDraw(scope)
    }

    fun setInvalidateListener(block: () -> Unit)

    fun invalidate()

    // An extension: AwaitPointerEventScope restricts suspension to calls on its own receiver.
    suspend fun AwaitPointerEventScope.awaitPointerInput()
}
