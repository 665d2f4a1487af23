/*
 * Builds a horizontal row of category chips that follows the pager and also steers it.
 * ClassificationRow owns the selected page, the row's list state and a coroutine scope, and hands
 * them to addRowItems. That row holds an import button, then an "all" chip for page 0, then one
 * chip per paged classification. The classification at paging index i stands for page i + 1 and
 * sits at row item i + 2. A tap sets the selection and scrolls the pager, and a collector on the
 * pager's current page writes the page back and centers the matching chip.
 */
package unnamed

import com.ralbenex.tutorial.refresh.itemsIndexed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import com.ralbenex.database.bean.GetStickersIdBean
import com.ralbenex.database.bean.collection.ui.CollectionItem
import com.ralbenex.stickers.R
import com.ralbenex.stickers.state.StickersState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The order of these item calls fixes the row positions that ClassificationRow's centering scroll
 * relies on, so adding an item before the chips would break the page-to-item mapping.
 */
fun LazyListScope.addRowItems(items: LazyPagingItems<GetStickersIdBean>, onImportAlbumClick: () -> Unit, shape: RoundedCornerShape, selectedIndex: MutableIntState, scope: CoroutineScope, pagerState: PagerState) {
    item { ImportAlbumButton(onClick = onImportAlbumClick, shape = shape) }
    item { AllChip(selectedIndex, scope, pagerState) }
    // index is the position in the paged list; each chip applies the one-page shift itself.
    itemsIndexed(items) { index, classification ->
        ClassificationChip(selectedIndex, scope, pagerState, index, classification)
    }
}

@Composable
fun ClassificationChip(selectedIndex: MutableIntState, scope: CoroutineScope, pagerState: PagerState, index: Int, classification: GetStickersIdBean?) {
    // Page 0 belongs to the "all" chip, so classification pages are shifted by one.
    Text(
        text = classification?.languageBean?.getResult() ?: "",
        modifier = Modifier
            .padding(horizontal = 12.5.dp, vertical = 14.dp)
            .clickable {
                // Tapping the third classification (index 2) selects page 3, and the highlight
                // test index == selectedIndex - 1 then matches only that chip.
                selectedIndex.intValue = index + 1
                // scrollToPage suspends, so it runs in the scope remembered by ClassificationRow.
                // The page collector there then sees the new current page.
                scope.launch { pagerState.scrollToPage(index + 1) }
            },
        color = if (index == selectedIndex.intValue - 1) TelsaTecColors.instance.primaryColor else Color.Black,
        style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold),
    )
}

@Composable
fun AllChip(selectedIndex: MutableIntState, scope: CoroutineScope, pagerState: PagerState) {
    // The "all" chip reuses isCollected as its selected flag, which is true only while page 0 is
    // selected.
    CollectionItem(
        isCollected = selectedIndex.intValue == 0,
        modifier = Modifier.padding(horizontal = 12.5.dp),
        onClick = {
            selectedIndex.intValue = 0
            scope.launch { pagerState.scrollToPage(0) }
        })
}

@Composable
fun ImportAlbumButton(onClick: () -> Unit, shape: RoundedCornerShape) {
    // Padding comes before clickable, so the outer margin around the shadowed box does not respond
    // to taps.
    Box(
        modifier = Modifier
            .padding(start = 18.dp, top = 9.dp, end = 12.5.dp, bottom = 9.dp)
            .clickable(onClick = onClick)
            .solidShadow(4.dp, offsetX = 0.dp, offsetY = 2.dp, shadowColor = Color(0x26333333), backgroundColor = Color.White, shape = shape),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = LocalContext.current.getString(R.string.ie_bg_import_album),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            color = TelsaTecColors.instance.primaryColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun ClassificationRow(
    modifier: Modifier = Modifier,
    state: StickersState,
    pagerState: PagerState,
    items: LazyPagingItems<GetStickersIdBean>,
    onImportAlbumClick: () -> Unit,
) {
    // Holds a pager page number, not a row item index, and 0 means the "all" chip.
    val selectedIndex = remember { mutableIntStateOf(0) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Keep the selected chip and the row position in sync with the pager.
    LaunchedEffect(pagerState) {
        // collectLatest cancels a centering scroll that is still running when the page changes
        // again, so only the scroll for the newest page finishes.
        snapshotFlow { pagerState.currentPage }.collectLatest { index ->
            selectedIndex.intValue = index
            state.pageIndex = index
            // Item 0 is the import button, so page 2 centers item 3, which is the classification
            // at index 1.
            LazyListScrollHelper.scrollToItemCentered(listState, index + 1)
        }
    }
    // Remembering the shape passes the same instance to the import button on every recomposition.
    val shape = remember { RoundedCornerShape(12.dp) }
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        state = listState,
        verticalAlignment = Alignment.CenterVertically
    ) { addRowItems(items, onImportAlbumClick, shape, selectedIndex, scope, pagerState) }
}
