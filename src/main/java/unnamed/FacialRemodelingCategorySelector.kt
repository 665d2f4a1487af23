/*
 * Renders a horizontal, scrollable row of text labels, one for each CategoryItem in list. The item
 * whose type equals selectedType is drawn blue and all others dark gray. Tapping a label passes
 * its item to onItemClick, with no ripple. Items flagged showRedDot get a small red circle near
 * the label's top-right corner.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Category selector row for the facial remodeling page.
 * Shows categories with optional red dot indicators.
 */
@Composable
fun CategorySelector(
    list: List<CategoryItem>,
    selectedType: Int,
    vipEnabled: Boolean,
    onItemClick: (CategoryItem) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues.Zero,
    fontSize: TextUnit = 16.sp,
) {
    // fillMaxWidth makes the row as wide as its parent, so SpaceAround can spread spare width
    // evenly around the labels when they don't fill it.
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        contentPadding = contentPadding,
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null key, items are tracked by position, so remembered state stays with an index
        // rather than an item if the list is reordered.
        itemsIndexed(
            items = list,
            key = null,
        ) { _, item ->
            // Items of type 4 are dimmed unless vipEnabled is set
            val isEnabled = if (item.type == 4) vipEnabled else true
            // Matching is by type, so several items with the same type are all highlighted, and
            // none are if no type matches.
            val color = if (item.type == selectedType)
                Color(0xFF3D73FF)
            else
                Color(0xFF333333)
            val interactionSource = remember { MutableInteractionSource() }

            Box(contentAlignment = Alignment.TopStart) {
                // clickable comes before padding, so the padded area is tappable too; alpha only
                // dims, so a dimmed item still calls onItemClick.
                Text(
                    text = stringResource(item.nameRes),
                    modifier = Modifier
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) { onItemClick(item) }
                        .padding(horizontal = 12.5.dp, vertical = 5.dp)
                        .alpha(if (isEnabled) 1f else 0.5f),
                    color = color,
                    fontSize = fontSize,
                    maxLines = 1,
                )
                // The 4dp dot is end-aligned, then moved 5dp right, so it sits 1dp to 5dp past the
                // label's right edge and 4dp to 8dp down.
                if (item.showRedDot) {
                    Spacer(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(x = 5.dp, y = 4.dp)
                            .size(4.dp)
                            .background(color = Color.Red, shape = CircleShape)
                    )
                }
            }
        }
    }
}
