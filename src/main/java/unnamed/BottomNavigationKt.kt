/*
 * Builds a bottom tool bar with a horizontally reorderable row of tool items, an optional fixed
 * item for the current picture mode, and a popup grid of all tools. One BottomSheetDragState is
 * shared by padding, custom drawing, the row's vertical drag gesture and the popup's visibility.
 * One ComposeLazyListDragHelper gives the item order to both the row and the grid, so reordering
 * in the row also reorders the grid. Every tool click first checks BaseActivity.isFastClick and
 * then goes to applySelectedController with the item's functionId.
 */
package unnamed

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup

import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.reorderable.ComposeLazyListDragHelper
import com.ralbenex.commont.reorderable.LazyDragRow
import com.ralbenex.commont.reorderable.LazyItemHost
import com.ralbenex.commont.reorderable.rememberReorderState
import com.ralbenex.newphotofix.ui.applySelectedController

/**
 * Bottom navigation bar with a reorderable list of tools and an expandable grid popup.
 */
@Composable
fun BottomNavigation(
    modifier: Modifier = Modifier,
    isSinglePicture: Boolean,
    helper: PhotoFixToolsHelper?,
    onEditChanged: (Boolean) -> Unit,
    onAlgoApplier: (Int) -> BaseImageFixController?,
) {
    // Without a tools helper nothing is composed; tools is the non-null value used from here on.
    val tools = helper ?: return

    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // Remembered with no keys, so the drag state is built once for this call site and keeps the
    // first density and scope it saw.
    val sheetDragState = remember {
        BottomSheetDragState(
            density = density,
            scope = scope
        )
    }
    // The block calls updateFunctionList only when tools or isSinglePicture changes, not on every
    // recomposition, and it returns the same helper object.
    val helper = remember(tools, isSinglePicture) {
        tools.updateFunctionList(isSinglePicture, true)
        tools
    }
    val listState = rememberLazyListState()
    // Keying on helper rebuilds the drag helper after each function-list update, so it never works
    // from a list that is out of date.
    val dragHelper = remember(listState, helper) {
        ComposeLazyListDragHelper(helper)
    }

    // Read on every recomposition; a null result means no fixed item is placed to the right of the
    // row.
    val selectedSingleItem = tools.getFunctionFor(isSinglePicture)

    Box(
        modifier = modifier
            .background(Color(0xE6FFFFFF))
            .padding(sheetDragState.indicatorSheetValue.paddingValues)
            .onSizeChanged { sheetDragState.size = it }
            .drawWithContent {
                // Children are drawn only while the sheet is Hidden; in any other state the box
                // paints the theme background and a shaped shadow instead. The expanded grid is
                // not affected, because Popup draws in its own window.
                if (sheetDragState.sheetValue == SheetValue.Hidden) {
                    drawContent()
                } else {
                    // The theme colour is stored as a packed ULong, so it is rebuilt as a Color
                    // and turned into ARGB for the native canvas.
                    drawContext.canvas.nativeCanvas.drawColor(Color(sheetDragState.indicatorSheetValue.backgroundColor.toULong()).toArgb())
                    // The shadow starts below the theme's top inset. With a 400px-high box and a
                    // 24dp inset at density 2, headerHeight is 48px and the shadow covers the
                    // remaining 352px starting at y = 48.
                    val headerHeight = sheetDragState.indicatorSheetValue.paddingValues.calculateTopPadding().toPx()
                    val panelSize = size.copy(height = size.height - headerHeight)
                    with(sheetDragState) {
                        drawShapeShadow(
                            offsetY = headerHeight,
                            drawSize = panelSize,
                            shape = indicatorSheetValue.cornerShape
                        )
                    }
                }
            }
    ) {
        // Visible only in the Expanded state, sized by computeMaxOffset. A dismiss collapses the
        // sheet.
        NavigationExpend(
            visible = sheetDragState.sheetValue == SheetValue.Expanded,
            hd = sheetDragState.indicatorSheetValue,
            contentSize = sheetDragState.computeMaxOffset(),
            onDismiss = { sheetDragState.collapse() },
            functions = dragHelper.currentList(),
            onEditChanged = onEditChanged,
            onAlgoApplier = onAlgoApplier,
        )
        // The theme margin sets the gap between the reorderable row and the fixed item.
        Row(
            horizontalArrangement = Arrangement.spacedBy(sheetDragState.indicatorSheetValue.margin.dp)
        ) {
            // weight(1f) gives the row whatever width the optional fixed item leaves. Vertical
            // drag deltas go to draggableState, and show() and hide() bracket each gesture.
            BottomNavigationContent(
                modifier = Modifier
                    .weight(1f)
                    .drawBehind {
                        // The left-shape shadow is drawn first and drawShadow on top of it, both
                        // behind the row's items.
                        with(sheetDragState) {
                            drawShapeShadow(shape = indicatorSheetValue.leftShape)
                            drawShadow()
                        }
                    }
                    .draggable(
                        state = sheetDragState.draggableState,
                        orientation = Orientation.Vertical,
                        onDragStarted = { sheetDragState.show() },
                        onDragStopped = { sheetDragState.hide() }
                    ),
                lazyListState = listState,
                keySource = helper,
                dragHelper = dragHelper,
                onEditChanged = onEditChanged,
                onAlgoApplier = onAlgoApplier
            )

            // Unlike row and grid items, the fixed item does not clear its selection before it is
            // applied.
            selectedSingleItem?.let { item ->
                ItemContent(
                    modifier = Modifier
                        .drawBehind {
                            with(sheetDragState) { drawShapeShadow(shape = indicatorSheetValue.rightShape) }
                        },
                    item = item,
                    onClick = {
                        if (!BaseActivity.isFastClick()) {
                            applySelectedController(item.functionId, onEditChanged, onAlgoApplier)
                        }
                    }
                )
            }
        }
    }
}

/**
 * Shows the tools in a LazyDragRow whose items can be dragged to reorder. Items are keyed by
 * functionId, so ids must be unique in the list, or the lazy row will reject them.
 */
@Composable
fun BottomNavigationContent(
    modifier: Modifier = Modifier,
    lazyListState: LazyListState = rememberLazyListState(),
    keySource: ComposeLazyListDragHelper.ItemKeySource<PhotoFixToolsHelper.FunctionItem>,
    dragHelper: ComposeLazyListDragHelper<PhotoFixToolsHelper.FunctionItem> = remember(lazyListState, keySource) {
        // The default helper is remembered per list state and key source, so callers that pass
        // neither still get a stable helper.
        ComposeLazyListDragHelper(keySource)
    },
    onEditChanged: (Boolean) -> Unit,
    onAlgoApplier: (Int) -> BaseImageFixController?,
) {
    // The reorder state is tied to the same LazyListState the row scrolls with, so drag positions
    // map onto the visible items.
    val reorderableState = dragHelper.rememberReorderState(lazyListState)

    LazyDragRow(
        modifier = modifier,
        state = lazyListState,
        keySource = keySource,
        dragHelper = dragHelper,
        reorderState = reorderableState,
        content = { list, reorderableList ->
            itemsIndexed(
                items = list,
                key = { _, item -> item.functionId }
            ) { index, item ->
                LazyItemHost(
                    reorderableList,
                    item.functionId,
                    index = index
                ) { isDrag ->
                    val scale by animateFloatAsState(
                        if (isDrag) 1.1f else 1f,
                        label = ""
                    )
                    // The item being dragged animates up to 1.1x scale and back to 1x when it is
                    // dropped.
                    ItemContent(
                        modifier = Modifier.scale(scale),
                        item = item,
                        onClick = {
                            if (!BaseActivity.isFastClick()) {
                                // Clearing the selection first hides the red dot before the tool's
                                // controller is applied.
                                item.clearSelection()
                                // The id is read from the list by this row's position, not from
                                // the item parameter.
                                applySelectedController(list[index].functionId, onEditChanged, onAlgoApplier)
                            }
                        }
                    )
                }
            }
        }
    )
}

/**
 * Draws one tool as a fixed-size cell taken from dimension resources, with a 2dp inset. A small
 * dot is added while the item is selected.
 */
@Composable
fun ItemContent(
    modifier: Modifier,
    item: PhotoFixToolsHelper.FunctionItem,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .padding(2.dp)
            .size(
                dimensionResource(R.dimen.controller_navigation_item_width),
                dimensionResource(R.dimen.controller_navigation_item_height)
            )
    ) {
        // The label always takes the tool colour: ImageTextView shows selectedColor while selected.
        ImageTextView(
            modifier = Modifier
                .fillMaxSize()
                .padding(PaddingValues(top = 12.dp)),
            iconRes = item.iconResId,
            textRes = item.labelResId,
            selected = true,
            onClick = onClick,
            enabled = true,
            space = 3.5.dp,
            iconWidth = 28.dp,
            iconHeight = 28.dp,
            fontSize = 10.sp,
            selectedColor = 0xFF91A7FF,
        )

        // 显示红点
        if (item.isSelected) {
            // The end padding comes before size, so the 4dp dot sits 10dp in from the cell's right
            // edge, and the background fills only the 4dp area.
            Spacer(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(end = 10.dp)
                    .size(4.dp) // 小红点的尺寸
                    .background(Color.Red, CircleShape) // 红色背景，圆形
            )
        }
    }
}

/**
 * Lists every tool in a scrollable adaptive grid with a scrollbar that is always visible. The grid
 * sits on a white rounded panel whose corner radius, padding and scrollbar look come from the
 * theme.
 */
@Composable
fun NavigationExpendContent(
    modifier: Modifier = Modifier,
    hd: IndicatorTheme,
    functions: List<PhotoFixToolsHelper.FunctionItem>,
    onEditChanged: (Boolean) -> Unit,
    onAlgoApplier: (Int) -> BaseImageFixController?,
) {

    val lazyGridState = rememberLazyGridState()
    val shape = RoundedCornerShape(hd.cornerRadius.dp)
    // Start and end padding are resolved as left-to-right, so a right-to-left layout does not swap
    // them. Bottom padding is left out here and given to the grid as content padding instead, so
    // the last row can scroll clear of it.
    LazyVerticalGridScrollbar(
        state = lazyGridState,
        modifier = modifier
            .background(color = Color.White, shape = shape)
            .padding(
                start = hd.paddingValues.calculateLeftPadding(LayoutDirection.Ltr),
                top = hd.paddingValues.calculateTopPadding(),
                end = hd.paddingValues.calculateRightPadding(LayoutDirection.Ltr)
            )
            .clip(shape),
        scrollbarState = ScrollbarState2.createDefault().copy(
            isAutoHide = false,
            thumbThickness = hd.strokeWidth.dp,
            thumbColor = Color(hd.indicatorColor.toULong()),
            thumbSelectedColor = Color(hd.indicatorColor.toULong()),
            scrollMode = ScrollMode.Disabled
        ),
        thumbContent = null
    ) {
        // Adaptive columns fit as many cells of at least hd.maxWidth dp as the width allows. For
        // example, 360dp with maxWidth 72 gives 5 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(hd.maxWidth.dp),
            modifier = Modifier.fillMaxSize(),
            state = lazyGridState,
            contentPadding = PaddingValues(bottom = hd.paddingValues.calculateBottomPadding())
        ) {
            // fillMaxWidth followed by wrapContentWidth centres each fixed-size item inside its
            // grid cell.
            items(
                items = functions,
                key = { item -> item.functionId }
            ) { item ->
                ItemContent(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentWidth(),
                    item = item,
                    onClick = {
                        if (!BaseActivity.isFastClick()) {
                            item.clearSelection()
                            applySelectedController(item.functionId, onEditChanged, onAlgoApplier)
                        }
                    }
                )
            }
        }
    }
}

/**
 * Shows the tool grid in a popup that fades in and slides up when visible turns true, and fades
 * out and slides down when it turns false.
 */
@Composable
fun NavigationExpend(
    visible: Boolean,
    hd: IndicatorTheme,
    contentSize: IntSize,
    onDismiss: () -> Unit,
    functions: List<PhotoFixToolsHelper.FunctionItem>,
    onEditChanged: (Boolean) -> Unit,
    onAlgoApplier: (Int) -> BaseImageFixController?,
) {

    val transition = updateTransition(visible)
    // Nothing is composed while the popup is fully hidden and stays hidden, or is about to show
    // but has no size yet. For example, if visible turns true while contentSize is 0x0, the call
    // returns; once a real size arrives, the popup composes and animates in. While closing,
    // currentState is still true, so the popup stays until the exit animation ends.
    if (!transition.currentState && (!transition.targetState || contentSize.isEmptySize())) return

    val density = LocalDensity.current
    val alphaAnimation by transition.animateFloat(
        transitionSpec = {
            if (targetState) {
                // Entering runs for animationDuration milliseconds, while leaving runs for
                // animationDelay milliseconds.
                tween(hd.animationDuration.toInt())
            } else {
                tween(hd.animationDelay.toInt())
            }
        },
        label = "alphaAnimation"
    ) { if (it) 1f else 0f }

    // The panel starts one full content height below its place and moves to 0. With a 600px-high
    // panel, translationY runs from 600 to 0 when it opens.
    val offsetYAnimation = transition.animateFloat(
        transitionSpec = {
            if (targetState) {
                tween(hd.animationDuration.toInt())
            } else {
                tween(hd.animationDelay.toInt())
            }
        },
        label = "offsetYAnimation"
    ) { if (it) 0f else contentSize.height.toFloat() }

    // The position provider is remembered once. Picking a tool dismisses the popup before the
    // applier is called.
    Popup(
        popupPositionProvider = remember { AnchorPopupPositionProvider() },
        onDismissRequest = onDismiss,
        content = {
            NavigationExpendContent(
                modifier = Modifier
                    .size(contentSize.toDpSize(density))
                    .graphicsLayer(alpha = alphaAnimation, translationY = offsetYAnimation.value),
                hd = hd,
                functions = functions,
                onEditChanged = onEditChanged,
                onAlgoApplier = { index ->
                    onDismiss()
                    onAlgoApplier(index)
                }
            )
        }
    )
}

/**
 * A size counts as empty when either side is zero or negative.
 */
fun IntSize.isEmptySize(): Boolean {
    return this.width <= 0 || this.height <= 0
}

/**
 * Turns pixels into dp with the given density. For example, 600px at density 3 gives 200dp.
 */
fun IntSize.toDpSize(density: Density): DpSize {
    return density.run {
        DpSize(
            width = this@toDpSize.width.toDp(),
            height = this@toDpSize.height.toDp()
        )
    }
}
