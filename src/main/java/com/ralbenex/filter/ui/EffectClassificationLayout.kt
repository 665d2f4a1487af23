/*
 * Renders a 44dp-high horizontal strip of effect-group tabs: first a collection entry that stands
 * for index -1, then one text tab for each FilterEffectGroup. The selected index comes from the
 * EffectController. The scroll state is a LazyListState stored on the controller and reused once
 * it has been set. While the layout is composed, the controller holds its coroutine scope, and the
 * scope is cleared on disposal. Tapping a tab calls onSelect and then asks the controller to
 * change the selection.
 */
package com.ralbenex.filter.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.database.bean.collection.ui.CollectionItem
import kotlinx.coroutines.launch
import unnamed.EffectController
import unnamed.FilterEffectGroup
import unnamed.EffectSectionList
import unnamed.Logger3

@Composable
fun EffectClassificationLayout(
    modifier: Modifier = Modifier,
    list: List<FilterEffectGroup>,
    selectState: EffectController,
    selected: Boolean = false,
    onSelect: (index: Int) -> Unit = {}
) {
    val coroutineScope = rememberCoroutineScope()
    // The outer padding of the row is the full value, and each tab gets half of it on each side,
    // so two neighbouring tabs sit itemSpan apart.
    val itemSpan = 20.dp

    // An index of -1 means the leading collection entry is selected.
    val selectIndexState = selectState.getSelectIndexState(list)

    // SideEffect runs after every successful recomposition, so one log line is written per
    // composition.
    SideEffect {
        // Log the selected index; the logger's offset/depth are restored afterwards unless changed meanwhile
        val offset = Logger3.config.offset
        val depth = Logger3.config.depth
        if (Logger3.config.enabled) {
            val savedOffset: Int
            val savedDepth: Int
            // The saved pair is read under the config lock so that offset and depth belong
            // together.
            synchronized(Logger3.config) {
                savedOffset = Logger3.config.offset
                savedDepth = Logger3.config.depth
            }
            Logger3.config.offset = offset
            Logger3.config.depth = depth
            try {
                Logger3.log("----", selectIndexState.intValue)
            } finally {
                synchronized(Logger3.config) {
                    // Restore only if nothing else changed the pair while logging, so another
                    // writer's values are not overwritten.
                    if (Logger3.config.offset == offset && Logger3.config.depth == depth) {
                        Logger3.config.offset = savedOffset
                        Logger3.config.depth = savedDepth
                    }
                }
            }
        }
    }

    // This is keyed on selectState, so a new controller gets a new lookup of its stored state.
    val selectListState = remember(selectState) {
        // 取自存储 => 不然取当前选择数据
        var initialIndex = selectState.getListState()
        if (initialIndex == null) {
            // The clamp turns -1 into 0, which is the collection item. With index 3 the row starts
            // at position 3, which holds group 2, so the selected group 3 is shown next.
            initialIndex = LazyListState(firstVisibleItemIndex = selectIndexState.intValue.coerceAtLeast(0))
            selectState.setListState(initialIndex)
        }
        initialIndex
    }

    DisposableEffect(selectState) {
        selectState.setCoroutineScope(coroutineScope)
        onDispose {
            selectState.setCoroutineScope(null)
        }
    }

    LaunchedEffect(selectState) {
        // The +1 skips the leading collection item: group 2 is at row position 3, and -1 scrolls
        // to position 0, the collection entry.
        selectListState.animateScrollToItem(selectIndexState.intValue + 1)
    }

    LazyRow(
        modifier = modifier
            .fillMaxWidth().height(44.dp),
        contentPadding = PaddingValues(
            horizontal = itemSpan, vertical = 0.dp
        ),
        reverseLayout = false,
        verticalAlignment = Alignment.CenterVertically,
        state = selectListState
    ) {
        // This item is at row position 0, so every group sits one position after its list index.
        item {
            CollectionItem(
                modifier = Modifier
                    .padding(end = itemSpan / 2f),
                isCollected = selectIndexState.intValue == -1,
                onClick = {
                    selectState.selectIndexAndScroll(index = -1, scope = coroutineScope)
                    onSelect(-1)
                }
            )
        }

        itemsIndexed(
            items = list,
            contentType = { _, _ ->
                null
            }
        ) { index, item ->
            if (selected && index == 0 && item.isPlaceholder()) {
                Spacer(modifier = Modifier)
            } else {
                ClassificationItem(
                    modifier = Modifier
                        .padding(
                            horizontal = itemSpan / 2, vertical = 0.dp,
                        ),
                    group = item,
                    selected = (index == selectIndexState.intValue),
                    onClick = {
                        coroutineScope.launch {
                            // onSelect runs before the controller updates, inside the same
                            // launched coroutine.
                            onSelect(index)
                            selectState.selectIndexAnimated(index)
                        }
                    }
                )
            }
        }

    }

}

@Composable
private fun ClassificationItem(
    modifier: Modifier = Modifier,
    group: FilterEffectGroup,
    selected: Boolean,
    onClick: () -> Unit
) {
    Text(
        text = group.name.getString(),
        modifier = modifier
            .clickable(!selected, onClick = onClick)
            .padding(horizontal = 0.dp, vertical = 4.dp)
        ,
        color = if (selected) Color(0xFF3D73FF) else Color(0xCC0F172A),
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp
    )
}

/**
 * A group is a placeholder when it has no effects, or exactly one effect that is null or unset.
 * For example, [unset] gives true and [a, b] gives false.
 */
private fun FilterEffectGroup.isPlaceholder(): Boolean {
    return if (artEffectList.isEmpty()) true else if (artEffectList.size == 1) artEffectList.getOrNull(0)?.isUnset() ?: true else false
}

@Preview(showBackground = true, locale = "zh")
@Composable
fun EffectClassificationPreview() {
    val selectState = EffectController()
    val list = EffectSectionList().getSections()
    // Because selected is true here, a placeholder first section shows as a spacer in the preview.
    EffectClassificationLayout(list = list, selectState = selectState, selected = true,)
}
