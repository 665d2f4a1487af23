package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.R
import com.ralbenex.puzzle.controller.background.TextureContentUI
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer

/**
 * Supplies the lazy-list key for each loaded classification, so the row can follow an item across
 * paging reloads; since keys must be unique within the row, two loaded classifications with the
 * same className cannot appear together.
 */
fun classificationKey(it: PuzzleTypeClassification): Any {
    return it.className
}

/**
 * Every loaded classification reports the same content type, so their slots can be reused for one
 * another but never for the import entry, whose content type is its own object.
 */
fun classificationContentType(it: PuzzleTypeClassification): Any {
    return 1
}

// Returns null when the index is out of range or the lookup fails
fun <T : Any> LazyPagingItems<T>.getItemOrNull(index: Int): T? {
    // A negative index passes the bound check, makes get throw, and ends up as null through the
    // catch. For an in-range index, LazyPagingItems.get also tells paging that the position was
    // accessed, which can start loading nearby pages. Example: with itemCount 5, index 5 returns
    // null without calling get.
    try {
        if (index < itemCount) return get(index)
    } catch (e: Exception) {
        return null
    }
    return null
}


@Composable
fun newBgContent(
    model: PuzzleViewModel,
    items: LazyPagingItems<PuzzleTypeClassification>,
    state: LazyListState,
    pagerState: PagerState,
    onUiPaintClassificationClick: (Int, PuzzleTypeClassification) -> Unit,
    textureRepository: PuzzleTextureRepository,
    onUnfoldTypeClick: (PuzzleStateBase, PuzzleTypeClassification, Int) -> Unit,
    puzzleState: PuzzleStateBase?,
    unfolded: Boolean
) {
    // When folded, the panel is a fixed 108dp strip, so after the 44dp classification row the
    // texture area gets the remaining 64dp through its weight. When unfolded, the panel takes the
    // whole available space.
    val modifier: Modifier = if (unfolded) {
        Modifier.fillMaxSize()
    } else {
        Modifier
            .fillMaxWidth()
            .height(108.dp)
            .background(model.history.backgroundColor())
    }
    Column(
        Modifier
            .fillMaxWidth()
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The pager's current page is used as an index into the same paging list, so page 2
        // highlights the item at index 2. The highlight is null, with nothing selected, while that
        // item is not loaded or the page is out of range.
        Classification(
            items = items,
            state = state,
            selected = items.getItemOrNull(pagerState.currentPage),
            onClick = onUiPaintClassificationClick
        )
        // The weight gives the texture area all of the Column height left after the classification
        // row.
        TextureContentUI(
            unfolded,
            Modifier.weight(1f),
            items,
            pagerState,
            textureRepository,
            onUnfoldTypeClick,
            puzzleState
        )
    }
}


@Composable
fun NewBgUI(
    num: Int,
    x: Boolean,
    model: PuzzleViewModel,
    items: LazyPagingItems<PuzzleTypeClassification>,
    state: LazyListState,
    textureRepository: PuzzleTextureRepository,
    pagerState: PagerState,
    onUnfoldTypeClick: (PuzzleStateBase, PuzzleTypeClassification, Int) -> Unit,
    onUiPaintClassificationClick: (Int, PuzzleTypeClassification) -> Unit,
    puzzleState: PuzzleStateBase?,
) {
    // The content lambda's parameter is forwarded as the unfolded flag, which switches
    // newBgContent between its folded and unfolded layouts. num and x are passed through
    // unchanged.
    AdapterUnfoldUI(
        num,
        x,
        content = {
            newBgContent(
                model, items, state, pagerState, onUiPaintClassificationClick, textureRepository,
                onUnfoldTypeClick, puzzleState, it
            )
        })
}


/**
 * The placeholder is always visible: a gray shape with a white shimmer, sized by the caller's
 * modifier.
 */
@Composable
fun PlaceholderSpace(modifier: Modifier, shape: Shape = CircleShape) = Spacer(
    modifier.placeholder(
        visible = true,
        color = Color.Gray,
        shape = shape,
        highlight = PlaceholderHighlight.shimmer(highlightColor = Color.White),
    )
)

// 分类
@Composable
fun Classification(
    modifier: Modifier = Modifier,
    items: LazyPagingItems<PuzzleTypeClassification>,
    state: LazyListState,
    selected: PuzzleTypeClassification?,
    onClick: (Int, PuzzleTypeClassification) -> Unit,
) {
    val context = LocalContext.current
    // remember keeps one instance across recompositions, so the import entry's key and content
    // type stay stable from frame to frame.
    val importItem = remember {
        PuzzleTypeClassification(
            context.getString(R.string.bg_import_album),
            "Import", 0
        )
    }
    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp),
        state = state,
        contentPadding = PaddingValues(0.dp, 0.dp),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The import entry shares the key space with classifications keyed by className, and
        // lazy-list keys must be unique, so no loaded classification may use the label "Import".
        // Its contentType is the object itself, so its slot is never reused for a classification.
        item(key = importItem.className, contentType = importItem) {
            // The index -1 marks the import entry for onClick, because loaded classifications
            // report their paging index, starting at 0.
            ImportItem(importItem) { onClick(-1, importItem) }
        }
        items(
            count = items.itemCount,
            key = items.itemKey(::classificationKey),
            contentType = items.itemContentType(::classificationContentType)
        ) {
            // it is the paging index, not the row position, because the import entry takes row
            // position 0. A null result means the item is not loaded yet, and a 74×24dp shimmer
            // takes its place.
            items[it]?.let { classification ->
                ClassificationItem(
                    item = classification,
                    selected = selected == classification,
                ) { onClick(it, classification) }
            } ?: PlaceholderSpace(Modifier.size(74.dp, 24.dp))
        }
    }
}

// 分类元素
@Composable
fun ClassificationItem(
    item: PuzzleTypeClassification,
    selected: Boolean,
    onClick: () -> Unit
) {
    // A selected item is drawn semibold in blue, and all others are normal weight in a translucent
    // dark color.
    Text(
        modifier = Modifier.clickable { onClick() },
        text = item.name,
        fontSize = 14.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        color = if (selected) Color(0xFF3D73FF) else Color(0xCC0F172A)
    )
}

@Composable
fun ImportItem(
    item: PuzzleTypeClassification,
    onClick: () -> Unit
) {
    // The padding is applied before clickable, so the padded margin does not respond to taps. Only
    // the bordered box does.
    Box(
        modifier = Modifier
            .padding(18.dp, 9.dp, 12.5.dp, 9.dp)
            .clickable { onClick() }
            .solidBorder(4.dp, 0.dp, 2.dp, Color(0x26333333), Color.White, RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            modifier = Modifier.padding(10.dp, 5.dp),
            text = item.name,
            color = Color(0xFF3D73FF),
            textAlign = TextAlign.Center,
            style = TextStyle(
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        )
    }
}
