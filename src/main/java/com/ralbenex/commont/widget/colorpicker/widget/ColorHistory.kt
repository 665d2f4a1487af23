/*
 * Shows a paged grid of saved colors with one extra add slot, lets the user pick, add or delete
 * colors, and saves the list when the composable is disposed. ColorHistory asks ColorHistoryState
 * for a paging layout based on the measured width. It feeds that layout's page count to a
 * HorizontalPager and fills each page with ColorItem cells in two rows. A long press stores a
 * cell's index in selectIndex, which turns that cell into a delete button until the next tap.
 * PagerIndicator draws one ring per page and slides a filled dot along with the pager scroll.
 */
package com.ralbenex.commont.widget.colorpicker.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.PreviewColor
import kotlin.math.min
import kotlin.math.roundToInt

@Composable
fun ColorHistory( modifier: Modifier = Modifier, selectedColor: Color, colorState: ColorHistoryState, onColorSelected: (Color) -> Unit) {
    // Keyed on colorState, so a save runs when the state instance changes or the history leaves
    // composition. The save is launched on GlobalScope, so it is not tied to the scope of the
    // composition being disposed.
    DisposableEffect(colorState) {
        onDispose {
            GlobalScope.launch(Dispatchers.IO) {
                colorState.saveColors()
            }
        }
    }
    BoxWithConstraints( modifier = modifier ) {
        val horizontalPadding = 8.dp
        // Recomputed only when colorState or the measured width changes. The width passed on
        // excludes the pager's content padding on both sides, so 360dp becomes 344dp.
        val layoutData = remember(colorState, maxWidth) {
            val availableWidth = maxWidth - horizontalPadding * 2
            colorState.updatePaging(availableWidth)
        }
        // The page count lambda reads layoutData each time the pager asks, instead of fixing the
        // count when the pager state is created.
        val pagerState = rememberPagerState(pageCount = { layoutData.value.totalPages })
        // Index of the cell in delete mode; -1 means no cell is in delete mode.
        val selectIndex: MutableIntState = remember { mutableIntStateOf(-1) }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .height(80.dp)
                    .fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = horizontalPadding),
                pageSpacing = horizontalPadding
            ) { page ->

                FlowRow(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalArrangement = Arrangement.SpaceBetween,
                    maxItemsInEachRow = layoutData.value.itemsPerPage / 2,
                    maxLines = 2,
                ) {

                    val itemSize = layoutData.value.itemsPerPage
                    val pageStart = page * itemSize
                    // count is how many real cells this page holds, and the +1 reserves the slot
                    // after the last color for the add button. With 10 per page and 14 colors,
                    // page 0 gets min(10, 15) - 0 = 10 and page 1 gets min(20, 15) - 10 = 5.
                    val count = min(pageStart + itemSize, colorState.getColorCount() + 1) - pageStart

                    // Every page emits exactly itemSize children. Cells past count become Spacers
                    // of the same size, so SpaceBetween keeps the columns aligned on a partly
                    // filled last page.
                    for (index in 0 until itemSize) {

                        val colorIndex = pageStart + index
                        if (index < count) {

                            val color = colorState.getColorAt(colorIndex)
                            // Cells are compared by value with the caller's current color, so
                            // every history entry equal to it gets the white ring.
                            val isSelected = color == selectedColor
                            // the slot holding the packed value 0x10 is the "add" button
                            val isFooter = color.value == 0x10UL

                            // True only for the one cell whose index was stored by a long press;
                            // that cell is drawn as a delete button.
                            val isFooterSelected = colorIndex == selectIndex.intValue
                            // A second long press on the same cell turns delete mode off, and a
                            // long press on another cell moves delete mode there.
                            ColorItem(
                                modifier = Modifier.size(colorState.getItemWidth()),
                                color = color,
                                selected = isSelected,
                                isEditing = isFooterSelected,
                                isAdd = isFooter,
                                onLongPress = {
                                    selectIndex.intValue = if (isFooterSelected) -1 else colorIndex
                                },
                                onTap = {
                                    if (isFooter) {
                                        // The add slot appends the color currently chosen by the
                                        // caller, not a color taken from the history.
                                        colorState.addColor(selectedColor)
                                    }
                                    else if (isFooterSelected) {
                                        // Deleting shifts later colors down one index, so the
                                        // stored index is cleared rather than left pointing at the
                                        // next color.
                                        colorState.deleteColorAt(colorIndex)
                                        selectIndex.intValue = -1
                                    }
                                    else {
                                        // A plain tap hands the color to the caller and also
                                        // cancels delete mode on any other cell.
                                        onColorSelected.invoke(color)
                                        selectIndex.intValue = -1
                                    }
                                }
                            )
                        } else {
                            Spacer(
                                modifier = Modifier.size(colorState.getItemWidth())
                            )
                        }
                    }
                }
            }

            val pageCount = layoutData.value.totalPages
            // With a single page, the indicator is left out entirely.
            if (pageCount > 1) {
                PagerIndicator(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .align(Alignment.CenterHorizontally),
                    pagerState = pagerState,
                    borderColor = Color(0xFF333333),
                    activeColor = Color(0xFF333333),
                    indicatorSize = 4.dp,
                    borderWidth = 1.dp,
                    spacing = 8.dp
                )
            }
        }
    }
}


@Composable
fun PagerIndicator( modifier: Modifier, pagerState: PagerState,
                    borderColor: Color, activeColor: Color,
                    indicatorSize: Dp, borderWidth: Dp, spacing: Dp ) {

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.CenterHorizontally),
    ) {
        // One ring is drawn per page, using the same page count lambda the pager was created with.
        repeat(pagerState.pageCount) { page ->
            val selected = pagerState.currentPage == page

            Box(modifier = Modifier
                .size(indicatorSize * 2)
                .border(borderWidth, borderColor, shape = CircleShape),
                contentAlignment = Alignment.TopStart
            ) {
                if (selected) {
                    // The filled dot is offset by one ring width plus the spacing, multiplied by
                    // currentPageOffsetFraction, so it slides toward the neighbouring ring while
                    // the user drags. With indicatorSize 4dp and spacing 8dp the step is 16dp, and
                    // a fraction of 0.25 moves the dot 4dp. The ring Box does not clip, so the dot
                    // can draw past it.
                    Box(
                        modifier = Modifier
                            .offset {
                                // follow the pager scroll by one indicator step per page
                                IntOffset(
                                    x = ((indicatorSize.toPx() * 2 + spacing.toPx()) * pagerState.currentPageOffsetFraction).roundToInt(),
                                    y = 0,
                                )
                            }
                            .fillMaxSize()
                            .background(activeColor, shape = CircleShape)
                    )
                }
            }
        }
    }
}

/**
 * Draws one history cell in one of three ways. The add slot is a grey plus. A cell in delete mode
 * shows the same plus turned 45 degrees into a cross. Any other cell shows the color preview, with
 * a white ring when selected.
 */
@Composable
fun ColorItem(
    modifier: Modifier,
    color: Color,
    selected: Boolean,
    isEditing: Boolean,
    isAdd: Boolean = false,
    onLongPress: () -> Unit,
    onTap: () -> Unit
) {
    // pointerInput(Unit) never restarts its gesture block. The callbacks and isAdd are therefore
    // read through updated state, so each gesture uses the latest recomposition's values instead
    // of those captured on first composition.
    val actuallyLongPress by rememberUpdatedState(onLongPress)
    val actuallyOnTap by rememberUpdatedState(onTap)
    val actuallyIsAdd by rememberUpdatedState(isAdd)

    // Shadows the parameter so the gesture detector is added on top of the caller's size modifier.
    val modifier = modifier.pointerInput(Unit) {
        detectTapGestures(
            onLongPress = {
                if (!actuallyIsAdd) {
                    // Long press is ignored on the add slot, so that slot can never enter delete
                    // mode.
                    actuallyLongPress.invoke()
                }
            },
            onTap = {
                actuallyOnTap.invoke()
            }
        )
    }

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        if (isEditing || isAdd) {
            Box(modifier = Modifier.fillMaxSize().background(Color(0xFFDADADC), shape = CircleShape), contentAlignment = Alignment.Center){
                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = null,
                    modifier = Modifier.rotate(if (isEditing) 45f else 0f)
                )
            }
        } else {
            PreviewColor(modifier = Modifier.fillMaxSize(), color = color, cornerRadius = 14.dp)
            if (selected) {
                // The 2dp padding insets the white ring so it sits inside the cell's edge.
                Spacer(
                    modifier = Modifier
                        .padding(2.dp)
                        .fillMaxSize()
                        .border(2.dp, Color.White, shape = CircleShape)
                )
            }
        }
    }
}
