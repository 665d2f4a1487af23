/*
 * Builds the Compose drawing controls: a row of tool items for color, size and hardness with a pen
 * toggle, and a controller area that shows the panel for the selected tool. One SelectableProgress
 * is remembered per fragment. It holds the selected tool, the pen's active flag and the slider
 * values. Tool clicks go through applyToolMode and toggleDrawMode, which update it and then call
 * fragment.onAlphaChanged. User slider moves write stroke size or blur radius into the fragment
 * and copy the value back into SelectableProgress. A drag shows the cursor while it lasts. Tool
 * and pen actions do nothing while fragment.isLoading() is true, and the sliders and color panel
 * receive that flag as well.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.integerArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.newphotofix.R

@Composable
internal fun Drawing(
    page: State<Int>,
    fragment: ImageDrawFragment,
    modifier: Modifier = Modifier
) {
    // Keyed on fragment, so a different fragment gets a fresh SelectableProgress seeded from its
    // strokeSize, while recompositions reuse the same instance. The lambda sends index and
    // selectable on to applyToolMode.
    val selectable = remember(fragment) {
        SelectableProgress(fragment.strokeSize) { index, selectable ->
            applyToolMode(fragment, index, selectable)
        }
    }

    // A page value of 1 puts the tool row above a controller that fills the rest of the height.
    // Any other value puts a 60dp controller above the portrait panel.
    if (page.value == 1) {
        Surface(modifier = modifier.fillMaxSize(), color = Color.White) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                DrawingFunctionPanelLandscape(fragment, selectable)
                // weight(1f) gives the controller all the height left below the tool row.
                ControllerPanel(true, fragment, selectable, Modifier.weight(1f))
            }
        }
    } else {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ControllerPanel(false, fragment, selectable, Modifier.height(60.dp))
            DrawingFunctionPanelPortrait(fragment, selectable)
        }
    }
}

@Composable
fun ControllerPanel(
    landscape: Boolean,
    fragment: ImageDrawFragment,
    selectable: SelectableProgress,
    modifier: Modifier = Modifier
) {
    val mChangeListener = rememberSeekBarChangeListener(fragment, selectable)
    // Only the portrait controller gets a background, a white with 0x99 alpha, so whatever lies
    // behind it partly shows through.
    val containerModifier = if (landscape) {
        Modifier
    } else {
        Modifier.background(color = Color(0x99FFFFFF))
    }
    val contentAlignment: Alignment = if (landscape) Alignment.TopCenter else Alignment.Center

    Box(
        modifier = modifier.then(containerModifier),
        contentAlignment = contentAlignment
    ) {
        // Indices 0, 1 and 2 show the color, size and hardness panels. Any other index leaves the
        // box empty.
        when (selectable.getSelectedIndex()) {
            // The second argument becomes ColorSelectorPanel's orientation: 1 in landscape, 0 in
            // portrait. The color panel fills the box in landscape and is fixed at 45dp in
            // portrait.
            0 -> ColorDisplayPanel(fragment, if (landscape) 1 else 0, Modifier.then(if (landscape) Modifier.fillMaxSize() else Modifier.height(45.dp)))
            1 -> SizeDisplayPanel(fragment, selectable, mChangeListener, Modifier.padding(top = 10.dp))
            2 -> HardnessDisplayPanel(fragment, selectable, mChangeListener, Modifier.padding(top = 10.dp))
        }
    }
}

@Composable
fun DrawingFunctionPanelPortrait(
    fragment: ImageDrawFragment,
    selectable: SelectableProgress
) {
    Surface(modifier = Modifier.background(Color.White)) {
        // The pen icon and text serve as the toggle here. itemFilter uses the same rule as the
        // landscape row, so hardness is disabled while drawing is active.
        FunctionPanel(
            modifier = Modifier.height(80.dp),
            list = selectable.items,
            iconRes = R.drawable.imagefix_common_restore_eraser,
            textRes = R.string.imagefix_common_pen,
            onClick = {
                toggleDrawMode(fragment, selectable)
            },
            selected = selectable.getActive(),
            itemFilter = { index, _ -> isItemEnabled(selectable, index) }
        )
    }
}

@Composable
fun DrawingFunctionPanelLandscape(
    fragment: ImageDrawFragment,
    selectable: SelectableProgress
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One square tile is drawn per tool item, and the pen tile is appended last. Every tile
        // takes weight 1, so all tiles share the width equally.
        selectable.items.forEachIndexed { index, item ->
            FunctionItemLandscape(
                modifier = Modifier.weight(1f).aspectRatio(1f),
                iconResId = item.iconRes,
                selectedIconRes = item.iconResSelectHide,
                textResId = item.textRes,
                isSelected = item.isSelected,
                isEnabled = isItemEnabled(selectable, index),
                onClick = { onApplyToolMode(fragment, index, selectable) }
            )
        }
        // No selectedIconRes is passed, so it defaults to iconResId and the pen icon is tinted
        // with the primary color when selected.
        FunctionItemLandscape(
            modifier = Modifier.weight(1f).aspectRatio(1f),
            iconResId = R.drawable.imagefix_common_restore_eraser,
            textResId = R.string.imagefix_common_pen,
            isSelected = selectable.getActive(),
            onClick = { onLandscapeToggle(fragment, selectable) }
        )
    }
}

@Composable
fun HardnessDisplayPanel(
    fragment: ImageDrawFragment,
    selectable: SelectableProgress,
    mChangeListener: EffectListener,
    modifier: Modifier = Modifier
) {
    // The hardness slider shows getMax() on a 0..100 range. The listener keeps that value in step
    // through updateMax.
    TopTextSeekBar(
        tips = R.string.imagefix_pain_hard,
        value = selectable.getMax(),
        valueFrom = 0f,
        valueTo = 100f,
        modifier = modifier,
        listener = mChangeListener,
        enabled = !fragment.isLoading()
    )
}

@Composable
fun SizeDisplayPanel(
    fragment: ImageDrawFragment,
    selectable: SelectableProgress,
    mChangeListener: EffectListener,
    modifier: Modifier = Modifier
) {
    // The range starts at 1, so the slider cannot set a stroke size of zero. getProgress() holds
    // the value that updateProgress writes.
    TopTextSeekBar(
        tips = R.string.imagefix_pain_size,
        value = selectable.getProgress(),
        valueFrom = 1f,
        valueTo = 100f,
        modifier = modifier,
        listener = mChangeListener,
        enabled = !fragment.isLoading()
    )
}

@Composable
fun ColorDisplayPanel(
    fragment: ImageDrawFragment,
    lineCount: Int,
    modifier: Modifier = Modifier
) {
    // Preset colors come from an integer array resource. Recent colors and the selected index are
    // read from the fragment on each recomposition.
    val presets = integerArrayResource(R.array.color_imagefix)
    val selected = fragment.selectedColorIndex
    val list = fragment.colorList
    val locked = fragment.isLoading()

    ColorSelectorPanel(
        key = fragment,
        onColorSelected = { color -> fragment.setColorFromLong(color.value.toLong()) },
        onIndexSelected = { index -> onPaletteClick(fragment, index) },
        selectedIndex = selected,
        onIndexChanged = { onCustom(fragment, it) },
        recentColors = list,
        colors = presets,
        orientation = lineCount,
        modifier = modifier,
        isProcessing = locked,
    )
}

@Composable
fun rememberSeekBarChangeListener(
    fragment: ImageDrawFragment,
    selectable: SelectableProgress
): EffectListener {
    // The listener is remembered for each fragment and selectable pair, so each slider receives
    // the same object across recompositions.
    return remember(fragment, selectable) {
        object : EffectListener {
            override fun onValueChanged(view: RangeSliderIcon, value: Float, fromUser: Boolean) {
                // Only changes made by the user are applied. Value updates driven by the code
                // change neither the fragment nor the state.
                if (!fromUser) return
                // The selected index is read when the event fires, so this one listener serves
                // both the size and hardness sliders.
                when (selectable.getSelectedIndex()) {
                    1 -> {
                        // The fragment is written first, then the same value is stored in
                        // selectable so the slider's displayed value follows the drag.
                        onPaletteSize(fragment, value)
                        selectable.updateProgress(value)
                    }
                    2 -> {
                        onPaletteHarr(fragment, value)
                        selectable.updateMax(value)
                    }
                    else -> Unit
                }
            }

            override fun onStart(view: RangeSliderIcon) {
                onSeekStart(fragment)
            }

            override fun onEnd(view: RangeSliderIcon) {
                onSeekStop(fragment)
            }
        }
    }
}

@Composable
fun FunctionItemLandscape(
    modifier: Modifier = Modifier,
    @DrawableRes iconResId: Int,
    @DrawableRes selectedIconRes: Int = iconResId,
    @StringRes textResId: Int,
    isSelected: Boolean,
    isEnabled: Boolean = true,
    onClick: () -> Unit
) {
    val containerColor = if (isSelected) Color(0xFFEFF4FF) else Color(0xFFF8F8F8)
    val contentColor = if (isSelected) TelsaTecColors.instance.primaryColor else TelsaTecColors.instance.textColor
    val iconRes = if (isSelected) selectedIconRes else iconResId
    // A tint is applied only when the tile is selected and both icon ids are equal. A distinct
    // selected icon is shown as is. Tool items from createToolItems use the same id for both, so a
    // selected tool's icon is tinted.
    val colorFilter = remember(isSelected, iconResId, selectedIconRes) {
        if (isSelected && iconResId == selectedIconRes) ColorFilter.tint(TelsaTecColors.instance.primaryColor) else null
    }

    Surface(
        onClick = onClick,
        modifier = modifier.then(if (isEnabled) Modifier else Modifier.alpha(0.5f)),
        enabled = isEnabled,
        shape = RoundedCornerShape(8.dp),
        color = containerColor,
        contentColor = contentColor,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val label = stringResource(textResId)
            AsyncImage(
                model = iconRes,
                contentDescription = label,
                modifier = Modifier.size(22.dp),
                colorFilter = colorFilter
            )
            Text(text = label, fontSize = 11.sp)
        }
    }
}

/**
 * Color (0) always clears the active flag. Size (1) and hardness (2) keep the current flag.
 * onAlphaChanged(position) runs for any position, including ones outside 0..2 where select is not
 * called.
 */
fun applyToolMode(fragment: ImageDrawFragment, position: Int, selectable: SelectableProgress) {
    if (fragment.isLoading()) return
    val currentActive = selectable.getActive()
    when (position) {
        0 -> { selectable.select(0, false) }
        1 -> { selectable.select(1, currentActive) }
        2 -> { selectable.select(2, currentActive) }
    }
    fragment.onAlphaChanged(position)
}

/**
 * Turning the pen off selects color, clears the flag and passes 0 to onAlphaChanged. Turning it on
 * selects size, sets the flag and passes fragment.drawMode.
 */
fun toggleDrawMode(fragment: ImageDrawFragment, selectable: SelectableProgress) {
    if (fragment.isLoading()) return
    if (selectable.getActive()) {
        selectable.select(0, false)
        fragment.onAlphaChanged(0)
    } else {
        selectable.select(1, true)
        fragment.onAlphaChanged(fragment.drawMode)
    }
}

internal fun createDefaultToolItems(onClick: (Int) -> Unit): List<FunctionPanelBean> =
    createToolItems(onClick)

/**
 * The order color, size, hardness fixes indices 0, 1 and 2, which the when branches and
 * isItemEnabled rely on. All three items share one onClick. The status starts at 1 only for the
 * color item.
 */
internal fun createToolItems(onClick: (Int) -> Unit): List<FunctionPanelBean> {
    val icons = listOf(R.drawable.imagefix_paint_color, R.drawable.imagefix_paint_size, R.drawable.imagefix_paint_hard)
    val texts = listOf(R.string.imagefix_pain_color, R.string.imagefix_pain_size, R.string.imagefix_pain_hard)
    return icons.mapIndexed { i, icon ->
        FunctionPanelBean(
            iconRes = icon,
            iconResSelectHide = icon,
            textRes = texts[i],
            onClick = onClick,
            status = mutableIntStateOf(if (i == 0) 1 else 0)
        )
    }
}

/**
 * Hardness is disabled while the pen is active. Every other index is always enabled.
 */
private fun isItemEnabled(selectable: SelectableProgress, index: Int): Boolean {
    return if (index == 2) !selectable.getActive() else true
}

private fun onLandscapeToggle(fragment: ImageDrawFragment, selectable: SelectableProgress) {
    toggleDrawMode(fragment, selectable)
}

private fun onApplyToolMode(fragment: ImageDrawFragment, index: Int, selectable: SelectableProgress) {
    applyToolMode(fragment, index, selectable)
}

/**
 * Paired with onSeekStop, so the cursor is visible only between a drag's start and end.
 */
private fun onSeekStart(fragment: ImageDrawFragment) {
    fragment.showCursor()
}

private fun onSeekStop(fragment: ImageDrawFragment) {
    fragment.hideCursor()
}

private fun onPaletteClick(fragment: ImageDrawFragment, index: Int) {
    fragment.onPaletteClick(index)
}

private fun onPaletteSize(fragment: ImageDrawFragment, value: Float) {
    fragment.strokeSize = value
}

// The blur radius runs opposite to the hardness slider.
private fun onPaletteHarr(fragment: ImageDrawFragment, value: Float) {
    // For example, hardness 80 gives a blur radius of 20, and hardness 0 gives 100.
    fragment.blurRadius = 100 - value
}

private fun onCustom(fragment: ImageDrawFragment, value: Int) {
    // Receives the index that ColorSelectorPanel reports through onIndexChanged.
    fragment.selectedColorIndex = value
}
