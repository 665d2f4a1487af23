/*
 * Draws a horizontally scrolling row of selectable controller entries, each an icon over a label.
 * ControllerNavigation picks a NavigationConfig from width, holds the list state and a coroutine
 * scope, and hands them to addControllerItems. That function builds an ItemConfig for each entry
 * and renders it through AdaptiveControllerItem and Content. The selected entry is passed in by
 * the caller, and taps go back out through onItemSelected; after each tap the row is scrolled to
 * the tapped index.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Builds the layout configuration; mode 1 selects the compact, spaced-out variant.
@Composable
@Stable
fun rememberNavigationConfig(width: Int): NavigationConfig {
    // Keyed on width, so the config is rebuilt only when that value changes.
    return remember(width) {
        // Any value other than 1, such as 0 or 2, takes the portrait branch.
        val isLandscape = width == 1
        // Positional order is padding modifier, content padding, arrangement, then the flag,
        // matching the fields read in ControllerNavigation.
        NavigationConfig(
            if (isLandscape) Modifier.padding(top = 18.dp) else Modifier.padding(bottom = 24.dp),
            if (isLandscape) PaddingValues(horizontal = 12.dp) else PaddingValues(horizontal = 5.dp),
            if (isLandscape) Arrangement.spacedBy(10.dp) else Arrangement.Start,
            isLandscape
        )
    }
}

@Composable
fun ControllerNavigation(
    modifier: Modifier,
    width: Int,
    items: List<ControllerSource2>,
    selected: ControllerSource2,
    onItemSelected: (ControllerSource2) -> Unit
) {
    val config = rememberNavigationConfig(width)
    // State and scope are remembered here so every item's click lambda scrolls this same list from
    // a scope tied to this composition.
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    LazyRow(
        modifier = modifier.fillMaxWidth().background(Color.White).then(config.paddingModifier),
        state = listState,
        contentPadding = config.contentPadding,
        horizontalArrangement = config.horizontalArrangement
    ) {
        addControllerItems(items, config, selected, onItemSelected, scope, listState)
    }
}

internal fun LazyListScope.addControllerItems(
    items: List<ControllerSource2>,
    config: NavigationConfig,
    selected: ControllerSource2,
    onItemSelected: (ControllerSource2) -> Unit,
    scope: CoroutineScope,
    listState: LazyListState
) {
    // The index is captured per item so a click can scroll to that position.
    itemsIndexed(items) { index, item ->
        val itemConfig = if (config.isLandscape) {
            // The 64dp width is squared by aspectRatio(1f) in AdaptiveControllerItem, giving
            // 64x64dp tiles.
            ItemConfig(
                modifier = Modifier.width(64.dp),
                iconSize = 22.dp,
                fontSize = 11.sp,
                space = 8.dp,
                backgroundColor = { isSelected ->
                    if (isSelected) Color(0x143D73FF) else Color(0xFFF8F8F8)
                },
                showBackground = true
            )
        } else {
            ItemConfig(
                modifier = Modifier.fillParentMaxWidth(0.22222222f),
                iconSize = 24.dp,
                fontSize = 11.sp,
                space = 5.dp
            )
        }

        // Selection uses ControllerSource2 equality, not identity of position.
        AdaptiveControllerItem(
            config = itemConfig,
            item = item,
            isSelected = item == selected,
            isLandscape = config.isLandscape,
            onClick = { clickedItem ->
                onItemSelected(clickedItem)
                scope.launch {
                    // onItemSelected runs first and synchronously; the scroll is launched
                    // afterwards and runs asynchronously.
                    with(ComposeLayoutUtils) { listState.scrollToItemCentered(index) }
                }
            }
        )
    }
}

@Composable
private fun AdaptiveControllerItem(
    config: ItemConfig,
    item: ControllerSource2,
    isSelected: Boolean,
    isLandscape: Boolean,
    onClick: (ControllerSource2) -> Unit
) {
    val modifier = if (isLandscape) {
        // The clickable sits after the rounded background and before the inner padding, so the
        // whole tile is tappable.
        config.modifier
            .aspectRatio(1f)
            .background(config.backgroundColor(isSelected), RoundedCornerShape(8.dp))
            .clickable { onClick(item) }
            .padding(top = 8.dp)
    } else {
        // Here the padding precedes clickable, so the 5/12/5/5dp margin stays outside the tappable
        // area.
        config.modifier
            .padding(start = 5.dp, top = 12.dp, end = 5.dp, bottom = 5.dp)
            .clickable { onClick(item) }
    }
    Content(item, modifier, isSelected, config.iconSize, config.fontSize, config.space)
}

@Composable
private fun Content(
    item: ControllerSource2,
    modifier: Modifier,
    isSelected: Boolean,
    iconSize: Dp,
    fontSize: TextUnit,
    space: Dp
) {
    // An enabledIcon of 0 means there is no separate selected icon, so the regular icon is used.
    val iconRes = if (isSelected && item.enabledIcon != 0) item.enabledIcon else item.icon
    // The same colour is used for the label and for any icon tint.
    val color = if (isSelected) Color(0xFF3D73FF) else Color(0xCC0F172A)
    // Tint the regular icon only when no dedicated selected icon exists.
    val colorFilter = remember(item, isSelected) {
        if (isSelected && item.enabledIcon == 0) ColorFilter.tint(color) else null
    }
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            colorFilter = colorFilter
        )
        // StepBased shrinks the label from fontSize down to half of it, e.g. 11sp to 5.5sp, to fit
        // within two lines; padding(space) applies on all four sides.
        Text(
            text = stringResource(item.name),
            modifier = Modifier.padding(space),
            color = color,
            autoSize = TextAutoSize.StepBased(minFontSize = fontSize / 2f, maxFontSize = fontSize),
            fontSize = fontSize,
            textAlign = TextAlign.Center,
            maxLines = 2
        )
    }
}
