/*
 * Renders a preset picker with a header of category tabs over one of two layouts: when type is 1,
 * a vertical grid of the selected category's presets led by a "none" tile; for any other value, a
 * fixed "none" tile beside a horizontal row of all presets. Selection lives in PresetsFactory.
 * Items read getSelectedPreset and getSelectedType while composing, and clicks write back through
 * the setters, then launch an animated scroll on the factory's adapter state. The caller's onClick
 * always runs before the factory is updated, so it still sees the previous selection.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.RoundedCornerShape
import coil3.ImageLoader
import coil3.compose.AsyncImage
import com.ralbenex.commont.R
import com.ralbenex.commont.base.windowadapter.AdapterLazyState
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.newphotofix.controller.adjust.presets.PresetsFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The callback runs before the selection is cleared, so during the callback factory.getSelectedPreset()
 * still holds the previous preset.
 */
private fun notifyEmptyClick(onClick: (Preset?) -> Unit, factory: PresetsFactory) {
    onClick(null)
    // Clearing to null is what flips EmptyItem's derived state to true, so the "none" tile takes
    // the highlighted colors and every PresetItem loses its selected look.
    factory.setSelectedPreset(null)
}

/**
 * 列表分页
 * 带未选择效果的empty列表项
 * */
@Composable
private fun EmptyItem(modifier: Modifier = Modifier, factory: PresetsFactory, onClick: (Preset?) -> Unit) {
    // Clicks are enabled only while some preset is selected. Tapping "none" when nothing is
    // selected does nothing, so null is not reported twice in a row from this tile.
    Box(
        modifier = modifier
            .width(56.dp)
            .height(74.dp)
            .solidBorder(
                4.dp,
                0.dp,
                2.dp,
                Color(0x0F000000),
                Color.White,
                RoundedCornerShape(8.dp)
            )
            .clip(RoundedCornerShape(8.dp))
            .clickable(enabled = factory.getSelectedPreset() != null) { notifyEmptyClick(onClick = onClick, factory = factory) }
    ) {
        // The derived value changes only when the null comparison flips, so readers recompose on
        // selected/unselected transitions rather than on every change of preset. It is remembered
        // without keys, so it stays bound to the factory passed on first composition.
        val noneSelectedState = remember {
            derivedStateOf { factory.getSelectedPreset() == null }
        }

        Image(
            painter = painterResource(id = R.drawable.ic_filter_empty_selected),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 20.dp)
                .size(20.dp),
            colorFilter = ColorFilter.tint(Color.Gray)
        )

        // The label bar uses the same scheme as PresetItem: primaryColor fill with white text when
        // nothing is selected, and a white fill with secondaryColor text otherwise.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(18.dp)
                .background(if (noneSelectedState.value) factory.primaryColor else Color.White),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(id = com.ralbenex.newphotofix.R.string.imagefix_looks_none),
                modifier = Modifier,
                color = if (noneSelectedState.value) Color.White else factory.secondaryColor,
                fontSize = 10.sp
            )
        }
    }
}

/**
 * 列表分页
 * 带选择效果的列表项
 * */
@Composable
private fun PresetItem(
    preset: Preset,
    selected: Boolean,
    imageLoader: ImageLoader,
    selectedColor: Color,
    unselectedTextColor: Color,
    onClick: () -> Unit
) {
    // Clicks are disabled on the selected item, so re-tapping the current preset neither reports
    // it again nor triggers another scroll.
    Column(
        modifier = Modifier
            .width(56.dp)
            .height(74.dp)
            .solidBorder(
                4.dp,
                0.dp,
                2.dp,
                Color(0x0F000000),
                Color.White,
                RoundedCornerShape(8.dp)
            )
            .clip(RoundedCornerShape(8.dp))
            .clickable(enabled = !selected, onClick = onClick),
        verticalArrangement = Arrangement.Top
    ) {

        // weight(1f) gives the thumbnail whatever height the column has left above the fixed 18 dp
        // label bar.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            // The Preset object itself is the image model, so the ImageLoader from the factory
            // must be able to turn a Preset into an image.
            AsyncImage(
                model = preset,
                contentDescription = null,
                imageLoader = imageLoader,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Drawn after the thumbnail, the translucent dark layer and the check icon sit on top
            // of it. The VIP badge comes later still, so it stays visible over the selection
            // overlay.
            if (selected) {
                Spacer(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0x4D0F172A))
                )
                Icon(
                    Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier
                        .size(36.dp)
                        .align(Alignment.Center),
                    tint = Color.White
                )
            }
            if (preset.needVip) {
                Image(
                    painter = painterResource(id = R.drawable.icon_vip_tag),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 3.dp, end = 3.dp)
                        .size(14.dp),
                )
            }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(18.dp)
                .background(if (selected) selectedColor else Color.White),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = preset.name,
                color = if (selected) Color.White else unselectedTextColor,
                fontSize = 10.sp,
            )
        }
    }
}


/**
 * No-op default for PresetPager's onClick, so selection still updates the factory when no caller
 * listens.
 */
private fun ignoreItemClick(preset: Preset?) {
}

/**
 * onClick arrives as State so that item click lambdas always invoke the latest callback held by
 * rememberUpdatedState, even if the lambdas were created earlier.
 */
private fun buildRowContent(
    list: List<Preset>,
    factory: PresetsFactory,
    onClick: State<(Preset?) -> Unit>,
    scope: CoroutineScope,
    content: LazyListScope
) = with(content) {
    // Items are keyed by name, so names must be unique within the list, because Compose rejects
    // duplicate keys in a lazy list.
    itemsIndexed(
        list,
        contentType = { _, _ -> null },
        key = { index, item -> item.name }
    ) { index, item ->
        val selected = factory.getSelectedPreset() == item
        PresetItem(
            preset = item,
            selected = selected,
            imageLoader = factory.getImageSource(),
            selectedColor = factory.primaryColor,
            unselectedTextColor = factory.secondaryColor
        ) {
            // The category for the clicked index is passed to setSelectedType, which the header
            // tabs compare against, so the highlighted tab follows the tapped preset.
            val type = factory.getType(index)
            // 点击假设交给上层
            onClick.value.invoke(item)

            factory.setSelectedPreset(item)
            factory.setSelectedType(type)

            // The scroll runs in a coroutine so the click returns at once. The index is used
            // unchanged because the "none" tile sits outside this LazyRow, so row positions match
            // list indexes.
            scope.launch {
                factory.getAdapterState().animateScrollToCenterItem(index)
            }
        }
    }
}

/**
 * The raw onClick goes to EmptyItem. Preset items use the State wrapper so they always call the
 * current callback.
 */
private fun buildGridContent(
    list: List<Preset>,
    factory: PresetsFactory,
    onClick: (Preset?) -> Unit,
    onClickState: State<(Preset?) -> Unit>,
    scope: CoroutineScope,
    content: LazyGridScope
) = with(content) {

    // The "none" tile is grid item 0, so each preset sits one position after its list index.
    item {
        EmptyItem(factory = factory, onClick = onClick)
    }

    // Keys are preset names here too, so duplicate names in one group would be rejected.
    itemsIndexed(
        list,
        contentType = { _, _ -> null },
        key = { index, item -> item.name }
    ) { index, item ->
        Box(modifier = Modifier, contentAlignment = Alignment.Center) {
            PresetItem(
                preset = item,
                selected = factory.getSelectedPreset() == item,
                imageLoader = factory.getImageSource(),
                selectedColor = factory.primaryColor,
                unselectedTextColor = factory.secondaryColor
            ) {
                // 点击假设交给上层
                onClickState.value.invoke(item)

                // Unlike the row, this does not change the selected type, because the grid already
                // shows only the selected category's group.
                factory.setSelectedPreset(item)

                scope.launch {
                    // The index is shifted past the "none" tile: list index 2 is grid item 3.
                    factory.getAdapterState().animateScrollToCenterItem(index + 1)
                }
            }
        }
    }
}


@Composable
private fun LazyRowPresetList(
    modifier: Modifier,
    list: List<Preset>,
    factory: PresetsFactory,
    onClick: (Preset?) -> Unit
) {
    val scope = rememberCoroutineScope()
    val onClickState = rememberUpdatedState(onClick)

    // The list state comes from the factory's adapter state, the same object the click and tab
    // handlers ask to scroll.
    val lazyListState = factory.getAdapterState().useLazyListState()
    LazyRow(
        modifier = modifier,
        state = lazyListState,
        contentPadding = PaddingValues(start = 0.dp, end = 10.dp, top = 13.dp, bottom = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        buildRowContent(list, factory, onClickState, scope, this)
    }

}

@Composable
fun LazyVerticalGridPresetList(
    modifier: Modifier,
    list: List<Preset>,
    factory: PresetsFactory,
    onClick: (Preset?) -> Unit
) {
    val scope = rememberCoroutineScope()
    val onClickState = rememberUpdatedState(onClick)

    val lazyListState = factory.getAdapterState().useLazyGridState()

    // Adaptive(56.dp) fits as many columns at least 56 dp wide as the width allows. On a 360 dp
    // grid, 340 dp remain after padding, and (340 + 10) / (56 + 10) gives 5 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(56.dp),
        modifier = modifier,
        state = lazyListState,
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 13.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        buildGridContent(list, factory, onClick, onClickState, scope, this)
    }

}

@Composable
fun PresetPager(
    modifier: Modifier = Modifier,
    type: Int,
    factory: PresetsFactory,
    onClick: (Preset?) -> Unit = ::ignoreItemClick
) {
    val scope = rememberCoroutineScope()

    Column(
        modifier = modifier
            .fillMaxWidth()
            .run {
                // Grid mode keeps the caller's background, while the row layout paints a light
                // gray one.
                if (type == 1) {
                    this
                } else {
                    background(Color(0xFFF6F6F6))
                }
            }
    ) {

        Row(
            modifier = Modifier
                .height(44.dp)
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            factory.presetTypes.forEach {
                // A tab is highlighted when its category equals the factory's selected type, so a
                // row click that calls setSelectedType moves the highlight as well.
                val selected = it == factory.getSelectedType()
                val textColor = if (selected) factory.primaryColor else factory.secondaryColor
                Text(
                    text = factory.getPresetsType(it),
                    modifier = Modifier
                        .clickable {
                            // The type is set first, then the scroll goes to the position the
                            // factory reports for entry 0 of that category, aligned to the start
                            // rather than the center.
                            factory.setSelectedType(it)
                            scope.launch {
                                val position = factory.getPresetPosition(it, 0)
                                factory.getAdapterState().animateScrollToStartItem(position)
                            }
                        }
                        .padding(5.dp),
                    color = textColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
            }

        }


        if (type == 1) {
            // rememberPresetGroup is called with the current selected type, so switching tabs
            // passes a different group into the grid.
            val list = factory.rememberPresetGroup(factory.getSelectedType())
            LazyVerticalGridPresetList(modifier = Modifier.weight(1f), list = list, factory = factory, onClick = onClick)
        } else {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                EmptyItem(
                    modifier = Modifier.padding(start = 13.dp),
                    factory = factory,
                    onClick = onClick
                )
                // Remembered with no keys, so factory.getPresets() is read only once. A new list
                // assigned to the factory later is not picked up here.
                val list = remember {
                    factory.getPresets()
                }
                // weight(1f) gives the row all the width left after the "none" tile and its start
                // padding.
                LazyRowPresetList(modifier = Modifier
                    .weight(1f)
                    .padding(start = 10.dp),
                    list = list, factory = factory, onClick = onClick)
            }
        }

    }

}

@Preview(showBackground = true, locale = "zh")
@Composable
private fun PresetPagerPreview() {
    // The factory is created directly in the body rather than remembered, so each recomposition of
    // the preview builds a new one.
    val factory = PresetsFactory(LocalContext.current, PresetRepository())
    val isAdaptiveUi = rememberAdaptiveUiValuesState().value
    // The adaptive UI value is passed as the layout type, so the preview shows the grid only when
    // that value is 1.
    PresetPager(type = isAdaptiveUi, factory = factory)
}
