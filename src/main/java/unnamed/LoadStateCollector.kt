/*
 * Turns each Paging LoadState it collects into the integer screen code held by a
 * ProduceStateScope, which SearchResultLayout switches on.
 */
package unnamed

import androidx.compose.runtime.ProduceStateScope
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.ralbenex.database.bean.StickersBean
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听列表加载状态
 * LoadState：
 * Loading-加载中
 * Error-加载出错
 * NotLoading - 不在转加载
 */
class LoadStateCollector(private val scope: ProduceStateScope<Int>, private val items: LazyPagingItems<StickersBean>) : FlowCollector<LoadState> {
    override suspend fun emit(value: LoadState) {
        // Emptiness is judged only by the paged itemCount, so 0 items gives code 1 and 12 items
        // give code 2.
        when (value) {
            is LoadState.Loading -> scope.value = 0
            is LoadState.Error -> scope.value = 3
            is LoadState.NotLoading -> scope.value = if (items.itemCount == 0) 1 else 2
        }
    }
}
