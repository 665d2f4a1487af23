/*
 * Builds the AI image-expansion screen from three regions (a toolbar, an image area and a
 * ratio/result panel) and arranges them with a subcompose layout that switches on an integer
 * window mode. AdaptiveLayout reads that mode from an adaptive UI state and passes it to each
 * region lambda. In mode 0 it stacks the regions vertically; in mode 1 it puts the image and panel
 * side by side under the toolbar. Every region reads from and calls into one AiExtensionViewModel,
 * and the tip is drawn by the image area in portrait and by the panel in landscape.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeLayoutState
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.layout.SubcomposeSlotReusePolicy
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.commont.base.windowadapter.RequestedOrientation
import com.telsatec.aiextension.AiExtensionViewModel

/**
 * AI 扩图页面 — 自适应布局
 *
 *   ① top — 标题栏 / 工具栏
 *   ② middle — 图片显示区
 *   ③ bottom — 比例与结果选择面板
 *
 * 竖屏时三者自上而下排列；横屏时图片区占宽度的 70%，底部面板位于其右侧。
 */
@Composable
fun AiExtensionAdapter(
    modifier: Modifier = Modifier,
    model: AiExtensionViewModel,
) {
    // Each lambda receives the current mode from AdaptiveLayout, so the region composables pick
    // their own portrait or landscape styling instead of reading the window size themselves.
    AdaptiveLayout(
        modifier = modifier,
        top = { ToolbarContent(model, it) },
        middle = { ProportionContent(model, it) },
        bottom = { ContentWithConstraints(model, it) },
    )
}

@Composable
private fun ToolbarContent(
    model: AiExtensionViewModel,
    mode: Int,
) {
    // Writes the mode into the view model on every composition of the toolbar, so index follows
    // the layout mode without a separate callback.
    model.index = mode
    AiExtensionHead(
        Modifier.padding(horizontal = 15.dp),
        endPadding = if (mode == 1) 60.dp else 20.dp,
        onBack = model::onCancel,
        visible = model.isSelectionActive(),
        flag = mode == 1,
        // pressing compare shows the original
        onToggle = model::setBusyDelayed,
        onNext = model::next,
        onSave = model::onPrevious,
    )
}

@Composable
private fun ProportionContent(
    model: AiExtensionViewModel,
    mode: Int,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // The image fills its slot, whose height AdaptiveLayout has already limited to what the
        // toolbar and panel leave; landscape adds a light grey background.
        AiExtensionContent((if (mode == 1) Modifier.background(Color(0xFFFAFAFA)) else Modifier)
            .fillMaxSize()
            .padding(20.dp), model.getPainter())
        // 竖屏底部 tip
        if (model.getShowTip() && mode == 0) {
            // Bottom-centre alignment puts the portrait tip over the lower edge of the image area,
            // just above the stacked panel.
            Box(Modifier.fillMaxWidth().align(Alignment.BottomCenter)) {
                AiExtensionTipPopWindow(
                    onClose = { model.dismissTip() },
                )
            }
        }
    }
}

@Composable
private fun ContentWithConstraints(
    model: AiExtensionViewModel,
    mode: Int
) {
    val context = LocalContext.current
    val isLandscape = mode == 1
    val density = LocalDensity.current

    // BoxWithConstraints exposes the panel's maximum width, which ConstrainedContent needs for the
    // tip offset; its scope is passed along for that and for alignment.
    BoxWithConstraints {
        ConstrainedContent(
            isLandscape = isLandscape,
            density = density,
            model = model,
            mode = mode,
            context = context,
            scope = this
        )
    }
}

@Composable
private fun ConstrainedContent(
    isLandscape: Boolean,
    density: Density,
    model: AiExtensionViewModel,
    mode: Int,
    context: Context,
    scope: BoxWithConstraintsScope
) {
    // Splits the panel width into six columns with five 8dp gaps inside 14dp side padding, then
    // adds the padding, two columns and one gap. For a 300dp panel a column is (300 - 28 - 40) / 6
    // ≈ 38.7dp, giving about 99.3dp, or 199px at density 2. The result is the tip's vertical
    // offset; in portrait it is 0 and unused.
    val dockWidth = if (isLandscape) {
        val dockGap = 8.dp
        val dockPadH = 14.dp
        val dockCol = (scope.maxWidth - dockPadH * 2 - dockGap * 5) / 6
        with(density) { (dockPadH + dockCol * 2 + dockGap).roundToPx() }
    } else 0

    // In landscape the panel fills its right-hand slot. In portrait it has no size modifier, so
    // AdaptiveLayout measures it at its own height before the image gets the rest.
    val dockWidthModifier = if (isLandscape) Modifier.fillMaxSize() else Modifier

    // Null result clicks are dropped before selectItem, and the VIP badge shows only when the view
    // model reports a non-VIP user.
    BottomPanel(
        modifier = dockWidthModifier,
        layoutMode = mode,
        adapterState = model.getGridState(),
        ratios = model.getLevels(),
        results = model.getHistory(),
        onRatioClick = model::selectLevel,
        onResultClick = { it?.let(model::selectItem) },
        onGo = { model.runGo(context) },
        showVip = !model.isVip(),
        selected = model.getSelected()
    )

    // Tip 提示（横屏顶部浮动）
    if (model.getShowTip() && isLandscape) {
        // align needs a box scope, so the BoxWithConstraints scope is applied explicitly to pin
        // the landscape tip to the panel's top.
        Box(with(scope) { Modifier.fillMaxWidth().align(Alignment.TopCenter) }) {
            AiExtensionTipPopWindow(
                isTop = true,
                offsetY = dockWidth,
                onClose = { model.dismissTip() },
            )
        }
    }
}

/**
 * 按窗口模式排布三个区域：模式 0 为上下排列，模式 1 为图片区与底部面板左右并排。
 */
@Composable
fun AdaptiveLayout(
    modifier: Modifier = Modifier,
    top: @Composable (Int) -> Unit,
    middle: @Composable (Int) -> Unit,
    bottom: @Composable (Int) -> Unit,
) {
    val windowAdaptiveInfo = currentWindowAdaptiveInfo()
    val uiModeState = rememberAdaptiveUiValuesState()
    RequestedOrientation(windowAdaptiveInfo)

    // Each slot is remembered per region lambda and reads the mode when it composes. The Box
    // wrapper gives subcompose a single measurable, which the measure policy takes with first().
    val topSlot: @Composable () -> Unit = remember(top) {
        @Composable { Box { top(uiModeState.value) } }
    }
    val middleSlot: @Composable () -> Unit = remember(middle) {
        @Composable { Box { middle(uiModeState.value) } }
    }
    val bottomSlot: @Composable () -> Unit = remember(bottom) {
        @Composable { Box { bottom(uiModeState.value) } }
    }
    // 横屏时位于标题栏与图片区之间
    val spacerSlot: @Composable () -> Unit = { Spacer(Modifier) }

    // The reuse policy keeps up to four slots, matching the ids 0 to 3 (top, middle, bottom,
    // spacer) used in measurement.
    val layoutState = remember { SubcomposeLayoutState(SubcomposeSlotReusePolicy(4)) }

    // Reads the mode during measurement and is rebuilt only when the state object or a region slot
    // changes.
    val measurePolicy: SubcomposeMeasureScope.(Constraints) -> MeasureResult =
        remember(uiModeState, topSlot, bottomSlot, middleSlot) {
            { constraints ->
                val maxWidth = constraints.maxWidth
                val maxHeight = constraints.maxHeight
                // Any mode other than 0 or 1 lays out an empty 0 by 0 area and places nothing.
                when (uiModeState.value) {
                    0 -> {
                        // Portrait measures the toolbar first, then the panel, and the image last,
                        // so the image gets only the height the other two leave.
                        val topPlaceable = subcompose(0, topSlot).first()
                            .measure(constraints.copy(minWidth = 0, minHeight = 0))
                        val remainingHeight = (maxHeight - topPlaceable.height).coerceAtLeast(0)
                        val bottomPlaceable = subcompose(2, bottomSlot).first()
                            .measure(constraints.copy(minWidth = 0, minHeight = 0, maxHeight = remainingHeight))
                        // For example, a 2000px window with a 150px toolbar and a 600px panel
                        // leaves at most 1250px for the image; coerceAtLeast(0) keeps the bound
                        // valid if the others overflow.
                        val middleHeight = (remainingHeight - bottomPlaceable.height).coerceAtLeast(0)
                        val middlePlaceable = subcompose(1, middleSlot).first()
                            .measure(constraints.copy(minWidth = 0, minHeight = 0, maxHeight = middleHeight))
                        // The regions stack at x 0, each starting at the sum of the heights above
                        // it.
                        layout(maxWidth, maxHeight) {
                            topPlaceable.placeRelative(0, 0)
                            middlePlaceable.placeRelative(0, topPlaceable.height)
                            bottomPlaceable.placeRelative(0, topPlaceable.height + middlePlaceable.height)
                        }
                    }

                    1 -> {
                        val topPlaceable = subcompose(0, topSlot).first()
                            .measure(constraints.copy(minWidth = 0, minHeight = 0))
                        // The spacer has no size modifier, so it measures to zero and shifts
                        // nothing below it.
                        val spacerPlaceable = subcompose(3, spacerSlot).first()
                            .measure(constraints.copy(minWidth = 0, minHeight = 0))
                        // The product is truncated. For 2401px the image gets 1680px and the panel
                        // the remaining 721px, so the two widths always add up to maxWidth.
                        val middleWidth = (maxWidth * 0.7f).toInt()
                        val bottomWidth = maxWidth - middleWidth
                        val middleConstraints = constraints.copy(
                            minWidth = middleWidth,
                            maxWidth = middleWidth,
                            minHeight = 0,
                            maxHeight = (maxHeight - topPlaceable.height - spacerPlaceable.height).coerceAtLeast(0)
                        )
                        val middlePlaceable = subcompose(1, middleSlot).first().measure(middleConstraints)
                        // The panel reuses the image's height bounds with its own fixed width, so
                        // both columns share the space under the toolbar.
                        val bottomPlaceable = subcompose(2, bottomSlot).first()
                            .measure(middleConstraints.copy(minWidth = bottomWidth, maxWidth = bottomWidth))
                        layout(maxWidth, maxHeight) {
                            topPlaceable.placeRelative(0, 0)
                            spacerPlaceable.placeRelative(0, topPlaceable.height)
                            middlePlaceable.placeRelative(0, topPlaceable.height + spacerPlaceable.height)
                            // The panel starts where the measured image ends, at the same top
                            // edge.
                            bottomPlaceable.placeRelative(
                                middlePlaceable.width,
                                topPlaceable.height + spacerPlaceable.height
                            )
                        }
                    }

                    else -> layout(0, 0) {}
                }
            }
        }

    // The layout state carries the slot reuse policy from one measurement to the next.
    SubcomposeLayout(layoutState, modifier, measurePolicy)
}
