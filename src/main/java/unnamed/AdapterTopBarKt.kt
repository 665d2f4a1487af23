/*
 * Draws a toolbar row from a list of ToolbarItem. The first item sits at the leading edge as a
 * circled action, the last sits at the trailing edge if it differs from the first, and the items
 * between are placed by a landscape or a portrait branch. rememberTopBarConfig turns the
 * orientation and outer padding into a TopBarConfig once per change. That config's modifiers,
 * flags and sizes flow through TopBarContent into every ActionItem. Each ActionItem asks iconMode
 * for a mode number, which picks its icon, tint and alpha, disables clicks for mode 1, and reports
 * press start and end through onPressChanged.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun AdapterTopBar(
    modifier: Modifier = Modifier,
    list: List<ToolbarItem>,
    iconMode: (ToolbarItem) -> Int,
    onClick: (ToolbarItem) -> Unit,
    onPressChanged: (ToolbarItem, Boolean) -> Unit,
    values: PaddingValues = PaddingValues.Zero,
    orientation: Int = -1,
) {
    // The config is remembered per orientation and padding value, so its modifiers are not rebuilt
    // on every recomposition.
    val config = rememberTopBarConfig(orientation, values)
    Column(
        modifier = modifier
            .then(config.backgroundModifier)
            .then(config.columnPaddingModifier)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = config.contentPaddingModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TopBarContent(config, list, iconMode, onClick, onPressChanged)
        }
        if (config.showDivider) {
            HorizontalDivider(
                modifier = Modifier.padding(top = 8.dp),
                color = Color(603979776)
            )
        }
    }
}

@Composable
fun rememberTopBarConfig(orientation: Int, values: PaddingValues): TopBarConfig {
    return remember(orientation, values) {
        // Orientation 1 selects the landscape layout
        val isLandscape = (orientation == 1)
        val backgroundModifier = if (isLandscape) Modifier.background(Color.White) else Modifier
        // Landscape uses the caller's padding as it is, while portrait merges it with a 44dp top
        // inset and adds 8dp above and below.
        val columnPaddingModifier = if (isLandscape) {
            Modifier.padding(values)
        } else {
            Modifier
                .padding(values mergePaddingList PaddingValues(top = 44.dp))
                .padding(horizontal = 0.dp, vertical = 8.dp)
        }
        TopBarConfig(
            backgroundModifier,
            columnPaddingModifier,
            if (isLandscape) Modifier.padding(horizontal = 25.dp) else Modifier.padding(horizontal = 15.dp),
            isLandscape,
            isLandscape,
            if (isLandscape) 20.dp else 15.dp,
            if (isLandscape) 10.dp else 5.dp
        )
    }
}

@Composable
fun RowScope.TopBarContent(
    config: TopBarConfig,
    list: List<ToolbarItem>,
    iconMode: (ToolbarItem) -> Int,
    onClick: (ToolbarItem) -> Unit,
    onPressChanged: (ToolbarItem, Boolean) -> Unit,
) {
    // An empty list draws no leading or trailing item, but the middle branches still run and add
    // their weighted spacer.
    val first = list.firstOrNull()

    if (first != null) {
        ActionItem(
            modifier = applyCircleBackground(Modifier),
            item = first,
            iconMode = iconMode,
            onClick = onClick,
            onPressChanged = onPressChanged,
            size = config.circleRadius,
            padding = config.contentPadding
        )
    }


    if (config.isLandscape) {
        LandscapeMiddleContent(config, list, iconMode, onClick, onPressChanged)
    } else {
        PortraitMiddleContent(config, list, iconMode, onClick, onPressChanged)
    }

    val last = list.lastOrNull()
    // With a one-item list the last item is the first, so this check keeps it from being drawn
    // twice. Because the check uses equality, a last item that equals the first is skipped as
    // well.
    if (last != null && last != first) {
        ActionItem(
            modifier = applyCircleBackground(Modifier),
            item = last,
            iconMode = iconMode,
            onClick = onClick,
            onPressChanged = onPressChanged,
            size = config.circleRadius,
            padding = config.contentPadding
        )
    }
}

@Composable
fun RowScope.LandscapeMiddleContent(
    config: TopBarConfig,
    list: List<ToolbarItem>,
    iconMode: (ToolbarItem) -> Int,
    onClick: (ToolbarItem) -> Unit,
    onPressChanged: (ToolbarItem, Boolean) -> Unit,
) {
    // The weighted spacer takes the free width, so the middle items are pushed to the end of the
    // row next to the trailing item.
    Spacer(modifier = Modifier.weight(1f))
    // The modifier is built once and shared by each middle item.
    val itemModifier = applyCircleBackground(Modifier.padding(end = 18.dp))
    forEachMiddleItem(list) { item ->
        ActionItem(
            modifier = itemModifier,
            item = item,
            iconMode = iconMode,
            onClick = onClick,
            onPressChanged = onPressChanged,
            size = config.circleRadius,
            padding = config.contentPadding
        )
    }
}

@Composable
fun RowScope.PortraitMiddleContent(
    config: TopBarConfig,
    list: List<ToolbarItem>,
    iconMode: (ToolbarItem) -> Int,
    onClick: (ToolbarItem) -> Unit,
    onPressChanged: (ToolbarItem, Boolean) -> Unit,
) {
    // With two or fewer items there is no middle item, so only the spacer between the leading and
    // trailing items is drawn.
    if (list.size <= 2) {
        Spacer(modifier = Modifier.weight(1f))
    } else if (list.size == 3) {
        Spacer(modifier = Modifier.weight(1f))
        ActionItem(
            modifier = applyCircleBackground(Modifier.padding(end = 18.dp + 20.dp)),
            item = list[1],
            iconMode = iconMode,
            onClick = onClick,
            onPressChanged = onPressChanged,
            size = config.circleRadius,
            padding = config.contentPadding
        )
    } else {
        // Four or more items share one weighted, 30dp-high bordered row. It has 18dp of padding
        // outside the border and 20dp inside, and the items are spread with SpaceBetween; six
        // items, for example, place indices 1 through 4 inside it.
        Row(
            modifier = applyCircleBackground(
                Modifier
                    .weight(1f)
                    .height(30.dp)
                    .padding(horizontal = 18.dp, vertical = 0.dp)
            ).padding(horizontal = 20.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            forEachMiddleItem(list) { item ->
                ActionItem(
                    item = item,
                    iconMode = iconMode,
                    onClick = onClick,
                    onPressChanged = onPressChanged,
                    size = config.circleRadius,
                    padding = config.contentPadding
                )
            }
        }
    }
}

/**
 * Wraps the given modifier in the circular solidBorder style used behind the actions. Any padding
 * already on the passed modifier stays outside that border.
 */
fun applyCircleBackground(modifier: Modifier): Modifier {
    return modifier.solidBorder(
        6.dp,
        0.dp,
        6.dp,
        Color(251658240),
        Color(3019898879),
        CircleShape,
    )
}

// Calls action for every item except the first and the last
inline fun forEachMiddleItem(list: List<ToolbarItem>, action: (ToolbarItem) -> Unit) {
    // Lists of two or fewer items have no middle, so the loop is skipped. A list of size 5, for
    // example, visits indices 1, 2 and 3.
    if (list.size > 2) {
        for (i in 1 until list.size - 1) {
            action(list[i])
        }
    }
}

@Composable
fun ActionItem(
    modifier: Modifier = Modifier,
    item: ToolbarItem,
    iconMode: (ToolbarItem) -> Int,
    onClick: (ToolbarItem) -> Unit,
    onPressChanged: (ToolbarItem, Boolean) -> Unit,
    size: Dp = 15.dp,
    padding: Dp = 5.dp
) {
    // The mode number drives the icon, tint and alpha below: 0 is normal, 1 is disabled, 2 is
    // selected, and any other value falls back to the normal set.
    val mode = iconMode(item)
    val iconRes = itemIconRes(item, mode)
    val tintColor = itemTint(item, mode)
    // The filter is rebuilt only when the color changes, and Color.Unspecified means the icon is
    // drawn untinted.
    val colorFilter = remember(tintColor) {
        if (tintColor != Color.Unspecified) ColorFilter.tint(tintColor) else null
    }
    val interactionSource = remember { MutableInteractionSource() }
    val currentOnPressChanged = rememberUpdatedState(onPressChanged)
    // The interaction source is remembered, so this collection restarts only when the item changes.
    // Reading the callback through rememberUpdatedState keeps later lambdas in use without restarting it.
    LaunchedEffect(interactionSource, item) {
        interactionSource.interactions.collect(PressInteractionCollector(currentOnPressChanged, item))
    }
    // Clipping before clickable keeps the press indication inside the circle, and mode 1 turns
    // clicks off, so no presses reach onPressChanged. The drawn size is twice the size argument;
    // 15dp, for example, gives a 30dp box with the padding taken from inside it.
    Image(
        painter = painterResource(id = iconRes),
        contentDescription = null,
        modifier = modifier.clip(CircleShape).clickable(
            enabled = (mode != 1),
            interactionSource = interactionSource,
            onClick = { onClick(item) }
        )
            .size(size * 2.0f)
            .padding(padding)
            .alpha(itemAlpha(item, mode))
            .applyMirror(item),
        colorFilter = colorFilter
    )
}

// Flips the icon horizontally and/or vertically as the item requests
@Stable
fun Modifier.applyMirror(item: ToolbarItem): Modifier {
    // The modifier is returned unchanged when no flip is requested, so no scale layer is added.
    if (!item.flipHorizontal && !item.flipVertical) {
        return this
    }
    // A scale of -1 on an axis mirrors the content around its center along that axis.
    return scale(if (item.flipHorizontal) -1f else 1f, if (item.flipVertical) -1f else 1f)
}

@Stable
fun itemIconRes(item: ToolbarItem, mode: Int) = when (mode) {
    0 -> item.normalIcon
    1 -> item.disabledIcon
    2 -> item.selectedIcon
    else -> item.normalIcon
}

@Stable
fun itemTint(item: ToolbarItem, mode: Int) = when (mode) {
    0 -> item.normalTint
    1 -> item.disabledTint
    2 -> item.selectedTint
    else -> item.normalTint
}

@Stable
fun itemAlpha(item: ToolbarItem, mode: Int) = when (mode) {
    0 -> item.normalAlpha
    1 -> item.disabledAlpha
    2 -> item.selectedAlpha
    else -> item.normalAlpha
}
