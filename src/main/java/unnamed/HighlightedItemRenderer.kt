/*
 * Draws the swatch for one lazy-list index. The color at that index is marked selected when it
 * equals whitenFixState.selectedColor, then passed to ColorItemEntry with the shared width, height
 * and border stroke. Its click handler is a SelectAndScrollToEndAction, remembered so that
 * recomposition reuses it until the state, color, index or scope changes.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

class HighlightedItemRenderer(
    private val items: List<Color>,
    private val whitenFixState: WhitenFixState,
    private val width: Float,
    private val height: Float,
    private val coroutineScope: CoroutineScope,
) {
    @Composable
    fun drawItem(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws here, so callers must stay within the list.
        val item = items[index]

        val color = item
        val isSelected = color == whitenFixState.selectedColor

        ColorItemEntry(
            color = color,
            isSelected = isSelected,
            width = width,
            height = height,
            stroke = whitenFixState.borderStroke,
            onClick =
                remember(whitenFixState, color, index, coroutineScope) {
                    SelectAndScrollToEndAction(
                        whitenFixState = whitenFixState,
                        color = color,
                        offset = index,
                        scope = coroutineScope,
                    )
                },
        )
    }
}
