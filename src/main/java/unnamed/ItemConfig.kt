/*
 * Holds sizing and styling values for one item, with its background color chosen from a selected
 * flag.
 */
package unnamed

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

@Stable
data class ItemConfig(
    val modifier: Modifier,
    val iconSize: Dp,
    val fontSize: TextUnit,
    val space: Dp,
    val backgroundColor: (Boolean) -> Color = BackgroundColorSelector,
    val showBackground: Boolean = false
) {
    /**
     * A singleton default keeps data-class equality stable, so configs using the default selector
     * compare equal.
     */
    object BackgroundColorSelector : (Boolean) -> Color {
        override fun invoke(selected: Boolean): Color {
            return if (selected) Color(0x143D73FF) else Color.Transparent
        }
    }
}
