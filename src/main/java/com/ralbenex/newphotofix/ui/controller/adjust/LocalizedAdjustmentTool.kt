/*
 * Builds the Compose panel for localized adjustment. LocalizedAdjustmentTool picks a landscape or
 * portrait layout from the orientation value and, in edit state 0, starts auto detection once per
 * state object. Both layouts can show a labelled slider, whose source depends on whether the state
 * reports idle or masking. They also show the ObjectSelector chip row in edit state 0 and a row of
 * tool buttons built from state.getMaskModes(). A tool click sends that tool's tag to
 * state.changeEditState, and a tool counts as selected when its tag equals getEditState().
 * ObjectSelector lends its coroutine scope to the AdjustController while it stays composed, and
 * reads detection progress, outline items and the list state from that controller.
 */
package com.ralbenex.newphotofix.ui.controller.adjust

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ralbenex.commont.R as commontR
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.newphotofix.R
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.HorizontalTextSlider
import unnamed.LazyListScrollHelper
import unnamed.TelsaTecColors
import unnamed.RetryDialog
import unnamed.ToolData
import unnamed.rememberLocalizedAdjustmentState

/** The white spinner shown, 100 dp square, while auto detection runs. */
@Composable
private fun ChasingDotsIndicator(modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier = modifier.size(100.dp), color = Color.White)
}

/**
 * Shows a chip row that always starts with an "all" chip. After it come one chip per outline item,
 * or ten shimmering placeholders while auto detection is running.
 */
@Composable
fun ObjectSelector(modifier: Modifier = Modifier, adjustController: AdjustController) {
    // While detection runs, a modal dialog with the spinner covers the screen. Back press and
    // outside taps are disabled and onDismissRequest does nothing, so the dialog stays until
    // isAutoDetecting() turns false and recomposition drops it.
    if (adjustController.isAutoDetecting()) {
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
        ) {
            ChasingDotsIndicator(modifier = Modifier)
        }
    }
    // RetryDialog is always composed and receives loadingValue, so whether anything appears
    // depends on that value. Retry sets loading state 2 and dismiss sets 0.
    RetryDialog(
        adjustController.loadingValue,
        onRetry = { adjustController.setLoadingState(2) },
        onDismiss = { adjustController.setLoadingState(0) }
    )

    val scope = rememberCoroutineScope()

    // Keyed on the controller, so the scope is handed over on entry or when the controller
    // changes. It is cleared with null on disposal, so the controller is not left holding a scope
    // that composition has cancelled.
    DisposableEffect(adjustController) {
        adjustController.setScope(scope)
        onDispose {
            adjustController.setScope(null)
        }
    }


    // The row's scroll position lives in the controller's listState, so it is shared with the
    // controller instead of being local to this composable.
    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(Color(0x99FFFFFF)),
        contentPadding = PaddingValues(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        state = adjustController.listState
    ) {
        // The chip's checked state comes from isAllChecked(), and toggling it forwards the new
        // value to setCheckedAll.
        item {
            ObjectItem(stringResource(R.string.imagefix_adjust_all), adjustController.isAllChecked()) {
                adjustController.setCheckedAll(it)
            }
        }
        if (adjustController.isAutoDetecting()) {
            // Ten fixed placeholders stand in for outlines that are not known yet.
            items(10) {
                PlaceholderItem()
            }
        } else {
            itemsIndexed(adjustController.outlineItems) { index, outlineItem ->
                val text = stringResource(R.string.imagefix_adjust_part, index + 1)
                // The toggle lambda is remembered per controller, outline and index, so a chip
                // gets a new callback only when one of those changes.
                val onToggle = remember(adjustController, outlineItem, index) {
                    { selected: Boolean -> adjustController.selectOutline(outlineItem, selected, index) }
                }
                ObjectItem(text, outlineItem.isSelected, onToggle)
            }
        }
    }
}

@Composable
private fun PlaceholderItem() {
    // A 48 by 32 dp gray pill with a white shimmer, roughly matching the size of a real chip.
    Spacer(
        modifier = Modifier
            .size(width = 48.dp, height = 32.dp)
            .placeholder(
                visible = true,
                color = Color.Gray,
                shape = CircleShape,
                highlight = PlaceholderHighlight.shimmer(highlightColor = Color.White)
            )
    )
}

@Composable
private fun ObjectItem(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Checked chips use the primary colour with white medium-weight text. Unchecked chips use a
    // light grey pill with the regular text colour and weight.
    val backgroundColor = if (checked) TelsaTecColors.primaryColor else Color(0xFFEBEBEB)
    val contentColor = if (checked) Color.White else TelsaTecColors.textColor
    val fontWeight = if (checked) FontWeight.Medium else FontWeight.Normal
    // toggleable passes the inverted checked value to the callback, with no ripple or interaction
    // source. Role.Checkbox lets accessibility services report the state. Background comes before
    // height and padding, so the pill covers the full 32 dp and the horizontal padding, and
    // wrapContentHeight centres the text vertically.
    Text(
        text = text,
        color = contentColor,
        fontSize = 14.sp,
        fontWeight = fontWeight,
        modifier = Modifier
            .background(backgroundColor, CircleShape)
            .toggleable(
                value = checked,
                interactionSource = null,
                indication = null,
                role = Role.Checkbox,
                onValueChange = { onCheckedChange(it) }
            )
            .height(32.dp)
            .padding(horizontal = 12.dp)
            .wrapContentHeight()
    )
}

/**
 * Builds a state with rememberLocalizedAdjustmentState and passes the adaptive UI value as the
 * orientation argument.
 */
@Preview
@Composable
private fun LocalizedAdjustmentToolPreview() {
    val state = rememberLocalizedAdjustmentState()
    val adaptiveUiValuesState by rememberAdaptiveUiValuesState()
    LocalizedAdjustmentTool(modifier = Modifier, state = state, orientation = adaptiveUiValuesState)
}

/**
 * Orientation 1 selects the landscape layout; any other value selects the portrait one.
 */
@Composable
fun LocalizedAdjustmentTool(
    modifier: Modifier = Modifier,
    state: LocalizedAdjustmentState,
    orientation: Int
) {
    // Object detection is started only while the idle edit state is active
    if (state.getEditState() == 0) {
        // Keyed on state, so autoDetect runs once per state object while this branch stays
        // composed. Leaving edit state 0 removes the effect and cancels its coroutine, and
        // returning to 0 launches it again.
        LaunchedEffect(state) {
            state.getAdjustmentController().autoDetect()
        }
    }
    if (orientation == 1) {
        LocalizedAdjustmentToolLandscape(modifier = modifier, state = state)
    } else {
        LocalizedAdjustmentToolPortrait(modifier = modifier, state = state)
    }
}

/**
 * Fills the available space on white, stacked top down: tool row, slider, then, in edit state 0, a
 * divider and the object chips.
 */
@Composable
private fun LocalizedAdjustmentToolLandscape(
    modifier: Modifier = Modifier,
    state: LocalizedAdjustmentState
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val scope = rememberCoroutineScope()
        // The tool row starts scrolled to the currently selected mask mode.
        val lazyListState = rememberToolLazyListState(state = state)

        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp),
            contentPadding = PaddingValues(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            state = lazyListState
        ) {
            // populateToolRow is not composable itself, so it receives both the Column scope and
            // the LazyRow scope and adds the row's items through them.
            populateToolRow(
                state = state,
                scope = this@Column,
                coroutineScope = scope,
                lazyListState = lazyListState,
                lazyListScope = this
            )
        }

        // Idle state shows the size slider backed by getSliderPanel(), and masking state shows the
        // opacity slider backed by getTuneSliders(). Any other state shows no slider, and idle
        // wins if both checks would report true.
        if (state.isIdleState()) {
            val label = stringResource(commontR.string.label_photo_size)
            HorizontalTextSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(Color(0x99FFFFFF))
                    .padding(start = 18.dp, top = 3.dp, end = 18.dp),
                label = label,
                sliderState = state.getSliderPanel()
            )
        } else if (state.isMaskingState()) {
            val label = stringResource(commontR.string.opacity)
            HorizontalTextSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(Color(0x99FFFFFF))
                    .padding(start = 18.dp, top = 3.dp, end = 18.dp),
                label = label,
                sliderState = state.getTuneSliders()
            )
        }

        if (state.getEditState() == 0) {
            // A faint divider separates the slider area from the object chips.
            HorizontalDivider(color = Color(0x0F0F172A))

            ObjectSelector(
                modifier = Modifier.padding(top = 10.dp),
                adjustController = state.getAdjustmentController()
            )
        }
    }
}

/**
 * Stacks its content toward the bottom: slider, object chips in edit state 0, then a fixed 68 dp
 * white tool bar.
 */
@Composable
private fun LocalizedAdjustmentToolPortrait(
    modifier: Modifier = Modifier,
    state: LocalizedAdjustmentState
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {

        // Same slider choice as in the landscape layout.
        if (state.isIdleState()) {
            val label = stringResource(commontR.string.label_photo_size)
            HorizontalTextSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(Color(0x99FFFFFF))
                    .padding(start = 18.dp, top = 3.dp, end = 18.dp),
                label = label,
                sliderState = state.getSliderPanel()
            )
        } else if (state.isMaskingState()) {
            val label = stringResource(commontR.string.opacity)
            HorizontalTextSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(Color(0x99FFFFFF))
                    .padding(start = 18.dp, top = 3.dp, end = 18.dp),
                label = label,
                sliderState = state.getTuneSliders()
            )
        }


        if (state.getEditState() == 0) {
            ObjectSelector(adjustController = state.getAdjustmentController())
        }
        // Tools are spread evenly with SpaceAround, and unlike the landscape row this row is not
        // scrolled to the selection.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(68.dp)
                .background(Color.White),
            horizontalArrangement = Arrangement.SpaceAround
        ) {
            buildPortraitTools(
                state = state,
                lazyListScope = this
            )
        }
    }
}

/**
 * Finds the mask mode whose tag equals the current edit state, falling back to 0 when none
 * matches. For modes tagged 3, 5, 7 and edit state 5, the row starts at index 1. The index is
 * remembered per state object, so later edit-state changes do not move it; those scrolls come from
 * the click handler in populateToolRow.
 */
@Composable
private fun rememberToolLazyListState(state: LocalizedAdjustmentState): LazyListState {
    val initialIndex = remember(state) {
        val index = state.getMaskModes().indexOfFirst { mode -> mode.tag == state.getEditState() }
        if (index == -1) 0 else index
    }
    return rememberLazyListState(initialFirstVisibleItemIndex = initialIndex)
}

/**
 * Adds one large button per mask mode to the landscape row. A mode is enabled according to
 * isToolAvailable and is selected when its tag equals the current edit state.
 */
private fun populateToolRow(
    state: LocalizedAdjustmentState,
    scope: ColumnScope,
    coroutineScope: CoroutineScope,
    lazyListState: LazyListState,
    lazyListScope: LazyListScope
) {
    lazyListScope.itemsIndexed(state.getMaskModes()) { index, toolData ->
        val availableModifier = with(scope) {
            Modifier
                .weight(1f)
                .height(68.dp)
        }
        val enabled = state.isToolAvailable(toolData.tag)
        val selected = state.getEditState() == toolData.tag
        // A click switches the edit state to the tool's tag, then scrolls the row so the tapped
        // item is centred. The scroll suspends, so it runs in the Column's coroutine scope. The
        // lambda is remembered per state, tool, scope, list state and index.
        val onClick: () -> Unit = remember(state, toolData, coroutineScope, lazyListState, index) {
            {
                state.changeEditState(toolData.tag)
                coroutineScope.launch {
                    LazyListScrollHelper.scrollToItemCentered(lazyListState, index)
                }
            }
        }
        BigToolsItem(
            modifier = availableModifier,
            tool = toolData,
            onClick = onClick,
            selected = selected,
            enabled = enabled
        )
    }
}

/**
 * Portrait counterpart with compact items. It uses the same enabled and selected rules, but a
 * click only changes the edit state and never scrolls.
 */
private fun buildPortraitTools(
    state: LocalizedAdjustmentState,
    lazyListScope: LazyListScope
) {
    // Every item reports the same null content type, so all items are treated as one kind when
    // compositions are reused.
    lazyListScope.items(
        items = state.getMaskModes(),
        contentType = { null }
    ) { toolData ->
        val enabled = state.isToolAvailable(toolData.tag)
        val selected = state.getEditState() == toolData.tag
        val onClick = remember(state, toolData) {
            { state.changeEditState(toolData.tag) }
        }
        ToolsItem(
            tool = toolData,
            onClick = onClick,
            selected = selected,
            enabled = enabled
        )
    }
}



/**
 * Large rounded button for one tool. The first colour passed to createButtonColorsAuto is primary
 * at 10% alpha when selected and light grey otherwise; the second is primary or the normal text
 * colour.
 */
@Composable
fun BigToolsItem(modifier: Modifier = Modifier, tool: ToolData, enabled: Boolean = true, selected: Boolean, onClick: () -> Unit) {

    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
        colors = TelsaTecColors.createButtonColorsAuto(
            if (selected) {
              TelsaTecColors.primaryColor.copy(alpha = 0.1f)
            } else {
                Color(0xFFF8F8F8)
            },
            if (selected) {
                TelsaTecColors.primaryColor
            } else {
                TelsaTecColors.textColor
            }
        )
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // A disabled tool draws its icon at half alpha. The tint is primary only when the tool
            // is both selected and enabled; otherwise Color.Unspecified keeps the drawable's own
            // colours.
            Icon(
                painter = painterResource(id = tool.iconRes),
                contentDescription = stringResource(id = tool.textRes),
                modifier = Modifier
                    .size(24.dp)
                    .alpha(if (enabled) 1f else 0.5f),
                tint = if (selected && enabled) TelsaTecColors.primaryColor else Color.Unspecified
            )

            // The label shrinks in steps from 11 sp down to 6 sp to fit within two lines. Unlike
            // the icon, it stays fully opaque while selected, even when disabled.
            Text(
                text = stringResource(id = tool.textRes),
                fontSize = 11.sp,
                autoSize = TextAutoSize.StepBased(
                    minFontSize = 6.sp,
                    maxFontSize = 11.sp
                ),
                maxLines = 2,
                color = if (selected) TelsaTecColors.primaryColor else TelsaTecColors.textColor,
                modifier = Modifier.alpha(if (enabled || selected) 1f else 0.5f)
            )
        }
    }

}



/**
 * Compact tool entry for the portrait bar: full bar height, at least 45 dp wide, and clickable
 * without a ripple only when enabled. It follows the same icon tint and alpha rules as
 * BigToolsItem, but its text stays a fixed 11 sp.
 */
@Composable
fun ToolsItem(tool: ToolData, enabled: Boolean = true, selected: Boolean, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .widthIn(min = 45.dp)
            .clickable(interactionSource = null, indication = null, enabled = enabled, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(id = tool.iconRes),
            contentDescription = stringResource(id = tool.textRes),
            modifier = Modifier
                .padding(top = 12.dp)
                .size(24.dp)
                .alpha(if (enabled) 1f else 0.5f),
            tint = if (selected && enabled) TelsaTecColors.primaryColor else Color.Unspecified
        )
        Text(
            text = stringResource(id = tool.textRes),
            fontSize = 11.sp,
            color = if (selected) TelsaTecColors.primaryColor else TelsaTecColors.textColor,
            modifier = Modifier
                .padding(top = 6.dp)
                .alpha(if (enabled || selected) 1f else 0.5f)
        )
    }
}
