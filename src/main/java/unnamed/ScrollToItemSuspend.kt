/*
 * Sets the stain colour from the chosen option and, if the generator accepts it, stores it in
 * selected and scrolls the list so that option's row is fully visible.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

suspend fun ScrollToItemSuspend(
    onJob: (Job?) -> Unit,
    generator: HairGenerator,
    option: TimedIconSpec?,
    options: List<TimedIconSpec>,
    listState: LazyListState,
    scope: CoroutineScope,
    selected: MutableState<Color>,
) {
    onJob(null)
    if (generator.setStainColor(option?.colorValue() ?: Color.Unspecified)) {
        selected.value = option?.colorValue() ?: Color.Unspecified
        // Rows sit one past their option, so option 2 maps to row 3, and a null or missing option
        // gives row 0.
        val index = options.indexOf(option) + 1
        if (index >= 0) {
            val target = listState.layoutInfo.visibleItemsInfo.find {
                it.index == index
            }
            // A row that is off-screen or cut off at the top is scrolled to the start.
            if (target == null || target.offset < listState.layoutInfo.viewportStartOffset) {
                scope.launch {
                    ScrollToIndexSuspend(listState, index)
                }
            } else if (target.offset + target.size > listState.layoutInfo.viewportEndOffset) {
                scope.launch {
                    ScrollByOffsetSuspend(listState, target)
                }
            }
        }
    }
}
