/*
 * On click, calls setColorWithoutHistory with the color. It then scrolls the color list to one
 * past the color's colorHistory position, or to one past fallbackIndex when the color is absent.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SelectAndScrollAction(
    private val whitenFixState: WhitenFixState,
    private val color: Color,
    private val fallbackIndex: Int,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        selectAndScroll()
    }

    fun selectAndScroll() {
        whitenFixState.setColorWithoutHistory(color)
        // If the color is at position 2, the target is 3; if it is absent (-1) and fallbackIndex
        // is 5, the target is 6.
        whitenFixState.colorHistory.colors
            .indexOf(color)
            .let { index -> if (index == -1) fallbackIndex else index }
            .plus(1)
            .let { index ->
                scope.launch {
                    LazyListScrollHelper.scrollToItemCentered(whitenFixState.colorListState, index)
                }
            }
    }
}
