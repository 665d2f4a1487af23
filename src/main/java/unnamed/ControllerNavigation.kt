/*
 * Draws a white toolbar with an add-photo button, a vertical divider, a horizontally scrolling row
 * of controller items and an optional bottom divider. Clicking an item first calls
 * item.deactivate(), then the caller's onItemClick, then launches a scroll that centers the
 * clicked item. Item colors depend on the selected item and, for the ratio item, on
 * model.layoutState. A gray color marks the ratio item as disabled and also blocks its clicks. The
 * add-photo button is enabled only while model.hasImages.value is below 9.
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun controllerNavigation(
    modifier: Modifier,
    mode: Int,
    model: PuzzleViewModel,
    showBottomDivider: Boolean,
    items: List<ControllerSource>,
    selected: ControllerSource,
    onItemClick: (ControllerSource) -> Unit,
    onAddPhoto: () -> Unit,
) {
    Column(
        modifier = modifier.background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 顶部操作区
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(72.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            addPhotoButton(
                modifier = Modifier.padding(horizontal = 18.dp),
                enabled = model.hasImages.value < 9,
                color = model.history.tintColor(),
                onClick = onAddPhoto
            )
            VerticalDivider(
                modifier = Modifier.height(32.dp),
                color = Color(0x1A0F172A)
            )
            // item行
            val listState = rememberLazyListState()
            // The scope is tied to this composition, so pending scroll coroutines are cancelled
            // when the toolbar leaves the screen.
            val coroutineScope = rememberCoroutineScope()
            // 切记不要给所有的item加入宽度，否则后面一些item无法被居中，如果必须给item添加宽度，那一定是外层先加weight
            // 再内部添加宽度
            LazyRow(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(start = 4.dp, end = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                state = listState
            ) {
                addControllerItems(items, selected, mode, model, onItemClick, coroutineScope, listState)
            }
        }

        if (showBottomDivider) {
            // 底部分隔线
            HorizontalDivider(thickness = 1.dp, color = Color(0x24000000))
        }

    }
}

/**
 * This is an extension on LazyListScope so it can emit one lazy entry per element of items, in
 * list order.
 */
private fun LazyListScope.addControllerItems(
    items: List<ControllerSource>,
    selected: ControllerSource,
    mode: Int,
    model: PuzzleViewModel,
    onItemClick: (ControllerSource) -> Unit,
    coroutineScope: CoroutineScope,
    listState: LazyListState
) {
    // An item is active only if it equals selected and either the selected controller is
    // selectable or mode is 1. The click lambda is remembered, keyed on the callback, list, scope
    // and state, so it is rebuilt only when one of these changes.
    items(items) { item ->
        controllerItem(
            modifier = Modifier.width(52.dp).fillMaxHeight(),
            item = item,
            model = model,
            source = item,
            isActive = item == selected && (selected.createController().isSelectable() || mode == 1),
            onClick = remember(onItemClick, items, coroutineScope, listState) {
                { clickedSource: ControllerSource ->
                    onItemClick(clickedSource)
                    // indexOf finds the first element equal to the clicked source and returns -1
                    // if there is none, and that value is passed on unchanged.
                    val clickedIndex = items.indexOf(clickedSource)
                    // The scroll runs in a coroutine, so onItemClick has already run before the
                    // list moves.
                    coroutineScope.launch {
                        LazyListScrollHelper.scrollToItemCentered(listState, clickedIndex)
                    }
                }
            }
        )
    }
}

@Composable
fun controllerItem(
    modifier: Modifier,
    item: ControllerSource,
    model: PuzzleViewModel,
    source: ControllerSource,
    isActive: Boolean,
    onClick: (ControllerSource) -> Unit
) {
    // For the ratio item, if layoutState is null or showRatio is false, the color is gray
    // 0x800F172A whether or not the item is active. Otherwise an active item is blue 0xFF3D73FF
    // and an inactive one is 0xCC0F172A.
    val color = if (source.name == R.string.ratio) {
        val layoutState = model.layoutState.value
        if (layoutState != null && layoutState.showRatio) {
            if (isActive) Color(0xFF3D73FF) else Color(0xCC0F172A)
        } else {
            Color(0x800F172A)
        }
    } else {
        if (isActive) Color(0xFF3D73FF) else Color(0xCC0F172A)
    }
    // 比例不可用时显示为禁用色，点击无效
    val onItemClick = remember(onClick, color, item) {
        {
            // The gray color is the disabled marker, so only a ratio item whose ratio is hidden
            // ignores clicks.
            if (color != Color(0x800F172A)) {
                // deactivate runs before the callback, so item.isActive, which drives the red dot,
                // is updated before the caller handles the click.
                item.deactivate()
                onClick(item)
            }
        }
    }
    // A Box is used so the red dot can be placed at the top-right corner over the icon and label.
    Box(
        modifier = modifier
            .clickable(onClick = onItemClick)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon uses the same tint as the label, so both change between active, inactive
            // and disabled together.
            Image(
                painter = painterResource(id = item.icon),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 10.dp)
                    .size(32.dp),
                colorFilter = ColorFilter.tint(color)
            )

            Text(
                text = stringResource(id = item.name),
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                color = color,
                maxLines = 2,
                style = TextStyle.Default
            )
        }

        // 红点指示
        if (item.isActive) {
            // The dot is 4dp wide and inset 6dp from the top-right corner. It follows
            // item.isActive, not the isActive parameter.
            Spacer(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = (-6).dp, y = 6.dp)
                    .size(4.dp)
                    .background(Color.Red, CircleShape)
            )
        }
    }
}

@Composable
fun addPhotoButton(
    modifier: Modifier,
    enabled: Boolean,
    color: Color,
    onClick: () -> Unit
) {
    // The tint is applied only when the button is disabled and a real color is given; an enabled
    // button shows the drawable's own colors.
    val colorFilter = remember(enabled, color) {
        if (!enabled && color != Color.Unspecified) ColorFilter.tint(color) else null
    }
    Image(
        painter = painterResource(id = R.drawable.ic_puzzle_add_photo),
        contentDescription = null,
        modifier = modifier.size(32.dp).clickable(
            enabled = enabled,
            onClick = onClick
        ),
        colorFilter = colorFilter
    )
}
