/*
 * Shows the tools helper's function list as a white, adaptive grid of tiles, each with an icon, an
 * auto-sized label and a red dot when selected. RightNavigation rebuilds the list and its drag
 * helper only when tools or enabled change, then feeds the helper's current list into the grid,
 * keyed by function id. A click that is not filtered as a fast repeat clears that item's selection
 * and passes its function id, the toggle callback and the controller factory to
 * applySelectedController.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.reorderable.ComposeLazyListDragHelper
import com.ralbenex.newphotofix.ui.applySelectedController

@Composable
fun RightNavigation(
    modifier: Modifier = Modifier,
    enabled: Boolean,
    tools: PhotoFixToolsHelper?,
    onToggle: (Boolean) -> Unit,
    createItem: (Int) -> BaseImageFixController?
) {
    // With no helper nothing is emitted, so the grid is absent rather than empty.
    if (tools == null) return

    // Keyed on tools and enabled, so updateFunctionList runs once per change of either rather than
    // on every recomposition; its second argument is always false here.
    val drag = remember ( tools, enabled) {
        tools.updateFunctionList(enabled, false)
        ComposeLazyListDragHelper(tools)
    }
    // Read on every recomposition, so the grid shows whatever list the drag helper holds at that
    // moment.
    val nativeAd = drag.currentList()

    // Adaptive columns: a 400 dp width minus 40 dp of horizontal padding leaves 360 dp, and (360 +
    // 20) / (84 + 20) gives 3 columns. Keys are function ids, so each id must be unique in the
    // list.
    LazyVerticalGrid(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(PaddingValues.Zero),
        columns = GridCells.Adaptive(84.dp),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 30.dp),
        verticalArrangement = Arrangement.spacedBy(40.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterHorizontally),
        content = {
            items(
                nativeAd,
                key = { it.functionId }
            ) { item ->
                RightNavigationItem(
                    item = item,
                    onClick = {
                        // Ignore rapid repeated clicks
                        if (!BaseActivity.isFastClick()) {
                            // The selection is cleared before the controller is applied.
                            item.clearSelection()
                            applySelectedController(item.functionId, onToggle, createItem)
                        }
                    }
                )
            }
        }
    )
}

@Composable
fun RightNavigationItem(
    item: PhotoFixToolsHelper.FunctionItem,
    onClick: () -> Unit
) {

    // The fixed 84 dp width equals the grid's minimum cell width, so a tile never overflows its
    // cell.
    Surface(
        modifier = Modifier
            .size(width = 84.dp, height = 75.dp),
        onClick = onClick,
        shape = RoundedCornerShape(8.dp),
        color = Color(0xFFF8F8F8),
        contentColor = TelsaTecColors.textColor
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                // Resolved once and used both as the icon's content description and as the visible
                // label.
                val description = stringResource(item.labelResId)
                AsyncImage(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .size(32.dp),
                    model = item.iconResId,
                    contentDescription = description,

                )
                // Step-based auto size shrinks long labels from 11 sp down to no less than 6 sp so
                // that they fit the tile.
                Text(
                    modifier = Modifier.padding(horizontal = 4.dp),
                    text = description,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center,
                    autoSize = TextAutoSize.StepBased(
                        minFontSize = 6.sp,
                        maxFontSize = 11.sp
                    )
                )
            }
            // Selected items get a 4 dp red dot in the top-right corner, inset 10 dp from the edge.
            if (item.isSelected) {
                // Drawn after the Column inside the Box, so the dot sits on top of the tile's
                // content.
                Spacer(
                    modifier =
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(end = 10.dp)
                        .size(4.dp)
                        .background(Color.Red, CircleShape)
                )
            }
        }
    }
}
