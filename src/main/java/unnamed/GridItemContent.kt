/*
 * Draws one lazy-grid cell: items[index] becomes a tall card, marked selected when its style
 * equals the controller's selected style, and a tap passes the item to the controller. Instances
 * serve as the composable (scope, index) item lambda that Compose expects.
 */
package unnamed

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class GridItemContent(
    private val items: MutableList<StyleParameterState>,
    private val controller: GroupIntensityController,
    private val shape: RoundedCornerShape
): @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    fun gridItem(
        gridScope: LazyGridItemScope,
        index: Int,
    ) {
        val item = items[index]
        showItemContent(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(0.7297297297297297f),
            shape = shape,
            isSelected = controller.selectedStyle.style == item.style,
            item = item
        ) {
            controller.selectStyleParameter(item)
        }
    }

    override fun invoke(p1: LazyGridItemScope, p2: Int) = gridItem(
        gridScope = p1,
        index = p2
    )

}
