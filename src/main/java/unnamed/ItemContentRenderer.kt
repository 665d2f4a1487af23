/*
 * Draws the swatch for one lazy-list index in the same way as the highlighted renderer. It marks
 * the swatch selected when it equals whitenFixState.selectedColor and hands the size and border
 * stroke to ColorItemEntry. A click runs a SelectAndScrollAction, which scrolls to the color's
 * history position and uses this index as the fallback.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

class ItemContentRenderer(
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
                    // The remember keys mean a new action is built only when the state, color,
                    // index or scope changes.
                    SelectAndScrollAction(
                        whitenFixState = whitenFixState,
                        color = color,
                        fallbackIndex = index,
                        scope = coroutineScope,
                    )
                },
        )
    }
}
