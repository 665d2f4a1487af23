/*
 * Callback for choosing a group, which leaves the beauty data unchanged. It stores the group index
 * in controller and reads the matching entry from indices, using 0 when there is none. It then
 * launches a ScrollToItemRunner to scroll both lists.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * @description 选中分组并启动两级列表滚动（不改美颜数据）
 */
class ScrollToItemAction(
    val controller: BeautyPanelState,
    val index: Int,
    val indices: List<Int>,
    val scope: CoroutineScope,
    val listState: LazyListState,
    val scrollState: LazyListState,
    val offset: Int,
    val counter: MutableIntState
) : () -> Unit {

    fun launchScrollToItem() {
        controller.selectedGroupIndex = index
        // An index past the end of indices gives 0, so scrollState is then scrolled to position
        // offset.
        val bean = indices.getOrNull(index) ?: 0
        scope.launch {
            ScrollToItemRunner(listState, index, scrollState, bean, offset, counter).run()
        }
    }

    override fun invoke() {
        launchScrollToItem()
    }
}
