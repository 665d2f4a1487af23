/*
 * Renders a selectable grid or horizontal row of makeup materials, headed by a "none" entry, and
 * picks the layout from WindowMode.Companion.getWPA(mode). MakeupMaterialList hands the data to
 * populateGrid or populateRow. Each of these places the none entry at position 0 and one
 * MaterialItem per list entry after it, so a material at list index i sits at position i + 1. Both
 * kinds of tile go through MaterialItemScaffold, which sizes them by mode and gives ItemScaffold a
 * content lambda drawn in a BoxScope. The code keeps no selection state of its own: clicks report
 * null or the material through onClick, and tiles are marked by comparing against the selected
 * argument.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.commont.R
import com.ralbenex.commont.base.windowadapter.WindowMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun <T : MaterialItemData> MakeupMaterialList(
    modifier: Modifier = Modifier,
    mode: Int,
    factory: MaterialRequestFactory<T>,
    selected: T? = null,
    list: List<T>,
    onClick: (T?) -> Unit
) {

    if (WindowMode.Companion.getWPA(mode)) {

        // With Adaptive(50.dp), columns are at least 50dp wide. For example, a 360dp width leaves
        // 336dp after the 12dp padding on each side, and (336 + 14) / (50 + 14) gives 5 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(50.dp),
            modifier = modifier,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            content = {
                populateGrid(
                    list,
                    mode,
                    selected,
                    onClick,
                    factory,
                    this
                )
            }
        )
    } else {

        // The none entry takes row index 0, so a selected material at list index 2 starts at row
        // index 3. A null or absent selection gives indexOf -1, which becomes 0. Because remember
        // has no keys, this value is computed only on first composition.
        val initialIndex =
            remember { list.indexOf(selected) + 1 }
        // An empty list starts at 0, the "none" item. Row indices run from 0 to list.size.
        val state = rememberLazyListState(
            initialFirstVisibleItemIndex = if (list.isEmpty()) 0 else initialIndex.coerceIn(0, list.size)
        )
        // This scope is tied to the composition, and the click handlers use it to launch the
        // scroll coroutines.
        val coroutineScope = rememberCoroutineScope()
        LazyRow(
            modifier = modifier
                .fillMaxWidth()
                .height(100.dp),
            state = state,
            contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            content = {

                populateRow(
                    list,
                    mode,
                    selected,
                    onClick,
                    factory,
                    coroutineScope,
                    state,
                    this
                )
            }
        )
    }
}

/**
 * Reports the "none" choice as a null selection.
 */
private fun <T : MaterialItemData> onNoneClick(onClick: (T?) -> Unit) {
    onClick(null)
}

/**
 * Does the same as onNoneClick, reporting null for the grid's none tile.
 */
private fun <T : MaterialItemData> onNoneGridClick(onClick: (T?) -> Unit) {
    onClick(null)
}

@Preview
@Composable
fun MakeupMaterialListPreview() {
    // Keeps the preview items across recompositions.
    val list = remember { PreviewMaterialSource().getItems() }
    MakeupMaterialList(
        modifier = Modifier,
        mode = 0,
        factory = PreviewMaterialRequestFactory,
        list = list,
        onClick = ::ignorePreviewSelection
    )
}

/**
 * This signature fixes T to LipstickColorMaterial, matching PreviewMaterialRequestFactory. Because
 * clicks are discarded, the preview always shows the none tile as selected.
 */
private fun ignorePreviewSelection(material: LipstickColorMaterial?) = Unit

/**
 * The none entry is emitted before the materials, and the scroll target index + 1 depends on that
 * order.
 */
private fun <T : MaterialItemData> LazyListScope.populateRow(
    list: List<T>,
    mode: Int,
    selected: T?,
    onClick: (T?) -> Unit,
    factory: MaterialRequestFactory<T>,
    coroutineScope: CoroutineScope,
    state: LazyListState,
    scope: LazyListScope
) {
    scope.item {
        rowNoneItemContent(mode, selected, onClick, this)
    }
    scope.items(count = list.size, itemContent = { index ->
        //绘制类型列表
        val item = list[index]
        MaterialItem(
            modifier = Modifier,
            mode = mode,
            item = item,
            factory = factory,
            selected = selected == item,
            onClick = {

                coroutineScope.launch {
                    //行显示居中
                    with(ComposeLayoutUtils) { state.scrollToItemCentered(index + 1) }
                }
                onClick(list.get(index))
            }
        )
    })
}

/**
 * The none tile counts as selected only when selected is null. Unlike material tiles, clicking it
 * does not scroll the row.
 */
@Composable
private fun <T : MaterialItemData> rowNoneItemContent(
    mode: Int, selected: T?, onClick: (T?) -> Unit, scope: LazyItemScope
) {
    EmptyMaterialItem(
        mode = mode, selected = selected == null, onClick = {
            onNoneClick<T>(onClick)
        })
}

@Composable
private fun EmptyMaterialItem(
    modifier: Modifier = Modifier, mode: Int, selected: Boolean, onClick: () -> Unit
) {
    // The same string serves as both the visible caption and the image's content description.
    val label = stringResource(com.ralbenex.filter.R.string.filter_none)
    MaterialItemScaffold(
        modifier = modifier,
        mode = mode,
        selected = selected,
        label = label,
        onClick = onClick,
        content = {
            EmptyMaterialItemContent(label, this, it)
        }
    )
}

@Composable
private fun BoxScope.EmptyMaterialItemContent(
    label: String,
    scope: BoxScope,
    shape: RoundedCornerShape
) {
    // ContentScale.Fit keeps the whole icon visible, whereas material thumbnails use Crop.
    AsyncImage(
        model = com.ralbenex.fu.R.drawable.ic_no_face_filter,
        contentDescription = label,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Fit
    )
}

/**
 * Every tile goes through here with enabled fixed to true. The RoundedCornerShape handed to
 * content comes from ItemScaffold, and MaterialItemContent uses it to shape the badge.
 */
@Composable
private fun MaterialItemScaffold(
    modifier: Modifier,
    mode: Int,
    selected: Boolean,
    label: String,
    onClick: () -> Unit,
    content: @Composable (BoxScope.(RoundedCornerShape) -> Unit)
) {
    ItemScaffold(
        modifier = fillMaterialSize(modifier, mode),
        selected = selected,
        enabled = true,
        text = label,
        onClick = onClick,
        content = content
    )
}

/**
 * Grid cells get their width from GridCells.Adaptive, so grid tiles fill the height instead. Row
 * items sit in a fixed 100dp-tall row, so they fill the width.
 */
private fun fillMaterialSize(modifier: Modifier, mode: Int): Modifier {
    return if (WindowMode.Companion.getWPA(mode)) {
        modifier.fillMaxHeight()
    } else {
        modifier.fillMaxWidth()
    }
}

/**
 * Builds the same order as populateRow, with none first, but clicks only report the item and
 * trigger no scrolling.
 */
private fun <T : MaterialItemData> LazyGridScope.populateGrid(
    list: List<T>,
    mode: Int,
    selected: T?,
    onClick: (T?) -> Unit,
    factory: MaterialRequestFactory<T>,
    scope: LazyGridScope
) {
    scope.item {

        gridNoneItemContent(mode, selected, onClick, this)
    }

    scope.items(count = list.size, itemContent = { index ->

        val item = list[index]
        MaterialItem(
            modifier = Modifier,
            mode = mode,
            item = item,
            factory = factory,
            selected = selected == item,
            onClick = { onClick(item) }
        )
    })
}

@Composable
private fun <T : MaterialItemData> gridNoneItemContent(
    mode: Int, selected: T?, onClick: (T?) -> Unit, scope: LazyGridItemScope
) {
    EmptyMaterialItem(
        mode = mode, selected = selected == null,
        onClick = {
            onNoneGridClick<T>(onClick)
        })
}

@Composable
private fun <T : MaterialItemData> MaterialItem(
    modifier: Modifier = Modifier,
    mode: Int,
    item: T,
    factory: MaterialRequestFactory<T>,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Item names come from item.nameRes and are used both as the caption and as the thumbnail's
    // content description.
    val label = stringResource(item.nameRes)
    MaterialItemScaffold(
        modifier = modifier,
        mode = mode,
        selected = selected,
        label = label,
        onClick = onClick,
        content = {
            MaterialItemContent(factory, item, label, selected, this, it)
        }
    )

}

/**
 * Layers are drawn in order: thumbnail, then the selection overlay and check mark, then the access
 * badge. This order keeps the badge visible above the overlay.
 */
@Composable
private fun <T : MaterialItemData> BoxScope.MaterialItemContent(
    factory: MaterialRequestFactory<T>,
    item: T,
    label: String,
    selected: Boolean,
    scope: BoxScope,
    shape: RoundedCornerShape
) {
    // The image model is whatever the factory returns for the item, so each factory decides how
    // thumbnails are loaded.
    AsyncImage(
        model = factory.createRequest(item),
        contentDescription = label,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )

    if (selected) {
        Spacer(
            Modifier
                .fillMaxSize()
                .background(color = Color(0x800F172A))
        )
        AsyncImage(
            model = R.drawable.ic_filter_check,
            contentDescription = null,
            modifier = with(scope) {
                // align is a BoxScope modifier, so it is reached through scope here.
                Modifier
                    .fillMaxWidth(0.8f)
                    .align(Alignment.Center)
            }
        )
    }
    // accessType 1 shows the limited-time text badge and 2 shows the VIP icon. Any other value
    // draws no badge.
    when (item.accessType) {
        // limited-time badge
        1 -> {
            Text(
                text = stringResource(com.ralbenex.body.R.string.one_key_beautify_limited),
                modifier = with(scope) {
                    // Float.POSITIVE_INFINITY tells Compose to use the drawn size, so the gradient
                    // runs from the bottom-left corner to the top-right corner of the badge.
                    Modifier
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color(0xFF5ABDF8),
                                    Color(0xFF6088FF),
                                    Color(0xFF8070FC)
                                ),
                                start = Offset(0f, Float.POSITIVE_INFINITY),
                                end = Offset(Float.POSITIVE_INFINITY, 0f)
                            ),
                            shape = RoundedCornerShape(
                                topStart = CornerSize(0.dp),
                                topEnd = shape.topEnd,
                                bottomEnd = CornerSize(0.dp),
                                bottomStart = shape.bottomStart
                            )
                        )
                        .padding(horizontal = 4.dp, vertical = 2.dp)
                        .align(Alignment.TopEnd)
                },
                color = Color.White,
                fontSize = 8.sp
            )
        }

        // VIP tag
        2 -> {
            AsyncImage(
                model = R.drawable.icon_vip_tag,
                modifier = Modifier
                    .padding(2.dp)
                    .size(14.dp)
                    .align(Alignment.TopEnd),
                contentDescription = null
            )
        }
    }
}
