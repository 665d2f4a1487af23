/*
 * Renders a horizontal strip of effect thumbnails, optionally preceded by a "none" tile, and
 * reports taps back through onAction. EffectDataLayout decides for each slot whether to draw
 * EmptyItem (for the leading slot and for unset entries) or EffectItem. It marks a tile as
 * selected by comparing filterKey with that item's packed size. Both tile kinds share ItemLayout,
 * which stacks a square content box over a one-line label whose colours flip when checked.
 * EffectItem also routes its clicks through collectionClick, using the shared CollectionActions
 * and the row's coroutine scope.
 */
package unnamed

import coil3.ImageLoader
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.ralbenex.commont.R
import com.ralbenex.database.bean.collection.ui.collectionClick

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun EffectDataLayout(
    modifier: Modifier = Modifier, hideCollectionTag: Boolean,
    collectionActions: CollectionActions,
    empty: Boolean = false, filterKey: Long,
    imageLoader: ImageLoader, list: List<StableLayoutItem>,
    listState: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(horizontal = 18.dp),
    onAction: (Int, StableLayoutItem?) -> Unit
) {

    // rememberCoroutineScope cancels this scope when the layout leaves composition; the same scope
    // is handed to every EffectItem for its collection click.
    val scope = rememberCoroutineScope()

    // The Ref starts as Dp.Unspecified, whose value is NaN, so the NaN check in onChange rejects
    // that sentinel; remember keeps the same Ref, and with it the last accepted spacing, across
    // recompositions.
    val spacingRef = remember {
        Ref<Dp>().apply { value = Dp.Unspecified }
    }

    val optimalSpacing = with(ComposeLayoutUtils) { listState.calculateOptimalSpacingState(
        defaultSpacing = 4.dp,
        minSpacing = 4.dp,
        refDpValueWrapper = spacingRef,
        onChange = { spacing ->
            // only a specified spacing below 30dp is kept
            if (!spacing.value.isNaN() && spacing.value < 30f) {
                spacingRef.value = spacing
            }
        }
    ) }

    // With the default horizontal-only padding, top and bottom are 0dp, so the minimum height is
    // exactly the 76dp tile; 8dp of vertical padding on each side would give 92dp.
    val itemHeight = 76.dp + contentPadding.calculateTopPadding() + contentPadding.calculateBottomPadding()

    // emptyCollectionLayout is switched on only when collection tags are hidden and the list has
    // no entries.
    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = itemHeight)
            .emptyCollectionLayout(hideCollectionTag && list.isEmpty()),
        state = listState,
        contentPadding = contentPadding,
        horizontalArrangement = Arrangement.spacedBy(optimalSpacing.value),
        content = {

            if (empty) {
                // The leading "none" tile sits outside the list indices, so it reports -1 and a
                // null item; it is selected only when filterKey is INVALID.
                item {
                    val showSelect = filterKey == FilterKey.INVALID

                    EmptyItem(showSelect) {
                        onAction.invoke(-1, null)
                    }
                }
            }

            items(list.size,
                key = {
                    list[it].packedSize.packed
                },
                contentType = {
                    list[it].isUnset()
                }
            ) {

                // Keys come from packedSize.packed, so every entry needs a distinct packed value
                // or LazyRow rejects the duplicate key; contentType keeps unset and effect tiles
                // in separate reuse pools.
                val item = list[it]

                // An unset entry draws as a "none" tile, selected when no filter is set or when
                // filterKey equals its own packed size; returning here skips the effect tile
                // entirely.
                if (item.isUnset()) {
                    val showSelect =
                        filterKey == FilterKey.INVALID ||
                                filterKey == item.packedSize.packed
                    EmptyItem(showSelect) {
                        onAction.invoke(it, item)
                    }
                    return@items
                }

                // the tip goes on the first effect after the optional empty item
                val realAddSort = if (empty) {
                    it == 0
                } else {
                    it == 1
                }

                // Hiding collection tags always suppresses the tip. For example, empty=true,
                // hideCollectionTag=false and it=0 gives a tip, while with empty=false only it=1
                // does.
                val showTips = if (hideCollectionTag){
                    false
                }else {
                    realAddSort
                }

                // Unlike unset tiles, an effect tile is selected only on an exact packed-size
                // match, so filterKey INVALID selects none of them.
                val showSelect = filterKey == item.packedSize.packed

                // The lambda's it is still the list index, so onAction receives that index plus
                // the item; hideCollectionTag arrives in EffectItem as its youtube flag.
                EffectItem(hideCollectionTag, showTips, imageLoader, item, showSelect, collectionActions, scope) {
                    onAction.invoke(it, item)
                }
            }
        }
    )
}

/**
 * Draws one effect thumbnail, cropped to fill the square area, and layers over it a selection dim
 * with a check, a badge when measureFlag is set, a collection tag and an optional tip. The whole
 * tile's click goes through collectionClick with showSelect passed as isCollected, and onAction
 * runs from its callback.
 */
@Composable
internal fun EffectItem(
    youtube: Boolean, showTips: Boolean, imageLoader: ImageLoader,
    item: StableLayoutItem, showSelect: Boolean,
    collectionActions: CollectionActions,
    scope: CoroutineScope,
    itemSize: DpSize = DpSize(56.dp, 76.dp),
    onAction: () -> Unit
) {
    ItemLayout(
        showSelect, item.constraints, Modifier.collectionClick(
            isCollected = showSelect, item.baseCollectionListener,
            collectionActions, scope
        ) {
            onAction()
        }, itemSize
    ) {
        AsyncImage(
            model = item.self,
            contentDescription = null,
            imageLoader = imageLoader,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // The dim Spacer is drawn before the check, so the check sits on top of the darkened
        // thumbnail rather than under it.
        if (showSelect) {
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = Color(0x4D0F172A))
            )


            // Items with hasDynamic use the drawable check scaled to the tile width with 8dp
            // insets; the others use the white vector Check with wider 12dp insets.
            if (item.hasDynamic) {
                Image(
                    painter = painterResource(id = R.drawable.ic_filter_check),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp)
                        .align(Alignment.Center),
                    contentScale = ContentScale.FillWidth,
                )
            } else {
                Icon(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp)
                        .align(Alignment.Center),
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    tint = Color.White
                )
            }
        }

        // The badge is 14dp square and sits 3dp in from the top-right corner of the image area.
        if (item.measureFlag) {
            Image(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = (-3).dp, y = 3.dp)
                    .size(14.dp),
                painter = painterResource(id = R.drawable.icon_vip_tag),
                contentDescription = null
            )
        }


        // The collection tag is drawn only when youtube is false, that is when EffectDataLayout's
        // hideCollectionTag is off, and sits 3dp in from the bottom-right corner.
        if (!youtube) {
            CollectionTag(
                Modifier
                    .align(Alignment.BottomEnd)
                    .offset((-3).dp, (-3).dp),
                item.baseCollectionListener
            )
        }

        // ShowCollectionTip is composed inside the tile's Box, after every other layer.
        if (showTips) {
            ShowCollectionTip(collectionActions)
        }
    }
}

/**
 * The "none" tile takes its label from a string resource. Its clickable is disabled while checked,
 * so tapping the already selected tile does nothing; the icon tint follows the system theme, while
 * the surface stays white.
 */
@Composable
internal fun EmptyItem(
    check: Boolean, itemSize: DpSize = DpSize(56.dp, 76.dp), onAction: () -> Unit
) {
    ItemLayout(
        check, FilterName.fromResource(com.ralbenex.filter.R.string.filter_none),
        Modifier.clickable(!check, onClick = onAction),
        itemSize
    ) {
        Icon(
            modifier = Modifier.align(Alignment.Center),
            imageVector = Icons.Default.Block,
            contentDescription = null,
            tint = if (!isSystemInDarkTheme()) Color(0xFF929292) else Color.White
        )
    }
}

/**
 * The caller's modifier is applied before size, so its click area covers the whole tile. The Box
 * takes its height from the tile width, so a 56x76dp tile gives 56dp to content and the remaining
 * 20dp to the label through weight(1f).
 */
@Composable
internal fun ItemLayout(
    check: Boolean, name: FilterName, modifier: Modifier, itemSize: DpSize = DpSize(56.dp, 76.dp),
    content: @Composable BoxScope.() -> Unit
) {
    Surface(
        modifier
            .size(itemSize),
        shape = RoundedCornerShape(8.dp),
        shadowElevation = 4.dp,
        color = Color.White,
        content = {

            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f, false),
                    contentAlignment = Alignment.TopStart,
                    content = {

                        content()

                    }
                )

                // Checked tiles get a filled label with white text, while unchecked ones keep a
                // white label with darker text; the label is held to a single line.
                AutoSizeText(
                    text = name.getString(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(if (check) Color(0xFF3D73FF) else Color.White)
                        .wrapContentHeight(),
                    color = if (check) Color.White else Color(0xCC0F172A),
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    sizeConstraint = SizeConstraint.All()
                )
            }
        })
}
