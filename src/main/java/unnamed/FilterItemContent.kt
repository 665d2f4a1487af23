/*
 * Draws one tile of a horizontal filter picker as a composable on LazyItemScope. The class holds
 * the item lists, picker state, camera view, coroutine scope, scroll states, slider state and
 * index state, and passes them all to an ApplyBeautyAction that serves as the tile's click
 * handler. renderItem reads the item at the given index and decides whether it is selected by
 * comparing that index with state.filterIndex. It then derives its spacing from the item's place
 * in its group and in the list, and stacks a 54dp preview area over a 20dp name label inside a
 * 74dp rounded card.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import com.ralbenex.commont.R

import kotlinx.coroutines.CoroutineScope

/**
 * Leading padding is judged by position in items, but trailing padding is judged against
 * allItems.lastIndex, so the two lists are expected to share indices.
 */
class FilterItemContent(
    private val items: List<FilterControllerListItem>,
    private val state: FilterPickerState,
    private val allItems: List<FilterControllerListItem>,
    private val view: BeautyCameraXView,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val secondListState: LazyListState,
    private val sliderState: PainterSliderState,
    private val indexState: MutableIntState,
) {

    /**
     * The index must be within items' bounds; the same index is also the selection key and is
     * handed to ApplyBeautyAction.
     */
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        val item = items[index]
        val filter = item.filter
        val isSelected = index == state.filterIndex
        // Index 0 always gets 16dp, whatever isFirstInGroup says. Otherwise a tile that is not
        // first in its group gets 5dp, and a group's first tile (for example index 3) gets 8dp.
        val horizontalPadding =
            if (index == 0) 16.dp else if (!item.isFirstInGroup) 5.dp else 8.dp
        // Inside a group two neighbours leave 5dp plus 5dp, a 10dp gap. Across a group boundary
        // they leave 8dp plus 8dp, 16dp. With allItems of size 20, only index 19 receives the 16dp
        // end margin.
        val endPadding =
            if (index == allItems.lastIndex) {
                16.dp
            } else if (!item.isLastInGroup) {
                5.dp
            } else {
                8.dp
            }
        // The action is rebuilt only when one of the listed keys changes, so recompositions reuse
        // the same click handler instance.
        val onSelect =
            remember(state, index, view, filter, item, coroutineScope, listState, secondListState) {
                ApplyBeautyAction(
                    state,
                    index,
                    sliderState,
                    view,
                    filter,
                    item,
                    coroutineScope,
                    listState,
                    secondListState,
                    indexState
                )
            }

        // Padding comes before width, so the 56dp is the content width and the tile occupies 56dp
        // plus both margins. Clickable comes after width, so taps only register inside the 56dp
        // column, not in the margins.
        Column(
            modifier =
                Modifier
                    .padding(
                        start = horizontalPadding,
                        top = 8.dp,
                        end = endPadding,
                        bottom = 12.dp
                    )
                    .width(56.dp)
                    .clickable(onClick = onSelect),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With clip set to true the shadow also clips the background to the 8dp rounded shape.
            // The dark fill shows through only where the children leave it uncovered, mainly
            // behind the label.
            Box(
                modifier =
                    Modifier
                        .size(56.dp, 74.dp)
                        .shadow(4.dp, shape = RoundedCornerShape(8.dp), clip = true)
                        .background(if (isSelected) Color(0xFF10162A) else Color.White),
                contentAlignment = Alignment.TopStart
            ) {
                // 54dp of preview plus the 20dp label box below it fills the card's 74dp height
                // exactly.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(54.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // An origin filter shows a small centered icon instead of a preview picture.
                    if (filter.isOrigin()) {
                        // When selected, the whole preview area is painted white so the icon stays
                        // on white while the label strip below turns dark.
                        if (isSelected) {
                            Box(
                                modifier =
                                    Modifier
                                        .fillMaxSize()
                                        .clip(
                                            RoundedCornerShape(
                                                topStart = 7.5.dp,
                                                topEnd = 7.5.dp
                                            )
                                        )
                                        .background(Color.White)
                            )
                        }
                        Image(
                            painter = painterResource(id = R.drawable.ic_filter_empty_unselected),
                            contentDescription = null,
                            contentScale = ContentScale.Fit,
                            modifier =
                                Modifier
                                    .padding(top = 20.dp)
                                    .size(20.dp)
                                    .align(Alignment.TopCenter)
                        )
                    } else {
                        // Crop fills the 56 by 54 preview area. Only the top corners are rounded,
                        // at 7.5dp, just inside the card's 8dp corners.
                        Image(
                            painter = painterResource(id = filter.iconId),
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier =
                                Modifier
                                    .fillMaxSize()
                                    .clip(RoundedCornerShape(topStart = 7.5.dp, topEnd = 7.5.dp))
                        )
                        // The selected state lays a translucent dark tint over the preview and
                        // places a check mark 26dp from its top.
                        if (isSelected) {
                            Box(
                                modifier =
                                    Modifier
                                        .fillMaxSize()
                                        .clip(
                                            RoundedCornerShape(
                                                topStart = 7.5.dp,
                                                topEnd = 7.5.dp
                                            )
                                        )
                                        .background(Color(0x4D0F172A)),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Image(
                                    painter = painterResource(id = R.drawable.ic_filter_check),
                                    contentDescription = null,
                                    contentScale = ContentScale.Fit,
                                    modifier =
                                        Modifier
                                            .padding(horizontal = 8.dp)
                                            .padding(top = 26.dp)
                                            .height(20.dp)
                                            .fillMaxWidth()
                                            .align(Alignment.TopCenter)
                                )
                            }
                        }
                    }
                    // groupName holds a string resource id and is compared by id. The tag is drawn
                    // last so it sits above the preview and any selection overlay.
                    if (filter.groupName == com.ralbenex.fu.R.string.gexing) {
                        // Size comes before padding, so the 4dp top and end padding shrink the
                        // tag's drawn area from 12dp to 8dp.
                        Image(
                            painter = painterResource(id = R.drawable.icon_vip_tag),
                            contentDescription = null,
                            contentScale = ContentScale.Fit,
                            modifier =
                                Modifier
                                    .size(12.dp)
                                    .align(Alignment.TopEnd)
                                    .padding(top = 4.dp, end = 4.dp)
                        )
                    }
                }
                // The label strip is pinned to the card's bottom, occupying the 20dp the preview
                // area leaves free.
                Box(
                    modifier =
                        Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .height(20.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // White text is used on the selected card's dark fill and translucent dark
                    // text on white.
                    Text(
                        text = stringResource(id = filter.nameId),
                        color = if (isSelected) Color.White else Color(0xCC0F172A),
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            }
        }
    }
}
