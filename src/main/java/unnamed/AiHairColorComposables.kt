/*
 * Renders a list of color options either as a horizontal row or as a nine-column grid, each led by
 * a fixed no-color image. The composables hold no state of their own; list state, image loader and
 * selection come from the caller. A tap is reported through onSelect, with the option for a color
 * and null for the no-color entry. Each option counts as selected when its endTime matches
 * selectedColor, and the no-color image is tinted only when selectedColor is 0x10L.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil3.ImageLoader
import coil3.compose.AsyncImage
import com.telsatec.aihair.R

/**
 * Reports a tap on the row's no-color image by passing null to the caller's callback.
 */
fun notifyNullSelection(onSelect: (TimedIconSpec?) -> Unit) = onSelect(null)

@Composable
fun AiHairColorRow(
    imageLoader: ImageLoader,
    state: LazyListState,
    colors: List<TimedIconSpec>,
    selectedColor: Long,
    onSelect: (TimedIconSpec?) -> Unit,
) {
    // Fills the parent with a white background. Horizontal padding of 18dp keeps the first and
    // last items off the edges, and 12dp spacing separates the items.
    LazyRow(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        state = state,
        contentPadding = PaddingValues(horizontal = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        buildColorRowItems(
            colors = colors,
            selectedColor = selectedColor,
            onSelect = onSelect,
            imageLoader = imageLoader,
            scope = this,
        )
    }
}

/**
 * The no-color item always comes first, so colors[i] sits at lazy index i + 1, which matters when
 * the caller scrolls the passed state to a color.
 */
internal fun buildColorRowItems(
    colors: List<TimedIconSpec>,
    selectedColor: Long,
    onSelect: (TimedIconSpec?) -> Unit,
    imageLoader: ImageLoader,
    scope: LazyListScope,
) {
    scope.item {
        renderNoColorRowItem(selectedColor, onSelect)
    }
    // Every color item reports the same content type, so compositions can be reused among them
    // while scrolling. An empty list leaves only the no-color item.
    scope.items(colors.size, contentType = { null }) { index ->
        val option = colors[index]
        // An option is selected when its endTime equals selectedColor; if several options share
        // that endTime, all of them show the check mark.
        ColorItem(
            imageLoader = imageLoader,
            option = option,
            selected = option.endTime == selectedColor,
            onClick = { onSelect(option) },
        )
    }
}

@Composable
private fun LazyItemScope.renderNoColorRowItem(
    selectedColor: Long,
    onSelect: (TimedIconSpec?) -> Unit,
) {
    // The 30dp size with 3dp padding draws the image at 24dp inside its slot. Unlike the color
    // items, this image stays clickable while selected, so tapping it again sends null again.
    Image(
        painter = painterResource(R.mipmap.ic_ai_hair_no_color),
        contentDescription = null,
        modifier = Modifier
            .clickable { notifyNullSelection(onSelect) }
            .size(30.dp)
            .padding(3.dp),
        colorFilter = if (selectedColor == 0x10L) ColorFilter.tint(tintColor) else null,
    )
}

/**
 * Reports a tap on the grid's no-color image by passing null to the caller's callback.
 */
fun notifyNullReset(onSelect: (TimedIconSpec?) -> Unit) = onSelect(null)

@Composable
fun AiHairColorGrid(
    imageLoader: ImageLoader,
    state: LazyGridState,
    colors: List<TimedIconSpec>,
    selectedColor: Long,
    onSelect: (TimedIconSpec?) -> Unit,
) {
    // With nine fixed columns and the no-color item in the first cell, the first row holds eight
    // colors. For example, 17 colors plus that item make 18 cells, which is exactly two full rows.
    LazyVerticalGrid(
        columns = GridCells.Fixed(9),
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        state = state,
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        buildColorGridItems(
            colors = colors,
            selectedColor = selectedColor,
            onSelect = onSelect,
            imageLoader = imageLoader,
            scope = this,
        )
    }
}

internal fun buildColorGridItems(
    colors: List<TimedIconSpec>,
    selectedColor: Long,
    onSelect: (TimedIconSpec?) -> Unit,
    imageLoader: ImageLoader,
    scope: LazyGridScope,
) {
    scope.item {
        renderNoColorGridItem(selectedColor, onSelect)
    }
    // Cell i + 1 holds colors[i], since cell 0 is taken by the no-color item.
    scope.items(colors.size, contentType = { null }) { index ->
        val option = colors[index]
        ColorItem(
            imageLoader = imageLoader,
            option = option,
            selected = option.endTime == selectedColor,
            onClick = { onSelect(option) },
        )
    }
}

@Composable
private fun LazyGridItemScope.renderNoColorGridItem(
    selectedColor: Long,
    onSelect: (TimedIconSpec?) -> Unit,
) {
    // Unlike the row version, this image has no inner padding, so it fills the whole 30dp cell.
    Image(
        painter = painterResource(R.mipmap.ic_ai_hair_no_color),
        contentDescription = null,
        modifier = Modifier
            .clickable { notifyNullReset(onSelect) }
            .size(30.dp),
        colorFilter = if (selectedColor == 0x10L) ColorFilter.tint(tintColor) else null,
    )
}

/**
 * Draws one 30dp option whose tap is disabled while it is selected, so choosing the current option
 * again never calls onClick.
 */
@Composable
fun ColorItem(
    imageLoader: ImageLoader,
    option: TimedIconSpec,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(30.dp)
            .clickable(enabled = !selected, onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        val imageModifier = Modifier.fillMaxSize()
        AsyncImage(
            model = option.icon,
            contentDescription = null,
            imageLoader = imageLoader,
            modifier = if (
                option.startTime == Color.White.value.toLong()
            ) {
                imageModifier.border(1.dp, borderColor, CircleShape)
            } else {
                imageModifier
            },
        )
        // The check mark is centered, drawn in white at 20dp, and sits on top of the icon because
        // it is composed after it.
        if (selected) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.Center),
                tint = Color.White,
            )
        }
    }
}
