/*
 * Drives a multi-select gallery screen in which every tap on a grid cell adds a fresh, tagged copy
 * of that file to the view model's selected list, so the same file can be selected several times.
 * GalleryContent draws the paged grid and a floating reopen button. GalleryBottomContent draws a
 * sliding tray that lists the current selection. Both share the expanded flag, and they share the
 * list state that ExpandContent publishes so the grid can scroll the tray after an add. Each grid
 * cell keeps its own short-lived state for the "+n" flash shown on a tap.
 */
package unnamed

import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import coil3.compose.AsyncImage
import com.ralbenex.album.GalleryViewModel
import com.ralbenex.album.R
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.album.strategy.GridGalleryGridCells
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds per-instance UI state in the expanded and listState fields and in tagCounter, so one
 * instance should serve one gallery screen.
 */
class PuzzleGalleryStrategy : GalleryStrategy {

    val isSingleSelect: Boolean get() = false
    val isSelectable: Boolean get() = true
    override val completeTextRes: Int get() = R.string.album_next
    val isCropEnabled: Boolean get() = true
    override val isPagingEnabled: Boolean get() = true

    override fun isBottomVisible(): Boolean = true

    /**
     * Counts upward from zero, so the first tag handed out is 1 and every tag is positive.
     */
    private val tagCounter = AtomicInteger(0)
    /**
     * Starts true, so the tray opens as soon as the first file is selected. Neither emptying the
     * selection nor anything else here resets it.
     */
    private val expanded = mutableStateOf(true)
    /**
     * Stays null until ExpandContent has composed at least once. Until then a grid add triggers no
     * scroll.
     */
    private var listState: LazyListState? = null

    /**
     * Reads the selection limit from the intent and falls back to 9 when the extra is absent. A
     * null intent leaves the view model's limit unchanged.
     */
    override fun prepareIntent(intent: Intent?, viewModel: GalleryViewModel) {
        if (intent == null) return
        viewModel.setMaxSelectCount(intent.getIntExtra("KEY_MAX_SELECT", 9))
    }

    @Composable
    override fun Execute(enabled: Boolean) {
        // this strategy has nothing to execute
    }

    /**
     * Gives a tagged entry its positive tag as its key. An untagged entry gets the negated index
     * instead (index 3 becomes -3), which cannot collide with a tag.
     */
    private fun getItemKey(viewModel: GalleryViewModel, index: Int): Any {
        return viewModel.selectedFiles[index].tag ?: -index
    }

    /**
     * Emits one square thumbnail per selected entry. Tapping a thumbnail removes that entry from
     * the selection.
     */
    private fun LazyListScope.populateSelectList(viewModel: GalleryViewModel) {
        items(
            count = viewModel.selectedFiles.size,
            key = { index -> getItemKey(viewModel, index) },
        ) { index ->
            val entry = viewModel.selectedFiles[index]
            // Each tile takes a quarter of the row's width, capped at 100 dp, and is then made
            // square. animateItem animates the neighbouring tiles when an entry is removed.
            Box(
                Modifier
                    .requiredWidthIn(max = 100.dp)
                    .fillParentMaxWidth(.25f)
                    .requiredWidthIn(max = 100.dp)
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(2.dp))
                    .animateItem()
                    .clickable {
                        // Finds the entry by identity rather than by the captured index, because
                        // earlier removals can shift indices. Copies of the same file are distinct
                        // objects, so only the tapped copy is removed. Nothing happens if the
                        // entry is already gone.
                        val current = viewModel.selectedFiles.indexOfFirst { it === entry }
                        if (current >= 0) viewModel.selectedFiles.removeAt(current)
                    }
            ) {
                val file = viewModel.selectedFiles[index]
                AsyncImage(
                    model = file.source,
                    contentDescription = file.displayName,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )


                // Covers the thumbnail with a half-transparent black layer so the white clear icon
                // stays readable.
                Spacer(modifier = Modifier
                    .fillMaxSize()
                    .background(color = Color(0x80000000)))

                Icon(
                    imageVector = Icons.Default.Clear,
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.Center),
                    tint = Color.White
                )
            }
        }
    }


    /**
     * Thin wrapper that hosts the selection thumbnails in a horizontal lazy row spaced 10 dp
     * apart. It uses the caller's list state so the grid can scroll it.
     */
    @Composable
    private fun SelectList(
        modifier: Modifier,
        state: LazyListState = rememberLazyListState(),
        viewModel: GalleryViewModel
    ) {

        LazyRow(
            modifier = modifier,
            state = state,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {

            populateSelectList(viewModel)

        }
    }

    /**
     * Renders the paged media grid inside EmptyLayout, together with a collapsed-tray button in
     * the bottom-end corner.
     */
    @Composable
    override fun GalleryContent(
        state: LazyGridState,
        viewModel: GalleryViewModel,
        pagingItems: LazyPagingItems<MediaFile>,
        requestFile: (MediaFile?) -> Unit
    ) {
        // True only when the pager has no items and has reached the end of appending, that is, a
        // finished and empty load. This value is what EmptyLayout receives.
        val loadingState by remember(pagingItems) {
            derivedStateOf(structuralEqualityPolicy()) {
                pagingItems.itemCount == 0 && pagingItems.loadState.append.endOfPaginationReached
            }
        }

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            val scope = rememberCoroutineScope()
            EmptyLayout(
                Modifier.fillMaxSize(),
                loadingState
            ) {
                LazyVerticalGrid(
                    columns = GridGalleryGridCells(),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 13.5.dp),
                    state = state,
                ) {
                    // Cell taps arrive here after galleryItemContent's own handling. When the view
                    // model reports selectable, the file goes to the caller's requestFile;
                    // otherwise a non-null file is copied and added to the selection.
                    galleryItemContent(viewModel, pagingItems) { file ->
                        if (viewModel.isSelectable()) {
                            requestFile(file)
                        } else if (file != null) {
                            // Copies the file before tagging it, so each selection of the same
                            // file gets its own object and its own unique tag. Those become
                            // distinct tray keys: selecting one file twice gives tags such as 4
                            // and 5.
                            val item = file.copy()
                            item.tag = tagCounter.incrementAndGet()
                            val added = viewModel.addSelectedFile(item)

                            if (added) {
                                // Waits 100 ms, then reads the last index of the selection and
                                // scrolls the tray so that item sits at the end, animating over
                                // 500 ms. No scroll happens if the tray has never been shown.
                                scope.launch {
                                    delay(100)
                                    val scrollIndex = viewModel.selectedFiles.lastIndex
                                    listState?.let {
                                        with(ComposeLayoutUtils) { it.scrollToItemAtEnd(
                                            scrollIndex,
                                            tween(500)
                                        ) }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The tray is shown only while expanded and while at least one file is selected. The
            // button below takes the opposite case, so exactly one of the two appears whenever
            // there is a selection, and neither appears when the selection is empty.
            val expandedVisible by remember {
                derivedStateOf(structuralEqualityPolicy()) {
                    expanded.value && viewModel.selectedFiles.size > 0
                }
            }
            val buttonVisible by remember {
                derivedStateOf {
                    !expandedVisible && viewModel.selectedFiles.size > 0
                }
            }

            if (buttonVisible) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 13.5.dp, bottom = 54.dp)
                        .size(42.dp)
                        .solidBorder(
                            10.dp,
                            0.dp,
                            6.dp,
                            Color(0x755794FE),
                            Color.White,
                            CircleShape,
                        )
                        .clickable {
                            // Reopens the tray. Since the selection is non-empty here,
                            // buttonVisible turns false and the button disappears.
                            expanded.value = true
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_chevron_up),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(9.dp),
                        contentScale = ContentScale.Fit
                    )

                    // Badge showing how many entries are selected, in an 18 dp circle overlapping
                    // the button's top-end corner.
                    val selectedCount = viewModel.selectedFiles.size
                    if (selectedCount != 0) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .offset(x = 4.dp, y = (-4).dp)
                                .size(18.dp)
                                .background(
                                    color = Color(0xFF3D73FF),
                                    shape = CircleShape
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = selectedCount.toString(),
                                color = Color.White,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one grid cell per paged item. Each cell keeps remembered state for the "+n" flash: a
     * restart counter, the text and the overlay alpha.
     */
    fun LazyGridScope.galleryItemContent(
        viewModel: GalleryViewModel,
        pagingItems: LazyPagingItems<MediaFile>,
        requestFile: (MediaFile?) -> Unit
    ) {
        addPagingItems(pagingItems) { item ->
            val selectedCountVisibleState = remember { mutableIntStateOf(Int.MIN_VALUE) }
            val selectionText = remember { mutableStateOf("") }
            val alpha = remember { mutableFloatStateOf(0f) }

            // Skips the flash for placeholder items, in selectable mode, and once the selection is
            // at or above the limit; in those cases it only forwards the tap. Otherwise the text
            // shows the count after this add: with two copies already selected it shows "+3". The
            // text is set before requestFile runs, so it does not depend on whether the add
            // succeeds.
            fun onClick() {
                if (item == null || viewModel.isSelectable() || viewModel.selectedFiles.size >= viewModel.getMaxSelectCount()) {
                    requestFile(item)
                    return
                }

                val selectedNum = viewModel.selectedFiles.count { it.uri == item.uri }
                selectionText.value = String.format("+%d", selectedNum + 1)
                selectedCountVisibleState.intValue += 1

                requestFile(item)

            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .padding(horizontal = 2.5.dp, vertical = 6.dp)
                    .clickable {
                        onClick()
                    },
                contentAlignment = Alignment.BottomEnd,
            ) {

                AsyncImage(
                    model = item?.source,
                    contentDescription = item?.displayName,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(2.dp)),
                    contentScale = ContentScale.Crop
                )
                // Composes the overlay only while the alpha is above zero, so idle cells carry no
                // extra layout.
                val selectedVisible by remember {
                    derivedStateOf(structuralEqualityPolicy()) {
                        alpha.floatValue > 0f
                    }
                }
                if (selectedVisible) {
                    // The alpha is applied in the graphics layer, so animation frames redraw the
                    // overlay without recomposing it.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer { this.alpha = alpha.floatValue }
                            .border(2.dp, viewModel.getAccentColor())
                            .background(
                                Color(0, 0, 0, 80),
                                RoundedCornerShape(2.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = selectionText.value,
                            modifier = Modifier,
                            color = Color.White,
                            fontSize = 30.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }

            // No effect runs until a cell's first counted tap, because the text starts out empty.
            if (selectionText.value.isNotEmpty()) {
                // Restarts on every counted tap and cancels any fade still running. It fades in
                // over 250 ms, holds for 50 ms, then fades out over 250 ms, ending at alpha 0,
                // which removes the overlay.
                LaunchedEffect(selectedCountVisibleState.intValue, selectionText.value) {
                    val motionSpec = tween<Float>(250, easing = LinearOutSlowInEasing)
                    animate(0f, 1f, animationSpec = motionSpec) { value, _ ->
                        alpha.floatValue = value
                    }

                    delay(50)
                    animate(1f, 0f, animationSpec = motionSpec) { value, _ ->
                        alpha.floatValue = value
                    }
                }
            }
        }
    }

    /**
     * Slides the selection tray up from below its own height while expandedVisible is true, and
     * back down when it turns false.
     */
    @Composable
    override fun GalleryBottomContent(
        contentType: MediaType2,
        viewModel: GalleryViewModel
    ) {
        val expandedVisible by remember {
            derivedStateOf(structuralEqualityPolicy()) {
                expanded.value && viewModel.selectedFiles.isNotEmpty()
            }
        }
        AnimatedVisibility(
            visible = expandedVisible,
            modifier = Modifier.fillMaxWidth(),
            enter = slideIn { IntOffset(0, it.height) },
            exit = slideOut { IntOffset(0, it.height) }
        ) {
            // The tray leaves composition whenever it is hidden. A new list state is therefore
            // seeded from the last published state's first visible item and offset, so reopening
            // restores the previous scroll position.
            val innerScrollState = listState
            val listState = rememberLazyListState(
                innerScrollState?.firstVisibleItemIndex ?: 0,
                innerScrollState?.firstVisibleItemScrollOffset ?: 0
            )
            ExpandContent(
                listState,
                viewModel
            )
        }
    }

    /**
     * Draws the tray: a count line, the thumbnail row and a collapse chevron.
     */
    @Composable
    private fun ExpandContent(state: LazyListState, viewModel: GalleryViewModel) {
        // Publishes the tray's list state to the field after each successful composition. This
        // gives the grid's add handler the row that is actually on screen.
        SideEffect { listState = state }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .solidBorder(
                    10.dp,
                    0.dp,
                    (-4).dp,
                    Color(0x14000000),
                    Color.White,
                    RoundedCornerShape(12.dp, 12.dp, 0.dp, 0.dp),
                )
                .pointerInput(Unit) {
                    // empty pointer handler
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Text such as "3/9" appears only when the limit is exactly 9. For any other limit the
            // line is an empty string. The English locale keeps the digits ASCII.
            val countText by remember {
                derivedStateOf(structuralEqualityPolicy()) {
                    if (viewModel.getMaxSelectCount() == 9) String.format(
                        Locale.ENGLISH,
                        "%d/%d",
                        viewModel.selectedFiles.size,
                        viewModel.getMaxSelectCount()
                    ) else ""
                }
            }

            Text(
                text = countText,
                modifier = Modifier.padding(start = 16.dp, top = 8.dp),
                color = Color(0x800F172A),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp, bottom = 24.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The row takes all width left over after the chevron, through weight(1f).
                SelectList(
                    state = state,
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .weight(1f),
                    viewModel = viewModel
                )

                // Collapses the tray. The inner padding enlarges the tap target around the 26 dp
                // icon, and the outer padding sits outside the clickable area.
                Image(
                    painter = painterResource(R.drawable.ic_chevron_down),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(horizontal = 13.dp)
                        .clickable { expanded.value = false }
                        .padding(7.dp)
                        .size(26.dp)
                )
            }
        }
    }

}
