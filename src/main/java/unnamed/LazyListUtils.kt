/*
 * Helpers for creating, remembering and scrolling lazy list and grid states. The scroll helpers
 * take a ScrollStateHolder and branch on its grid, list and variable-adapter variants, passing the
 * request to the matching state's scroll call. createLazyListState turns an index provider that
 * may fail or return a negative value into a valid start index. rememberLazyListStateEx wraps that
 * so the state is saved through LazyListState.Saver.
 */
package unnamed

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable

import com.ralbenex.commont.base.windowadapter.AdapterLazyState
import com.ralbenex.commont.utils.ScrollUtils

object LazyListUtils {
    /**
     * A negative result and a thrown exception both fall back to index 0; for example, a provider
     * returning -3 yields a state at item 0 with scroll offset 0. An index past the end is passed
     * through unchanged.
     */
    fun createLazyListState(function: () -> Int): LazyListState {
        return try {
            // 尝试获取值，如果 function 抛出异常，则使用默认值 0
            val index = function()
            // 确保返回有效的 index
            if (index >= 0) index else 0
        } catch (e: Exception) {
            // 如果抛出异常，使用默认值 0
            0
        }.let { validIndex ->
            // 返回初始化后的 LazyListState
            LazyListState(validIndex, 0)
        }
    }

    /**
     * Delegates to the centered variant, so items that are already visible are centered.
     */
    suspend fun animateToIndex(state: LazyListState, index: Int) {
        animateToIndexCentered(state, index)
    }

    suspend fun animateToIndexCentered(state: LazyListState, index: Int) {
        // Only items currently laid out are searched; off-screen targets take the plain scroll
        // branch below and are not centered.
        val visibleItem = state.layoutInfo.visibleItemsInfo.find { it.index == index }
        if (visibleItem != null) {
            // This is the distance from the item's current start to the start that would center
            // it; for example, with viewport 0..1000, item offset 700 and size 200, the target
            // start is 400, so the list scrolls by 300.
            val offset =
                visibleItem.offset - ((state.layoutInfo.viewportStartOffset + state.layoutInfo.viewportEndOffset) / 2 - visibleItem.size / 2)
            state.animateScrollBy(offset.toFloat())
        } else {
            // This brings the item to the start of the viewport rather than to the center.
            state.animateScrollToItem(index)  // Scroll to the item if it's not visible
        }
    }
    /**
     * The offset is passed only for list and variable states; grid targets ignore it.
     */
    suspend fun animateScrollTarget(ex:ScrollStateHolder, index:Int,offset:Float=0f){
        when(ex){
            is ScrollStateHolder.GridState->{
                val state=ex.lazyGridState
                state.animateScrollToItem(index)
                return
            }

            is ScrollStateHolder.ListState->{
                val listState=ex.lazyListState
                ScrollUtils.animateScrollToIndex(listState,index,offset)
                return
            }

            is ScrollStateHolder.VariableState->{
                ex.adapterLazyState.animateScrollToItem(index,offset)
                return
            }

        }
    }

    /**
     * Grids return null because their holder has no LazyListState; variable holders return the
     * adapter's active list state.
     */
    fun getListState(ex:ScrollStateHolder):LazyListState?{
        return when(ex){
            is ScrollStateHolder.GridState->{
               null
            }

            is ScrollStateHolder.ListState->{
                ex.lazyListState
            }

            is ScrollStateHolder.VariableState->{
               ex.adapterLazyState.getActiveListState()
            }

        }
    }


    /**
     * This uses plain remember, so unlike rememberLazyListStateEx the state is not saved across
     * recreation.
     */
    @Composable
    fun rememberAdapterLazyState(): AdapterLazyState {
        return remember {
            AdapterLazyState()
        }
    }

    /**
     * rememberSaveable runs the init lambda only when no saved value exists, so after a restore
     * the index provider is not called.
     */
    @Composable
    fun rememberLazyListStateEx(function: () -> Int): LazyListState {
        // 使用 remember 缓存 LazyListState 的创建过程
        val listSaver = remember(function) {
            { createLazyListState(function) }
        }

        // 使用 rememberSaveable 保存 LazyListState
        return rememberSaveable(
            saver = LazyListState.Saver, // 使用内置的 Saver 以便保存状态
            init = listSaver
        )
    }
    /**
     * Jumps without animation, and no variant receives an offset.
     */
    suspend fun scrollToTarget(ex:ScrollStateHolder, index:Int){
        when(ex){
            is ScrollStateHolder.GridState->{
                val state=ex.lazyGridState
                state.scrollToItem(index)
                return
            }

            is ScrollStateHolder.ListState->{
                val listState=ex.lazyListState
                listState.scrollToItem(index)
                return
            }

            is ScrollStateHolder.VariableState->{
                ex.adapterLazyState.scrollToItem(index)
                return
            }

        }
    }

}
