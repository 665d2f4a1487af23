/*
 * Builds a no-argument click action bound to one parameter and one list index. It selects the
 * parameter through the controller, then launches a coroutine that centres that index in the list.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SelectItemAndScroll(
    private val controller: GroupIntensityController,
    private val parameterState: StyleParameterState,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val index: Int
) : () -> Unit {
    fun selectAndScroll() {
        controller.selectStyleParameter(parameterState)
        coroutineScope.launch {
            LazyListScrollHelper.scrollToItemCentered(listState, index)
        }
    }

    override fun invoke() = selectAndScroll()
}
