/*
 * Builds the control area for localized adjustment. It has a tab switcher, shown as a segmented
 * selector in landscape or as a tab row in portrait, placed above a panel that swaps content by
 * the selected tab's tag, plus a timed tip popup. Every piece reads and writes one shared
 * LocalizedAdjustmentState: the switchers call selectTab, the content panel follows getTabIndex,
 * and TipPopup shows the message held by the state's tip helper until it is cleared. Both
 * switchers allow tabs tagged 1 only while isEraserEnabled is true.
 */
package com.ralbenex.newphotofix.ui.controller.adjust

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState

import kotlinx.coroutines.delay

import unnamed.AdjustLayoutContent
import unnamed.MagicIndicatorStyle
import unnamed.TelsaTecColors
import unnamed.SegmentedSelector
import unnamed.adjustColorPanel
import unnamed.rememberLocalizedAdjustmentState
import unnamed.shake

/**
 * Passes toolIndex both to AdjustLayoutContent and to whichever panel is showing. The
 * routeTabPanel lambda picks the landscape switcher for index 1 and the portrait switcher for any
 * other index.
 */
@Composable
fun LocalizedAdjustment(
    modifier: Modifier = Modifier,
    state: LocalizedAdjustmentState = rememberLocalizedAdjustmentState(),
    toolIndex: Int,
) {
    // TipPopup is composed before the layout and emits nothing while the tip helper holds no
    // message.
    TipPopup(state.getTipHelper())
    AdjustLayoutContent(
        modifier = modifier.fillMaxWidth(),
        toolIndex = toolIndex,
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally,
        routeTabPanel = { index ->
            if (index == 1) RouteLandscape(state) else RoutePortrait(state)
        },
        controlPanel = {
            AnimatedContent(state.getTabs()[state.getTabIndex()]) { tab ->
                when (tab.tag) {
                    // Tag 0 shows the adjustment tool and tag 1 the color panel; any other tag
                    // renders an empty slot. AnimatedContent is keyed on the selected tab object,
                    // so switching tabs animates between the two panels.
                    0 -> LocalizedAdjustmentTool(state = state, orientation = toolIndex)
                    1 -> adjustColorPanel(state = state, index = toolIndex)
                }
            }
        }
    )
}

@Composable
@Preview(showBackground = false)
fun LocalizedAdjustmentPreview() {
    // The preview builds toolIndex from the adaptive UI value, truncated toward zero by toInt.
    LocalizedAdjustment(
        toolIndex =rememberAdaptiveUiValuesState().value.toInt() ,
        )
}

@Composable
fun RouteLandscape(state: LocalizedAdjustmentState) {
    val res = LocalResources.current
    // This remember has no key, so the labels are resolved from resources once and kept for as
    // long as this composable stays in the composition.
    val tabTexts = remember { state.getTabs().map { res.getString(it.textRes) } }

    // Keyed on the eraser flag so the segment styles are rebuilt, dimmed or undimmed, whenever the
    // flag's value changes between recompositions.
    val segmentStyles = remember(state.isEraserEnabled()) {
        MagicIndicatorStyle.transformStyles(
            updateStyle = { tabTextStyle(state, it) },
            updateSelectStyle = { it.semiBold() }
        )
    }


    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    )
    {
        // The selector takes 80% of the column width. A tap on a gated tab leaves the current
        // selection unchanged.
        SegmentedSelector(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .padding(vertical = 20.dp)
                .height(32.dp),
            options = tabTexts,
            itemStyles = segmentStyles,
            selectedIndex = state.getTabIndex(),
            onOptionSelected =
                { index, _ ->
                    val tab = state.getTabs()[index]
                    // Tabs with tag 1 can only be selected while the eraser is enabled
                    if (tab.tag != 1 || state.isEraserEnabled()) {
                        state.selectTab(tab)
                    }
                }
        )
    }
}

@Composable
fun RoutePortrait(state: LocalizedAdjustmentState) {

    HorizontalDivider(color = Color(0x0F0F172A))

    // The indicator is empty, so the selected tab is marked only by its text color and weight.
    SecondaryTabRow(
        selectedTabIndex = state.getTabIndex(),
        modifier = Modifier.background(Color.White),
        containerColor = Color.Transparent,
        contentColor = TelsaTecColors.instance.primaryColor,
        indicator = {},
    ) {
        state.getTabs().forEachIndexed { index, tab ->
            val isSelected = index == state.getTabIndex()
            // This is the same tag-1 gate as the landscape switcher. A disabled tab is drawn at
            // half opacity and selectable(enabled = false) ignores taps on it.
            val isEnabled = tab.tag != 1 || state.isEraserEnabled()
            Column(
                modifier = Modifier
                    .padding(bottom = 24.dp)
                    .height(44.dp)
                    .alpha(if (isEnabled) 1.0f else 0.5f)
                    .selectable(
                        selected = isSelected,
                        interactionSource = null,
                        indication = null,
                        enabled = isEnabled,
                        role = Role.Tab,
                        onClick = { state.selectTab(tab) },
                    )
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            )
            {
                // Shake an unselected tag-1 tab once it becomes available
                val modifier = if (!isSelected && tab.tag == 1 && state.isEraserEnabled()) {
                    // The shake applies only while the tab is enabled and not selected, and stops
                    // once the user selects it.
                    Modifier.shake(0.2f)
                } else {
                    Modifier
                }
                Text(
                    text = stringResource(tab.textRes),
                    modifier = Modifier.then(modifier),
                    color = if (isSelected)
                        TelsaTecColors.instance.primaryColor
                    else TelsaTecColors.instance.textColor,
                    fontSize = 12.sp,
                    fontWeight = if (isSelected)
                        FontWeight.SemiBold
                    else
                        FontWeight.Medium,
                )
            }
        }
    }
}

@Composable
fun TipPopup(tipState: TipPopupState) {
    // A null messageState shows nothing. Any non-null message opens the popup.
    tipState.messageState?.let { message ->
        TipPopup(tipState, message)
    }
}

@Composable
fun TipPopup(tipState: TipPopupState, message: TipPopupState.Message) {
    // Dismiss the tip automatically after five seconds
    LaunchedEffect(message) {
        // The effect is keyed on the message, so a new message restarts the five-second countdown.
        // If the popup leaves the composition, the pending clear is cancelled.
        delay(5000)
        tipState.clear()
    }

    // The positioner ignores anchorBounds and layoutDirection, so the popup's placement depends
    // only on the window and its own size.
    val popupPositioner = remember {
        object : PopupPositionProvider {
            // Centered horizontally, at 20% of the window height
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize,
            ): IntOffset {
                // For example, a 1080 px wide window with a 400 px popup gives x = 540 − 200 =
                // 340. A 2400 px tall window gives y = 480.
                val x = windowSize.width / 2 - popupContentSize.width / 2
                val y = (windowSize.height * 0.2).toInt()
                return IntOffset(x, y)
            }
        }
    }

    Popup(
        popupPositionProvider = popupPositioner,
        onDismissRequest = { tipState.clear() },
        properties = PopupProperties(focusable = false),
    ) {
        Box(
            modifier = Modifier
                .background(Color(0xB3000000), RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            Text(
                message.getText(),
                color = Color.White,
                fontSize = 14.sp,
            )
        }
    }
}

/**
 * Forces Medium weight on each segment label. While the eraser is disabled, the color's alpha is
 * replaced with 0.5, so an opaque color becomes half transparent; otherwise the color is kept as
 * is.
 */
private fun tabTextStyle(state: LocalizedAdjustmentState, style: TextStyle): TextStyle {
    return style.copy(
        color = if (state.isEraserEnabled()) style.color else style.color.copy(alpha = 0.5f),
        fontWeight = FontWeight.Medium,
    )
}

/**
 * Used as the selected-segment style, making the chosen label SemiBold on top of the base style.
 */
private fun TextStyle.semiBold() = copy(fontWeight = FontWeight.SemiBold)
