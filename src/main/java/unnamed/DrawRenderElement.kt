/*
 * Wraps a DrawModifier2 delegate as a Compose modifier element backed by a RenderProxyNode. On
 * update the node's renderer is pointed at the delegate, and the delegate gets a callback that
 * redraws the node. The redraw runs at once on the main thread; from other threads it is handed to
 * RuntimeConfig.runOnMainThreadBlocking.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.platform.InspectorInfo
import com.ralbenex.codeutils.RuntimeConfig
import com.telsatec.oneclickcutout.render.RenderProxyNode

internal class DrawRenderElement(
    @JvmField val delegate: DrawModifier2
) : ModifierNodeElement<RenderProxyNode>() {
    override fun create(): RenderProxyNode = RenderProxyNode(delegate)

    override fun update(node: RenderProxyNode) {
        node.renderer = delegate
        // The delegate asks for a redraw of the node through this callback.
        delegate.setOnInvalidate {
            invalidateDrawSafely(node)
        }
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "drawRender"
        properties["delegate"] = delegate
    }

    /**
     * Equality rests only on the delegate, so passing the same delegate again lets Compose treat
     * the element as unchanged.
     */
    override fun equals(other: Any?): Boolean = other is DrawRenderElement && other.delegate == delegate

    override fun hashCode(): Int = delegate.hashCode()

    private companion object {
        private fun invalidateDrawSafely(node: RenderProxyNode) {
            if (RuntimeConfig.isMainThread) {
                node.invalidateDraw()
            } else {
                RuntimeConfig.runOnMainThreadBlocking {
                    // Only this off-thread path catches exceptions from invalidateDraw; they go to
                    // reportException instead of propagating to the caller.
                    invalidateDrawOrLog(node)
                }
            }
        }

        private fun invalidateDrawOrLog(node: RenderProxyNode) {
            try {
                node.invalidateDraw()
            } catch (e: Exception) {
                reportException(e)
            }
        }
    }
}
