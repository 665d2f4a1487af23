/*
 * Builds the overlay-mask editing panel: a controller row with a slider and an eraser toggle, a
 * horizontal category row, and a grid of mask thumbnails, all inside a composition that provides
 * the OVERLAYER net tag. OverLayer owns the shared state: the selected category index, the
 * vignette flag, the slider preview value, and the scroll states of the row and the grid. It
 * passes getters and setters for that state down through AdapterOverLayerContent to Classification
 * and MaskListContent. The slider writes either the blur radius or the mask alpha on the view
 * model, depending on the vignette flag. Picking a mask or receiving a new tab resets the flag to
 * false and the value to 80. When featherFlag is 1, the panel fills the screen and the grid takes
 * the remaining height; otherwise the grid is a fixed 200dp.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import com.ralbenex.commont.base.windowadapter.SimpleObserveAdaptiveChange
import com.ralbenex.database.bean.collection.ui.animateCollectionClickableModifier
import com.ralbenex.database.bean.collection.ui.collectionClick
import com.ralbenex.newphotofix.R
import com.ralbenex.newphotofix.controller.overlayer.OverlayerMask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Stacks the category row above the mask grid inside the caller's Column. It takes the Column's
 * scope explicitly so the grid can use Modifier.weight. The isLandscape value comes from
 * featherFlag being 1 in OverLayer.
 */
@Composable
private fun AdapterOverLayerContent(
    columnScope: ColumnScope,
    isLandscape: Boolean,
    mask: OverlayerMask,
    viewModel: MaskViewModel,
    getSelectedIntValue: () -> Int,
    setSelectedIntValue: (Int) -> Unit,
    msgListState: LazyListState,
    coroutineScope: CoroutineScope,
    setFeatherFlag: (Boolean) -> Unit,
    setSliderValue: (Float) -> Unit,
    transgridState: LazyGridState,
) {

    Classification(
        Modifier,
        mask,viewModel,
        getSelectedIntValue,
        setSelectedIntValue,
        msgListState,
        coroutineScope
    )

    // Modifier.weight is only available as a ColumnScope extension, and this function is not
    // itself a ColumnScope lambda, so the scope is re-entered here.
    with(columnScope) {
        if (isLandscape) {
            HorizontalDivider(
                color = Color(0x24000000)
            )
        }

        // The grid's mask-click handler calls setIsVignetteFlag and setFeatherValue, which are
        // OverLayer's setters for its flag and slider value. This keeps the controller panel in
        // step with a newly loaded mask.
        MaskListContent(
            modifier = Modifier
                .then(if (isLandscape) { Modifier.weight(1f) } else { Modifier.height(200.dp) })
                .fillMaxWidth(),
            mask,
                viewModel,
                getSelectedIntValue,
                setIsVignetteFlag = setFeatherFlag,
                setFeatherValue = setSliderValue,
                coroutineScope,
                transgridState
            )
    }
}

/**
 * OverLayer wraps its whole subtree in this, so the panel, the category row and every grid cell
 * all see the same tag.
 */
@Composable
fun NetTagContent(content : @Composable () -> Unit) {
    // Everything in content reads NetTag.OVERLAYER from LocalProvider.netTagLocal.
    CompositionLocalProvider(LocalProvider.netTagLocal provides NetTag.OVERLAYER, content = content)
}

/**
 * When featherFlag.value is 1, the column fills its space, the panel appears and disappears with
 * fade and expand/shrink, and the grid is weighted. Any other value uses slide animations and a
 * 200dp grid.
 */
@Composable
fun OverLayer(
    featherFlag : State<Int>,
    viewModel: MaskViewModel,
    modifier: Modifier = Modifier,
) {
    NetTagContent {
        val msgListState = rememberLazyListState()
        // The value -1 means the leading collection entry of the category row is selected, and 0
        // to n-1 index the translations. It starts at 0, but every tab change sets it to -1.
        val selectedIndex  = remember { mutableIntStateOf(0) }
        val isVignetteFlag = remember { mutableStateOf(false) }
        // This is the value the slider shows. It mirrors the blur radius when the vignette flag is
        // set and the mask alpha otherwise, and every reset puts it back to 80.
        val previewFeatherVail = remember { mutableFloatStateOf(80f) }
        val transgridState = rememberLazyGridState()
        val mask = viewModel.overlayViewModel

        // The label doubles as the mode indicator: OverlayerControllerPanel compares it with
        // imagefix_pain_transparent to pick the slider minimum, the eraser tint and the direction
        // of the toggle.
        val labelRes = remember {
            derivedStateOf {
                if (isVignetteFlag.value) {
                    R.string.imagefix_vignette_feather
                } else {
                    R.string.imagefix_pain_transparent
                }
            }
        }

        val layoutModifier = modifier.then(if (featherFlag.value == 1) Modifier.fillMaxSize() else Modifier)

        Column (modifier = layoutModifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

            // Sliding in with an offset of the full height ({ it }) makes the panel enter from
            // below its own bounds. The panel exists only while the view model reports an image.
            AnimatedVisibility(visible = viewModel.hasImage,
                enter = if (featherFlag.value == 1) {fadeIn() + expandVertically()} else { slideInVertically() { it }},
                exit = if (featherFlag.value == 1) { fadeOut() + shrinkVertically() } else { slideOutVertically() { it }}
            ) {
                OverlayerControllerPanel(
                    viewModel = viewModel,
                    labelRes = labelRes.value,
                    eraserClick = {},
                    sliderListener = rememberSeekBarListener(viewModel, onSeekChange = { brush, sliderFlag ->
                        previewFeatherVail.floatValue = brush
                        if (sliderFlag){
                            if (isVignetteFlag.value) {
                                viewModel.setBlurRadius(brush)
                            }else {
                                viewModel.setMaskAlpha(brush)
                            }
                        }
                    }),
                    modifier = Modifier.background(Color(0x99FFFFFF)).height(50.dp),
                    previewFeatherVail = previewFeatherVail.floatValue,
                    isVignetteFlag = { flag ->
                        isVignetteFlag.value = flag
                        previewFeatherVail.floatValue = if (isVignetteFlag.value) {
                            viewModel.getBlurRadius()
                        } else {
                            viewModel.getMaskAlpha()
                        }
                        viewModel.isVignette = flag
                    },
                )
            }

            // This scope is shared with the category row's click handlers, which launch the
            // animated scrolls.
            val coroutineScope = rememberCoroutineScope()
            // The mask the page was opened with from search: loaded and selected once.
            LaunchedEffect(viewModel) {
                maskSyncCoroutine(viewModel, mask, msgListState, transgridState, isVignetteFlag, previewFeatherVail, selectedIndex)
            }
            // Because the flow is collected with collectLatest, a newer tab cancels a reset still
            // suspended in scrollToItem. A null tag selects the empty key. The selection is set to
            // -1 last, so the collection entry is highlighted once the lists are back at the top
            // and the mode is back to transparency at 80.
            LaunchedEffect(viewModel){
                viewModel.overLayerTabSelected.collectLatest { tag ->
                    mask.selectKey(tag?:"")
                    msgListState.scrollToItem(0)
                    transgridState.scrollToItem(0)
                    isVignetteFlag.value = false
                    previewFeatherVail.floatValue = 80f
                    viewModel.isVignette = false
                    viewModel.setMaskAlpha(80f)
                    selectedIndex.intValue = -1
                }
            }

            // Runs when featherFlag changes and scrolls the category row back near the selected
            // chip. For a selection of 5 the anchor is 3. For -1 the anchor comes back as -1 and
            // is clamped to 0 here.
            SimpleObserveAdaptiveChange(featherFlag.value) {
                msgListState.animateScrollToItem(scrollAnchorIndex(selectedIndex.intValue).coerceAtLeast(0))
            }

            // Passing this hands the Column's scope down, so the grid's weight modifier applies to
            // this Column.
            AdapterOverLayerContent(this,
                featherFlag.value == 1,
                mask,
                viewModel,
                getSelectedIntValue = { selectedIndex.intValue },
                setSelectedIntValue = { selectedIndex.intValue = it },
                msgListState,
                coroutineScope,
                setFeatherFlag = {
                    isVignetteFlag.value = it
                },
                setSliderValue  = {
                    previewFeatherVail.floatValue = it
                },
                transgridState
            )

        }
    }
}

@Composable
private fun Classification(
    modifier: Modifier = Modifier,
    mask: OverlayerMask,
    viewModel: MaskViewModel,
    getSelectedIntValue: () -> Int,
    setSelectedIntValue: (Int) -> Unit,
    msgListState: LazyListState,
    coroutineScope: CoroutineScope,
) {
    // Row position 0 is the collection entry and translations occupy positions 1 to n. The
    // selection index therefore runs one behind the row position, and -1 maps to position 0.
    LazyRow(
        modifier
            .background(Color.White)
            .fillMaxWidth()
            .heightIn(min = 32.dp), msgListState,
        contentPadding = PaddingValues(horizontal = 15.dp),
        flingBehavior = ScrollableDefaults.flingBehavior(),
        horizontalArrangement = Arrangement.spacedBy( 30.dp ),
        verticalAlignment = Alignment.CenterVertically){
            item {
                val selectedIndex  = getSelectedIntValue()

                // Unlike the translation chips, this entry is not disabled while the view model is
                // loading or busy.
                animateCollectionClickableModifier(
                    selected = selectedIndex == -1,
                ) {
                    setSelectedIntValue(-1)
                    mask.reselectCurrentKey()
                    coroutineScope.launch { msgListState.animateScrollToItem(0) }
                }
            }
        // While maskBean is null, the row holds only the collection entry.
        mask.maskBean.value?.let { tr ->
            items(count = tr.translations.size) {indexed ->
                val selectedIndex  = getSelectedIntValue()
                // A translation without a formatted label shows as an empty chip that still takes
                // its slot and stays clickable.
                val text = tr.translations[indexed].formatLanguage() ?:""

                Text(text,
                    modifier = Modifier.clickable(enabled = !viewModel.isLoading() && !viewModel.isBusy()) {
                        setSelectedIntValue(indexed)
                        mask.selectKey(tr.translations[indexed].key ?:"")
                        // Scrolling to row position indexed - 2 leaves the tapped chip, which sits
                        // at position indexed + 1, third from the start. For example, tapping
                        // index 4 scrolls to 2. For taps on index 0 or 1 the anchor is the index
                        // itself.
                        coroutineScope.launch { msgListState.animateScrollToItem(scrollAnchorIndex(indexed)) }
                    },
                    style = TextStyle(color= if (selectedIndex == indexed) Color(0xFF3D73FF) else Color.Black, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                )
            }
        }
    }
}

/**
 * Draws one grid thumbnail with its badges. It counts as selected when the view model's current
 * mask equals this cell's item.
 */
@Composable
private fun MaskItem(
    modifier: Modifier = Modifier,
    selectedIndex: Int,
    index: Int,
    mask: OverlayerMask,
    currentItem: MaskMaterialDrawBean?,
    coroutineScope: CoroutineScope,
    selectTrans: (MaskMaterialDrawBean) -> Unit
) {

    val context = LocalContext.current

    // Wrapping currentItem lets the derivedStateOf below, which is keyed only on item, read the
    // latest selection without being rebuilt on every selection change.
    val data = rememberUpdatedState(currentItem)

    val item = mask.maskItems[index]

    val isSelectFlag = remember(item) {
        derivedStateOf {
            data.value == item
        }
    }

    Surface (
        color  = Color(173, 186, 203, 255),
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .collectionClick(
                (!isSelectFlag.value),
                item,
                mask.maskTypeLoader,
                coroutineScope,
                selectTrans
            ),
        shape = RoundedCornerShape(12.dp)
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The reload counter is both a remember key and a memory-cache key extra. Bumping
            // mask.reload therefore builds a new request that does not hit the previously cached
            // bitmap.
            AsyncImage(model = remember(mask.reload.intValue, item) {
                ImageRequest.Builder(context).data(item.bean.previewImage).memoryCacheKeyExtra("reload", mask.reload.intValue.toString()).build()
            }, contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // The VIP badge appears only when isVip() yields exactly true.
            if (mask.maskItems[index].bean.isVip() == true) {
               Image(painterResource(com.ralbenex.newphotofix.R.drawable.imagefix_overlayer_right_top_vip),
                   contentDescription = "top",
                   modifier = Modifier.align(alignment = Alignment.TopEnd))
            }

            // The cache state picks the overlay: -1 shows the download badge, 2 shows the spinner,
            // and any other value allows the selected overlay.
            val hs = item.bean.cacheState.collectAsState()

            if (hs.value == -1) {
               Image(painterResource(com.ralbenex.commont.R.drawable.ic_bb_download), contentDescription = null,
                  modifier = Modifier
                      .align(Alignment.BottomStart)
                      .padding(start = 3.dp, bottom = 3.dp)
                     .size(12.dp)
                     .background(
                         brush = Brush.linearGradient(
                             listOf(
                                 Color(0f, 0f, 0f, 0.8f),
                                 Color(0.306f, 0.306f, 0.306f, 0.8f)
                             )
                         ),
                         shape = CircleShape
                     )
              )
            }else if (hs.value == 2) {
                ChrysanthemumLoading(modifier = Modifier
                        .fillMaxWidth(0.3f)
                        .aspectRatio(1f)
                        .align(Alignment.Center),
                    color = Color(0xFF929292),
                    strokeCap = StrokeCap.Round,
                    dotCount = 8,
                )
            } else {
                // The selected overlay is drawn only when the cache state is neither -1 nor 2, so
                // a selected cell that is downloading shows the spinner instead.
                if (isSelectFlag.value) {
                    Box(modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0x99888888)), contentAlignment = Alignment.TopStart
                    ) {
                        Image(painterResource(com.ralbenex.newphotofix.R.drawable.ie_bg_selected),
                            contentDescription = "",
                            modifier = Modifier.align(Alignment.Center),
                        )
                    }
                }
            }

            // Collection tags are hidden while the collection entry (index -1) is the active
            // category.
            if (selectedIndex != -1) {
                CollectionTag(
                    Modifier.align(Alignment.BottomEnd).padding(end = 3.dp, bottom = 3.dp), item,
                )
            }

            // The tip is attached only to the first cell and only outside the collection view, so
            // it appears at most once per grid.
            if (index == 0) {
                if (selectedIndex != -1) {
                    ShowCollectionTip(mask.maskTypeLoader)
                }
            }
        }
    }

}

@Composable
private fun MaskListContent(
    modifier: Modifier = Modifier,
    mask: OverlayerMask,
    viewModel: MaskViewModel,
    getSelectedIntValue: () -> Int,
    setIsVignetteFlag: (Boolean) -> Unit,
    setFeatherValue: (Float) -> Unit,
    coroutineScope: CoroutineScope,
    transgridState: LazyGridState,
) {
    // The adaptive columns fit as many 60dp-minimum cells as the width allows. The empty-state
    // layout is shown while the mask has no items.
    LazyVerticalGrid(
        modifier = modifier.background(Color.White).emptyCollectionLayout(
            visible = mask.isEmpty(),
            bgColor = Color.White
        ), contentPadding = PaddingValues(
            start = 5.dp,
            top = 10.dp,
            bottom = 20.dp,
            end = 5.dp,
        ),
        state          = transgridState,
        columns        = GridCells.Adaptive(minSize = 60.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {

        // Items are keyed by bean.id, so ids must be unique within maskItems. LazyVerticalGrid
        // throws on a duplicate key.
        items(
            count = mask.maskItems.size,
            key    = {
                mask.maskItems[it].bean.id
            }
        ) { index ->
            MaskItem(Modifier, getSelectedIntValue(),
                index = index,
                mask, viewModel.currentMaskValue,
                coroutineScope
            ) {

                // Clicks are dropped while loading or busy. The view-model vignette flag is
                // cleared before loadMask, and the alpha is then set to 80. The local slider value
                // and flag are set to match, so the panel shows transparency at 80 for the new
                // mask.
                if (!viewModel.isLoading() && !viewModel.isBusy()) {
                    viewModel.isVignette = false
                    viewModel.loadMask(it)
                    viewModel.setMaskAlpha(80f)
                    setFeatherValue(80F)
                    setIsVignetteFlag(false)
                }
            }
        }
    }
}

/**
 * Reads the current mode from labelRes alone. imagefix_pain_transparent means transparency mode,
 * and any other label means vignette mode.
 */
@Composable
private fun OverlayerControllerPanel(
    viewModel: MaskViewModel,
    labelRes: Int,
    eraserClick: () -> Unit,
    sliderListener: SliderListener,
    modifier : Modifier = Modifier,
    previewFeatherVail: Float,
    isVignetteFlag: (Boolean) -> Unit,
) {

    Row (
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The range runs from 1 to 100 in transparency mode and from 0 to 100 in feather mode. The
        // slider is disabled while the view model is loading or busy.
        TopTextSeekBar( labelRes,
            previewFeatherVail,
            if (labelRes == com.ralbenex.newphotofix.R.string.imagefix_pain_transparent) 1f else 0f,
            100f,
            Modifier
                .padding(start = 10.dp, top  = 5.dp, end = 10.dp, bottom = 5.dp)
                .weight(1f),
            enabled = !viewModel.isLoading() && !viewModel.isBusy(), listener = sliderListener)
        VerticalDivider(
            Modifier
                .height(20.dp)
                .align(Alignment.CenterVertically))

        Image(
            painter = painterResource(id = com.ralbenex.newphotofix.R.drawable.mask_eraser),
            contentDescription = "test",
            colorFilter = if (labelRes == com.ralbenex.newphotofix.R.string.imagefix_pain_transparent) null else ColorFilter.tint(Color(0xFF3D73FF)),
            modifier = Modifier
                .clickable (enabled = !viewModel.isLoading() && !viewModel.isBusy() ) {
                    // The toggle asks for vignette mode when currently in transparency mode, and
                    // for transparency mode otherwise. eraserClick runs before the mode callback.
                    val isVignette = labelRes == com.ralbenex.newphotofix.R.string.imagefix_pain_transparent
                    eraserClick()
                    isVignetteFlag(isVignette)
                }
                .align(Alignment.CenterVertically)
                .padding(start = 18.dp, end = 18.dp)
        )
    }
}

// Two positions before the given index, or the index itself when that would fall below zero.
fun scrollAnchorIndex(index: Int): Int {
    // For example, 5 gives 3, 1 gives 1, 0 gives 0, and -1 gives -1, so callers that may pass -1
    // clamp the result themselves.
    val target = index - 2
    if (target < 0) {
        return index
    }
    return target
}
