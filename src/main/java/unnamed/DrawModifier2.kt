package unnamed

import androidx.compose.ui.graphics.drawscope.ContentDrawScope

/**
 * A drawing that a draw node shows (`RenderProxyNode`, which `DrawRenderElement` makes): the node
 * hands it the callback through which it asks to be drawn again.
 */
interface DrawModifier2 {
    fun draw(scope: ContentDrawScope)

    fun setOnInvalidate(callback: () -> Unit)
}
