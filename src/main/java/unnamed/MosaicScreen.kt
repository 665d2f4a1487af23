/*
 * Builds a Compose screen where the user picks a mosaic item, adjusts two sliders and uses a
 * switch, all backed by one MosaicViewModel passed down as `state`. Mosaic arranges the screen by
 * layoutType: 0 puts a horizontal item row above the sliders, 1 puts the sliders above an adaptive
 * grid, and any other value shows only the sliders. Both lists draw each entry with MosaicItem and
 * send taps to state.addItem. The sliders read their values from state.settings flows and write
 * back through state.level and state.size.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R
import com.ralbenex.commont.utils.ScrollUtils
import kotlinx.coroutines.launch

/**
 * Uses layoutType 1, so the preview shows the sliders above the grid.
 */
@Composable
@Preview
fun MosaicPreview() {
    Mosaic(
        state = MosaicViewModel(LocalContext.current, 1.1f..1.1f, null), layoutType = 1
    )
}

@Composable
fun Mosaic(
    modifier: Modifier = Modifier,
    state: MosaicViewModel,
    layoutType: Int,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Saveable state inside each provider is kept under its string key while that list is
        // hidden, and restored if layoutType switches back to it.
        val saveableStateHolder = rememberSaveableStateHolder()
        if (layoutType == 0) {
            saveableStateHolder.SaveableStateProvider(key = "PortraitMosaicList") {
                PortraitMosaicList(
                    state = state
                )
            }
        }

        SliderLayout(
            state = state, layoutType = layoutType
        )

        if (layoutType == 1) {
            saveableStateHolder.SaveableStateProvider(key = "LandscapeMosaicList") {
                // weight(1f) gives the grid the column height left after the slider row, so it
                // scrolls inside that space.
                LandscapeMosaicList(Modifier.weight(1f), state = state)
            }
        }

    }
    // This sits in the composable body after the Column, so it runs again each time Mosaic
    // recomposes, not once.
    state.init()
}

@Composable
fun PortraitMosaicList(
    modifier: Modifier = Modifier, state: MosaicViewModel
) {
    val mosaicListState = state.rememberMosaicListState()
    // The scope is tied to this composable, so a pending scroll is cancelled if the row leaves
    // composition.
    val scope = rememberCoroutineScope()

    LazyRow(modifier = modifier
        .fillMaxWidth()
        .padding(vertical = 10.dp),
        state = mosaicListState,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        content = {
            itemsIndexed(
                items = state.items,
            ) { index, item ->

                val selected = state.currentItem == item

                // Selection is an equality check against state.currentItem, and MosaicItem
                // disables the click for the selected entry, so tapping the current item does
                // nothing.
                MosaicItem(
                    modifier = Modifier,
                    item = item,
                    selected = selected
                ) {
                    state.addItem(item)
                    // The scroll runs in a coroutine so the click handler returns at once; it
                    // targets the tapped item's index in state.items.
                    scope.launch {
                        ScrollUtils.smoothScrollToItem(mosaicListState, index)
                    }
                }


            }
        })
}

@Composable
fun LandscapeMosaicList(
    modifier: Modifier, state: MosaicViewModel
) {
    val mosaicGridState = state.rememberMosaicLazyGridState()
    // Adaptive columns fit as many 40dp-minimum cells as the width allows: on 360dp, 360 - 32
    // padding = 328, and (328 + 16) / (40 + 16) gives 6 columns of about 41.3dp each.
    LazyVerticalGrid(modifier = modifier.fillMaxWidth(),
        state = mosaicGridState,
        columns = GridCells.Adaptive(minSize = 40.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
        content = {
            items(items = state.items) { item ->
                val selected = state.currentItem == item

                // fillMaxWidth then wrapContentWidth centres the fixed 40dp item inside its wider
                // grid cell; unlike the row, a tap here does not scroll.
                MosaicItem(modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(),
                    item = item,
                    selected = selected,
                    onClick = {
                        state.addItem(item)
                    })
            }
        })
}

@Composable
fun MosaicItem(
    modifier: Modifier,
    item: ItemModel,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The 40dp box with 5dp padding leaves a 30dp icon, and the padding gives the tag room to sit
    // over the corner.
    Box(
        modifier = modifier
            .size(40.dp)
            .clickable(enabled = !selected, onClick = onClick)
            .padding(5.dp),
        contentAlignment = Alignment.TopEnd
    ) {

        // The border is always drawn, transparent when not selected, so selection changes only the
        // colour and never the icon's size.
        Image(
            painter = painterResource(item.iconRes),
            contentDescription = null,
            modifier = modifier
                .fillMaxSize()
                .shadow(
                    elevation = 2.dp, shape = CircleShape, clip = false
                )
                .border(
                    width = 2.dp,
                    color = if (selected) TelsaTecColors.primaryColor else Color.Transparent,
                    shape = CircleShape
                )
                .clipToBounds()
        )

        // The 14dp tag is aligned top-end and shifted 5dp right and 5dp up, which moves it into
        // the box's padding corner.
        if (item.isActive) {
            Image(
                painter = painterResource(R.drawable.icon_vip_tag),
                contentDescription = null,
                modifier = Modifier
                    .size(14.dp)
                    .offset(x = 5.dp, y = (-5).dp)
            )
        }


    }
}


@Composable
fun SliderLayout(
    state: MosaicViewModel, layoutType: Int
) {

    // Layout 1 gets only top spacing because the grid follows directly; other layouts add 40dp
    // below to separate the sliders from what comes after.
    val paddingModifier = if (layoutType == 1) {
        Modifier.padding(top = 10.dp)
    } else {
        Modifier.padding(top = 6.dp, bottom = 40.dp)
    }

    // IntrinsicSize.Min lets the divider's fillMaxHeight match the slider column's height instead
    // of stretching the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .then(paddingModifier),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The displayed values come from the settings flows, not from what the sliders write,
            // so each slider shows whatever those flows emit after state.level or state.size
            // changes.
            val levelValue = state.settings.positionInput().getValueStateFlow().collectAsState()
            val photoSizeValue = state.settings.offsetInput().getValueStateFlow().collectAsState()

            // Passing a lambda rather than the value means the flow state is read where TextSlider
            // calls it.
            TextSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 5.dp),
                labelRes = R.string.level,
                state = state.levelSlider,
                value = { levelValue.value },
                onValueChange = { state.level = it })

            TextSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp, bottom = 18.dp),
                labelRes = R.string.label_photo_size,
                state = state.sizeSlider,
                value = { photoSizeValue.value },
                onValueChange = {
                    state.size = it
                })
        }



        // Padding is applied before background, so the 1dp line is drawn 20dp short of the row's
        // top and bottom.
        Spacer(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp)
                .padding(vertical = 20.dp)
                .background(Color(0x1A0F172A))
        )

        // Property and method references let SwitchButton read selectedIndex and isExpanded at the
        // moment it calls them.
        SwitchButton(
            value = state::selectedIndex,
            onClick = state::toggleSelection,
            enabled = state::isExpanded
        )
    }

}
