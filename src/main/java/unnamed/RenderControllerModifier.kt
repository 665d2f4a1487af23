package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.platform.InspectorInfo

/**
 * Draws [tool] (its layer, or the compare drawing the tool picks) behind the content, and draws
 * again whenever the tool invalidates.
 */
fun Modifier.renderControllerModifier(tool: AbstractCutoutTool): Modifier =
    this then RenderControllerElement(tool)

private data class RenderControllerElement(val tool: AbstractCutoutTool) :
    ModifierNodeElement<RenderControllerNode>() {

    override fun create(): RenderControllerNode = RenderControllerNode(tool)

    override fun update(node: RenderControllerNode) {
        node.updateTool(tool)
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "renderController"
        properties["tool"] = tool
    }
}

private class RenderControllerNode(private var tool: AbstractCutoutTool) : Modifier.Node(), DrawModifierNode {

    override fun onAttach() {
        tool.setInvalidateListener { invalidateDraw() }
    }

    fun updateTool(tool: AbstractCutoutTool) {
        if (this.tool === tool) return
        this.tool = tool
        if (isAttached) {
            tool.setInvalidateListener { invalidateDraw() }
            invalidateDraw()
        }
    }

    override fun ContentDrawScope.draw() {
        tool.onDraw(this)
        drawContent()
    }
}
