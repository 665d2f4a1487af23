/*
 * Renders a horizontally scrolling picker of stroke path effects, with a fixed "none" tile
 * followed by one image tile per list entry. StokePathEffectUI lays out the LazyRow, and
 * addStokePathEffectItems fills it. Every tile reports a tap through the shared onClick, and the
 * none tile passes null. Selection is not stored here: the caller passes selectedItem back in, and
 * each tile compares itself against it to draw its highlighted look. With all parameters left at
 * their defaults, the row shows the five built-in effects with the first one selected, so it can
 * render as a preview.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.telsatec.oneclickcutout.R

@Composable
private fun StokePathEffectItemContent(item: StrokePathEffectItem, selected: Boolean) {
    // Box draws its children in declaration order, so the dim layer and the mark, placed after the
    // image, cover it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        AsyncImage(
            model = item.icon,
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )

        if (selected) {
            // Dim the preview and show the selection mark on top
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0x80000000))
            )
            Icon(
                painter = painterResource(R.drawable.ic_one_bg_selected),
                contentDescription = null
            )
        }
    }
}

/**
 * The selectedItem default is computed from items. Passing items without selectedItem selects
 * their first entry, and an empty list gives null, which highlights the none tile.
 */
@Preview
@Composable
fun StokePathEffectUI(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(horizontal = 18.dp, vertical = 12.dp),
    items: List<StrokePathEffectItem> = rememberStokePathEffectList(),
    selectedItem: StrokePathEffectItem? = items.firstOrNull(),
    onClick: (StrokePathEffectItem?) -> Unit = { _ -> }
) {
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        contentPadding = contentPadding,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        addStokePathEffectItems(items, selectedItem, onClick)
    }
}

private fun LazyListScope.addStokePathEffectItems(
    items: List<StrokePathEffectItem>,
    selectedItem: StrokePathEffectItem?,
    onClick: (StrokePathEffectItem?) -> Unit
) {
    // The none tile always comes before the list entries and is selected exactly when selectedItem
    // is null.
    item {
        NoneStokePathEffectItem(
            selected = selectedItem == null,
            onClick = { onClick(null) }
        )
    }
    // Keys come from icon, so no two entries may share an icon, because LazyRow needs unique keys.
    // Selection is matched with ==, so it relies on StrokePathEffectItem's equals.
    items(
        items = items,
        key = { it.icon }
    ) { item ->
        StokePathEffectItem(
            item = item,
            selected = selectedItem == item,
            onClick = { onClick(item) }
        )
    }
}

@Composable
private fun NoneStokePathEffectItem(
    selected: Boolean,
    onClick: () -> Unit
) {
    // The none tile is narrower than the effect tiles (40 by 56 dp against 56 square). It shows
    // selection only by tinting its icon through contentColor, with no overlay.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .width(40.dp)
            .height(56.dp),
        shape = RoundedCornerShape(8.dp),
        color = Color(0xFFEEEEEE),
        contentColor = if (selected) TelsaTecColors.primaryColor else Color(0xFF888888)
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_one_none),
            contentDescription = "None",
            modifier = Modifier.size(18.dp)
        )
    }
}

@Composable
private fun StokePathEffectItem(
    item: StrokePathEffectItem,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        modifier = Modifier.size(56.dp),
        shape = RoundedCornerShape(8.dp),
        color = Color.Transparent,
        contentColor = Color.White
    ) {
        StokePathEffectItemContent(
            item,
            selected
        )
    }
}



/**
 * Builds a new list on every call, and the second argument counts up from 0.
 */
fun defaultStokePathEffects(): List<StrokePathEffectItem> = listOf(
    StrokePathEffectItem(R.drawable.ic_one_stoke_effect_default, 0),
    StrokePathEffectItem(R.drawable.ic_one_stoke_effect_1, 1),
    StrokePathEffectItem(R.drawable.ic_one_stoke_effect_2, 2),
    StrokePathEffectItem(R.drawable.ic_one_stoke_effect_3, 3),
    StrokePathEffectItem(R.drawable.ic_one_stoke_effect_4, 4)
)

@Composable
fun rememberStokePathEffectList(): List<StrokePathEffectItem> {
    // remember has no keys, so the default items list is built once and kept across recompositions
    // instead of being rebuilt each time.
    return remember { defaultStokePathEffects() }
}
