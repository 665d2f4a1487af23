/*
 * Shows a scrollable grid of square tiles for choosing a color. The first two tiles are fixed
 * buttons, and the rest are one swatch per entry in the state's color list. ColorSelector builds
 * the grid and passes its scope to colorGridContent, which reads the colors and selection from
 * ColorSelectorState and sends every tap back to that state. Buttons and swatches share the same
 * rounded, elevated Surface styling. The only state held here is the grid's scroll position.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ralbenex.newphotofix.R

/**
 * Takes the grid scope as a plain parameter instead of a receiver, so any grid builder can add
 * these tiles. Items are added in order, so the first color always lands at grid index 2.
 */
fun colorGridContent(
    state: ColorSelectorState,
    scope: LazyGridScope
) {
    // The aspect ratio of 1 makes each tile as tall as its column is wide.
    scope.item {
        ButtonItem(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            onClick = state::goPickerColor,
            content = {
                Image(painterResource(R.drawable.imagefix_vignette_color_picker), null, Modifier.size(24.dp))
            }
        )
    }

    scope.item {
        ButtonItem(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            onClick = state::goPaletteColor,
            content = {
                Image(painterResource(R.drawable.imagefix_vignette_palette), null, Modifier.size(24.dp))
            }
        )
    }

    // No key is passed, so Compose identifies these items by their position in state.colors.
    scope.items(state.colors) {
        val modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)

        // Selection is asked of the state for each color on every composition of the item, so the
        // check mark follows whatever the state reports.
        ColorItem(
            modifier = modifier,
            color = it,
            selected = state.isColorSelected(it),
            onClick = {
                state.selectColor(it)
            }
        )
    }
}

/**
 * contentColor is derived from backgroundColor unless given, so a caller changing only the
 * background still gets a matching default tint.
 */
@Composable
fun ButtonItem(
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.White,
    contentColor: Color = contentColorFor(backgroundColor),
    onClick: () -> Unit,
    content: @Composable BoxScope.() -> Unit
) {
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = backgroundColor,
        contentColor = contentColor,
        shadowElevation = 2.dp
    ) {
        // The Box fills the whole Surface, so content is centered in the full square tile.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
            content = content
        )
    }
}

@Composable
private fun ColorItem(
    modifier: Modifier = Modifier,
    color: Color,
    selected: Boolean,
    onClick: () -> Unit
) {
    // A white content color makes the check icon draw white over the overlay.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = color,
        contentColor = Color.White,
        shadowElevation = 2.dp
    ) {
        // Selected colors get a translucent overlay with a check mark
        if (selected) {
            // The overlay fills the tile, and the Surface clips it to the same rounded shape.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0x800F172A)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(30.dp)
                )
            }
        }

    }
}

@Composable
fun ColorSelector(
    modifier: Modifier = Modifier,
    state: ColorSelectorState
) {
    // Remembered so the scroll position survives recomposition.
    val gridState = rememberLazyGridState()

    // Adaptive fits as many columns of at least 56dp as possible. For example, 328dp of width
    // after padding with 8dp spacing gives (328+8)/(56+8) = 5 columns.
    LazyVerticalGrid(
        modifier = modifier,
        state = gridState,
        columns = GridCells.Adaptive(56.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        contentPadding = PaddingValues(16.dp, 12.dp)
    ) {
        colorGridContent(
            state = state,
            scope = this
        )
    }
}

@Preview
@Composable
private fun ColorSelectorPreview() {
    // rememberBackgroundState() is passed positionally as the state argument.
    ColorSelector(
        modifier = Modifier,
        rememberBackgroundState()
    )
}
