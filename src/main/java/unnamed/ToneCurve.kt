/*
 * Builds the tone curve controls as Compose UI. ToneCurve reads state from a ToneCurveController2
 * and wraps its methods in remembered callbacks. It passes plain values to ToneCurveUI, which
 * stacks a button bar, an optional divider and an animated square editor area. ToneCurve creates
 * one ToneCurveManager, attaches it to the controller in a LaunchedEffect, and hands it to the
 * editor area's curveEditorBounds modifier. Taps in the button bar flow back up through the
 * callbacks to the controller.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ralbenex.newphotofix.R

/**
 * The config is rebuilt only when the config argument changes. Otherwise the same
 * ToneCurveLayoutConfig instance is returned on every recomposition.
 */
@Composable
@Stable
fun rememberToneCurveLayoutConfig(
    config: Int
): ToneCurveLayoutConfig {
    return remember(config) {
        ToneCurveLayoutConfig.layoutFor(config)
    }
}
@Composable
fun rememberToneCurveIcons(): List<ToneCurveIcon> {
    // The list is built once per call site and never rebuilt. The curveType values 1, 2, 4 and 8
    // are what ButtonLayout compares against selectedIndex and what it sends to onCurveSelect.
    return remember {
        listOf(
            ToneCurveIcon(
                1,
                R.drawable.imagefix_tone_overall_on,
                R.drawable.imagefix_tone_overall_off,
                "imagefix_tone_overall"
            ),
            ToneCurveIcon(
                2,
                R.drawable.imagefix_tone_red_on,
                R.drawable.imagefix_tone_red,
                "imagefix_tone_red"
            ),
            ToneCurveIcon(
                4,
                R.drawable.imagefix_tone_green_on,
                R.drawable.imagefix_tone_green,
                "imagefix_tone_green"
            ),
            ToneCurveIcon(
                8,
                R.drawable.imagefix_tone_blue_on,
                R.drawable.imagefix_tone_blue,
                "imagefix_tone_blue"
            )
        )
    }
}
@Composable
fun ToneCurve(
    selectedIndex: State<Int>,
    toneCurveController: ToneCurveController2,
    modifier: Modifier = Modifier
) {

    // The selectedIndex State only chooses the layout. Which button shows as highlighted comes
    // from toneCurveController.currentCurve further down.
    val layoutConfig: ToneCurveLayoutConfig = rememberToneCurveLayoutConfig(selectedIndex.value)

    // One manager is kept for as long as this call stays in the composition, so recomposition does
    // not replace it.
    val curveEditorDeprecated = remember { ToneCurveManager() }

    // The effect runs after the first composition and runs again only if the controller or manager
    // instance changes. If a new controller is passed in, the same manager is attached to it.
    LaunchedEffect(toneCurveController, curveEditorDeprecated) {
        toneCurveController.attachManager(curveEditorDeprecated)
    }

    val resolvedModifier = modifier then layoutConfig.modifier()
    val curveIndex = toneCurveController.currentCurve
    val isLoading = toneCurveController.isLoading

    val isPanelOn = toneCurveController.isCurveEnabled
    val isOriginState = toneCurveController.isOriginState

    // The callbacks are remembered and keyed on the controller. This lets ToneCurveUI receive the
    // same lambda instances on each recomposition instead of new ones.
    val onResetDefault : () -> Unit = remember(toneCurveController) {
        { toneCurveController.resetToDefault() }
    }

    val onCurveChanged : (Int) -> Unit = remember(toneCurveController) {
        { type -> toneCurveController.onCurveChanged(type) }
    }
    val onPanelToggle : () -> Unit = remember(toneCurveController) {
        { toneCurveController.toggleEnabled() }
    }

    val onDelete: () -> Unit = remember(toneCurveController) {
        { toneCurveController.resetCurve() }
    }

    // ToneCurveUI calls this with the measured height of the button bar in pixels. A bar measured
    // at 120 px tall sets lineWidth to 120.
    val onLineWidthChanged: (Int) -> Unit = remember(toneCurveController) {
        { width -> toneCurveController.lineWidth = width }
    }

    ToneCurveUI(
        modifier = resolvedModifier,
        layoutConfig = layoutConfig,
        curveEditorDeprecated = curveEditorDeprecated,
        selectedIndex = curveIndex,
        isLoading = isLoading,
        isPanelOn = isPanelOn,
        isOriginState = isOriginState,
        onResetDefault = onResetDefault,
        onCurveChanged = onCurveChanged,
        onPanelToggle = onPanelToggle,
        onReset = onDelete,
        onSizeChanged = onLineWidthChanged,
    )

}

@Composable
fun ToneCurveUI(
    modifier: Modifier,
    layoutConfig: ToneCurveLayoutConfig,
    curveEditorDeprecated: ToneCurveManager,
    selectedIndex: Int,
    isLoading: Boolean,
    isPanelOn: Boolean,
    isOriginState: Boolean,
    onResetDefault: () -> Unit,
    onCurveChanged: (Int) -> Unit,
    onPanelToggle: () -> Unit,
    onReset: () -> Unit,
    onSizeChanged: (Int) -> Unit
) {

    // Reports the measured height of the button bar.
    val onSize : (IntSize) -> Unit = remember(onSizeChanged) {
        { size ->
            onSizeChanged(size.height)
        }
    }

    // The size callback comes first in the modifier chain, so the reported height includes the
    // padding added after it. That covers ButtonLayout's 10 dp top and bottom padding.
    val sizeModifier = Modifier.onSizeChanged(onSize)

    // A fully transparent background color adds no background modifier at all.
    val backgroundModifier = if (layoutConfig.backgroundColor.alpha > 0f) {
        sizeModifier.background(layoutConfig.backgroundColor)
    } else {
        sizeModifier
    }

    Column(
        modifier = modifier,
        verticalArrangement = layoutConfig.verticalArrangement,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ButtonLayout(
            modifier = backgroundModifier.padding(horizontal = 10.dp),
            selectedIndex = selectedIndex,
            deleteEnabled = isLoading,
            panelOn = isPanelOn,
            resetDisabled = isOriginState,
            onReset = onResetDefault,
            onCurveSelect = onCurveChanged,
            onTogglePanel = onPanelToggle,
            onDelete = onReset
        )

        if(layoutConfig.showDivider){
            HorizontalDivider(color = Color(0x24000000))
        }

        ToneCurvePanel(
            modifier = Modifier,
            curveEditorDeprecated = curveEditorDeprecated,
            panelPadding = PaddingValues(20.dp),
            visible = isPanelOn
        )
    }

}



@Composable
fun ButtonLayout(
    modifier: Modifier = Modifier,
    selectedIndex: Int,
    deleteEnabled: Boolean,
    panelOn: Boolean,
    resetDisabled: Boolean,
    onReset: () -> Unit,
    onCurveSelect: (Int) -> Unit,
    onTogglePanel: () -> Unit,
    onDelete: () -> Unit
) {
    val selectIcons = rememberToneCurveIcons()
    Row(
        modifier = modifier
            .padding(start = 0.dp, top = 10.dp, end = 0.dp, bottom = 10.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The reset button stays clickable even when isOriginState is true. In that case
        // resetDisabled only dims the icon to 40% opacity.
        IconButton(onClick = { onReset() }) {
            Image(
                painter = painterResource(R.drawable.imagefix_tone_reset),
                contentDescription = "imagefix_tone_reset",
                modifier = Modifier
                    .alpha(if (!resetDisabled) 1f else 0.4f)
                    .size(24.dp)
            )
        }
        // Each curve type gets one button. The "on" drawable is shown only when selectedIndex
        // equals that icon's curveType. For example, a selectedIndex of 4 shows the green button
        // as on and the other three as off.
        selectIcons.forEach { icon ->
            IconButton(
                onClick = { onCurveSelect(icon.curveType) }
            ) {
                Image(
                    painter = painterResource(
                        if (selectedIndex == icon.curveType) icon.selectedIconRes
                        else icon.unselectedIconRes
                    ),
                    contentDescription = icon.contentDescription,
                    modifier = Modifier.size(24.dp),
                )
            }
        }
        // The panelOn flag that picks this icon is the same isPanelOn value that ToneCurveUI
        // passes as visible to ToneCurvePanel. The icon and the panel therefore switch together.
        IconButton(
            onClick = onTogglePanel
        ) {
            Image(
                painter = painterResource(
                    if (panelOn) {
                        R.drawable.imagefix_tone_panel_on
                    } else {
                        R.drawable.imagefix_tone_panel_off
                    }
                ),
                contentDescription = "imagefix_tone_panel_on",
                modifier = Modifier.size(24.dp)
            )
        }

        // With enabled set to false the button ignores clicks. The alpha below also dims it to
        // 0.4, so both effects follow deleteEnabled.
        IconButton(
            enabled = deleteEnabled,
            onClick = onDelete
        ) {
            Image(
                painter = painterResource(R.drawable.imagefix_tone_delete),
                contentDescription = "imagefix_tone_delete",
                modifier = Modifier
                    .size(24.dp)
                    .alpha(if (deleteEnabled) 1f else 0.4f)
            )
        }
    }
}

/**
 * Declaring this as a ColumnScope extension means it can only be called inside a Column, as
 * ToneCurveUI does. Inside that scope, AnimatedVisibility uses its vertical expand and shrink
 * defaults when the panel shows or hides.
 */
@Composable
fun ColumnScope.ToneCurvePanel(
    modifier: Modifier,
    curveEditorDeprecated: ToneCurveManager,
    panelPadding : PaddingValues,
    visible: Boolean
) {

    AnimatedVisibility(
        visible = visible,
        modifier = modifier
    )
    {
        // curveEditorBounds is applied before the size modifiers, so it wraps the whole padded
        // square and also receives panelPadding. The Spacer itself draws nothing. For example, in
        // a 400 dp wide column the width is capped at 375 dp and 20 dp padding leaves a 335 dp
        // inner width. aspectRatio then makes the inner area 335 by 335, so the outer box is 375
        // by 375.
        Spacer(
        modifier = Modifier
            .curveEditorBounds(curveEditorDeprecated, panelPadding)
            .widthIn(max = 375.dp)
            .padding(panelPadding)
            .fillMaxWidth()
            .aspectRatio(1f, false)
    ) }
}

@Preview
@Composable
fun ToneCurvePreview() {
}
