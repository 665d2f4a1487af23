package com.ralbenex.puzzle.render

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * What the puzzle canvas draws through, hands its touches to and asks to redraw.
 */
interface TouchRenderDelegate {

    fun setInvalidateCallback(k: () -> Unit)

    fun invalidate()

    fun onDraw(scope: DrawScope)

    // Attach and detach are hooks: an implementer that holds nothing tied to the screen skips them.
    fun onAttach() = Unit

    fun onDetach() = Unit

    suspend fun onPointerInput(scope: AwaitPointerEventScope)

    fun onDrawScope(scope: DrawScope) {
        onDraw(scope)
    }

    // Input the implementer reads through the whole pointer-input scope; a render that only
    // answers onPointerInput takes nothing here.
    suspend fun invoke(scope: PointerInputScope) = Unit
}
