/*
 * Builds a one-key beautify panel in Compose: a column whose upper part holds an intensity slider
 * and a row of parameter-group names, and whose lower part lists every style as a thumbnail tile.
 * The upper part shows only when the selected style has parameter groups. One
 * GroupIntensityController is the shared state. The panel reads its styles, selectedStyle and
 * initialIndex, and forwards taps and slider drags to selectStyleParameter, selectOption and the
 * start, update and end group-intensity methods. A remembered OneKeyBeautifyStyle bundles the
 * orientation-specific modifiers, and StyleList uses an adaptive grid in landscape and a
 * horizontal row otherwise.
 */
package unnamed

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.commont.R
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.commont.base.windowadapter.WindowMode
import kotlinx.coroutines.launch
import unnamed.StyleParameterState.GroupedParameterState

/**
 * Preview using a default remembered controller and the current value of
 * rememberAdaptiveUiValuesState as the window index.
 */
@Preview
@Composable
fun OneKeyBeautifyPreview() {
    OneKeyBeautify(
        Modifier,
        index = rememberAdaptiveUiValuesState().value,
    )
}

/**
 * Callers may pass their own controller to observe or drive selection; otherwise a fresh one is
 * remembered. The index is turned into a landscape flag through WindowMode.Companion.getWPA, and
 * the style bundle is rebuilt only when that flag changes.
 */
@Composable
fun OneKeyBeautify(
    modifier: Modifier,
    index: Int,
    state: GroupIntensityController = rememberOneKeyBeautifyState()
) {
    val style = rememberOneKeyBeautifyStyle(WindowMode.Companion.getWPA(index))

    Column(
        modifier = modifier.then(style.rootModifier).consumeOtherPointers(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The adjustment block sits above the style list, so in landscape the grid's weight(1f)
        // gets whatever height is left below it.
        FilterAdjustLayout(modifier = Modifier.onSizeChanged { state.listWidth = it.height }, state, style)

        StyleList(state = state, style = style)
    }
}

@Composable
private fun ColumnScope.FilterAdjustLayout(
    modifier: Modifier = Modifier,
    state: GroupIntensityController,
    style: OneKeyBeautifyStyle
) {
    // Read once per recomposition; the selectOption lambda below captures this reference, so a
    // group tap is reported against the style that was selected when this composition ran.
    val styleStateRef = state.selectedStyle

    // Hidden for the no-style entry and for styles whose groupedParameterStates list is empty.
    // Changing selection between these cases animates the block in or out.
    AnimatedVisibility(
        visible = !styleStateRef.hasNoStyle && styleStateRef.groupedParameterStates.isNotEmpty(),
        modifier = modifier.fillMaxWidth()
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            FilterIntensitySlider(
                modifier = style.filterIntensitySliderModifier,
                parameterState = styleStateRef,
                onStartUpdate = state::startUpdateGroupIntensity,
                onEndUpdate = state::endUpdateGroupIntensity,
                onIntensityChange = state::updateGroupIntensity
            )

            FilterGroupList(
                modifier = style.filterGroupListModifier,
                parameterState = styleStateRef
            ) {
                state.selectOption(styleStateRef, it)
            }

            HorizontalDivider(
                color = Color(0x0F0F172A)
            )
        }
    }
}

/**
 * 一个滤镜的调整参数列表
 */
@Composable
private fun FilterGroupList(
    modifier: Modifier = Modifier,
    parameterState: StyleParameterState,
    onSelect: (GroupedParameterState) -> Unit
) {
    // Scope used only to run the scroll animation that follows a tap.
    val scope = rememberCoroutineScope()

    // The starting scroll position is computed once, since the inner remember has no keys, so
    // later selection changes do not reset it. indexOf gives -1 when no group is selected or the
    // selected one is not in the list, and that is clamped to 0. Example: selected group at
    // position 3 gives a row that opens with item 3 first.
    val state = rememberLazyListState(
        remember {
            parameterState.selectedGroupState.value
                .let { parameterState.groupedParameterStates.indexOf(it) }
                .also {
                    Log.d("OneKeyBeautify", "initialFirstVisibleItemIndex: $it")
                }
                .let { if (it < 0) 0 else it }
        }
    )

    LazyRow(
        modifier = modifier
            .height(44.dp)
            .fillMaxWidth(),
        state = state,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Items are keyed by nameRes, so each group within a style needs a distinct name resource
        // for the lazy row's keys.
        itemsIndexed(
            parameterState.groupedParameterStates,
            key = { _, item -> item.nameRes }
        ) { index, item ->
            Text(
                modifier = Modifier.clickable {
                    // Selection is reported first, then the row scrolls so the tapped group
                    // becomes the first visible item.
                    onSelect(item)
                    scope.launch { state.animateScrollToItem(index) }
                },
                text = stringResource(item.nameRes),
                color = if (item === parameterState.selectedGroupState.value) TelsaTecColors.primaryColor else Color.Unspecified
            )
        }
    }
}

/**
 * 给滤镜一个可以调整的参数
 */
@Composable
private fun FilterIntensitySlider(
    modifier: Modifier = Modifier,
    parameterState: StyleParameterState,
    onStartUpdate: (GroupedParameterState) -> Unit = {},
    onEndUpdate: (GroupedParameterState) -> Unit = {},
    onIntensityChange: (GroupedParameterState, Float) -> Unit
) {
    // With no selected group nothing is drawn, leaving only the group list and divider inside the
    // visible block.
    val selectedGroupState = parameterState.selectedGroupState.value ?: return

    // 这个需要 remember，避免隐式的状态丢失
    val sliderState = remember {
        // Value range and mapped range are both 0 to 100, so slider values pass through as
        // intensities unchanged. Because this remember has no keys, the same slider object
        // survives group switches. The coerceAndSetValue call on each recomposition is what pushes
        // the newly selected group's intensity into it.
        createSliderState(
            valueRange = 0f..100f,
            mappedRange = 0f..100f,
            initialValue = selectedGroupState.intensityState.floatValue
        ).apply { setTracking(true) }
    }

    // 确保值不越界，不然挂了
    sliderState.coerceAndSetValue(newValue = selectedGroupState.intensityState.floatValue)

    // The callbacks capture the selectedGroupState from this composition, so drags always report
    // against the group that is currently selected.
    HorizontalTextSlider(
        modifier = modifier,
        sliderState = sliderState,
        label = stringResource(R.string.level),
        verticalArrangement = Arrangement.Center,
        onValueChange = { _, currValue, _ ->
            // 回调采集当前的slider值
            onIntensityChange(selectedGroupState, currValue)
        },
        onStart = {
            onStartUpdate(selectedGroupState)
        },
        onEnd = {
            onEndUpdate(selectedGroupState)
        }
    )
}

/**
 * 滤镜风格列表
 */
@Composable
private fun ColumnScope.StyleList(
    modifier: Modifier = Modifier, state: GroupIntensityController, style: OneKeyBeautifyStyle
) {
    // One shape instance is shared by every tile in the list.
    val shape = remember {
        RoundedCornerShape(8.dp)
    }

    if (style.isLandscape) {
        // Landscape grid: columns adapt to a 54dp minimum. Example: 400dp wide minus 32dp padding
        // leaves 368dp, and (368 + 8) / (54 + 8) gives 6 columns. Tapping a grid tile selects it
        // but does not scroll.
        LazyVerticalGrid(
            modifier = modifier.weight(1f).then(style.styleListModifier),
            columns = GridCells.Adaptive(54.dp),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Keyed by style. contentType separates the original-image tile from regular tiles, so
            // each kind is recycled only with its own kind.
            items(state.styles, key = { it.style },
                contentType = { it.hasNoStyle }) { item ->
                ItemContent(
                    modifier = Modifier.height(54.dp),
                    shape = shape,
                    selected = item === state.selectedStyle,
                    parameterState = item,
                    onClick = {
                        state.selectStyleParameter(item)
                    })
            }
        }
    } else {
        val scope = rememberCoroutineScope()

        // Like the group row, the start index is taken once from the controller, with negative
        // values clamped to 0.
        val listState = rememberLazyListState(
            remember {
                Log.d("OneKeyBeautify", "initialFirstVisibleItemIndex: ${state.initialIndex}")
                state.initialIndex.let { if (it < 0) 0 else it }
            }
        )

        // Only the row branch hands its list state and scope to state.styleScroller; the grid
        // branch installs nothing.
        state.styleScroller.InstallDelegate(listState, scope)

        LazyRow(
            modifier = modifier
                .then(style.styleListModifier),
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)

        ) {
            // A tap selects the style and then animates the row so that the tile comes first.
            itemsIndexed(state.styles, key = { _, item -> item.style }) { index, item ->

                ItemContent(
                    modifier = Modifier
                        .size(54.dp),
                    shape = shape,
                    selected = item === state.selectedStyle,
                    parameterState = item,
                    onClick = {
                        state.selectStyleParameter(item)
                        scope.launch { listState.animateScrollToItem(index) }
                    }
                )
            }
        }
    }
}

/**
 * 风格化
 */
@Composable
private fun StyleParameterItem(
    modifier: Modifier,
    shape: RoundedCornerShape,
    parameterState: StyleParameterState,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The border is drawn before clipping, and clickable comes after clip, so the press ripple
    // stays inside the rounded shape.
    Box(
        modifier = modifier
            .then(if (selected) Modifier
                .border(
                    width = 2.dp, color = TelsaTecColors.primaryColor, shape = shape
                )
            else Modifier)
            .clip(shape)
            .clickable { onClick() },
        contentAlignment = Alignment.TopStart
    ) {
        // The icon fills the tile and is cropped to keep its aspect ratio.
        AsyncImage(
            model = parameterState.iconRes,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
            contentDescription = stringResource(parameterState.nameRes)
        )

        // A selected tile gets a half-transparent dark scrim (alpha 0x80) over the icon, plus a
        // check mark at 80% of the tile width.
        if (selected) {
            Spacer(
                Modifier.fillMaxSize()
                    .background(Color(0x800F172A))
            )

            AsyncImage(
                model = R.drawable.ic_filter_check,
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .align(Alignment.Center),
                contentDescription = null
            )
        }

        // The VIP tag wins. When isVip and limitedTimeOffer are both true, only the VIP icon
        // shows.
        if (parameterState.isVip) {
            AsyncImage(
                model = R.drawable.icon_vip_tag,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .size(14.dp)
            )
        } else if (parameterState.limitedTimeOffer) {
            // The infinite offsets make the gradient run from the bottom-left to the top-right
            // corner of the label's bounds. Only the topEnd and bottomStart corners are rounded,
            // so the label fits the tile's top-end corner.
            Text(
                modifier = Modifier
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(Color(0xFF5ABDF8), Color(0xFF6088FF), Color(0xFF8070FC)),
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
                    .padding(4.dp, 2.dp)
                    .align(Alignment.TopEnd),
                text = stringResource(com.ralbenex.body.R.string.one_key_beautify_limited),
                fontSize = 8.sp,
                color = Color.White
            )
        }

        // The style name sits at the bottom centre in white over the image, with no scrim when the
        // tile is unselected.
        Text(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(10.dp, 4.dp),
            text = stringResource(parameterState.nameRes),
            fontSize = 10.sp,
            color = Color.White
        )
    }
}

/**
 * 原图
 */
@Composable
private fun NoneStyleParameterItem(
    modifier: Modifier,
    shape: RoundedCornerShape,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Unlike the styled tile, this one has no clip, and its selection border is layered over the
    // solidBorder outline.
    Box(
        modifier = modifier
            .solidBorder(
                blurRadius = 4.dp,
                offsetX = 0.dp,
                offsetY = 1.dp,
                shadowColor = Color(0x0F000000),
                borderColor = Color.White,
                shape = shape
            )
            .then(if (selected) Modifier
                .border(
                    width = 2.dp, color = TelsaTecColors.primaryColor, shape = shape
                )
            else Modifier)
            .clickable { onClick() },
        contentAlignment = Alignment.TopStart
    ) {
        AsyncImage(
            model = com.ralbenex.fu.R.drawable.ic_no_face_filter,
            contentDescription = "none style",
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center)
        )
    }
}

/**
 * Chooses the tile by hasNoStyle: the no-style entry gets the original-image tile, and every other
 * style gets the thumbnail tile.
 */
@Composable
private fun ItemContent(
    modifier: Modifier,
    shape: RoundedCornerShape,
    selected: Boolean,
    parameterState: StyleParameterState,
    onClick: () -> Unit
) = if (parameterState.hasNoStyle) {
    NoneStyleParameterItem(
        modifier = modifier,
        shape = shape,
        selected = selected,
        onClick = onClick
    )
} else {
    StyleParameterItem(
        modifier = modifier,
        shape = shape,
        parameterState = parameterState,
        selected = selected,
        onClick = onClick
    )
}

/**
 * Created once per composition with no keys, so its state survives recomposition but not leaving
 * the composition.
 */
@Composable
fun rememberOneKeyBeautifyState(): GroupIntensityController = remember {
    GroupIntensityController()
}

/**
 * Landscape fills the whole area on white with undecorated list and slider modifiers. Portrait
 * fills only the width, gives the style row a fixed 100dp height, and puts translucent white
 * backgrounds behind the row, group list and slider.
 */
@Composable
private fun rememberOneKeyBeautifyStyle(landscape: Boolean) = remember(landscape) {
    if (landscape) {
        OneKeyBeautifyStyle(
            isLandscape = true,
            rootModifier = Modifier
                .fillMaxSize()
                .background(Color.White),
            styleListModifier = Modifier,
            filterGroupListModifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(18.dp, 0.dp),
            filterIntensitySliderModifier = Modifier
        )
    } else {
        OneKeyBeautifyStyle(
            isLandscape = false,
            rootModifier = Modifier.fillMaxWidth(),
            styleListModifier = Modifier
                .background(Color(0xE6FFFFFF))
                .fillMaxWidth()
                .height(100.dp),
            filterGroupListModifier = Modifier
                .fillMaxWidth()
                .background(Color(0x99FFFFFF))
                .height(44.dp)
                .padding(18.dp, 0.dp),
            filterIntensitySliderModifier = Modifier
                .background(Color(0xE6FFFFFF))
        )
    }
}
