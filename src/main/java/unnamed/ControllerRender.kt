package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp

import java.util.concurrent.CancellationException

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive

private fun reportCoordinates(tool: AbstractCutoutTool, coordinates: LayoutCoordinates) {
    tool.session.layoutCoordinates = coordinates
}

@Composable
fun ControllerRender(
    modifier: Modifier = Modifier,
    tool: AbstractCutoutTool,
) {
    val vModifier = modifier
        .fillMaxSize()
        .padding(5.dp)
        .renderControllerModifier(tool)
        .onGloballyPositioned { coordinates ->
            reportCoordinates(tool, coordinates)
        }
        .pointerInput(tool) {
            coroutineScope {
                runPointerLoop(tool) // 这个是阻塞方法
            }
        }

    Spacer(modifier = vModifier)

}

// 判断触摸点是否已全部抬起: ShapeTouch's noPointersPressed (the same check; a private repeat here conflicted with it)

/**
 * 等待所有触摸点抬起
 */
// An extension: AwaitPointerEventScope restricts suspension to calls on its own receiver.
private suspend fun AwaitPointerEventScope.awaitReleased() {
    awaitAllPointersUp()
}


/**
 * 主循环 循环执行手势
 */
private suspend fun PointerInputScope.runPointerLoop(
    handler: AbstractCutoutTool
): Unit = pointerLoopUntilCancelled(handler)


/**
 * 等待所有手指抬起
 */
private suspend fun AwaitPointerEventScope.awaitAllPointersUp() {
    // Without this check awaitPointerEvent would suspend until another event arrives even though
    // nothing is pressed.
    if (noPointersPressed(this)) return
    do {
        // 在 Final 阶段等待事件 直到所有指针都已抬起
        val event = awaitPointerEvent(PointerEventPass.Final)
    } while (event.changes.any { it.pressed })
}

/**
 * 死循环 直到最外层协程被取消掉
 */
private suspend fun PointerInputScope.pointerLoopUntilCancelled(
    handler: AbstractCutoutTool
) {
    // Captured outside awaitPointerEventScope so the loop checks the pointerInput coroutine, which
    // is cancelled when the tool key changes or the node leaves composition.
    val job = coroutineContext
    awaitPointerEventScope {
        while (job.isActive) {
            try {
                // The tool's own pointer handling begins and ends each gesture (its tracker's
                // begin/finish, the renderer's touch reset).
                with(handler) { awaitPointerInput() } /// 等待点击触发并处理
                awaitReleased() /// 等待手指全部抬起
            } catch (ce: CancellationException) {
                // A cancellation thrown while the outer job is still active ends only this
                // gesture; otherwise the exception is rethrown to stop the loop.
                if (job.isActive) {
                    // 外层协程仍在运行 等待手指抬起后继续
                    awaitReleased()
                } else {
                    // The entire coroutine is cancelled
                    throw ce
                }
            }
        }
    }
}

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
