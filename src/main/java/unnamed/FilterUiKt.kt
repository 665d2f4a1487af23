/*
 * Shows the filter choices as tappable preview cards, either as a vertical grid or as a single
 * horizontal row. FilterUI lets AdapterUnfoldUI decide the layout, then both layouts walk the same
 * list and split each item by isUnset into a plain card with a fixed icon or a preview card. The
 * preview card's thumbnail comes from getFilterRequest, which applies a transformation taken from
 * the shared FilterCache to the shared bitmap. Which card is highlighted and what a tap does are
 * left to the caller's select and click. Every card uses the same 56dp white rounded shell and
 * ends with a FilterName label.
 */
package unnamed

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.transformations
import com.ralbenex.commont.R

/**
 * Passes every argument on unchanged; only the land flag that AdapterUnfoldUI hands its content
 * lambda, derived from unfoldState and isLandscape, picks between the grid and the row.
 */
@Composable
internal fun FilterUI(
    unfoldState: Int,
    isLandscape: Boolean,
    list: List<StableLayoutItem>,
    painter: Painter? = null,
    bitmap: Bitmap? = null,
    cache: FilterCache,
    select: (StableLayoutItem) -> Boolean,
    click: (StableLayoutItem) -> Unit,
) {
    AdapterUnfoldUI(unfoldState, isLandscape) { land ->
        if (land) {
            LandscapeFilterUI(
                list,
                painter = painter,
                bitmap = bitmap,
                cache = cache,
                select = select,
                click = click
            )
        } else {
            PortraitFilterUI(
                list,
                painter = painter,
                bitmap = bitmap,
                cache = cache,
                select = select,
                click = click
            )
        }
    }
}

@Composable
private fun LandscapeFilterUI(
    list: List<StableLayoutItem>,
    painter: Painter? = null,
    bitmap: Bitmap? = null,
    cache: FilterCache,
    select: (StableLayoutItem) -> Boolean,
    click: (StableLayoutItem) -> Unit,
) {
    // Adaptive(56.dp) fits as many columns at least 56dp wide as the space allows: at 400dp wide,
    // minus 20dp horizontal padding, (380 + 10) / (56 + 10) gives 5 columns of (380 - 40) / 5 =
    // 68dp, with each 56dp card centred in its cell.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(56.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(10.dp, 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Keys come from packedSize.packed, so no two items in the list may share that value, or
        // the lazy grid throws; contentType keeps empty and filter cards in separate reuse pools.
        items(
            list.size,
            key = {
                list[it].packedSize.packed
            },
            contentType = {
                list[it].isUnset()
            }
        ) {
            val item = list[it]
            // Grid cells have no height limit, so this 76dp Box gives the card's fillMaxHeight
            // something to fill; without it the card would not take this 76dp height.
            Box(Modifier.height(76.dp), contentAlignment = Alignment.Center) {

                if (item.isUnset()) {
                    val name = item.constraints
                    // select runs during composition for each visible item, so the highlight
                    // follows whatever state it reads when this item recomposes.
                    val isSelected = select(item)
                    EmptyItem(name, isSelected) {
                        click(item)
                    }
                } else {
                    val isSelected = select(item)
                    FilterItem(item, painter, bitmap, cache, isSelected) {
                        click(item)
                    }
                }

            }
        }
    }

}

@Composable
private fun PortraitFilterUI(
    list: List<StableLayoutItem>,
    painter: Painter? = null,
    bitmap: Bitmap? = null,
    cache: FilterCache,
    select: (StableLayoutItem) -> Boolean,
    click: (StableLayoutItem) -> Unit,
) {
    // The row's 100dp height minus 12dp top and bottom padding leaves 76dp for each card, the same
    // card height the grid's Box sets.
    LazyRow(
        Modifier
            .fillMaxWidth()
            .height(100.dp),
        contentPadding = PaddingValues(18.dp, 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Same keying and content types as the grid, so the same uniqueness rule on
        // packedSize.packed applies.
        items(
            list.size,
            key = {
                list[it].packedSize.packed
            },
            contentType = {
                list[it].isUnset()
            }
        ) {
            val item = list[it]
            if (item.isUnset()) {
                val name = item.constraints
                val isSelected = select(item)
                EmptyItem(name, isSelected) {
                    click(item)
                }
            } else {
                val isSelected = select(item)
                FilterItem(item, painter, bitmap, cache, isSelected) {
                    click(item)
                }
            }
        }
    }

}

/**
 * Card for the unset item: a fixed icon above the item's name, and a tap reports the item through
 * click like any filter card.
 */
@Composable
private fun EmptyItem(
    name: FilterName,
    isSelected: Boolean,
    click: () -> Unit,
) {
    FilterItem(onClick = click) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // fillMaxWidth with aspectRatio(1f) makes a 56dp square on the 56dp card, leaving
                // 76 - 56 = 20dp of the card's height for the name.
                Image(
                    painter = painterResource(id = com.ralbenex.fu.R.drawable.ic_no_face_filter),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f),
                )

                // weight(1f) gives the name whatever height is left in the inner Column after the
                // square image.
                FilterName(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    name,
                    isSelected,
                )
            }
        }
    }
}

/**
 * Card for a real filter: a square preview with optional selection and tag overlays, then the
 * name.
 */
@Composable
private fun FilterItem(
    filter: StableLayoutItem,
    painter: Painter? = null,
    bitmap: Bitmap?,
    cache: FilterCache,
    isSelected: Boolean,
    click: () -> Unit,
) {
    FilterItem(onClick = click) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                // The request is remembered per item, so scrolling back to a card whose
                // packedSize, bitmap and cache are unchanged reuses the same request object.
                val request = getFilterRequest(filter, bitmap, cache)

                AsyncImage(
                    model = request,
                    contentDescription = null,
                    modifier = if (painter != null) {
                        Modifier
                            .fillMaxSize()
                            .paint(painter, contentScale = ContentScale.Inside)
                    } else {
                        Modifier.fillMaxSize()
                    }
                )

                if (isSelected) {
                    // The 0x4D alpha is about 30% opacity, dimming the preview under the check
                    // mark.
                    Spacer(Modifier.fillMaxSize().background(Color(0x4D0F172A)))

                    // fillMaxWidth less 12dp padding on each side gives a 56 - 24 = 32dp wide
                    // check, centred in the square.
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .align(Alignment.Center),
                        tint = Color.White
                    )
                }

                // measureFlag adds a 14dp tag in the top-end corner, offset 3dp in from each edge.
                if (filter.measureFlag) {
                    Image(
                        painter = painterResource(id = R.drawable.icon_vip_tag),
                        contentDescription = null,
                        Modifier
                            .align(Alignment.TopEnd)
                            .offset((-3).dp, 3.dp)
                            .size(14.dp)
                    )
                }
            }


            FilterName(
                Modifier.fillMaxWidth().weight(1f),
                filter.constraints,
                isSelected,
            )
        }
    }
}

@Composable
private fun FilterItem(
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Shared shell for both card kinds: always 56dp wide, filling whatever height the parent
    // allows (76dp in both layouts), with the whole surface clickable.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .width(56.dp)
            .fillMaxHeight(),
        shape = RoundedCornerShape(8.dp),
        color = Color.White,
        shadowElevation = 4.dp,
        content = content
    )
}

@Composable
private fun FilterName(
    modifier: Modifier = Modifier,
    name: FilterName,
    isSelected: Boolean,
) {
    val style = name.getString()
    // Background and text colours swap on selection: selected is white text on the primary colour,
    // unselected is the text colour on white.
    val bgColor = if (isSelected) {
        TelsaTecColors.instance.primaryColor
    } else {
        Color.White
    }

    val textColor = if (isSelected) {
        Color.White
    } else {
        TelsaTecColors.instance.textColor
    }
    val nameModifier = modifier
        .background(bgColor)
        .wrapContentHeight()
    // maxLines is 1, and the text is sized by AutoSizeText to fit the card width.
    AutoSizeText(
        text = style,
        modifier = nameModifier,
        color = textColor,
        fontSize = 10.sp,
        textAlign = TextAlign.Center,
        maxLines = 1,
    )
}

/**
 * Builds the preview request that applies the item's filter to [bitmap];
 * null for the empty item or when there is no bitmap.
 */
@Composable
private fun getFilterRequest(
    filter: StableLayoutItem,
    bitmap: Bitmap?,
    cache: FilterCache
): Any? {
    val context = LocalContext.current
    // The request is only rebuilt, and cache.acquire only called again, when packedSize, bitmap or
    // cache change, not on every recomposition; context is not a key, so a later context change
    // alone does not rebuild it.
    val request = remember(filter.packedSize, bitmap, cache) {
        // Unset items reach EmptyItem instead, so this guard matters mostly for a missing bitmap,
        // which leaves the card with only the painter, if any.
        if (filter.isUnset() || bitmap == null) {
            null
        } else {
            ImageRequest.Builder(context)
                .data(bitmap)
                .transformations(cache.acquire(filter))
                .build()
        }
    }
    return request
}
