package unnamed

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import com.ralbenex.bodybeautify.controller.thin.NodeProgressState

/**
 * 核心：Modifier.Element 桥接类
 * 职责：将 Modifier 的"声明式配置"转发给 Node（负责"创建 Node 实例"和"更新 Node 状态"）
 */
internal class NodeProgressElement(
    private val state: NodeProgressState
) : ModifierNodeElement<DragGestureNode>() {

    // 1. 创建 Node 实例：Modifier 附加到 Layout 时，框架调用此方法创建 Node
    override fun create(): DragGestureNode {
        return DragGestureNode(state)
    }

    // 2. 更新 Node 实例：Modifier 被复用且 state 变化时，框架调用此方法更新 Node 的状态
    override fun update(node: DragGestureNode) {
        // Reuses the existing node, passing it the new state instead of recreating it.
        node.progress = state
    }

    // 3. 标识 Element 相等性：用于优化 Modifier 复用（状态不变时不触发更新）
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NodeProgressElement) return false
        // Equality rests only on state, so an element with an equal state skips update on
        // recomposition.
        if (state != other.state) return false
        return true
    }

    /**
     * Must stay consistent with equals, hence hashed on state alone.
     */
    override fun hashCode(): Int {
        return state.hashCode()
    }

    // 4. 可选：在 Inspector 中显示 Node 名称（调试用）
    override fun InspectorInfo.inspectableProperties() {
        name = "NodeProgress"
        properties["state"] = state
    }


}
