/*
 * Draws the crop screen's bottom toolbar in one of two arrangements chosen by an orientation code,
 * both driven by one shared CropUIState. The angle slider, the optional rotate panel and the tool
 * buttons all read that state and send clicks back to it. Reset and rotate come first, then the
 * list from getTools(), with the current tool highlighted. TextIconButton renders every button, so
 * colour and label sizing stay the same in both layouts.
 */
package com.ralbenex.commont.render.crop

import android.content.pm.ActivityInfo
import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.fastForEach
import kotlinx.coroutines.launch
import unnamed.AngleStepSlider
import unnamed.LazyListScrollHelper
import unnamed.TelsaTecColors

/**
 * - **横屏**：[LazyVerticalGrid] 工具网格 + 底部角度尺。
 * - **竖屏**：顶部角度尺 + 底部 [LazyRow] 横向工具列。
 */
@Composable
fun CropBottomBar(
    modifier: Modifier = Modifier,
    state: CropUIState,
    screenOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
    backgroundColor: Color =  Color(0xE6FFFFFF)
) {
    // Each layout gets its own saveable key, so state saved inside one layout, such as lazy list
    // or grid scroll position, is kept apart from the other and restored when the orientation
    // switches back.
    val saveState = rememberSaveableStateHolder()
    // 1 使用横屏布局
    if (screenOrientation == 1) {
        saveState.SaveableStateProvider("LandscapeCrop") {
            CropBottomBarLandscape(
                modifier = modifier,
                state = state,
                backgroundColor = backgroundColor
            )
        }

    } else {
        saveState.SaveableStateProvider("PortraitCrop") {
            CropBottomBarPortrait(
                modifier = modifier,
                state = state,
                backgroundColor = backgroundColor
            )
        }

    }


}

@Composable
private fun CropBottomBarLandscape(
    modifier: Modifier = Modifier,
    state: CropUIState,
    backgroundColor: Color =  Color(0xE6FFFFFF)
) {

    val context = LocalContext.current





    // The outer column fills the screen, and the weighted inner column takes whatever height is
    // left after the angle slider, which keeps the slider pinned at the bottom.
    Column(modifier = modifier.fillMaxSize()) {

        Column(modifier = Modifier
            .background(backgroundColor)
            .weight(1f)) {
            // The rotate panel slides in above the grid only while the state reports it visible;
            // the grid below gets the remaining height through its own weight.
            AnimatedVisibility(
                visible = state.isPanelVisible(),
                modifier = Modifier.fillMaxWidth()
            ) {
                Column {
                    RotateLayout(state = state)
                    HorizontalDivider()
                }
            }
            val gridState = rememberLazyGridState()
            val coroutineScope = rememberCoroutineScope()

            // Adaptive cells fit as many columns of at least 65dp as the width allows; for
            // example, 300dp minus 16dp of padding leaves 284dp, which gives 4 columns of 71dp
            // each.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(56.dp+9.dp), // 自动适配列数
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                state = gridState,
                contentPadding = PaddingValues(8.dp)

            ) {

                item {

                    // The fillMaxWidth, wrapContentWidth and width chain centres a fixed 65dp
                    // button inside a grid cell that may be wider.
                    TextIconButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentWidth()
                            .width(56.dp+9.dp),
                        iconRes = state.getResetItem().getIconRes(),
                        label = state.getResetItem().label(context),
                        selected = false,
                    ) {
                        // Reset runs in the composition-bound scope, so it is cancelled if the bar
                        // leaves composition.
                        coroutineScope.launch {
                            state.resetCrop()
                        }
                    }
                }

                item {
                    // The rotate button has no tool of its own; it shows as selected exactly while
                    // the rotate panel is open.
                    TextIconButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentWidth()
                            .width(56.dp+9.dp),
                        iconRes = state.getRotateItem().getIconRes(),
                        label = state.getRotateItem().label(context),
                        selected = state.isPanelVisible(),
                    ) {
                        state.togglePanel()
                    }
                }



                    // 工具列表
               val item = state.getTools()
                   // A tool is highlighted when it equals the state's current tool, so at most the
                   // matching entries light up.
                   itemsIndexed(items = item, itemContent = { _, tool ->

                    TextIconButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentWidth()
                            .width(56.dp+9.dp),
                        iconRes = tool.getIconRes(),
                        label =  tool.label(context),
                        selected =  tool == state.getCurrentTool()
                    ) {
                        state.selectTool(tool)
                    }
                })
            }
        }

        // AnglePicker 在最底部
        AngleStepSlider(
            state = state.getAngleSlider()

        )

        }

}

/**
 * The portrait layout has no fixed height: slider, optional panel and a 68dp row stack to their
 * natural size.
 */
@Composable
private fun CropBottomBarPortrait(
    modifier: Modifier = Modifier,
    state: CropUIState,
    backgroundColor: Color =  Color(0xE6FFFFFF)
) {

    // The current density is pushed into the state on each composition of this layout, before the
    // slider below reads its state.
    val density = LocalDensity.current
    // 同步密度
    state.syncDensity(density)



    val context = LocalContext.current



    Column(modifier = modifier.fillMaxWidth()) {

        // In portrait the slider sits above the tools on its own lighter background rather than at
        // the bottom.
        AngleStepSlider(
            modifier = Modifier.background( Color(0xFFFBFBFB)),
            state = state.getAngleSlider()

        )

        // The 26dp bottom padding keeps the tool row off the bottom edge.
        Column(modifier = Modifier
            .background(backgroundColor)
            .padding(bottom = 26.dp)) {
            AnimatedVisibility(
                visible = state.isPanelVisible(),
                modifier = Modifier.fillMaxWidth()
            ) {
                Column {
                    RotateLayout(state = state)
                    HorizontalDivider()
                }
            }
            val listState = rememberLazyListState()
            val coroutineScope = rememberCoroutineScope()

            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(68.dp),
                state = listState,
                contentPadding = PaddingValues(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                item {

                    TextIconButton(
                        modifier = Modifier.width(56.dp+9.dp),
                        iconRes = state.getResetItem().getIconRes(),
                        label = state.getResetItem().label(context),
                        selected = false,
                    ) { coroutineScope.launch { state.resetCrop() } }
                }

                item {
                    TextIconButton(
                        modifier = Modifier.width(56.dp+9.dp),
                        iconRes = state.getRotateItem().getIconRes(),
                        label = state.getRotateItem().label(context),
                        selected = state.isPanelVisible(),
                    ) {  state.togglePanel() }
                }
                // contentType marks the divider as a different kind of item from the buttons, so
                // the lazy row does not reuse its layout for them.
                item(contentType = "DividingLine") {
                    Box(modifier = Modifier
                        .width(1.dp)
                        .height(60.dp)
                        .background(Color(0xFFDDD9D9)))
                }


                // 工具列表
               val item = state.getTools()
                // Tools follow three fixed items: reset, rotate and the divider.
                itemsIndexed(
                    items = item,
                    itemContent = {index, item ->

                        TextIconButton(
                            modifier = Modifier.width(56.dp+9.dp),
                            iconRes = item.getIconRes(),
                            label = item.label(context),
                            selected = item == state.getCurrentTool()
                        ) {
                            // After selection the row scrolls so the tapped tool is centred; for
                            // example, tool index 0 is list item 3. The offset must change if
                            // items are added before the tools.
                            state.selectTool(item)
                            // 前面有重置、旋转、分割线三项，索引需偏移 3
                            coroutineScope.launch {
                                LazyListScrollHelper.scrollToItemCentered(listState, index+3)
                            }


                        }

                    }


                    )


            }

        }



    }
}

/**
 * 旋转面板：一行均分显示旋转相关按钮。
 */
@Composable
private fun RotateLayout(
    modifier: Modifier = Modifier,
    state: CropUIState,
) {
    // The rotate panel reads its buttons from getToolItems(), a separate list from the grid or row
    // tools.
    val context = LocalContext.current
    // Each button gets an equal weighted share of the row, capped at 65dp, and SpaceAround spreads
    // any width left over.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(68.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Buttons with actionType 6 reflect the adjustment-mode flag; all others are selected only
        // when they equal the state's selected item. Every click goes through clickItem.
        state.getToolItems().fastForEach { action ->
            // 类型 6 的按钮由单独的开关状态决定是否选中
            val selected = if (action.actionType == 6) state.isAdjustmentMode() else action == state.getSelectedItem()
            TextIconButton(
                modifier = Modifier
                    .weight(1f)
                    .widthIn(max = 65.dp),
                iconRes = action.getIconRes(),
                label = action.label(context),
                selected = selected,
            ) {
                state.clickItem(action)
            }
        }
    }
}

/**
 * 单个工具按钮：图标在上、文字在下，选中时使用主色。
 */
@Composable
private fun TextIconButton(
    modifier: Modifier,
    @DrawableRes iconRes: Int,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {

    // 按选中状态缓存按钮配色
    val backColor = remember(selected) {
        // Colours are rebuilt only when selected flips, not on every recomposition; selected
        // buttons use the primary colour and others use the text colour.
        TelsaTecColors.createButtonColorsAuto(
            containerColor = Color.Transparent,
            contentColor = if(selected) TelsaTecColors.primaryColor else TelsaTecColors.textColor
        )
    }


    // Empty content padding and a rectangle shape let the 60dp button be sized only by its icon
    // and text.
    Button(
        onClick = onClick,
        modifier = modifier.height(60.dp),
        shape = RectangleShape,
        colors = backColor,
        contentPadding = PaddingValues(),
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            // When selected, the icon is tinted with the button's content colour; otherwise the
            // Unspecified tint draws the drawable in its own colours.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = label,
                modifier = Modifier
                    .padding(top = 8.dp)
                    .size(24.dp),
                tint = if (selected) LocalContentColor.current else Color.Unspecified

            )
            // Labels wrap to at most two lines, and step-based auto sizing shrinks long text from
            // 11sp toward 6sp to fit the width.
            Text(
                text = label,
                modifier = Modifier.padding(horizontal = 2.dp),
                color = LocalContentColor.current,
                maxLines = 2,
                fontSize = 11.sp,
                // 文字按宽度在 6sp~11sp 之间自动缩放
                autoSize = TextAutoSize.StepBased(
                    minFontSize = 6.sp,
                    maxFontSize = 11.sp,
                    ),
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun CropBottomBarPreview() {
    // The preview uses a freshly built default state and the default orientation, so it shows the
    // portrait layout.
    val app = remember<CropUIState> { CropUIState() }
    CropBottomBar(state = app)
}
