/*
 * On click, passes the color to setColor, then launches a scroll in scope to an index beyond the
 * history.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SelectAndScrollToEndAction(
    private val whitenFixState: WhitenFixState,
    private val color: Color,
    private val offset: Int,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        val color = color
        whitenFixState.setColor(color)
        // Read after setColor, so any change it makes to the history is counted.
        val size = whitenFixState.colorHistory.colors.size

        // Size 4 and offset 2 give 4+1+1+2 = 8; an empty history with offset 0 gives 1.
        val endIndex = size +
                1 +
                (if (size > 0) 1 else 0) +
                offset

        scope.launch {
            LazyListScrollHelper.scrollToItemCentered(whitenFixState.colorListState, endIndex)
        }
    }
}
