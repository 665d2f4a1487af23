/*
 * Collects numeric scroll positions from a flow and stores each one in controller.itemScrollIndex,
 * converted with toInt.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * @description 顶部菜单滚动索引收集器
 */
class ScrollIndexCollector(val controller: BeautyPanelState) : FlowCollector<Number> {

    suspend fun forwardIndex(index: Int) { controller.itemScrollIndex = index }

    override suspend fun emit(value: Number) { forwardIndex(value.toInt()) }
}
