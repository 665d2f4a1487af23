/*
 * Builds the clone tool's control panel in Compose and picks a landscape or portrait arrangement
 * from an orientation flag. Both arrangements read everything from one CloneState and write back
 * only through its callbacks (onBrushSelected, onModeSelected, onPanelSelected, submitStroke), so
 * the composables here keep no selection of their own. forEachIndicator decides which tool
 * indicators appear and whether each is selected or enabled, and both layouts draw from it. While
 * isModeActive is true, the slider panel gives way to a four-item mirror row. Slider events become
 * submitStroke calls tagged with a phase code and a slider index.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.controller.clone.CloneState

/**
 * Preview entry that renders the landscape branch with a state whose isAllowed check always
 * returns true.
 */
@Preview
@Composable
fun CloneUIPreview() {
    // remember keeps one CloneState across preview recompositions, so taps in interactive preview
    // change this instance instead of a new one.
    val cloneState = remember { CloneState(enableAd = false, isAllowed = { true }) }
    CloneUI(
        modifier = Modifier,
        cloneState = cloneState,
        orientation = 1,
    )
}

@Composable
fun CloneUI(
    modifier: Modifier = Modifier,
    cloneState: CloneState,
    orientation: Int,
) {
    // Only the value 1 selects landscape; 0, 2 or any other number falls through to the portrait
    // layout.
    if (orientation == 1) {
        CloneUILandscape(modifier = modifier, cloneState = cloneState)
    } else {
        CloneUIPortrait(modifier = modifier, cloneState = cloneState)
    }
}

@Composable
fun CloneUILandscape(
    modifier: Modifier = Modifier,
    cloneState: CloneState,
) {
    // Landscape stacks a brush selector, a row of indicator swatches and then an animated area
    // that swaps between sliders and mirror settings.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(cloneState.settings.backgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val indicatorTexts = rememberIndicatorTexts()
        // The brush index is folded into two segments: 0 maps to segment 0, and every other brush
        // value (1 or anything else) shows segment 1 as selected.
        SegmentedSelector(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .fillMaxWidth(0.8f)
                .padding(vertical = 20.dp)
                .height(32.dp),
            options = indicatorTexts,
            selectedIndex = if (cloneState.getBrushIndex() == 0) 0 else 1,
            onOptionSelected = { index, label -> selectIndicatorMode(cloneState, index, label) }
        )

        // Arguments ask for a four-column row with 8dp gaps; with the stamp brush only three
        // swatches are emitted into it.
        BetweenRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 8.dp),
            columns = 4,
            spacing = 8.dp
        ) {
            landscapeColorSwatches(cloneState)
        }
        // A Spacer with only top padding takes up 8dp of vertical space between the swatches and
        // the animated area.
        Spacer(modifier = Modifier.padding(top = 8.dp))
        // No transitionSpec is given, so the library's default transition runs whenever
        // isModeActive flips.
        AnimatedContent(
            targetState = cloneState.isModeActive()
        ) { showBigMirror ->
            landscapeAnimatedContent(cloneState, showBigMirror)
        }
    }
}

/**
 * Maps a segment tap back to a brush: index 0 gives brush 0, and any other index gives brush 1,
 * mirroring the selectedIndex mapping above.
 */
private fun selectIndicatorMode(
    cloneState: CloneState,
    index: Int,
    label: String
) {
    cloneState.onBrushSelected(if (index == 0) 0 else 1)

}

/**
 * true shows the large mirror settings, false shows the size, hardness and opacity sliders.
 */
@Composable
private fun AnimatedContentScope.landscapeAnimatedContent(
    cloneState: CloneState,
    showBigMirror: Boolean
) {
    if (showBigMirror) {
        BigMirrorImageLayout(
            cloneState = cloneState
        )
    } else {
        SliderLayout(
            cloneState = cloneState
        )
    }
}

/**
 * Draws one large swatch per indicator from forEachIndicator, colouring it by its enabled and
 * selected state.
 */
@Composable
private fun landscapeColorSwatches(
    cloneState: CloneState
) {
    // With brush 1 only indicators 1, 2 and 3 are emitted, and each box gets aspect ratio 1.2
    // instead of 1.0, making it wider for the same height.
    val boxSize = if (cloneState.getBrushIndex() == 1) 1.2f else 1.0f
    cloneState.forEachIndicator { index, isSelected, isEnabled ->
        val contentColor = when {
            // Disabled wins over selected: a disabled indicator uses the inactive colour even if
            // it is also the selected one.
            !isEnabled -> cloneState.settings.inactiveColor
            isSelected -> cloneState.settings.activeColor
            else -> null
        }
        // color stays null for an enabled, unselected swatch, while textColor falls back to
        // defaultColor in that case.
        BigTextIconResource(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(boxSize),
            text = cloneState.settings.labelRes(index, false),
            icon = cloneState.settings.iconRes(index),
            textColor = contentColor ?: cloneState.settings.defaultColor,
            color = contentColor,
            checked = isEnabled,
            onClick = { selectLandscapeTab(cloneState, index) }
        )
    }
}

/**
 * Emits the four mirror options as large swatches; selection comes from the active panel index.
 */
@Composable
private fun bigMirrorSwatches(
    cloneState: CloneState
) {
    // The remembered array keeps the four indices fixed, so each iteration's remember calls keep
    // the same positions across recompositions.
    for (index in remember { arrayOf(0, 1, 2, 3) }) {
        // derivedStateOf recomputes isSelected only when snapshot state read inside getActivePanel
        // changes. Example: the active panel moves from 0 to 2, so swatch 0 turns false and swatch
        // 2 turns true.
        val isSelected by remember {
            derivedStateOf { isCurrentIndex(index, cloneState) }
        }
        BigTextIconResource(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(1.0f),
            text = cloneState.settings.mirrorLabelRes(index),
            icon = cloneState.settings.mirrorIconRes(index),
            textColor = cloneState.settings.labelColor(isSelected),
            color = cloneState.settings.labelColor(isSelected),
            onClick = { selectColorItem(cloneState, index) }
        )
    }
}

/**
 * True only when this index equals the active panel index; MirrorImageLayout uses the same test
 * through isIndexSelected.
 */
private fun isCurrentIndex(
    index: Int,
    cloneState: CloneState
): Boolean {
    return index == cloneState.getActivePanel()
}

/**
 * Large mirror swatches and the compact mirror row both end in onPanelSelected, so they share one
 * selection.
 */
private fun selectColorItem(
    cloneState: CloneState,
    index: Int
) {
    cloneState.onPanelSelected(index)
}

private fun selectLandscapeTab(
    cloneState: CloneState,
    index: Int
) {
    // The tab index is passed straight to onModeSelected. Disabled tabs are still forwarded here;
    // blocking them depends on the enabled flag given to BigTextIconResource.
    cloneState.onModeSelected(index)
}

/**
 * Portrait puts the animated slider or mirror area first, above the indicator row, a divider and
 * the brush toggle row.
 */
@Composable
fun CloneUIPortrait(
    modifier: Modifier = Modifier,
    cloneState: CloneState,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AnimatedLayout(cloneState = cloneState)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cloneState.settings.backgroundColor)
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Unlike landscape, the label here depends on isSelected, and a selected but enabled
            // indicator only changes text colour, not icon colour.
            cloneState.forEachIndicator { index, isSelected, isEnabled ->
                TextIcon(
                    modifier = Modifier,
                    text = cloneState.settings.labelRes(index, isSelected),
                    icon = cloneState.settings.iconRes(index),
                    textColor = if (isEnabled) {
                        // Enabled indicators take labelColor for their selected state; disabled
                        // ones always take the inactive colour, whatever their selection.
                        cloneState.settings.labelColor(isSelected)
                    } else {
                        cloneState.settings.inactiveColor
                    },
                    color = if (!isEnabled) {
                        cloneState.settings.inactiveColor
                    } else {
                        null
                    },
                    checked = isEnabled,
                    onClick = { selectPortraitTab(cloneState, index) }
                )
            }
        }
        HorizontalDivider(
            color = Color(0x0F0F172A)
        )
        // Two text toggles act as the brush selector; each is highlighted only when the brush
        // index equals its own value exactly, so a brush value other than 0 or 1 highlights
        // neither.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .background(cloneState.settings.backgroundColor),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(id = R.string.label_function_clone),
                modifier = Modifier
                    .clickable {
                        // The click handler comes before padding in the modifier chain, so the
                        // padded area also responds to taps.
                        selectFunctionClone(cloneState)
                    }
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                color = cloneState.settings.labelColor(cloneState.getBrushIndex() == 0),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = stringResource(id = R.string.label_clone_Stamp),
                modifier = Modifier
                    .clickable { selectStampClone(cloneState) }
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                color = cloneState.settings.labelColor(cloneState.getBrushIndex() == 1),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

private fun selectFunctionClone(
    cloneState: CloneState
) {
    cloneState.onBrushSelected(0)
}

private fun selectStampClone(
    cloneState: CloneState
) {
    cloneState.onBrushSelected(1)
}

private fun selectPortraitTab(
    cloneState: CloneState,
    index: Int
) {
    cloneState.onModeSelected(index)
}

/**
 * The list is built on first composition and kept, because remember has no key; a later change in
 * LocalResources does not rebuild it.
 */
@Composable
fun rememberIndicatorTexts(): List<String> {
    val resources = LocalResources.current
    return remember {
        listOf(
            resources.getString(R.string.label_function_clone),
            resources.getString(R.string.label_clone_Stamp)
        )
    }
}

/**
 * Walks the tool indicators (0 is left out while brush 1 is chosen) and hands each one
 * to [content] with its selected and enabled state. Indicator 3 follows the mode toggle;
 * while mode 3 is selected, the previous mode stays highlighted.
 */
@Composable
inline fun CloneState.forEachIndicator(
    content: @Composable (index: Int, isSelected: Boolean, isEnabled: Boolean) -> Unit
) {
    // The brush decides the indicator list, and remember is keyed on it so the array is only
    // rebuilt when the brush switches between stamp and non-stamp.
    val isStampBrush = getBrushIndex() == 1
    val indicators = remember(isStampBrush) {
        if (isStampBrush) {
            arrayOf(1, 2, 3)
        } else {
            arrayOf(0, 1, 2, 3)
        }
    }
    // Example: brush 0, tool index 3, saved index 1, mode active. Indicators 0 to 3 are visited, 1
    // is selected through the saved index, 3 is selected through isModeActive, and 0 and 2 are not
    // selected.
    for (index in indicators) {
        val isSelected = if (index == 3) {
            isModeActive()
        } else if (getToolIndex() == 3) {
            getSavedIndex() == index
        } else {
            getToolIndex() == index
        }
        // Indicators 1 and 2 are enabled only while isAlphaActive is true. Indicator 3 is disabled
        // while the tool index is 2, and indicator 0 is always enabled.
        val isEnabled = when (index) {
            1 -> isAlphaActive()
            2 -> isAlphaActive()
            3 -> getToolIndex() != 2
            else -> true
        }
        content(index, isSelected, isEnabled)
    }
}

/**
 * Both panels share one bottom-aligned Box. The slider needs the panel open and mode inactive, and
 * the mirror row needs mode active, so they are never shown together.
 */
@Composable
fun AnimatedLayout(
    cloneState: CloneState
) {
    Box(
        modifier = Modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Enter and exit transitions are None, so the panels appear and disappear at once, with no
        // animation.
        AnimatedVisibility(
            visible = cloneState.isPanelOpen() && !cloneState.isModeActive(),
            enter = EnterTransition.None,
            exit = ExitTransition.None,
        ) {
            SliderLayout(
                cloneState = cloneState
            )
        }
        AnimatedVisibility(
            visible = cloneState.isModeActive(),
            enter = EnterTransition.None,
            exit = ExitTransition.None,
        ) {
            MirrorImageLayout(
                cloneState = cloneState
            )
        }
    }
}

/**
 * Stacks the three brush sliders on the panel background; only the opacity slider carries leading
 * and trailing icons.
 */
@Composable
fun SliderLayout(
    cloneState: CloneState
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(cloneState.settings.panelColor)
            .padding(horizontal = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The index passed here is what submitStroke receives to tell the sliders apart: 2 (size),
        // 1 (hardness) and 0 (opacity), top to bottom.
        TextSlider(
            modifier = Modifier.padding(top = 6.dp),
            label = stringResource(id = com.ralbenex.commont.R.string.label_photo_size),
            sliderState = cloneState.sizeCurve,
            index = 2,
            cloneState = cloneState,
        )
        TextSlider(
            modifier = Modifier.padding(top = 6.dp),
            label = stringResource(id = R.string.label_photo_hardness),
            sliderState = cloneState.hardnessCurve,
            index = 1,
            cloneState = cloneState,
        )
        TextSlider(
            modifier = Modifier.padding(top = 6.dp, bottom = 14.dp),
            label = stringResource(id = com.ralbenex.filter.R.string.filter_opacity),
            sliderState = cloneState.alphaCurve,
            index = 0,
            leadingIcon = painterResource(id = com.ralbenex.commont.R.drawable.icon_vip_crown_tag),
            trailingIcon = painterResource(id = com.ralbenex.commont.R.drawable.icon_vip_thumb),
            cloneState = cloneState,
        )
    }
}

/**
 * Compact mirror row for portrait: four TextIcons spread evenly, highlighted by the active panel
 * index.
 */
@Composable
fun MirrorImageLayout(
    cloneState: CloneState
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(cloneState.settings.panelColor)
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        for (index in remember { arrayOf(0, 1, 2, 3) }) {
            // Like bigMirrorSwatches, selection is derived per fixed index so only items whose
            // result changes are updated.
            val isSelected by remember {
                derivedStateOf { isIndexSelected(index, cloneState) }
            }
            TextIcon(
                modifier = Modifier,
                text = cloneState.settings.mirrorLabelRes(index),
                icon = cloneState.settings.mirrorIconRes(index),
                textColor = cloneState.settings.labelColor(isSelected),
                color = cloneState.settings.labelColor(isSelected),
                onClick = {
                    selectMirrorItem(cloneState, index)
                })
        }
    }
}

/**
 * Landscape mirror section: a divider, a heading and the four large mirror swatches in a
 * four-column row.
 */
@Composable
fun BigMirrorImageLayout(
    cloneState: CloneState
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HorizontalDivider(
            modifier = Modifier
                .padding(top = 8.dp),
            color = Color(0x24000000)
        )
        Text(
            text = stringResource(id = R.string.clone_mirror_settings),
            modifier = Modifier.padding(start = 20.dp, top = 12.dp, bottom = 12.dp),
            color = TelsaTecColors.textColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
        BetweenRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp),
            columns = 4,
            spacing = 8.dp,
        ) {
            bigMirrorSwatches(cloneState = cloneState)
        }
    }
}

private fun isIndexSelected(index: Int, cloneState: CloneState): Boolean {
    return index == cloneState.getActivePanel()
}

private fun selectMirrorItem(cloneState: CloneState, index: Int) {
    cloneState.onPanelSelected(index)
}

/**
 * Bridges HorizontalTextSlider events to submitStroke. Only cloneState, sliderState and index are
 * forwarded, so any value submitStroke uses must come from sliderState itself.
 */
@Composable
fun TextSlider(
    index: Int,
    modifier: Modifier,
    label: String,
    leadingIcon: Painter? = null,
    trailingIcon: Painter? = null,
    sliderState: PainterSliderState,
    cloneState: CloneState,
) {
    // Every value change submits phase 1. When the slider ends, phase 0 and then phase 2 are
    // submitted, in that order, for the same slider index.
    HorizontalTextSlider(
        modifier = modifier,
        label = label,
        icon = leadingIcon,
        painter = trailingIcon,
        sliderState = sliderState,
        onValueChange = { state, value, fromUser ->
            onSliderValueChanged(cloneState, sliderState, index, state, value, fromUser)
        },
        onEnd = { value ->
            onSliderValueChangeFinished(cloneState, sliderState, index, value)
            onSliderDragStopped(cloneState, sliderState, index, value)
        },
    )
}

/**
 * The state, value and fromUser arguments are not forwarded; submitStroke gets phase 1 with the
 * slider and its index.
 */
private fun onSliderValueChanged(
    cloneState: CloneState,
    sliderState: PainterSliderState,
    index: Int,
    state: SliderScope,
    value: Float,
    fromUser: Boolean
) {
    cloneState.submitStroke(1, sliderState, index)
}

/**
 * First call made from onEnd: submits phase 0 before onSliderDragStopped runs.
 */
private fun onSliderValueChangeFinished(cloneState: CloneState, sliderState: PainterSliderState, index: Int, value: SliderScope) {
    cloneState.submitStroke(0, sliderState, index)
}

/**
 * Second call made from onEnd: submits phase 2 right after phase 0 for the same slider.
 */
private fun onSliderDragStopped(cloneState: CloneState, sliderState: PainterSliderState, index: Int, value: SliderScope) {
    cloneState.submitStroke(2, sliderState, index)
}

