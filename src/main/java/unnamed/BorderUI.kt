/*
 * Builds the Compose panel for border settings from a list of string resource ids, the chosen id
 * and three range bars. BorderUI passes the flag it gets from AdapterUnfoldUI to BorderContent,
 * which picks one of two layouts. Portrait shows the slider above a horizontal lazy row of
 * clickable labels. Landscape shows a segmented selector above the slider. In both, SliderLayout
 * shows only the bar that matches the chosen id, and each pick goes back through onSelect as a
 * resource id; the caller owns selectedId and must pass the new value back for the highlight and
 * slider to change.
 */
package unnamed

import androidx.collection.IntList
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.R

/**
 * Adds one lazy item per option, passing the item's index so BorderItem can read its own resource
 * id; the enclosing Column scope is passed along so each label can take a weight modifier.
 */
fun addBorderItems(options: IntList,
    selectedId: Int,
    model: PuzzleViewModel,
    scope: ColumnScope,
    onSelect: (Int) -> Unit,
    lazyListScope: LazyListScope) {
    lazyListScope.items(options.size) {
        BorderItem(options, selectedId, model, scope, onSelect, this, it)
    }
}

/**
 * Turns the selector's index back into the option's resource id before calling onSelect, so
 * callers always receive ids and never indices.
 */
fun onBorderChosen(onSelect: (Int) -> Unit, options: IntList, index: Int, label: String) {
    onSelect(options[index])
}

@Composable
fun BorderPortraitUI(model: PuzzleViewModel,
    marginSlider: RoundedRangeBar,
    radiusSlider: RoundedRangeBar,
    spacingSlider: RoundedRangeBar,
    options: IntList,
    onSelect: (Int) -> Unit,
    selectedId: Int) {
    // The Column takes the background color from the model's history, so the portrait panel
    // follows the same colors as the labels inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(model.history.backgroundColor())
            .padding(bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val sliderMod = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 14.dp)

        SliderLayout(sliderMod, marginSlider, radiusSlider, spacingSlider, selectedId)

        LazyRow(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            horizontalArrangement = Arrangement.spacedBy(50.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            addBorderItems(options, selectedId, model, this@Column, onSelect, this)
        }
    }
}

@Composable
fun BorderLandscapeUI(marginSlider: RoundedRangeBar,
    radiusSlider: RoundedRangeBar,
    spacingSlider: RoundedRangeBar,
    options: IntList,
    onSelect: (Int) -> Unit,
    selectedId: Int) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With an empty options list the selector is skipped and only the slider is drawn.
        if (options.isNotEmpty()) {
            // Selector width grows with the number of options
            val width = when (options.size) {
                // For example, two options take 60% of the width and three take 80%; one option,
                // or four or more, fall back to 40%.
                2 -> 0.6f
                3 -> 0.8f
                else -> 0.4f
            }
            val resourceMod = LocalResources.current
            val selector = Modifier
                .fillMaxWidth(width)
                .padding(vertical = 20.dp)
                .height(30.dp)
            // Labels are resolved once and reused across recompositions until options changes, so
            // resources are not read on each frame.
            val names = remember(options) {
                List(options.size) {
                    resourceMod.getString(options[it])
                }
            }
            // indexOf returns -1 when selectedId is not one of the options.
            SegmentedSelector(selector, names, selectedIndex = options.indexOf(selectedId)) { index, label ->
                onBorderChosen(onSelect, options, index, label)
            }
        }
        val sliderMod = Modifier.fillMaxWidth().padding(horizontal = 18.dp)
        SliderLayout(sliderMod, marginSlider, radiusSlider, spacingSlider, selectedId)
    }
}

@Composable
fun BorderContent(marginSlider: RoundedRangeBar,
    radiusSlider: RoundedRangeBar,
    spacingSlider: RoundedRangeBar,
    options: IntList,
    onSelect: (Int) -> Unit,
    selectedId: Int,
    model: PuzzleViewModel,
    isLandscape: Boolean) {
    // The flag chooses between the selector-first landscape layout and the slider-first portrait
    // layout.
    if (isLandscape) {
        BorderLandscapeUI(marginSlider, radiusSlider, spacingSlider, options, onSelect, selectedId)
    } else {
        BorderPortraitUI(model, marginSlider, radiusSlider, spacingSlider, options, onSelect, selectedId)
    }
}

@Composable
fun BorderItem(options: IntList,
    selectedId: Int,
    model: PuzzleViewModel,
    scope: ColumnScope,
    onSelect: (Int) -> Unit,
    itemScope: LazyItemScope,
    index: Int) {
    val resource = options[index]
    val label = stringResource(id = resource)
    // An option counts as selected when its resource id equals selectedId; this one check sets
    // both its color and its weight.
    val selected = selectedId == resource
    val nameColor = if (selected) model.history.selectedTextColor() else model.history.textColor()

    val nameSize = 11.sp
    // Gives SemiBold when selected and Normal otherwise.
    val nameStyle = FontWeight.SemiBold.takeIf {
        selected
    } ?: FontWeight.Normal

    // weight exists only inside ColumnScope, so the scope passed down from the Column supplies it.
    val nameMod = with(scope) { Modifier.weight(1f) }
    val select = { onSelect(resource) }
    val nameClick = Modifier.clickable {
        select()
    }

    Text(
        text = label,
        modifier = nameMod.then(nameClick),
        color = nameColor,
        fontSize = nameSize,
        fontWeight = nameStyle
    )
}

@Composable
fun BorderUI(adapterId: Int,
    isLandscape: Boolean,
    model: PuzzleViewModel,
    marginSlider: RoundedRangeBar,
    radiusSlider: RoundedRangeBar,
    spacingSlider: RoundedRangeBar,
    options: IntList,
    onSelect: (Int) -> Unit,
    selectedId: Int) {
    // The lambda's argument, not the isLandscape parameter itself, is what BorderContent uses to
    // pick a layout.
    AdapterUnfoldUI(adapterId, isLandscape) {
        BorderContent(marginSlider, radiusSlider, spacingSlider, options, onSelect, selectedId, model, it)
    }
}

@Composable
fun SliderLayout(modifier: Modifier,
    marginSlider: RoundedRangeBar,
    radiusSlider: RoundedRangeBar,
    spacingSlider: RoundedRangeBar,
    selectedId: Int) {
    // Any id other than margin, radius or spacing falls back to the margin bar, so an unknown
    // selectedId still shows a slider.
    val target = when (selectedId) {
        R.string.margin -> marginSlider
        R.string.radius -> radiusSlider
        R.string.spacing -> spacingSlider
        else -> marginSlider
    }
    horizontalSliderState(modifier, target)
}
