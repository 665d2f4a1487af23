package unnamed

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import kotlinx.coroutines.CoroutineScope

internal class FilterItemContent(
    private val items: List<FilterControllerListItem>,
    private val selectionState: FilterSelectionState,
    private val allItems: List<FilterControllerListItem>,
    private val onItemClick: (Filter, Int, FilterControllerListItem) -> Unit,
    private val beautyCameraXView: BeautyCameraXView,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val secondListState: LazyListState,
    private val selectedIndex: androidx.compose.runtime.MutableIntState,
    private val context: Context
) : @Composable LazyItemScope.(index: Int) -> Unit {

    @Composable
    override fun invoke(items: LazyItemScope, index: Int) {
        // The receiver parameter is also named items, so this.items is needed to reach the filter
        // list rather than the LazyItemScope.
        val item = this.items[index]
        val filter = item.filter()
        // Selection is by position, so the highlight stays on this index even if the filter at
        // that index changes.
        val isSelected = index == selectionState.currentIndex()

        // Edges of the list and group boundaries get 8dp and other sides 5dp, so two neighbours in
        // a group sit 10dp apart while the end of one group and the start of the next sit 16dp
        // apart.
        val topPadding = when {
            index == 0 -> 8.dp
            item.isGroupStart() -> 8.dp
            else -> 5.dp
        }
        val bottomPadding = when {
            // The last-item check uses allItems, while index positions into items.
            index == allItems.lastIndex -> 8.dp
            item.isGroupEnd() -> 8.dp
            else -> 5.dp
        }

        Column(
            modifier = Modifier
                .padding(start = 12.dp, end = 12.dp, top = topPadding, bottom = bottomPadding)
                .width(56.dp)
                .clickable(
                    // Click handler is kept across recompositions until one of its inputs changes
                    onClick = remember(
                        selectionState,
                        index,
                        filter,
                        onItemClick,
                        beautyCameraXView,
                        item,
                        scope,
                        listState,
                        secondListState,
                    ) {
                        BeautyApplyAction(
                            selectionState = selectionState,
                            index = index,
                            filter = filter,
                            onItemClick = onItemClick,
                            beautyCameraXView = beautyCameraXView,
                            item = item,
                            scope = scope,
                            listState = listState,
                            secondListState = secondListState,
                            selectedIndex = selectedIndex,
                        )
                    },
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val colorStateList = AppCompatResources.getColorStateList(
                context,
                com.ralbenex.beautycamera.R.color.filter_bg_color
            )
            // A negated attribute matches a state list entry meant for the unselected case; if no
            // entry matches, the background falls back to white.
            val states = if (isSelected) intArrayOf(android.R.attr.state_selected) else intArrayOf(-android.R.attr.state_selected)
            // The card is 74dp tall: the 54dp image area plus the 20dp name label pinned to the
            // bottom.
            Box(
                modifier = Modifier
                    .size(56.dp, 74.dp)
                    .shadow(4.dp, RoundedCornerShape(8.dp), clip = true)
                    .background(Color(colorStateList.getColorForState(states, Color.White.toArgb()))),
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp),
                ) {
                    when {
                        // The "none" filter has no cover image; when selected it turns white
                        // instead of taking the dark overlay and check mark.
                        filter.isNone() -> {
                            if (isSelected) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(RoundedCornerShape(topStart = 7.5.dp, topEnd = 7.5.dp))
                                        .background(Color.White),
                                )
                            }
                            Image(
                                painter = painterResource(com.ralbenex.commont.R.drawable.ic_filter_empty_unselected),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(top = 20.dp)
                                    .size(20.dp)
                                    .align(Alignment.TopCenter),
                                contentScale = ContentScale.Fit,
                            )
                        }

                        else -> {
                            Image(
                                painter = painterResource(filter.coverRes()),
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(RoundedCornerShape(topStart = 7.5.dp, topEnd = 7.5.dp)),
                                contentScale = ContentScale.Crop,
                            )
                            if (isSelected) {
                                // Overlay color is a dark tint at about 30% alpha (0x4D of 0xFF),
                                // so the cover stays visible under the check mark.
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .clip(RoundedCornerShape(topStart = 7.5.dp, topEnd = 7.5.dp))
                                        .background(Color(0x4D0F172A)),
                                ) {
                                    Image(
                                        painter = painterResource(com.ralbenex.commont.R.drawable.ic_filter_check),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .padding(horizontal = 8.dp)
                                            .padding(top = 26.dp)
                                            .height(20.dp)
                                            .fillMaxWidth()
                                            .align(Alignment.TopCenter),
                                        contentScale = ContentScale.Fit,
                                    )
                                }
                            }
                        }
                    }
                    // The VIP tag is keyed on the filter's group name resource, so every filter in
                    // that group shows it, selected or not.
                    if (filter.groupNameRes() == com.ralbenex.fu.R.string.gexing) {
                        // Padding placed after size insets the icon within its 12dp box, so the
                        // drawn tag is 8x8dp in the top-end corner.
                        Image(
                            painter = painterResource(com.ralbenex.commont.R.drawable.icon_vip_tag),
                            contentDescription = null,
                            modifier = Modifier
                                .size(12.dp)
                                .align(Alignment.TopEnd)
                                .padding(top = 4.dp, end = 4.dp),
                            contentScale = ContentScale.Fit,
                        )
                    }
                }
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(20.dp),
                ) {
                    val text = stringResource(filter.nameRes())
                    // Unselected names use the same dark base color as the overlay at about 80%
                    // alpha (0xCC).
                    val textColor = if (isSelected) Color.White else Color(0xCC0F172A)
                    Text(
                        text = text,
                        modifier = Modifier.align(Alignment.Center),
                        color = textColor,
                        fontSize = 10.sp,
                    )
                }
            }
        }
    }
}
