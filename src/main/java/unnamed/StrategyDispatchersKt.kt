/*
 * Composable gallery-grid pieces that choose between a strategy's own content and a default paged
 * grid. GalleryContentStrategy and GalleryBottomContentStrategy each check the nullable strategy
 * first. If it does not apply, they fall back to the default grid or draw nothing. On the default
 * path, DefaultGalleryContent leads into EmptyLayout and then a lazy grid, where loaded cells use
 * GalleryItem and not-yet-loaded slots use EmptyGalleryItem. GalleryItem reads the view model's
 * selection list to number selected cells, and galleryItemModifier and EmptyGalleryItem share one
 * sizing chain so placeholders and loaded cells line up.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import coil3.compose.AsyncImage
import com.ralbenex.album.GalleryViewModel
import com.ralbenex.album.ImmutableState
import com.ralbenex.album.R
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.album.strategy.GridGalleryGridCells

@Composable
internal fun ColumnScope.GalleryContentStrategy(
    strategy: GalleryStrategy?,
    gridState: LazyGridState,
    viewModel: GalleryViewModel,
    items: LazyPagingItems<MediaFile>,
    onMediaClick: (MediaFile) -> Unit,
) {
    // A null strategy, or one with paging off, goes to the default grid. The strategy's callback
    // may hand back null, which is dropped here so onMediaClick only ever receives a loaded file.
    if (strategy?.isPagingEnabled == true) {
        strategy.GalleryContent(gridState, viewModel, items) { file -> file?.let(onMediaClick) }
    } else {
        DefaultGalleryContent(gridState, viewModel, items, onMediaClick)
    }
}

@Composable
internal fun androidx.compose.foundation.layout.ColumnScope.DefaultGalleryContent(
    gridState: LazyGridState,
    viewModel: GalleryViewModel,
    items: LazyPagingItems<MediaFile>,
    onMediaClick: (MediaFile) -> Unit,
) {
    // Keyed on items so a new paging source gets a new derived state. The list counts as empty
    // only after append has reached the end with zero items, so a list still loading its first
    // page shows the grid, not the empty message. The structural policy means readers recompose
    // only when the Boolean flips.
    val isEmpty by remember(items) {
        derivedStateOf(structuralEqualityPolicy()) {
            items.itemCount == 0 && items.loadState.append.endOfPaginationReached
        }
    }
    // weight(1f) needs ColumnScope, which is why this function extends ColumnScope; the grid takes
    // the height left over by its siblings.
    EmptyLayout(
        modifier = Modifier
            .padding(horizontal = 13.5.dp)
            .weight(1f)
            .fillMaxWidth(),
        isEmpty = isEmpty,
    ) {
        LazyVerticalGrid(
            columns = GridGalleryGridCells(),
            modifier = Modifier.fillMaxWidth(),
            state = gridState,
        ) {
            // Paging yields null for a slot whose item is not loaded yet, and that slot gets a
            // placeholder of the same size.
            addPagingItems(items) { media ->
                if (media == null) {
                    EmptyGalleryItem()
                } else {
                    GalleryItem(viewModel, media, onMediaClick)
                }
            }
        }
    }
}

@Composable
internal fun BoxScope.GalleryBottomContentStrategy(
    strategy: GalleryStrategy?,
    selectedType: MediaType,
    viewModel: GalleryViewModel,
) {
    // Nothing is drawn when the strategy is null or reports the bottom as hidden.
    if (strategy?.isBottomVisible() == true) {
        Box(modifier = Modifier.align(Alignment.BottomCenter)) {
            strategy.GalleryBottomContent(selectedType, viewModel)
        }
    }
}

@Composable
internal fun GalleryItem(
    viewModel: GalleryViewModel,
    media: MediaFile,
    onMediaClick: (MediaFile) -> Unit,
) {
    // Keyed only on rowId, so isSelectable is read when a rowId first composes here and stays
    // fixed for that key. When not selectable, the text is the 1-based place of this file in
    // selectedFiles, recomputed when snapshot state read inside changes. For example, index 2
    // gives "3", and a missing file (index -1) gives "".
    val positionText by remember(media.rowId) {
        if (viewModel.isSelectable()) {
            emptyTextState
        } else {
            derivedStateOf(structuralEqualityPolicy()) {
                val position = viewModel.selectedFiles.indexOf(media)
                if (position == -1) "" else "${position + 1}"
            }
        }
    }
    // Selection is inferred from the number text, so a cell counts as selected exactly when it has
    // a place in selectedFiles.
    val isSelected by remember(media.rowId) {
        if (viewModel.isSelectable()) {
            falseState
        } else {
            derivedStateOf(structuralEqualityPolicy()) { positionText.isNotEmpty() }
        }
    }

    // BottomEnd places the video and GIF labels along the bottom edge.
    Box(
        modifier = Modifier.galleryItemModifier(viewModel, isSelected) { onMediaClick(media) },
        contentAlignment = Alignment.BottomEnd,
    ) {
        AsyncImage(
            model = media.source,
            contentDescription = stringResource(com.ralbenex.commont.R.string.describe_photo),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            filterQuality = FilterQuality.None,
        )
        // The number badge and the unselected shadow icon are drawn only when isSelectable returns
        // false.
        if (!viewModel.isSelectable()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopEnd,
            ) {
                if (isSelected) {
                    Box(
                        modifier = Modifier
                            .padding(top = 4.dp, end = 4.dp)
                            .size(20.dp)
                            .clip(androidx.compose.foundation.shape.RoundedCornerShape(100))
                            .background(viewModel.getAccentColor()),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            positionText,
                            color = Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                } else {
                    Image(
                        painter = painterResource(R.drawable.icon_album_shadow),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(top = 2.dp)
                            .size(28.dp),
                    )
                }
            }
        }
        // The gradient runs from transparent to black at alpha 127 of 255, shading the label's
        // strip so the white text stays readable over bright images. Other media types get no
        // label.
        if (media.mediaType == MediaType.VIDEO) {
            Text(
                viewModel.formatDuration(media),
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0, 0, 0, 127))))
                    .padding(end = 4.dp, top = 4.dp, bottom = 4.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
            )
        } else if (media.mediaType == MediaType.GIF) {
            Text(
                viewModel.getMediaType(MediaType.GIF),
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0, 0, 0, 127))))
                    .padding(end = 4.dp, top = 4.dp, bottom = 4.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
            )
        }
    }
}

// Square, rounded, clickable cell; selected cells get a border in the accent color.
internal fun Modifier.galleryItemModifier(
    viewModel: GalleryViewModel,
    isSelected: Boolean,
    onClick: () -> Unit,
): Modifier {
    // Built on the receiver, so modifiers chained before this call stay in place. Padding comes
    // after aspectRatio, so a 100dp-wide cell is 100 by 100 while the clipped, clickable area
    // inside is 95 by 88. The padding ring itself does not take clicks.
    val modifier = fillMaxWidth()
        .aspectRatio(1f)
        .padding(horizontal = 2.5.dp, vertical = 6.dp)
        .clip(RoundedCornerShape(2.dp))
        .clickable(onClick = onClick)
    if (isSelected) {
        // The border is added last, so it is drawn inside the clipped, padded area rather than
        // around the outer square.
        return modifier.border(2.dp, viewModel.getAccentColor())
    }
    return modifier
}

@Composable
internal fun EmptyGalleryItem() {
    // Repeats the size, padding and clip of galleryItemModifier so a placeholder takes the same
    // space as a loaded cell, but without click handling or a border.
    Image(
        painter = painterResource(R.drawable.icon_album_placeholder),
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .padding(horizontal = 2.5.dp, vertical = 6.dp)
            .clip(androidx.compose.foundation.shape.RoundedCornerShape(2.dp)),
    )
}

@Composable
internal fun EmptyLayout(
    modifier: Modifier = Modifier,
    isEmpty: Boolean,
    content: @Composable () -> Unit = {},
) {
    // When isEmpty is true the content lambda is not composed at all, so the grid is skipped until
    // items appear.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        if (isEmpty) {
            EmptyView(Modifier.align(Alignment.Center))
        } else {
            content()
        }
    }
}

@Composable
internal fun EmptyView(modifier: Modifier) {
    Text(
        stringResource(R.string.album_empty),
        modifier = modifier,
        color = Color(0xFF333333),
        fontSize = 14.sp,
    )
}

/**
 * Single instances shared by every GalleryItem, used in place of derived states when the view
 * model reports selectable items.
 */
private val emptyTextState = ImmutableState("")
private val falseState = ImmutableState(false)
