/*
 * Renders a scrollable color picker made of two tool buttons followed by color swatches, laid out
 * as a horizontal row, or as an adaptive grid when orientation is 1. Both layouts read colors and
 * the selected index from a shared ColorSelectorState2. Item indices below
 * ColorPickerTrailingGroupStart are buttons, and every later item is the swatch at index minus 2.
 * A button tap sends its drawable id to onIndexSelected and scrolls to that button. A swatch tap
 * runs selectSwatch in a coroutine, which reports the index, records recent colors, reports the
 * color and then scrolls; while isProcessing is true, scrolling and both tap paths are disabled.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.ralbenex.newphotofix.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Minimum cell width in dp for the landscape grid's adaptive columns.
 */
private const val ColorPickerColorsSize = 30
/**
 * Default content padding in dp, applied to start and end only for the row and to every side for
 * the grid.
 */
private const val ColorPickerPadding = 15
/**
 * Item indices below this value are tool buttons, and swatch items start here.
 */
private const val ColorPickerTrailingGroupStart = 2
/**
 * Both layouts add this to the state's color count to get their lazy item count.
 */
private const val ColorPickerTrailingItemCount = 5

/**
 * Chooses the layout from orientation and passes the callbacks through unchanged: onIndexSelected
 * receives button taps, while onIndexChanged and onColorSelected receive swatch taps.
 */
@Composable
fun ColorSelectorPanel(
    key: Any,
    onColorSelected: (Color) -> Unit,
    onIndexSelected: (Int) -> Unit,
    selectedIndex: Int,
    onIndexChanged: (Int) -> Unit,
    recentColors: SnapshotStateList<Int>,
    colors: IntArray,
    orientation: Int,
    modifier: Modifier = Modifier,
    isProcessing: Boolean = false,
    contentPadding: PaddingValues = PaddingValues(start = ColorPickerPadding.dp, end = ColorPickerPadding.dp),
) {
    // Keyed only on colors, so a new array rebuilds the state. selectedIndex and recentColors are
    // read only when the state is created, so passing a different recentColors list instance alone
    // does not rebuild it.
    val selectorState = remember(colors) { ColorSelectorState2(selectedIndex, colors, recentColors) }
    // Runs on every recomposition, so a selectedIndex change from the caller reaches the
    // remembered state without rebuilding it.
    selectorState.updateSelectedIndex(selectedIndex)
    // Only the value 1 picks the grid, and any other value gives the row. Each branch remembers
    // its own scroll state, so switching orientation starts the new layout from a fresh scroll
    // position.
    if (orientation == 1) {
        ColorPickerPanelContentLandscape(
            selectorState = selectorState,
            state = rememberLazyGridState(),
            onColorSelected = onColorSelected,
            onIndexSelected = onIndexSelected,
            onIndexChanged = onIndexChanged,
            isProcessing = isProcessing,
            modifier = modifier,
            contentPadding = contentPadding,
        )
    } else {
        ColorPickerPanelContentPortrait(
            selectorState = selectorState,
            state = rememberLazyListState(),
            onColorSelected = onColorSelected,
            onIndexSelected = onIndexSelected,
            onIndexChanged = onIndexChanged,
            isProcessing = isProcessing,
            modifier = modifier,
            contentPadding = contentPadding,
        )
    }
}

/**
 * Horizontal row layout, in which taps scroll with animateScrollToCenterItem from
 * ComposeLayoutUtils.
 */
@Composable
fun ColorPickerPanelContentPortrait(
    selectorState: ColorSelectorState2,
    state: LazyListState,
    onColorSelected: (Color) -> Unit,
    onIndexSelected: (Int) -> Unit,
    onIndexChanged: (Int) -> Unit,
    isProcessing: Boolean,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(start = ColorPickerPadding.dp, end = ColorPickerPadding.dp),
) {
    // Example: with a color count of 10 the row holds 15 items, with items 0 and 1 being buttons.
    val itemCount = selectorState.count() + ColorPickerTrailingItemCount
    // Tied to this composition, so scroll animations started from taps are cancelled when the
    // panel leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    LazyRow(
        modifier = modifier,
        state = state,
        contentPadding = contentPadding,
        reverseLayout = false,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        userScrollEnabled = !isProcessing,
    ) {
        portraitListContent(
            count = itemCount,
            isProcessing = isProcessing,
            onIndexSelected = onIndexSelected,
            coroutineScope = coroutineScope,
            state = state,
            selectorState = selectorState,
            onColorSelected = onColorSelected,
            onIndexChanged = onIndexChanged,
        )
    }
}

/**
 * Grid layout with as many columns as fit at ColorPickerColorsSize dp each. Taps scroll with
 * animateScrollToItem, which brings the item to the start of the viewport.
 */
@Composable
fun ColorPickerPanelContentLandscape(
    selectorState: ColorSelectorState2,
    state: LazyGridState,
    onColorSelected: (Color) -> Unit,
    onIndexSelected: (Int) -> Unit,
    onIndexChanged: (Int) -> Unit,
    isProcessing: Boolean,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(ColorPickerPadding.dp),
) {
    val itemCount = selectorState.count() + ColorPickerTrailingItemCount
    val coroutineScope = rememberCoroutineScope()
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = ColorPickerColorsSize.dp),
        modifier = modifier,
        state = state,
        contentPadding = contentPadding,
        reverseLayout = false,
        verticalArrangement = Arrangement.spacedBy(15.dp),
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        userScrollEnabled = !isProcessing,
    ) {
        landscapeGridContent(
            count = itemCount,
            isProcessing = isProcessing,
            onIndexSelected = onIndexSelected,
            coroutineScope = coroutineScope,
            state = state,
            selectorState = selectorState,
            onColorSelected = onColorSelected,
            onIndexChanged = onIndexChanged,
        )
    }
}

// The first two items are the picker buttons, the rest are color swatches.
@Composable
fun LazyItemScope.portraitItemContent(
    isProcessing: Boolean,
    onIndexSelected: (Int) -> Unit,
    coroutineScope: CoroutineScope,
    state: LazyListState,
    selectorState: ColorSelectorState2,
    onColorSelected: (Color) -> Unit,
    onIndexChanged: (Int) -> Unit,
    index: Int,
) {
    // Each button's mode equals its item index, so item 0 shows the color picker drawable and item
    // 1 the palette drawable. The button's click value goes to onIndexSelected, and the item index
    // is used for the scroll.
    if (index < ColorPickerTrailingGroupStart) {
        ColorPickerButton(
            modifier = Modifier
                .fillMaxHeight()
                .padding(start = 5.dp, end = 5.dp),
            mode = index,
            onClick = { selectedIndex -> selectListSwatch(isProcessing, onIndexSelected, coroutineScope, state, index, selectedIndex) }
        )
    } else {
        // Example: item index 5 maps to colorIndex 3, which is the first swatch whose tap is
        // stored as a recent color.
        val colorIndex = index - 2
        val swatchColor = Color(selectorState.colorAt(colorIndex))
        // Selection is compared by color index, not item index, so it follows the value set by
        // updateSelectedIndex in the panel.
        val selected = selectorState.selectedIndex() == colorIndex
        // The tap passes colorIndex for the callbacks and the item index for scrolling, because
        // the two differ by the two leading buttons.
        ColorSquare(
            color = swatchColor,
            selected = selected,
            modifier = Modifier
                .size(28.dp),
            onClick = {
                launchListSelection(
                    isProcessing,
                    coroutineScope,
                    colorIndex,
                    selectorState,
                    onColorSelected,
                    onIndexChanged,
                    index,
                    state
                )
            }
        )
        // A divider follows the third swatch, matching the split in selectSwatch where swatches 0
        // to 2 are not stored as recent colors.
        if (colorIndex == 2) {
            ColorDivider(modifier = Modifier
                .padding(start = 14.dp, end = 3.dp)
                .height(18.dp))
        }
    }
}

/**
 * Uses the same index mapping as the row item, but sizes square cells by the grid's column width.
 */
@Composable
fun LazyGridItemScope.landscapeGridItemContent(
    isProcessing: Boolean,
    onIndexSelected: (Int) -> Unit,
    coroutineScope: CoroutineScope,
    state: LazyGridState,
    selectorState: ColorSelectorState2,
    onColorSelected: (Color) -> Unit,
    onIndexChanged: (Int) -> Unit,
    index: Int,
) {
    // Buttons fill the column width and stay square, so they line up with the swatch cells.
    if (index < ColorPickerTrailingGroupStart) {
        ColorPickerButton(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            mode = index,
            onClick = { selectedIndex -> selectGridSwatch(isProcessing, onIndexSelected, coroutineScope, state, index, selectedIndex) }
        )
    } else {
        val colorIndex = index - 2
        val swatchColor = Color(selectorState.colorAt(colorIndex))
        val selected = selectorState.selectedIndex() == colorIndex
        // The Box lets the divider be placed relative to the swatch cell instead of taking a grid
        // cell of its own.
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            ColorSquare(
                color = swatchColor,
                selected = selected,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f),
                onClick = {
                    launchGridSelection(
                        isProcessing,
                        coroutineScope,
                        colorIndex,
                        selectorState,
                        onColorSelected,
                        onIndexChanged,
                        index,
                        state
                    )
                }
            )

            // Aligned to the cell's end edge and pushed 8 dp outward, which is about half of the
            // 15 dp gap between columns.
            if (colorIndex == 2) {
                ColorDivider(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .offset(x = colorPickerOffsetX)
                        .height(18.dp),
                )
            }
        }
    }
}

/**
 * Horizontal shift that moves the grid divider past its cell's end edge.
 */
private val colorPickerOffsetX = 8.dp

/**
 * Emits one lazy item per index and leaves every per-index choice to portraitItemContent.
 */
private fun LazyListScope.portraitListContent(
    count: Int,
    isProcessing: Boolean,
    onIndexSelected: (Int) -> Unit,
    coroutineScope: CoroutineScope,
    state: LazyListState,
    selectorState: ColorSelectorState2,
    onColorSelected: (Color) -> Unit,
    onIndexChanged: (Int) -> Unit,
) {
    items(count) { index ->
        portraitItemContent(
            isProcessing = isProcessing,
            onIndexSelected = onIndexSelected,
            coroutineScope = coroutineScope,
            state = state,
            selectorState = selectorState,
            onColorSelected = onColorSelected,
            onIndexChanged = onIndexChanged,
            index = index,
        )
    }
}

/**
 * Grid counterpart of portraitListContent.
 */
private fun LazyGridScope.landscapeGridContent(
    count: Int,
    isProcessing: Boolean,
    onIndexSelected: (Int) -> Unit,
    coroutineScope: CoroutineScope,
    state: LazyGridState,
    selectorState: ColorSelectorState2,
    onColorSelected: (Color) -> Unit,
    onIndexChanged: (Int) -> Unit,
) {
    items(count) { index ->
        landscapeGridItemContent(
            isProcessing = isProcessing,
            onIndexSelected = onIndexSelected,
            coroutineScope = coroutineScope,
            state = state,
            selectorState = selectorState,
            onColorSelected = onColorSelected,
            onIndexChanged = onIndexChanged,
            index = index,
        )
    }
}

/**
 * Button tap path for the row. It is ignored while processing; otherwise it reports selectedIndex,
 * which holds the button's drawable id, and then scrolls to the button's item.
 */
private fun selectListSwatch(
    isProcessing: Boolean,
    onIndexSelected: (Int) -> Unit,
    coroutineScope: CoroutineScope,
    state: LazyListState,
    index: Int,
    selectedIndex: Int,
) {
    if (isProcessing) return
    onIndexSelected(selectedIndex)
    // The scroll runs in a new coroutine, so onIndexSelected has already returned before the
    // animation starts.
    coroutineScope.launch {
        with(ComposeLayoutUtils) { state.animateScrollToCenterItem(index) }
    }
}

/**
 * Grid version of selectListSwatch, which scrolls with animateScrollToItem instead.
 */
private fun selectGridSwatch(
    isProcessing: Boolean,
    onIndexSelected: (Int) -> Unit,
    coroutineScope: CoroutineScope,
    state: LazyGridState,
    index: Int,
    selectedIndex: Int,
) {
    if (isProcessing) return
    onIndexSelected(selectedIndex)
    coroutineScope.launch {
        state.animateScrollToItem(index)
    }
}

/**
 * Swatch tap path for the row. The isProcessing check uses the value captured when the item last
 * composed.
 */
private fun launchListSelection(
    isProcessing: Boolean,
    coroutineScope: CoroutineScope,
    colorIndex: Int,
    selectorState: ColorSelectorState2,
    onColorSelected: (Color) -> Unit,
    onIndexChanged: (Int) -> Unit,
    scrollIndex: Int,
    state: LazyListState,
) {
    if (isProcessing) return
    // The whole selection runs inside the coroutine because its final scroll step suspends.
    coroutineScope.launch {
        selectSwatch(colorIndex, selectorState, onColorSelected, onIndexChanged, { index ->
            with(ComposeLayoutUtils) { state.animateScrollToCenterItem(index) }
        }, scrollIndex)
    }
}

/**
 * Grid version of launchListSelection, which scrolls with animateScrollToItem.
 */
private fun launchGridSelection(
    isProcessing: Boolean,
    coroutineScope: CoroutineScope,
    colorIndex: Int,
    selectorState: ColorSelectorState2,
    onColorSelected: (Color) -> Unit,
    onIndexChanged: (Int) -> Unit,
    scrollIndex: Int,
    state: LazyGridState,
) {
    if (isProcessing) return
    coroutineScope.launch {
        selectSwatch(colorIndex, selectorState, onColorSelected, onIndexChanged, { index ->
            state.animateScrollToItem(index)
        }, scrollIndex)
    }
}

/**
 * Shared by both layouts. The scroll behavior comes in as animateScrollToItem, so the sequence of
 * steps is the same for the list and the grid.
 */
private suspend fun selectSwatch(
    colorIndex: Int,
    selectorState: ColorSelectorState2,
    onColorSelected: (Color) -> Unit,
    onIndexChanged: (Int) -> Unit,
    animateScrollToItem: suspend (Int) -> Unit,
    scrollIndex: Int,
) {
    // The index is reported first, so callers see the new index before the recent-colors update
    // and onColorSelected.
    onIndexChanged(colorIndex)
    // colorAt takes a color index, not an item index.
    val color = selectorState.colorAt(colorIndex)
    // Swatches from index 3 on are remembered as recent colors.
    if (colorIndex >= 3) {
        // Example: tapping item 6 gives colorIndex 4, so its color is stored, while item 4 gives
        // colorIndex 2 and is not stored.
        selectorState.addRecentColor(color)
    }
    // Wraps the Int color value from the state in a Compose Color for the callback.
    onColorSelected(Color(color))
    // Scrolling runs last, so both callbacks have fired before the animation suspends.
    animateScrollToItem(scrollIndex)
}

/**
 * Thin vertical line whose height and placement are set entirely by the caller's modifier.
 */
@Composable
fun ColorDivider(
    modifier: Modifier,
) {
    VerticalDivider(
        modifier = modifier,
        color = TelsaTecColors.disabledContainerColor
    )
}

/**
 * Circular swatch. Light colors get a gray outline so they stay visible, and the selected swatch
 * shows an inner ring.
 */
@Composable
fun ColorSquare(
    color: Color,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Matches opaque white exactly, so off-white colors keep the white ring.
    val isWhite = color == Color.White

    // Compositing over white first makes translucent colors count as the lighter color they appear
    // as. For example, 50% black over white has a luminance of about 0.21, well below the 0.95
    // cutoff. The value is recomputed only when color changes.
    val isBrightState = remember(color) {
        mutableStateOf(color.compositeOver(Color.White).luminance() > .95f)
    }

    // Bright swatches get a 2 dp light gray border, and all others have none.
    val borderStroke = if (isBrightState.value) {
        BorderStroke(width = 2.dp, color = Color.LightGray)
    } else {
        null
    }

    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = CircleShape,
        color = color,
        shadowElevation = 0.dp,
        border = borderStroke
    ) {
        // The ring is inset from the edge by 3.3 dp, or by 5 dp for white. It is drawn light gray
        // on white because a white ring would not show there.
        if (selected) {
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(if (isWhite) 5.dp else 3.3.dp),
                onDraw = {
                    val strokeWidth = 1.dp.toPx()
                    drawCircle(
                        color = if (isWhite) Color.LightGray else Color.White,
                        style = Stroke(width = strokeWidth)
                    )
                }
            )
        }
    }
}

/**
 * Mode 0 shows the color picker image, and any other mode shows the palette image.
 */
@Composable
fun ColorPickerButton(
    modifier: Modifier = Modifier,
    mode: Int,
    onClick: (Int) -> Unit
) {
    val resourceId = if (mode == 0) {
        R.drawable.imagefix_vignette_color_picker
    } else {
        R.drawable.imagefix_vignette_palette
    }

    // Accessibility description, chosen by mode in the same way as the image.
    val description = if (mode == 0) {
        "Color Picker"
    } else {
        "Palette"
    }

    // The click reports the drawable resource id of the button.
    Image(
        painter = painterResource(id = resourceId),
        contentDescription = description,
        modifier = modifier.clickable { onClick(resourceId) },
        contentScale = ContentScale.Fit
    )
}
