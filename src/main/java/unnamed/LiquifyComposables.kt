/*
 * Builds the liquify editing panel in Compose. LiquifyScreen gets a LiquifyController2 from a
 * LiquifyController and passes it, with the current panel mode, to LiquifyPanel, which stacks a
 * horizontal mode list and a slider row in an order chosen by whether that mode is 1. The mode
 * list reads and sets the selected mode on the shared LiquifyController2, and it runs a
 * caller-supplied check before switching; when that check returns true, the tapped item wobbles
 * instead of switching. The slider row takes the tool for the current mode from a per-controller
 * cache, installs it on the controller on every recomposition, and sends slider drags to that
 * tool, calling notifyChanged after each change. A grid button on the same row toggles the mesh
 * display.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.newphotofix.R
import com.ralbenex.newphotofix.controller.liquify.LiquifyController
import com.ralbenex.newphotofix.controller.liquify.LiquifyController2
import kotlinx.coroutines.launch

//! 液化：可组合项。

/** 模式切换检查，委托给控制器。 */
fun LiquifyController.canSelectMode(i: Int, state: LiquifyController2): Boolean =
    handleModeChange(i, state)

/** The panel takes one finger at a time, so a second touch doesn't move the slider or the list. */
private fun applyPanelStyle(modifier: Modifier): Modifier = modifier.consumeOtherPointers()

/** 顶部单个操作项：「上图下字」。 */
@Composable
fun ImageTextItem(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int,
    label: String,
    isSelected: Boolean,
    showBadge: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // The text colour follows selection alone, so a selected but disabled item still shows the
    // accent text colour, while the icon tint below also needs enabled.
    val textColor = if (isSelected) Color(0xFF3D73FF) else Color(0xCC0F172A)
    val tint = if (isSelected && enabled) ColorFilter.tint(Color(0xFF3D73FF)) else null

    // The whole column is the click target, and with enabled false the clickable ignores taps.
    Column(
        modifier = modifier
            .clickable(enabled = enabled, onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 图标容器
        Box(
            modifier = Modifier.width(45.dp),
            contentAlignment = Alignment.Center
        ) {
            // The icon's alpha depends only on enabled, but the label's alpha is dimmed only when
            // the item is both disabled and unselected.
            Image(
                painter = painterResource(iconRes),
                contentDescription = label,
                modifier = Modifier
                    .padding(bottom = 3.dp)
                    .size(24.dp)
                    .alpha(if (enabled) 1f else 0.4f),
                colorFilter = tint
            )
            // The badge sits at the top-end corner of the 45dp icon box and is shifted 6dp up, so
            // it overlaps the icon's top edge.
            if (showBadge) {
                Image(
                    painter = painterResource(id = R.drawable.icon_vip_crown_tag),
                    contentDescription = null,
                    modifier = Modifier
                        .size(12.dp).align(Alignment.TopEnd).offset(y = -6.dp),
                )
            }
        }

        // 文字
        AutoSizeText(
            text = label,
            modifier = Modifier
                .padding(top = 3.dp)
                .alpha(if (!enabled && !isSelected) 0.4f else 1f),
            color = textColor,
            fontSize = 11.sp,
            maxLines = 1,
            style = AutoSizeTextDefaults.style()
        )
    }
}

/**
 * 液化页面主可组合项：将控制器桥接到 [LiquifyPanel]。
 */
@Composable
fun LiquifyScreen(
    state: State<Int>,
    controller: LiquifyController,
    modifier: Modifier = Modifier
) {
    // The panel's composables are built inside WithNoRippleIndication, so its clickable items are
    // created in the indication setup that this wrapper provides.
    WithNoRippleIndication {
        // Keyed on controller, so requireLiquifyTool runs again only when a different controller
        // instance is passed in, not on every recomposition.
        val liquifyState = remember(controller) { controller.requireLiquifyTool() }
        // Reading state.value here makes this screen recompose whenever the panel mode State
        // changes, which switches the layout below.
        LiquifyPanel(
            modifier = modifier,
            state = liquifyState,
            panelMode = state.value,
            canSelectMode = { i: Int, s: LiquifyController2 -> controller.canSelectMode(i, s) },
        )
    }
}

/** 顶层面板：按是否全屏排列模式列表和滑块。 */
@Composable
fun LiquifyPanel(
    modifier: Modifier = Modifier,
    state: LiquifyController2,
    panelMode: Int,
    canSelectMode: (Int, LiquifyController2) -> Boolean,
) {
    WithNoRippleIndication {
        // Only mode 1 is treated as fullscreen; every other value, such as the -1 used by the
        // preview, gives the compact layout.
        val isFullscreen = panelMode == 1
        // When fullscreen, the column fills the whole space, so the slider below can take the
        // leftover height through its weight.
        val sizeModifier = if (isFullscreen) Modifier.fillMaxSize() else Modifier.fillMaxWidth()
        Column(
            modifier = applyPanelStyle(modifier).then(sizeModifier),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val translucentWhite = Color(0x99FFFFFF)
            val white = Color.White
            // In the fullscreen layout the mode list comes first, and the slider area takes all
            // remaining height with weight(1f); wrapContentHeight(Top) keeps the sliders pinned to
            // the top of that white area instead of stretched or centred.
            if (isFullscreen) {
                LiquifyModeSelector(
                    modifier = Modifier.background(translucentWhite),
                    state = state,
                    isFullscreen = true,
                    canSelectMode = canSelectMode,
                )
                LiquifySliderLayout(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(white)
                        .wrapContentHeight(Alignment.Top),
                    controller = state,
                )
            } else {
                // In the compact layout the order is reversed: sliders on the translucent strip on
                // top, then the mode list on white with 26dp of bottom padding.
                LiquifySliderLayout(
                    modifier = Modifier.background(translucentWhite),
                    controller = state,
                )
                LiquifyModeSelector(
                    modifier = Modifier
                        .background(white)
                        .padding(bottom = 26.dp),
                    state = state,
                    isFullscreen = false,
                    canSelectMode = canSelectMode,
                )
            }
        }
    }
}

/** 模式操作列表：水平列表 + 点击居中 + 冻结功能的引导提示 */
@Composable
fun LiquifyModeSelector(
    modifier: Modifier = Modifier,
    state: LiquifyController2,
    isFullscreen: Boolean,
    canSelectMode: (Int, LiquifyController2) -> Boolean,
) {

    val items = rememberItemData()
    val scope = rememberCoroutineScope()
    // The spec is remembered once and shared by every item. The easing returns a triangle wave
    // over 8 segments instead of a 0-to-1 curve, so an animation from 0 to 360 wobbles about its
    // start value and never spins. For fraction 0.1: scaled is 0.8, phase 0, remainder 0.8, result
    // -0.8, and the output is 5 * -0.8 / 360, which the 360-degree span turns into -4 degrees. The
    // peaks reach ±5 degrees, and the output is back at 0 at fraction 1 (phase 8 % 4 is 0,
    // remainder 0).
    val animationSpec = remember {
        TweenSpec<Float>(
            500,
            easing = { fraction ->
                // 提前计算共用的常量，减少重复运算
                val factor = 8f
                val amplitude = 5f
                val scaled = fraction * factor
                val phase = Math.floor(scaled.toDouble()).toInt()
                val remainder = scaled % 1f

                // 以三角波来回摆动
                val result = when (phase % 4) {
                    // Segment 0 falls from 0 to -1, segment 1 climbs from -1 back to 0, segment 2
                    // rises to +1 and the else branch falls back to 0, making one full swing every
                    // four segments.
                    0 -> -1f * remainder
                    1 -> remainder - 1f
                    2 -> remainder
                    else -> 1f - remainder
                }

                amplitude * result / 360f
            }
        )
    }

    // The initial scroll index is the position of the item whose third value equals the
    // controller's current mode.
    val lazyListState = LazyListUtils.rememberLazyListStateEx {
        items.indexOfFirst { it.third == state.getMode() }
    }

    // The item spacing comes from a State derived from the list state, so the arrangement below is
    // rebuilt when that State changes.
    val spacingState =
        with(ComposeLayoutUtils) { lazyListState.calculateOptimalSpacingState(0.dp) }
    // neverEqualPolicy makes every write count as a change, even when the same LayoutCoordinates
    // instance is written again, so FreezeGuide rereads the list's position after each layout
    // pass.
    val freezeCoordinates = remember {
        mutableStateOf<LayoutCoordinates?>(null, neverEqualPolicy())
    }

    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .onGloballyPositioned {
                freezeCoordinates.value = it
            },
        state = lazyListState,
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(spacingState.value)
    ) {
        itemsIndexed(items) { idx, item ->
            val rotation = remember { mutableFloatStateOf(0f) }
            val animatedValue = animateFloatAsState(
                targetValue = rotation.floatValue,
                animationSpec = animationSpec,
                label = "",
            )

            ImageTextItem(
                modifier = Modifier
                    .width(65.dp)
                    .height(60.dp)
                    .graphicsLayer {
                        // The rotation is read inside graphicsLayer, so animation frames update
                        // the layer without recomposing the item.
                        rotationZ = animatedValue.value
                    },
                iconRes = item.first,
                label = stringResource(item.second),
                isSelected = state.getMode() == item.third,
                showBadge = state.isNotFreezeType(item.third),
                enabled = item.third != 6 || state.hasFreezePath(),
                onClick = {
                    if (state.getMode() != item.third) {
                        // If the check returns false, the pending dirty state is consumed and the
                        // mode switches. If it returns true, the mode stays as it is and the item
                        // wobbles with a 100 ms haptic pulse.
                        val b = canSelectMode(item.third, state)
                        if (!b) {
                            state.consumeDirty()
                            state.setMode(item.third)
                        } else {
                            // animateFloatAsState animates only when its target changes, so the
                            // target flips between 0 and 360 on each rejected tap. The two angles
                            // look the same at rest, and the easing keeps the motion to a wobble
                            // in either direction.
                            rotation.floatValue = if (rotation.floatValue == 0f) 360f else 0f
                            Haptics.pulse(100L)
                        }
                    }
                    scope.launch {
                        LazyListScrollHelper.scrollToItemCentered(lazyListState, idx)
                    }
                }
            )
        }
    }

    // The guide gets the list state, the item array and the list's latest coordinates, so it can
    // place itself against the list items; it is told compact versus fullscreen through its first
    // argument.
    if (state.getGuideShown()) {
        FreezeGuide(!isFullscreen, lazyListState, items, freezeCoordinates, onTap = {
            LogUtils2.log("FreezeGuide", "onDismissRequest")
            state.hideGuide()
            scope.launch {
                // After the guide is dismissed, the list scrolls back to the current mode's item,
                // or stays put when no item matches the mode, which gives -1.
                val idx = items.indexOfFirst { it.third == state.getMode() }
                if (idx != -1) {
                    lazyListState.animateScrollToItem(idx)
                }
            }
        })
    }
}

/** 预览：顶部面板。 */
@Preview
@Composable
fun LiquifyPreview() {
    // A standalone LiquifyController2 with an empty callback, kept across preview recompositions.
    val state = remember { LiquifyController2({}) }

    // panelMode -1 selects the compact layout. The check always returns true, so taps in the
    // preview only wobble items and never change the mode.
    LiquifyPanel(state = state, panelMode = -1, canSelectMode = { _: Int, liquifyController: LiquifyController2 ->
        true
    },)
}

/** 底部控制面板：滑块 + 网格开关。 */
@Composable
fun LiquifySliderLayout(
    modifier: Modifier = Modifier,
    controller: LiquifyController2,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(start = 18.dp, top = 10.dp, end = 18.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // 延迟加载 ------------------------------------------------------
            val context = LocalContext.current
            // One cache per controller, rebuilt only when the controller instance changes; the
            // three lookups below all use the mode read on this composition.
            val meshCache = remember(controller) { LiquifyMeshCache(context, controller) }

            val radiusProvider = meshCache.getRadiusSource(controller.getMode())
            val typeRadiusProvider = meshCache.getTypeRadiusProvider(controller.getMode())
            val tool = meshCache.getOrCreateMesh(controller.getMode())
            // This runs as part of composition, so every recomposition of this box installs the
            // cached tool for the current mode as the controller's current tool before the sliders
            // act on it.
            controller.setCurrentTool(tool)
            // 判断 -------------------------------------------------
            val showSlider by remember(controller) {
                // derivedStateOf re-evaluates when snapshot state read inside it changes, and
                // readers recompose only when the Boolean result actually flips.
                derivedStateOf {
                    controller.isSliderTool(controller.getMode())
                }
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AnimatedVisibility(visible = showSlider) {
                    // This is remembered inside the AnimatedVisibility content, so it is created
                    // when the slider appears and dropped once it has fully hidden.
                    val labelRes = remember {
                        derivedStateOf { controller.getLevelRes(controller.getMode()) }
                    }
                    HorizontalTextSlider(
                        modifier = Modifier.padding(top = 5.dp, bottom = 8.dp),
                        label = stringResource(labelRes.value),
                        sliderState = typeRadiusProvider,
                        onValueChange = { slider, f, fromUser ->
                            (controller.getCurrentTool() as? LiquifyDeformBrush)?.let { brush ->
                                brush.setStrength(f)
                                // Programmatic value changes, such as the reset to 0 in the size
                                // slider's onStart, update the brush strength but skip applyTo;
                                // only user drags apply the brush to the controller.
                                if (fromUser) {
                                    brush.applyTo(controller)
                                }
                                controller.notifyChanged()
                            }
                        },
                        onStart = {
                            (controller.getCurrentTool() as? LiquifyDeformBrush)?.let { brush ->
                                brush.setDragging(true)
                                controller.notifyChanged()
                            }

                        },
                        onEnd = {
                            (controller.getCurrentTool() as? LiquifyDeformBrush)?.let { brush ->
                                controller.pushCurrentState()
                                brush.setDragging(false)
                                controller.notifyChanged()
                            }

                        },
                    )
                }

                // The size slider is always shown and sets radius on whatever tool is current,
                // which may be null, in which case only notifyChanged runs.
                HorizontalTextSlider(
                    modifier = Modifier.padding(bottom = 15.dp),
                    label = stringResource(R.string.imagefix_normal_size),
                    sliderState = radiusProvider,
                    onValueChange = { slider: SliderScope, f: Float, b: Boolean ->
                        controller.getCurrentTool()?.radius = f
                        controller.notifyChanged()
                    },
                    onStart = { slider: SliderScope ->
                        controller.getCurrentTool()?.clear()
                        // remove -----------------------------------------------------
                        LogUtils2.log(tool)
                        if (controller.getCurrentTool() is LiquifyDeformBrush) {
                            controller.consumeDirty()
                            controller.getSliderForTool()
                                .coerceAndSetValue(0f)
                        }
                        controller.notifyChanged()
                    },
                    onEnd = { slider: SliderScope ->
                        controller.getCurrentTool()?.reset()
                        controller.notifyChanged()
                    }
                )
            }
        }

        // A 1dp by 20dp divider between the slider area and the grid button.
        Spacer(
            modifier = Modifier
                .width(1.dp)
                .height(20.dp)
                .background(Color(0x1A0F172A)),
        )

        // The 10dp horizontal padding sits outside the clickable and the 8dp padding inside it, so
        // the 24dp icon gets a 40dp square touch target with a 10dp gap on each side.
        Image(
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .clickable {
                    // The button passes the opposite of the current mesh flag, and the icon is
                    // tinted while the mesh is shown.
                    controller.toggleMesh(!controller.isMeshShown()) // 切换状态
                }
                .padding(8.dp)
                .size(24.dp),
            painter = painterResource(id = R.drawable.icon_hide_grid),
            contentDescription = null,
            colorFilter = if (controller.isMeshShown()) ColorFilter.tint(Color(0xFF3D73FF)) else null
        )
    }
}

/* ---------- 简化的数据项 ---------- */
@Composable
fun rememberItemData(): Array<Triple<Int, Int, Int>> {
    // The array is built once per composition site. Each Triple holds a drawable, a string
    // resource and a mode id, and the mode ids 0 to 6 match the array positions in this list.
    val itemData = remember {
        arrayOf(
            Triple(R.drawable.icon_curved, R.string.imagefix_liquify_curved, 0),
            Triple(R.drawable.icon_twist, R.string.imagefix_liquify_twist, 1),
            Triple(R.drawable.icon_swell, R.string.imagefix_liquify_swell, 2),
            Triple(R.drawable.icon_turn, R.string.imagefix_liquify_turn, 3),
            Triple(R.drawable.icon_restore, R.string.imagefix_liquify_restore, 4),
            Triple(
                com.ralbenex.commont.R.drawable.ic_freeze,
                com.ralbenex.commont.R.string.label_freeze,
                5
            ),
            Triple(
                com.ralbenex.commont.R.drawable.ic_freeze_restore,
                com.ralbenex.commont.R.string.label_freeze_restore,
                6
            )
        )
    }
    // Callers match items by their third value, not by array position, both for the selected mode
    // and for the initial scroll index.
    return itemData
}
