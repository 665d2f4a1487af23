/*
 * Builds the puzzle's ratio picker from two resource arrays, read position by position, and lays
 * it out as a grid or as a single row. The land flag that AdapterUnfoldUI hands its content picks
 * the layout. Both layouts draw each entry through RatioItem, which tints the icon and the label
 * with a color from model.history. An entry is marked by equality with selected, so the caller's
 * value must compare equal to a loaded RatioUiSource to show as chosen.
 */
package unnamed

import android.content.res.Resources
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.base.windowadapter.AdapterLazyState
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.R

/**
 * The puzzle's ratio panel: every ratio of R.array.puzzle_ratio_name / puzzle_ratio_icon as an
 * icon over its name, a grid when [pd] is landscape (1), otherwise a row that shows while
 * [visible]. A tap hands the ratio's position and the ratio to [onSelect]; [selected] is marked.
 */
@Composable
fun RatioUi(
    pd: Int,
    visible: Boolean,
    model: PuzzleViewModel,
    state: AdapterLazyState,
    onSelect: (Int, RatioUiSource) -> Unit,
    selected: RatioUiSource,
) {
    val resources = LocalResources.current
    // Keyed on resources, so the typed arrays are read again only when the Resources object
    // changes, not on each recomposition.
    val ratios = remember(resources) { loadRatioSources(resources) }
    AdapterUnfoldUI(pd, visible) { land ->
        if (land) {
            // The fixed 56dp cells match RatioItem's 56dp width, and SpaceBetween spreads the
            // leftover width between the columns.
            LazyVerticalGrid(
                columns = GridCells.FixedSize(56.dp),
                modifier = Modifier.fillMaxSize().background(model.history.backgroundColor()),
                state = state.useLazyGridState(),
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The index handed to onSelect is the position in the loaded list, which is also
                // the position in both resource arrays.
                itemsIndexed(ratios) { index, ratio ->
                    RatioItem(model, ratio, ratio == selected) { onSelect(index, ratio) }
                }
            }
        } else {
            // The row takes the list state of the same AdapterLazyState whose grid state the
            // landscape branch uses.
            LazyRow(
                modifier = Modifier.fillMaxWidth().height(95.dp).background(model.history.backgroundColor()),
                state = state.useLazyListState(),
                contentPadding = PaddingValues(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                itemsIndexed(ratios) { index, ratio ->
                    RatioItem(model, ratio, ratio == selected) { onSelect(index, ratio) }
                }
            }
        }
    }
}

@Composable
private fun RatioItem(model: PuzzleViewModel, ratio: RatioUiSource, selected: Boolean, onClick: () -> Unit) {
    // One color tints both the icon and the label, so the selection shows on both.
    val color = if (selected) model.history.selectedTextColor() else model.history.textColor()
    Column(
        modifier = Modifier.width(56.dp).clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(ratio.iconId),
            contentDescription = null,
            modifier = Modifier.size(30.dp),
            colorFilter = ColorFilter.tint(color),
        )
        Text(
            text = stringResource(ratio.nameId),
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            textAlign = TextAlign.Center,
            fontSize = 10.sp,
            color = color,
        )
    }
}

// The two arrays hold, position by position, the string and the drawable of each ratio.
private fun loadRatioSources(resources: Resources): List<RatioUiSource> {
    // Both typed arrays are recycled in the finally block, which also runs if reading an entry
    // throws.
    val names = resources.obtainTypedArray(R.array.puzzle_ratio_name)
    val icons = resources.obtainTypedArray(R.array.puzzle_ratio_icon)
    try {
        // Only the shorter array's length is used, so an extra entry in either array is dropped
        // rather than read out of bounds.
        return List(minOf(names.length(), icons.length())) {
            // An entry that is not a resource reference yields 0 as its id.
            RatioUiSource(names.getResourceId(it, 0), icons.getResourceId(it, 0))
        }
    } finally {
        names.recycle()
        icons.recycle()
    }
}
