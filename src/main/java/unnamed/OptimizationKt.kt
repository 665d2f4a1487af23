/*
 * Builds the optimization tool's panel: a strength slider above a picker of looks. The looks come
 * from two resource arrays paired by index, with type 1 dropped. The scene-based Optimization
 * reads the current type, enablement, strength and slider from OptimizationScene and passes them
 * to the stateless overload. That overload shows a grid when orientation is 1 and a horizontal row
 * otherwise. Both report a tap through onTypeChange, and the row also scrolls the tapped item.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.newphotofix.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** One look of the optimization tool: its icon, its name and its type (the index in the look arrays). */
@Stable
data class OptimizationItem(@DrawableRes val imageRes: Int, @StringRes val stringRes: Int, val type: Int)

/**
 * Pairs icon i with string i from the two typed arrays and keeps each look's original index as its
 * type. Because remember has no keys, the list is built once while this stays in composition.
 */
@Composable
fun rememberOptimizationBeans(): List<OptimizationItem> {
    val resources = LocalResources.current
    return remember() {
        val res = resources.obtainTypedArray(R.array.imagefix_looks_functions_imgs)
        val tags = resources.obtainTypedArray(R.array.imagefix_looks_functions_strings)
        try {
            (0 until res.length().coerceAtMost(tags.length())).map {
                // An index with no resource id yields 0 for that field.
                OptimizationItem(res.getResourceId(it, 0), tags.getResourceId(it, 0), it)
            }.filter {
                // Type keeps the original index, so after this filter, list position and type
                // differ from position 1 on: position 1 holds type 2.
                it.type != 1
            }
        } finally {
            // Recycling in finally releases both arrays even if building the list throws.
            res.recycle()
            tags.recycle()
        }
    }
}

/**
 * Starts the row at the selected look, or at position 0 when the type is absent, for example type
 * 1, which is filtered out. rememberSaveable has no inputs, so later changes to selectedType do
 * not move it, while the scroll position survives recreation.
 */
@Composable
fun rememberOptimizationLazyListState(
    selectedType: Int,
    list: List<OptimizationItem>,
): LazyListState {
    return rememberSaveable(saver = LazyListState.Saver) {
        val index = list.indexOfFirst { it.type == selectedType }.takeIf { it != -1 } ?: 0
        LazyListState(index)
    }
}

/**
 * Reads the scene and the orientation State during composition, so changes to them recompose the
 * panel, and passes scene method references as the callbacks.
 */
@Composable
fun Optimization(
    orientation: State<Int>,
    scene: OptimizationScene,
    modifier: Modifier,
) {
    WithNoRippleIndication {
        Optimization(
            modifier = modifier.consumeOtherPointers(),
            orientation = orientation.value,
            selectedType = scene.getCurrentType(),
            onTypeChange = scene::changeType,
            enabled = scene.canApply(),
            strength = scene.getStrength(),
            sliderState = scene.getSlider(),
            onStrengthChange = scene::changeStrength
        )
    }
}

/**
 * The default orientation of -1 takes the row branch.
 */
@Composable
fun Optimization(
    modifier: Modifier = Modifier,
    orientation: Int = -1,
    selectedType: Int,
    onTypeChange: (Int) -> Unit,
    enabled: Boolean,
    strength: Float,
    sliderState: PainterSliderState,
    onStrengthChange: (Float) -> Unit,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StrengthSlider(
            modifier = Modifier
                .background(Color(0x99FFFFFF))
                .padding(start = 18.dp, top = 10.dp, end = 18.dp),
            enabled = enabled,
            strength = strength,
            sliderState = sliderState,
            onStrengthChange = onStrengthChange
        )
        // Both branches share this one remembered list.
        val list = rememberOptimizationBeans()

        // Orientation value 1 selects the grid layout
        if (orientation == 1) {
            // The grid fills all space left under the slider.
            OptimizationLandscape(
                modifier = Modifier
                    .background(Color(0xE6FEFEFE))
                    .fillMaxSize(),
                list = list,
                selectedType = selectedType,
                onSelect = onTypeChange
            )
        } else {
            OptimizationPortrait(
                modifier = Modifier
                    .background(Color(0xE6FEFEFE))
                    .padding(top = 4.dp, bottom = 26.dp),
                list = list,
                selectedType = selectedType,
                onSelect = onTypeChange,
            )
        }
    }
}

@Composable
fun OptimizationLandscape(
    modifier: Modifier = Modifier,
    list: List<OptimizationItem>,
    selectedType: Int,
    onSelect: (Int) -> Unit,
) {
    // Fits as many columns as allow at least 60dp each.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(60.dp),
        modifier = modifier,
        contentPadding = PaddingValues(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        buildLandscapeGrid(list, selectedType, onSelect)
    }
}

@Composable
fun OptimizationPortrait(
    modifier: Modifier = Modifier,
    list: List<OptimizationItem>,
    selectedType: Int,
    onSelect: (Int) -> Unit,
) {
    // The list state and the scope are kept across recompositions, so the click handlers can
    // scroll this same row.
    val state = rememberOptimizationLazyListState(selectedType, list)
    val coroutineScope = rememberCoroutineScope()
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        state = state,
    ) {
        buildPortraitRow(list, selectedType, onSelect, coroutineScope, state)
    }
}

/**
 * The updated-state holders let the slider's callback see the latest strength and handler without
 * being replaced.
 */
@Composable
fun StrengthSlider(
    modifier: Modifier = Modifier,
    enabled: Boolean,
    strength: Float,
    sliderState: PainterSliderState,
    onStrengthChange: (Float) -> Unit,
) {
    val state = rememberUpdatedState(strength)
    val action = rememberUpdatedState(onStrengthChange)
    HorizontalTextSlider(
        modifier = modifier.fillMaxWidth().height(44.dp).disabledOverlay(enabled),
        label = stringResource(com.ralbenex.commont.R.string.level),
        sliderState = sliderState,
        onValueChange = { step, progress, byUser ->
            action.value(progress)
        }
    )
    // Runs on every recomposition and writes the caller's strength into the shared slider state.
    sliderState.coerceAndSetValue(state.value)
}

// When disabled, dims the content and consumes every pointer event so it cannot be interacted with
@Stable
fun androidx.compose.ui.Modifier.disabledOverlay(
    enabled: Boolean
): androidx.compose.ui.Modifier {
    // Enabled content gets back the same modifier, with no dimming and no input handler.
    if (enabled) {
        return this
    }
    return this
        .alpha(0.5f)
        .pointerInput(Unit) {
            coroutineScope {
                awaitPointerEventScope {
                    // The loop ends only when the pointerInput coroutine is cancelled.
                    while (true) {
                        // The Initial pass sees events before the children do, so consuming them
                        // here stops the children from reacting.
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        event.changes.forEach {
                            it.consume()
                        }
                    }
                }
            }
        }
}

/**
 * Shows the disabled panel with the default orientation, which gives the row layout.
 */
@Composable
@Preview
fun LooksPreview() {
    Optimization(
        selectedType = 0,
        onTypeChange = {},
        enabled = false,
        strength = 0.5f,
        sliderState = createSliderState(
            0f..1f,
            0f..100f
        ),
        onStrengthChange = {}
    )
}

/**
 * Each cell takes 0.18181819 of the row's width, so about five and a half cells fit across.
 */
private fun LazyListScope.buildPortraitRow(
    list: List<OptimizationItem>,
    selectedType: Int,
    onSelect: (Int) -> Unit,
    coroutineScope: CoroutineScope,
    state: LazyListState
) {
    items(
        list.size
    ) {
        val element = list[it]
        ImageText(
            modifier = Modifier
                .fillParentMaxWidth(0.18181819f)
                .height(60.dp),
            imageRes = element.imageRes,
            stringRes = element.stringRes,
            selected = selectedType == element.type
        ) {
            // The callback gets the look's type, and the scroll gets the list position it: after
            // the filter, the type-2 look sits at position 1.
            onSelect(element.type)
            // Selection is reported before the scroll starts. The scroll runs in the remembered
            // scope, so it outlives this click but not the composable.
            coroutineScope.launch {
                with(ComposeLayoutUtils) { state.animateScrollToCenterItem(it) }
            }
        }
    }
}

/**
 * Grid cells only report the selection and do not scroll.
 */
private fun LazyGridScope.buildLandscapeGrid(
    list: List<OptimizationItem>,
    selectedType: Int,
    onSelect: (Int) -> Unit
) {
    items(
        list.size
    ) {
        val element = list[it]
        ImageText(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp),
            imageRes = element.imageRes,
            stringRes = element.stringRes,
            selected = selectedType == element.type,
        ) {
            // As in the row, the callback gets the type and not the grid position.
            onSelect(element.type)
        }
    }
}

/**
 * The whole column is the click target. A selected look tints both its icon and its label blue; an
 * unselected look keeps the icon's own colors and shows a dark label.
 */
@Composable
fun ImageText(
    modifier: Modifier = Modifier,
    @DrawableRes imageRes: Int,
    @StringRes stringRes: Int,
    selected: Boolean,
    onClick: () -> Unit
) {
    val color = if (selected) Color(0xFF3D73FF) else Color(0xCC0F172A)
    Column(
        modifier = modifier.clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = imageRes),
            modifier = Modifier
                .padding(top = 7.dp)
                .size(24.dp),
            contentDescription = null,
            colorFilter = if (selected) ColorFilter.tint(color) else null
        )
        // With weight, the label takes the height left under the icon: 60dp minus 7dp of padding
        // and a 24dp icon leaves 29dp, at most two lines.
        AutoSizeText(
            text = stringResource(id = stringRes),
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .wrapContentHeight(),
            color = color,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            maxLines = 2)
    }
}
