/*
 * Builds the art-effect bottom panel in Compose: an optional horizontal slider sits above a
 * fixed-height row that holds two action buttons and a scrolling strip of effect thumbnails.
 * ArtEffectContent reads selection and group data from ArtEffectState, chooses between a grouped
 * and a flat listing, and draws each entry through ArtEffectItem, whose clicks go back into
 * state.selectWithDefaults. ArtEffectHorizontalSlider sends drag start, finished changes and drag
 * end to state.lazyState as packed SliderAction values. While it is composed, it also registers
 * its slider in state.onEffectChanged. Two LazyListState extensions scroll a row so that an item
 * lands at its start or its centre.
 */
package com.ralbenex.photoeraser.controller.arteffect.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.ralbenex.database.bean.collection.ui.collectionClick
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.controller.arteffect.ArtEffectState

import kotlinx.coroutines.CoroutineScope

import unnamed.AutoSizeText
import unnamed.SizeConstraint
import unnamed.ChrysanthemumLoading
import unnamed.CollectionActions
import unnamed.CollectionSelectionState
import unnamed.CollectionTag
import unnamed.RoundedRangeBar
import unnamed.ShowCollectionTip
import unnamed.SliderAction
import unnamed.SliderScope
import unnamed.emptyCollectionLayout
import unnamed.horizontalSliderState
import unnamed.solidBorder

/**
 * Top-level panel. Its layout and every branch depend on state.selectedItem and
 * state.selectedGroup, so changing either one recomposes the slider visibility, the clear button
 * tint and the listing mode.
 */
@Composable
fun ArtEffectContent(
    state: ArtEffectState,
) {
    // Arrangement.Bottom keeps the panel row at the bottom edge. When the slider is shown, it
    // stacks directly above the row.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        // The slider appears only for a non-null selection whose isStartEnabled is true and
        // isEndEnabled is false. Any other combination, or no selection at all, hides it.
        val isShowSlider = remember { derivedStateOf { state.selectedItem.let { it != null && it.isStartEnabled && !it.isEndEnabled } } }

        // Hiding the slider removes ArtEffectHorizontalSlider from composition, and its
        // DisposableEffect then clears state.onEffectChanged.
        if(isShowSlider.value){
            ArtEffectHorizontalSlider(state, state.selectedItem)
        }

        // The panel height and background come from layoutMetrics, so this row does not size
        // itself to its children.
        Row(
            Modifier
                .fillMaxWidth()
                .height(state.layoutMetrics.panelHeight)
                .background(state.layoutMetrics.panelBackground),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // A fixed 50dp column holds two buttons. SpaceBetween pushes the first to the top and
            // the second to the bottom.
            Column(
                Modifier
                    .width(50.dp)
                    .padding(vertical = 13.dp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Tapping the expansion icon does only one thing: it sets state.busy to true.
                Image(
                    painter = painterResource(id = R.drawable.ic_effect_expansion),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 3.dp)
                        .size(30.dp)
                        .clickable {
                            // Any reaction to this flag happens wherever ArtEffectState observes
                            // busy.
                            state.busy = true
                        }
                        .padding(5.dp)
                )

                // The clear button is tinted with accentColor exactly when nothing is selected, so
                // it acts as the "no effect" indicator.
                val isMsfTint = remember { derivedStateOf { state.selectedItem == null } }
                Image(
                    painter = painterResource(id = com.ralbenex.commont.R.drawable.ic_filter_empty_black),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(bottom = 3.dp)
                        .size(30.dp)
                        .clickable {
                            // Selecting null clears the current selection through the same path
                            // the thumbnails use.
                            state.selectWithDefaults(item = null)
                        }
                        .padding(5.dp),
                    colorFilter = if (isMsfTint.value) ColorFilter.tint(state.layoutMetrics.accentColor) else null
                )
            }

            // The group is read once per composition, so both the listing branch and the isEmpty
            // key refer to the same instance.
            val effectGroup = state.selectedGroup

            // The derived list reads state.selectedGroup inside the lambda and is not keyed, so it
            // follows the current group rather than the one captured at first composition.
            val allItems = remember { derivedStateOf { state.selectedGroup.getGroupList() } }
            val coroutineScope = rememberCoroutineScope()
            // Keyed on effectGroup, so a new group instance rebuilds the check. The check is true
            // only when there is no selectedGroup and filterList is also empty.
            val isEmpty = remember(effectGroup) {
                derivedStateOf {
                    effectGroup.selectedGroup == null && effectGroup.filterList.isEmpty()
                }
            }
            // The row's LazyListState is obtained from effectGroup.adapterState rather than
            // remembered here, so scroll position belongs to the group's adapter.
            LazyRow(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .emptyCollectionLayout(isEmpty.value),
                state = effectGroup.adapterState.useLazyListState(),
                contentPadding = PaddingValues(horizontal = 3.dp, vertical = 13.dp),
                horizontalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                // There are two listing modes. With a selectedGroup, each entry of allItems gets
                // its own items block, tags are shown, and only the first item of the first entry
                // shows the tip. Otherwise the flat filterList is used, with tags and tips off.
                if (effectGroup.selectedGroup != null) {
                    // Keys come from collection.packedSize.packed and must be unique across every
                    // block in the row, because LazyRow rejects a key that is already used.
                    val list = allItems.value
                    list.forEachIndexed { index, brastate ->
                        items(
                            brastate.items.size,
                            key = { index -> brastate.items[index].collection.packedSize.packed },
                        ) { itemIdx ->
                            val item = brastate.items[itemIdx]
                            // In grouped mode, a click passes only the item and the scope, with no
                            // index.
                            ArtEffectItem(
                                hideTag = false,
                                showTip = itemIdx == 0 && index == 0,
                                state = effectGroup.effectAdapter,
                                coroutineScope = coroutineScope,
                                item = item,
                                state2 = state,
                                onItemClick = {
                                    state.selectWithDefaults(item, coroutineScope = coroutineScope)
                                }
                            )
                        }
                    }
                } else {
                    // In flat mode, the click also passes isAppendIndex = true and the item's
                    // position in filterList.
                    val list = effectGroup.filterList
                    items(
                        list.size,
                        key = { index -> list[index].collection.packedSize.packed },
                    ) { index ->
                        val item = list[index]
                        ArtEffectItem(
                            hideTag = true,
                            showTip = false,
                            state = effectGroup.effectAdapter,
                            coroutineScope = coroutineScope,
                            item = item,
                            state2 = state,
                            onItemClick = {
                                state.selectWithDefaults(
                                    item,
                                    isAppendIndex = true,
                                    index = index,
                                    coroutineScope = coroutineScope
                                )
                            },
                        )
                    }
                }
            }
        }
    }
}


/**
 * Builds a slider for the given selection and ties its lifetime to state.onEffectChanged.
 */
@Composable
fun ArtEffectHorizontalSlider(
    state: ArtEffectState,
    item: CollectionSelectionState?,
) {
    // A null item draws nothing and registers nothing.
    if (item == null) return
    // Keyed on item, so selecting another item creates a fresh slider with that item's startMax
    // and startValue, discarding any drag in progress.
    val horizontalState =
        remember(item) {
            RoundedRangeBar(
                range = 0F..item.startMax,
                value = item.startValue,
                0F,
                thumbWidth = 16.dp,
                trackHeight = 5.dp,
                thumbHeight = 2.5.dp
            )
        }
    // Only finished value changes are forwarded. Intermediate values during a drag do not call
    // onRevisionChanged. onStart sends action 1, a finished change sends 2, and onEnd sends 3,
    // each paired with the slider value.
    horizontalSliderState(
        modifier = Modifier
            .fillMaxWidth()
            .background(state.layoutMetrics.sliderBackground)
            .fillMaxWidth()
            .height(state.layoutMetrics.sliderHeight),
        slider = horizontalState,
        paddingValues = PaddingValues(horizontal = 18.dp),
        onValueChange = { sliderState, value, finished ->
            if (finished) {
                state.lazyState.onRevisionChanged(
                    SliderAction(
                        2,
                        value
                    ).packedValue
                )
            }
        },
        onStart = {
            state.lazyState.onRevisionChanged(
                SliderAction(
                    1,
                    it.getValue()
                ).packedValue
            )
        },
        onEnd = {
            state.lazyState.onRevisionChanged(
                SliderAction(
                    3,
                    it.getValue()
                ).packedValue
            )
        }
    )
    // Keyed on the slider instance. When the item changes, the old effect's onDispose nulls the
    // field before the new effect stores the new slider.
    DisposableEffect(horizontalState) {
        state.onEffectChanged = horizontalState
        onDispose { state.onEffectChanged = null }
    }
}

/**
 * Draws one 56dp thumbnail card. Its image, label, overlays and badges are driven by the item's
 * isHovered, isFocused, isLocked and multiSelect flags.
 */
@Composable
fun ArtEffectItem(
    hideTag: Boolean,
    showTip: Boolean,
    state: CollectionActions,
    coroutineScope: CoroutineScope,
    item: CollectionSelectionState,
    state2: ArtEffectState,
    onItemClick: (CollectionSelectionState) -> Unit,
) {
    // solidBorder comes before clip in the modifier chain, so whatever it draws is not cut by the
    // 8dp rounded clip that follows.
    Box(
        modifier = Modifier
            .width(56.dp)
            .fillMaxHeight()
            .solidBorder(
                state2.layoutMetrics.itemShadowRadius,
                state2.layoutMetrics.itemShadowDx,
                state2.layoutMetrics.itemShadowDy,
                state2.layoutMetrics.itemShadowColor,
                Color.White,
                RoundedCornerShape(8.dp)
            )
            .clip(RoundedCornerShape(8.dp))
            .collectionClick(
                isCollected = item.hasCollection(),
                data = item,
                owner = state,
                coroutineScope = coroutineScope,
            ) { onItemClick(item) },
        contentAlignment = Alignment.TopStart
    ) {
        // In grouped mode, the caller enables this only for the very first thumbnail.
        if (showTip) {
            ShowCollectionTip(state)
        }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // The item itself is the image model, so state2.artEffectRenderer must be an image
                // loader that can turn a CollectionSelectionState into an image.
                AsyncImage(
                    model = item,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    imageLoader = state2.artEffectRenderer
                )

                // The hover overlay covers only the image area above the 18dp label bar.
                if (item.isHovered) {
                    Spacer(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(state2.layoutMetrics.hoverOverlayColor)
                    )
                }

                // The tag is drawn only in grouped mode, because the flat listing passes hideTag =
                // true.
                if (!hideTag) {
                    CollectionTag(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(bottom = 3.dp, end = 3.dp),
                        item = item
                    )
                }
            }

            // When hovered, the label bar switches to accentColor and its text turns white.
            // Otherwise the bar has no background and the text uses labelColor.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(18.dp)
                    .let {
                        if (item.isHovered) it.background(state2.layoutMetrics.accentColor) else it
                    },
                contentAlignment = Alignment.Center
            ) {
                val color = if (item.isHovered) Color.White else state2.layoutMetrics.labelColor
                AutoSizeText(
                    text = item.collection.constraints.getString(),
                    color = color,
                    fontSize = 10.sp,
                    maxLines = 1,
                    sizeConstraint = SizeConstraint.All(1.sp),
                )
            }
        }
        // The loading spinner takes precedence over the hover icons. Its bottom padding of 18dp
        // matches the label bar, so it centres over the image area.
        if (item.isFocused) {
            ChrysanthemumLoading(
                modifier = Modifier
                    .padding(bottom = 18.dp)
                    .fillMaxWidth(0.5f)
                    .aspectRatio(1F)
                    .align(Alignment.Center),
                strokeWidth = 2.dp
            )
        } else if (item.isHovered) {
            // A hovered item shows a check when isLocked is true, and a white-tinted submit icon
            // otherwise.
            if (item.isLocked) {
                Image(
                    painter = painterResource(id = com.ralbenex.commont.R.drawable.ic_filter_check),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                        .padding(top = 26.dp)
                        .fillMaxWidth(),
                    contentScale = ContentScale.FillWidth,
                )
            } else {
                Image(
                    painter = painterResource(id = com.ralbenex.commont.R.drawable.ic_photo_submit),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                        .padding(bottom = 18.dp)
                        .height(30.dp)
                        .align(Alignment.Center),
                    contentScale = ContentScale.FillHeight,
                    colorFilter = ColorFilter.tint(Color.White)
                )
            }
        }
        // This badge is independent of the hover and focus states and can appear together with
        // them.
        if (item.multiSelect) {
            Image(
                painter = painterResource(id = com.ralbenex.commont.R.drawable.icon_vip_tag),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 3.dp, end = 3.dp)
                    .size(14.dp)
                    .align(Alignment.TopEnd),
            )
        }
    }
}

/** Scrolls a visible item so that its leading edge lines up with the viewport start; otherwise jumps to it. */
suspend fun LazyListState.animateScrollToItemStart(index: Int) {
    val itemInfo = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
    if (itemInfo != null) {
        // Item centre minus half its size is just its offset. For example, offset 120 and size 57
        // give centre 148 and half 28, so the row scrolls by 120.
        val itemHalf = itemInfo.size / 2
        val itemCenter = itemInfo.offset + itemInfo.size / 2
        animateScrollBy((itemCenter - itemHalf).toFloat())
    } else {
        // This branch is taken when the item is off screen, including after a data change that
        // moved the index out of view.
        animateScrollToItem(index)
    }
}

/** Scrolls a visible item to the middle of the viewport; otherwise jumps to it. */
suspend fun LazyListState.animateScrollToItemCentered(index: Int) {
    val itemInfo = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
    if (itemInfo != null) {
        // For example, with viewportEndOffset 400, an item at offset 300 with size 56 has centre
        // 328. The row scrolls by 328 minus 200, which is 128.
        val viewportCenter = layoutInfo.viewportEndOffset / 2
        val itemCenter = itemInfo.offset + itemInfo.size / 2
        val offsetToCenter = itemCenter - viewportCenter
        animateScrollBy(offsetToCenter.toFloat())
    } else {
        animateScrollToItem(index)
    }
}
