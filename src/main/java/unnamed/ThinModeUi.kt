/*
 * Builds a Compose toolbar that lets the user pick a level from a horizontally scrolling row of
 * icon buttons, next to a size row with a NodeProgress slider. ThinUI picks a landscape or
 * portrait layout. Both layouts read the items, current level, active flag, item modifier and
 * progress state from the shared ThinToolState. A tap calls selectLevel, scrolls the tapped item
 * to the centre and, when selectLevel returns false, launches playWobbleAnimation. Each layout
 * also stores the row's layout coordinates so FreezeGuide can find the row while the guide is
 * shown, and it calls hideGuide when the guide is dismissed.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.body.R as BodyR
import com.ralbenex.commont.R

import kotlinx.coroutines.launch

/**
 * Draws one level button: an icon with an optional VIP badge above a label of up to two lines. It
 * is sized to itemWidth by itemHeight, which is 65 by 60 dp unless the caller passes other values.
 */
@Composable
private fun ThinModeItem(
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    item: GuideListItem,
    selected: Boolean,
    enabled: Boolean = true,
    itemWidth: Dp = 65.dp,
    itemHeight: Dp = 60.dp,
    onClick: () -> Unit
) {
    // The tint is applied only when the item is both selected and enabled; otherwise the filter is
    // null and the icon keeps its own colours. Keying remember on that single boolean rebuilds the
    // filter only when the combination flips.
    val colorFilter = remember(selected && enabled) {
        if (selected && enabled) {
            ColorFilter.tint(TelsaTecColors.instance.primaryColor)
        } else null
    }

    // The container is transparent, so only the icon and label are visible. The content colour
    // depends on selected alone, while the icon tint above also needs enabled.
    val colors = TelsaTecColors.instance.createButtonColorsAuto(
        containerColor = Color.Transparent,
        contentColor = if (selected) TelsaTecColors.instance.primaryColor else TelsaTecColors.instance.textColor,
        scaleAlphaEnabled = false
    )

    // The rectangular shape and zero content padding let the Column below fill exactly the
    // itemWidth by itemHeight box, with no default button insets.
    Button(
        onClick = onClick,
        modifier = modifier
            .width(itemWidth)
            .height(itemHeight),
        enabled = enabled,
        shape = RectangleShape,
        colors = colors,
        contentPadding = PaddingValues(0.dp)
    ) {
        // contentModifier comes after fillMaxSize, so a modifier supplied for level 4 acts on the
        // whole filled content area, not only on the icon.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .then(contentModifier),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A 24 dp icon slot sits 6 dp from the top. The icon inside drops to 0.4 alpha when
            // the item is disabled.
            Box(
                modifier = Modifier
                    .padding(top = 6.dp)
                    .size(24.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // 内容图标
                Image(
                    painter = painterResource(item.iconRes),
                    contentDescription = stringResource(item.title),
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(if (enabled) 1f else 0.4f),
                    colorFilter = colorFilter
                )

                // VIP标识
                if (item.isVip) {
                    // The 12 dp badge is aligned to the top-end corner and then shifted 6 dp right
                    // and 6 dp up, so half of it hangs past the icon's corner.
                    Image(
                        painter = painterResource(R.drawable.ai_vip),
                        contentDescription = "vip",
                        modifier = Modifier
                            .size(12.dp)
                            .align(Alignment.TopEnd)
                            .offset(6.dp, (-6).dp)
                    )
                }
            }

            // The label dims to 0.4 alpha only when the item is neither selected nor enabled. For
            // example, a selected but disabled item keeps a full-strength label while its icon is
            // dimmed.
            AutoSizeText(
                text = stringResource(item.title),
                modifier = Modifier
                    .padding(top = 6.dp)
                    .fillMaxWidth()
                    .alpha(if (selected || enabled) 1f else 0.4f),
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                sizeConstraint = SizeConstraint.All(11.sp),
                maxLines = 2)
        }
    }
}

/**
 * Public entry point, which switches between the two layouts on isLandscape (false by default).
 */
@Composable
fun ThinUI(
    modifier: Modifier,
    state: ThinToolState,
    isLandscape: Boolean = false
) {
    // The two branches call different composables, so switching orientation drops the remembered
    // list state, scope and coordinates of the other layout.
    if (isLandscape) {
        ThinUILandscape(modifier, state)
    } else {
        ThinUIPortrait(modifier, state)
    }
}

@Composable
private fun ThinUILandscape(
    modifier: Modifier,
    state: ThinToolState
) {
    // The landscape layout puts the list above the size row.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val listState = rememberLazyListState()
        with(ComposeLayoutUtils) { listState.calculateOptimalSpacingState(0.dp) }
        val scope = rememberCoroutineScope()
        // The coordinates stay null until the first layout pass. The provider lambda reads them at
        // call time, so FreezeGuide always gets the latest position, not the one present when it
        // was composed.
        var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }

        // GuideShown状态时显示新手引导
        if (state.isGuideShown()) {
            // Landscape passes visible = true here; portrait passes false.
            FreezeGuide(
                listState = listState,
                items = state.getItems(),
                coordinatesProvider = {
                    coordinates
                },
                visible = true,
                onDismiss = {
                    LogUtils2.logDebug("FreezeGuide", "onDismissRequest")
                    state.hideGuide()
                }
            )
        }

        // This row uses a fixed 4 dp gap, a light fixed background and 50 by 50 dp items.
        // onGloballyPositioned is last in the chain, so it reports the row's full area.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFFBFBFB))
                .onGloballyPositioned { layoutCoordinates ->
                    coordinates = layoutCoordinates
                },
            state = listState,
            contentPadding = PaddingValues(4.dp, 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // A level-6 item is enabled only while state.isActive() is true; every other level is
            // always enabled. For example, with isActive() false the level-6 button is disabled,
            // ignores taps and draws its icon at 0.4 alpha.
            itemsIndexed(state.getItems()) { index, item ->
                val selected = item.level == state.getLevel()
                val enabled = item.level != 6 || state.isActive()
                // Only the level-4 item receives the modifier from state; the others get the empty
                // Modifier.
                val itemContentModifier = if (item.level == 4) {
                    state.getModifier()
                } else Modifier

                ThinModeItem(
                    item = item,
                    selected = selected,
                    enabled = enabled,
                    itemWidth = 50.dp,
                    itemHeight = 50.dp,
                    contentModifier = itemContentModifier,
                    onClick = {
                        val isSelected = state.selectLevel(item.level)
                        scope.launch {
                            // The scroll runs in its own coroutine, so selectLevel has already run
                            // before the list starts moving to centre the tapped index.
                            with(ComposeLayoutUtils) { listState.scrollToItemCentered(index) }
                        }
                        if (!isSelected) {
                            // The animation is launched only when selectLevel returns false, and
                            // it runs alongside the scroll rather than after it.
                            scope.launch {
                                state.playWobbleAnimation()
                            }
                        }
                    }
                )
            }
        }

        // 大小设置
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .background(Color(0x99FFFFFF)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(BodyR.string.size),
                modifier = Modifier.padding(start = 18.dp, end = 8.dp),
                color = TelsaTecColors.instance.textColor,
                fontSize = 11.sp
            )

            // A weight of 1f gives the slider all the width left after the label, minus its own 16
            // dp end padding.
            NodeProgress(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(end = 16.dp),
                state = state.getProgressState()
            )
        }
    }
}

@Composable
private fun ThinUIPortrait(
    modifier: Modifier,
    state: ThinToolState
) {
    // The portrait layout reverses the landscape order: the size row sits on top and the list
    // below it.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 大小设置
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .background(Color(0x99FFFFFF)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(BodyR.string.size),
                modifier = Modifier.padding(start = 18.dp, end = 8.dp),
                color = TelsaTecColors.instance.textColor,
                fontSize = 11.sp
            )

            NodeProgress(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(end = 16.dp),
                state = state.getProgressState()
            )
        }

        val listState = rememberLazyListState()
        // Delegating with by makes the row recompose whenever the computed spacing changes. That
        // value feeds the horizontal arrangement below.
        val spacing by with(ComposeLayoutUtils) { listState.calculateOptimalSpacingState(0.dp) }
        val scope = rememberCoroutineScope()
        var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }

        // GuideShown状态时显示新手引导
        if (state.isGuideShown()) {
            FreezeGuide(
                listState = listState,
                items = state.getItems(),
                coordinatesProvider = {
                    coordinates
                },
                visible = false,
                onDismiss = {
                    LogUtils2.logDebug("FreezeGuide", "onDismissRequest")
                    state.hideGuide()
                }
            )
        }

        // The background is applied before the 26 dp bottom padding, so it covers that strip.
        // onGloballyPositioned comes after the padding, so the reported coordinates leave the
        // strip out.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(R.color.controller_bg_color))
                .padding(bottom = 26.dp)
                .onGloballyPositioned { layoutCoordinates ->
                    coordinates = layoutCoordinates
                },
            state = listState,
            contentPadding = PaddingValues(8.dp, 4.dp),
            horizontalArrangement = Arrangement.spacedBy(spacing)
        ) {
            itemsIndexed(state.getItems()) { index, item ->
                val selected = item.level == state.getLevel()
                // Selection and enabled rules are the same as in the landscape list.
                val enabled = item.level != 6 || state.isActive()
                val itemContentModifier = if (item.level == 4) {
                    state.getModifier()
                } else {
                    Modifier
                }

                // No size is passed, so portrait items use the 65 by 60 dp defaults.
                ThinModeItem(
                    item = item,
                    selected = selected,
                    enabled = enabled,
                    contentModifier = itemContentModifier,
                    onClick = {
                        val isSelected = state.selectLevel(item.level)
                        scope.launch {
                            // As in landscape, centring is launched after selectLevel has run.
                            with(ComposeLayoutUtils) { listState.scrollToItemCentered(index) }
                        }
                        if (!isSelected) {
                            // Launched only when selectLevel returns false.
                            scope.launch {
                                state.playWobbleAnimation()
                            }
                        }
                    }
                )
            }
        }
    }
}

@Preview
@Composable
private fun ThinUIPreview() {
    // The preview builds a fresh ThinToolState with its no-argument constructor and shows the
    // default portrait layout.
    val state = remember { ThinToolState() }

    ThinUI(
        modifier = Modifier,
        state = state
    )
}
