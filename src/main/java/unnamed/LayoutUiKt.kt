/*
 * Shows a picker of puzzle layouts in one of two forms, chosen by the Boolean that AdapterUnfoldUI
 * passes to its content lambda: a vertical grid when true, or a single 95.dp strip with an expand
 * button and a horizontal list when false. Both forms draw each entry of model.layouts as a
 * LayoutContent tile. Each tile gets its preview image and label by looking up bean.name in two
 * parallel tables. A tile is selected when its index equals currentLayoutIndex, and tapping any
 * other tile reports (index, bean) through the caller's callback. In strip form, changes to
 * model.dialogHolderFloat also scroll the list.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.commont.base.windowadapter.AdapterLazyState
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.R
import com.ralbenex.puzzle.shape.PuzzleLayoutBean
import kotlinx.coroutines.flow.drop

/**
 * One tile: a square preview with an optional selection overlay and VIP badge, over a one-line
 * label. The selected flag restyles both parts, so the tile needs no state of its own.
 */
@Composable
fun LayoutContent(
    modifier: Modifier,
    bean: PuzzleLayoutBean,
    selected: Boolean,
    onClick: () -> Unit,

    ) {

    // clickable sits on the Column, so taps on the preview and on the label both reach onClick.
    Column(
        modifier = modifier
            .clickable(onClick = onClick)
            .solidBorder(8.dp, 0.dp, 2.dp, Color(0x0F000000), Color.White, RoundedCornerShape(8.dp))
        ,

        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,

        ) {

        // aspectRatio(1f) makes the preview as tall as the tile is wide; a 56.dp tile gets a 56 by
        // 56 preview. Only the top corners are rounded because the label below supplies the bottom
        // ones.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp, bottomStart = 0.dp, bottomEnd = 0.dp)),
            contentAlignment = Alignment.TopStart,

            ) {

            // The model is a drawable resource id from getLayoutDrawableRes, not a URL. Because
            // contentDescription is null, accessibility services treat the preview as decorative.
            AsyncImage(
                model = getLayoutDrawableRes(bean),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                ,
            )

            // Box stacks its children in call order, so the overlay drawn here covers the preview
            // image.
            if (selected) {
                DrawSelectState()
            }

            // The badge is drawn after the overlay, so it stays visible on a selected tile. It is
            // pinned top-end with a 3.dp inset.
            if (bean.vip) {
                Image(
                    painter = painterResource(com.ralbenex.commont.R.drawable.icon_vip_tag),
                    contentDescription = "top",
                    modifier = Modifier
                        .padding(top = 3.dp, end = 3.dp)
                        .align(Alignment.TopEnd)
                        .size(14.dp),
                )
            }
        }

        // Rounding only the bottom corners closes the tile's 8.dp outline under the square-topped
        // preview. Selected tiles get a blue background with white text; other tiles get a white
        // background with translucent dark text.
        Text(
            modifier = Modifier
                .fillMaxWidth()

                .background(
                    color = if (selected) Color(0xFF3D73FF) else Color(0xFFFFFFFF),
                    shape = RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomStart = 8.dp, bottomEnd = 8.dp),
                )
                .padding(top = 2.dp, bottom = 2.dp)
            ,

            text = stringResource(id = getLayoutStringRes(bean)),
            textAlign = TextAlign.Center,
            fontSize = 10.sp,
            color = if (selected) Color(0xFFFFFFFF) else Color(0xCC0F172A)
        )
    }
}

/**
 * Needs a BoxScope receiver so the icon can call align; it fills whatever Box it is placed in. The
 * Spacer lays a semi-transparent dark tint over the whole box, and the check icon is centred on
 * top at iconSize, which defaults to 30.dp.
 */
@Composable
fun BoxScope.DrawSelectState(iconSize: Dp = 30.dp) {
    Spacer(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x880F172A))
        ,
    )

    Image(
        painter = painterResource(R.drawable.ic_puzzle_selected),
        contentDescription = null,
        modifier = Modifier
            .align(Alignment.Center)
            .size(iconSize)
    )
}

/**
 * currentLayoutIndex is only compared against item indexes and forwarded to the tiles. function
 * receives the tapped index and bean, and is never called for the tile that is already selected.
 */
@Composable
fun LayoutUI(
    unfoldIndex: Int,
    expanded: Boolean,
    model: PuzzleViewModel,
    state: AdapterLazyState,
    function: (Int, PuzzleLayoutBean) -> Unit,
    currentLayoutIndex: Int,
) {
    AdapterUnfoldUI(unfoldIndex, expanded) {
        if (it) {
            // Both branches take their scroll state from the same AdapterLazyState, the grid
            // through useLazyGridState and the strip through useLazyListState.
            val lazyGridState = state.useLazyGridState()

            // FixedSize(56.dp) fits as many 56.dp columns as the width allows, and SpaceBetween
            // spreads the rest into the gaps. For example, a 360.dp width minus 2×20.dp padding
            // leaves 320.dp, which fits 5 columns (280.dp); the leftover 40.dp becomes four 10.dp
            // gaps.
            LazyVerticalGrid(
                columns = GridCells.FixedSize(56.dp),
                modifier = Modifier
                    .fillMaxSize(),
                state = lazyGridState,
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,

                ) {
                populateGrid(model, currentLayoutIndex, function, this)
            }

        } else {

            // Scroll to the current slot whenever the refresh key changes, skipping the initial value
            LaunchedEffect(key1 = model) {
                // The effect is keyed on model, so it restarts only when a different view model is
                // passed in. snapshotFlow re-reads floatValue and emits whenever that snapshot
                // state changes.
                snapshotFlow {
                    model.dialogHolderFloat.floatValue
                }
                    .drop(1)
                    .collect {
                        // The scroll target passed here is model.slotCount.intValue, not
                        // currentLayoutIndex. collect handles one value at a time, so a later
                        // change is acted on only after this suspend call returns.
                        state.animateScrollToCenterItem(model.slotCount.intValue)
                    }
            }


            // The strip has a fixed height of 95.dp. It holds a 52.dp-wide button column on the
            // left, and the LazyRow takes the remaining width.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(95.dp)
                    .background(Color(0x99FFFFFF))
                ,
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,

                ) {

                Box(
                    modifier = Modifier
                        .width(52.dp)
                        .fillMaxHeight()
                        .clickable {
                            // The whole 52.dp-wide, full-height box is the touch target, not just
                            // the 20.dp icon.
                            model.startColorPick()
                        },
                    contentAlignment = Alignment.Center

                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_puzzle_expand),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                }

                val lazyListState = state.useLazyListState()


                // Tiles are 56.dp wide and spaced 6.dp apart, with 14.dp of padding at each end of
                // the row.
                LazyRow(
                    modifier = Modifier.fillMaxSize(),
                    state = lazyListState,

                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,

                    ) {

                    populateRow(model, currentLayoutIndex, function, this)
                }
            }
        }
    }
}

/**
 * Adds one grid item per entry of model.layouts. Inside apply, this is the layouts list. When
 * layouts is null, nothing is added and the grid stays empty.
 */
private fun populateGrid(
    model: PuzzleViewModel,
    currentLayoutIndex: Int,
    function: (Int, PuzzleLayoutBean) -> Unit,
    lazyGridScope: LazyGridScope
) {
    model.layouts?.apply {
        lazyGridScope.itemsIndexed(this) { index, bean ->
            LayoutContent(
                modifier = Modifier.fillMaxWidth(),
                bean = bean,
                selected = index == currentLayoutIndex,
                onClick = {
                    if (index != currentLayoutIndex) {
                        // Index equality is the only guard, so tapping the selected tile does
                        // nothing. The callback receives the position in layouts together with the
                        // bean at that position.
                        function(index, bean)
                    }
                },
            )
        }
    }
}

/**
 * Builds the strip's items the same way populateGrid builds the grid's, with the same null
 * handling and tap guard. The differences are that each tile is fixed at 56.dp wide and that
 * entries flagged head get extra content.
 */
private fun populateRow(
    model: PuzzleViewModel,
    currentLayoutIndex: Int,
    function: (Int, PuzzleLayoutBean) -> Unit,
    lazyListScope: LazyListScope
) {
    model.layouts?.apply {
        lazyListScope.itemsIndexed(this) { index, bean ->

            if (bean.head) {
                // This 8.dp Spacer is emitted inside the same lazy item as the head tile, so it
                // does not add an item or shift any indexes.
                Spacer(modifier = Modifier.width(8.dp))
            }

            LayoutContent(
                modifier = Modifier.width(56.dp),
                bean = bean,
                selected = index == currentLayoutIndex,
                onClick = {
                    if (index != currentLayoutIndex) {
                        function(index, bean)
                    }
                },
            )
        }
    }
}

/**
 * Maps bean.name to a preview drawable using 54 fixed keys: 2a–2h, 3a–3j, 4a–4h, 5a–5h, and a–e
 * for 6 through 9. Any other name, including an empty one, falls back to the 2a image. The key set
 * matches getLayoutStringRes, so a new layout name must be added to both tables, or its picture
 * and label will each fall back to 2a.
 */
@DrawableRes
@Stable
fun getLayoutDrawableRes(bean: PuzzleLayoutBean): Int {
    return when (bean.name) {
        "2a" -> R.drawable.ic_puzzle_layout_2a
        "2b" -> R.drawable.ic_puzzle_layout_2b
        "2c" -> R.drawable.ic_puzzle_layout_2c
        "2d" -> R.drawable.ic_puzzle_layout_2d
        "2e" -> R.drawable.ic_puzzle_layout_2e
        "2f" -> R.drawable.ic_puzzle_layout_2f
        "2g" -> R.drawable.ic_puzzle_layout_2g
        "2h" -> R.drawable.ic_puzzle_layout_2h
        "3a" -> R.drawable.ic_puzzle_layout_3a
        "3b" -> R.drawable.ic_puzzle_layout_3b
        "3c" -> R.drawable.ic_puzzle_layout_3c
        "3d" -> R.drawable.ic_puzzle_layout_3d
        "3e" -> R.drawable.ic_puzzle_layout_3e
        "3f" -> R.drawable.ic_puzzle_layout_3f
        "3g" -> R.drawable.ic_puzzle_layout_3g
        "3h" -> R.drawable.ic_puzzle_layout_3h
        "3i" -> R.drawable.ic_puzzle_layout_3i
        "3j" -> R.drawable.ic_puzzle_layout_3j
        "4a" -> R.drawable.ic_puzzle_layout_4a
        "4b" -> R.drawable.ic_puzzle_layout_4b
        "4c" -> R.drawable.ic_puzzle_layout_4c
        "4d" -> R.drawable.ic_puzzle_layout_4d
        "4e" -> R.drawable.ic_puzzle_layout_4e
        "4f" -> R.drawable.ic_puzzle_layout_4f
        "4g" -> R.drawable.ic_puzzle_layout_4g
        "4h" -> R.drawable.ic_puzzle_layout_4h
        "5a" -> R.drawable.ic_puzzle_layout_5a
        "5b" -> R.drawable.ic_puzzle_layout_5b
        "5c" -> R.drawable.ic_puzzle_layout_5c
        "5d" -> R.drawable.ic_puzzle_layout_5d
        "5e" -> R.drawable.ic_puzzle_layout_5e
        "5f" -> R.drawable.ic_puzzle_layout_5f
        "5g" -> R.drawable.ic_puzzle_layout_5g
        "5h" -> R.drawable.ic_puzzle_layout_5h
        "6a" -> R.drawable.ic_puzzle_layout_6a
        "6b" -> R.drawable.ic_puzzle_layout_6b
        "6c" -> R.drawable.ic_puzzle_layout_6c
        "6d" -> R.drawable.ic_puzzle_layout_6d
        "6e" -> R.drawable.ic_puzzle_layout_6e
        "7a" -> R.drawable.ic_puzzle_layout_7a
        "7b" -> R.drawable.ic_puzzle_layout_7b
        "7c" -> R.drawable.ic_puzzle_layout_7c
        "7d" -> R.drawable.ic_puzzle_layout_7d
        "7e" -> R.drawable.ic_puzzle_layout_7e
        "8a" -> R.drawable.ic_puzzle_layout_8a
        "8b" -> R.drawable.ic_puzzle_layout_8b
        "8c" -> R.drawable.ic_puzzle_layout_8c
        "8d" -> R.drawable.ic_puzzle_layout_8d
        "8e" -> R.drawable.ic_puzzle_layout_8e
        "9a" -> R.drawable.ic_puzzle_layout_9a
        "9b" -> R.drawable.ic_puzzle_layout_9b
        "9c" -> R.drawable.ic_puzzle_layout_9c
        "9d" -> R.drawable.ic_puzzle_layout_9d
        "9e" -> R.drawable.ic_puzzle_layout_9e
        else -> R.drawable.ic_puzzle_layout_2a
    }
}

/**
 * Uses the same keys and the same 2a fallback as getLayoutDrawableRes, and returns a string
 * resource id that LayoutContent resolves with stringResource. An unrecognised name still gets a
 * label instead of failing the lookup.
 */
@StringRes
@Stable
fun getLayoutStringRes(bean: PuzzleLayoutBean): Int {
    return when (bean.name) {
        "2a" -> R.string.layout_2a
        "2b" -> R.string.layout_2b
        "2c" -> R.string.layout_2c
        "2d" -> R.string.layout_2d
        "2e" -> R.string.layout_2e
        "2f" -> R.string.layout_2f
        "2g" -> R.string.layout_2g
        "2h" -> R.string.layout_2h
        "3a" -> R.string.layout_3a
        "3b" -> R.string.layout_3b
        "3c" -> R.string.layout_3c
        "3d" -> R.string.layout_3d
        "3e" -> R.string.layout_3e
        "3f" -> R.string.layout_3f
        "3g" -> R.string.layout_3g
        "3h" -> R.string.layout_3h
        "3i" -> R.string.layout_3i
        "3j" -> R.string.layout_3j
        "4a" -> R.string.layout_4a
        "4b" -> R.string.layout_4b
        "4c" -> R.string.layout_4c
        "4d" -> R.string.layout_4d
        "4e" -> R.string.layout_4e
        "4f" -> R.string.layout_4f
        "4g" -> R.string.layout_4g
        "4h" -> R.string.layout_4h
        "5a" -> R.string.layout_5a
        "5b" -> R.string.layout_5b
        "5c" -> R.string.layout_5c
        "5d" -> R.string.layout_5d
        "5e" -> R.string.layout_5e
        "5f" -> R.string.layout_5f
        "5g" -> R.string.layout_5g
        "5h" -> R.string.layout_5h
        "6a" -> R.string.layout_6a
        "6b" -> R.string.layout_6b
        "6c" -> R.string.layout_6c
        "6d" -> R.string.layout_6d
        "6e" -> R.string.layout_6e
        "7a" -> R.string.layout_7a
        "7b" -> R.string.layout_7b
        "7c" -> R.string.layout_7c
        "7d" -> R.string.layout_7d
        "7e" -> R.string.layout_7e
        "8a" -> R.string.layout_8a
        "8b" -> R.string.layout_8b
        "8c" -> R.string.layout_8c
        "8d" -> R.string.layout_8d
        "8e" -> R.string.layout_8e
        "9a" -> R.string.layout_9a
        "9b" -> R.string.layout_9b
        "9c" -> R.string.layout_9c
        "9d" -> R.string.layout_9d
        "9e" -> R.string.layout_9e
        else -> R.string.layout_2a
    }
}
