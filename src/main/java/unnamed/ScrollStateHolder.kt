package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState

import com.ralbenex.commont.base.windowadapter.AdapterLazyState

/**
 * 滚动状态封装容器，用于统一管理不同场景下的滚动状态。
 */
sealed class ScrollStateHolder {

    /**
     * 列表场景的滚动状态。
     * 直接持有框架的 LazyListState。
     */
    data class ListState(val lazyListState: LazyListState) : ScrollStateHolder()

    /**
     * 网格场景的滚动状态。
     * 直接持有框架的 LazyGridState。
     */
    data class GridState(val lazyGridState: LazyGridState) : ScrollStateHolder()

    /**
     * 直接持有自定义的 AdapterLazyState 的滚动状态。
     */
    data class VariableState(val adapterLazyState: AdapterLazyState) : ScrollStateHolder()

    /**
     * Factories return the sealed base type, so callers hold a ScrollStateHolder and handle all
     * three cases with an exhaustive when.
     */
    companion object {
        /**
         * 将框架的 LazyListState 封装为 ScrollStateHolder。
         *
         * @param state 框架创建的 LazyListState 实例
         * @return 封装后的滚动状态持有者
         */
        fun fromListState(state: LazyListState): ScrollStateHolder = ListState(state)

        /**
         * 将框架的 LazyGridState 封装为 ScrollStateHolder。
         */
        fun fromGridState(state: LazyGridState): ScrollStateHolder = GridState(state)

        /**
         * 将自定义的 AdapterLazyState 封装为 ScrollStateHolder。
         */
        fun fromAdapterState(state: AdapterLazyState): ScrollStateHolder = VariableState(state)
    }
}
