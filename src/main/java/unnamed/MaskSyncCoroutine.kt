/*
 * Applies the view model's default mask once it loads. It logs the mask, loads it with editing off
 * and alpha 80, and clears the flag. It then finds the index of the mask's title through the
 * overlay mask, and while the counter is 0 it selects that key and scrolls the list and grid to
 * it. A load failure, or any exception in these steps, ends in one failure log.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ralbenex.newphotofix.controller.overlayer.OverlayerMask

import kotlinx.coroutines.delay

suspend fun maskSyncCoroutine(
    viewModel: MaskViewModel,
    mask: OverlayerMask,
    listState: LazyListState,
    gridState: LazyGridState,
    flag: MutableState<Boolean>,
    featherState: MutableFloatState,
    counterState: MutableIntState
) {
    // The block runs only after a successful load; an exception thrown inside it becomes a failure
    // and reaches the onFailure log below.
    viewModel.loadDefaultMask()
        .mapCatching { maskItem ->
            // 以当前日志配置输出，输出后恢复之前的配置
            val stackOffset = Logger3.config.stackOffset
            val stackDepth = Logger3.config.stackDepth
            if (Logger3.config.enabled) {
                val previousOffset: Int
                val previousDepth: Int
                synchronized(Logger3.config) {
                    previousOffset = Logger3.config.stackOffset
                    previousDepth = Logger3.config.stackDepth
                }
                Logger3.config.stackOffset = stackOffset
                Logger3.config.stackDepth = stackDepth
                try {
                    Logger3.log("initDefaultMask", maskItem)
                } finally {
                    synchronized(Logger3.config) {
                        // Restores the saved values only if no other caller changed the offset and
                        // depth during the log call.
                        if (Logger3.config.stackOffset == stackOffset && Logger3.config.stackDepth == stackDepth) {
                            Logger3.config.stackOffset = previousOffset
                            Logger3.config.stackDepth = previousDepth
                        }
                    }
                }
            }

            viewModel.setMaskEditing(false)
            viewModel.loadMask(maskItem)
            featherState.floatValue = if (flag.value) 15f else 80f
            viewModel.setMaskAlpha(80f)
            featherState.floatValue = 80f
            flag.value = false

            val targetTitle = maskItem.key

            // -1 is treated as not found: no key is selected and the list is not scrolled, but the
            // grid may still scroll.
            val targetIndex = mask.awaitTitleIndex(5000L, targetTitle)
            Logger3.log(targetIndex, counterState.intValue)
            // 滚动逻辑
            if (counterState.intValue == 0) {
                if (targetIndex != -1) {
                    // A null key is passed as an empty string.
                    mask.selectKey(targetTitle ?: "")
                    // Storing the index makes the counter nonzero unless targetIndex is 0. The
                    // list target is one past the index, so index 3 scrolls to item 4.
                    counterState.intValue = targetIndex

                    // 滚动列表
                    listState.animateScrollToItemCentered(targetIndex + 1)
                }
                Logger3.log(counterState.intValue)

                // 滚动网格
                val items = viewModel.overlayViewModel.itemsByClassName[targetTitle]
                // Finds the loaded item by equality within its title's group; a missing group or
                // item gives -1 and no grid scroll.
                val index = items?.indexOfFirst { it == maskItem } ?: -1
                if (index != -1) {
                    gridState.animateScrollToItem(index)
                }
                // Only debug builds wait 2000 ms and then log the counter again.
                if (AppFeatures.isDebugBuildCached()) {
                    delay(2000)
                    Logger3.log(counterState.intValue)
                }
            }
        }
        .onFailure { Logger3.log("initDefaultMask", it) }
}
