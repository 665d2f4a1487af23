/*
 * Builds a panel that slides up from the bottom while the art effect state reports busy, with a
 * title bar, a close button and a horizontal pager of effect grids. The selected group from
 * ArtEffectState yields an EffectPanelState, which supplies the pager state, the item lists and a
 * list state. Page 0 shows that state's filter list, and each later page shows one group's items.
 * When the current page changes, the selected page is written back to the panel state and its list
 * is scrolled so that entry sits in the centre. Taps on the close button or on any item are
 * reported through a single onClick callback, which receives null for close and the item
 * otherwise.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.ralbenex.database.bean.collection.ui.collectionClick
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.controller.arteffect.ArtEffectState
import com.ralbenex.photoeraser.controller.arteffect.ui.StatePagerSnapDistanceMaxPages
import com.ralbenex.photoeraser.controller.arteffect.ui.animateScrollToItemCentered

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.onCompletion

/**
 * Shows the panel only while state.isBusy() is true and slides it by its own height in both
 * directions. The close button calls onClick(null), while items pass themselves to onClick.
 */
@Composable
fun ExpansionContent(
    modifier: Modifier = Modifier,
    state: ArtEffectState,
    onClick: (CollectionSelectionState?) -> Unit,

    ) {
    // Slides vertically by the content's own height
    AnimatedVisibility(
        modifier = modifier,
        visible = state.isBusy(),
        enter = slideIn { IntOffset(0, it.height) },
        exit = slideOut { IntOffset(0, it.height) },
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(state.layoutMetrics.panelBackground)
        ) {
            // The header bar is 44dp tall and sits 12dp below the status bar inset.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(top = 12.dp)
                    .height(44.dp)
            ) {
                Text(
                    text = stringResource(R.string.label_function_art_effect),
                    modifier = Modifier
                        .align(Alignment.Center),
                    color = state.layoutMetrics.tertiaryColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium
                )
                // The size is set to 30dp before the closing padding of 5dp, so the clickable area
                // and the border cover the full 30dp. The icon itself is drawn inside a 20dp area.
                Image(
                    painter = painterResource(com.ralbenex.commont.R.drawable.icon_unlock_close),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 15.dp)
                        .size(30.dp)
                        .solidBorder(
                            blurRadius = state.layoutMetrics.itemShadowRadius,
                            offsetX = state.layoutMetrics.itemShadowDx,
                            offsetY = state.layoutMetrics.itemShadowDy,
                            shadowColor = state.layoutMetrics.itemShadowColor,
                            borderColor = Color(0xB3FFFFFF),
                            shape = CircleShape
                        )
                        .align(Alignment.CenterEnd)
                        .clickable { onClick(null) }
                        .padding(5.dp),
                    colorFilter = ColorFilter.tint(Color.Black)
                )
            }
            // Reads selectedGroup through derivedStateOf, so anything that depends on effect
            // updates only when the selected group object changes.
            val effect by remember {
                derivedStateOf {
                    state.selectedGroup
                }
            }
            // A new pager state is created for each new effect, so switching groups resets the
            // pager to whatever createPagerState chooses. Because the LaunchedEffect below is
            // keyed on both values, it also restarts.
            val pagerState = remember(effect) {
                effect.createPagerState()
            }

            ArtEffectHorizontalPager(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(top = 8.dp),
                state = state,
                effect = effect,
                pagerState = pagerState,
                onClick = onClick
            )
        }
    }

}

@Composable
private fun ArtEffectHorizontalPager(
    modifier: Modifier,
    state: ArtEffectState,
    effect: EffectPanelState,
    pagerState: PagerState,
    onClick: (CollectionSelectionState?) -> Unit
) {
    // Passed as the pager's snap distance with a value of 1, and remembered per pager state so the
    // fling behaviour reuses it across recompositions.
    val maxPageSnapDistance = remember(pagerState) {
        StatePagerSnapDistanceMaxPages(1, pagerState)
    }
    val pagerSnapFlingBehavior = PagerDefaults.flingBehavior(
        state = pagerState,
        pagerSnapDistance = maxPageSnapDistance
    )
    val scope = rememberCoroutineScope()

    // True only while the pager is on page 0 and the filter list is empty. In that case
    // emptyCollectionLayout is given true for the pager.
    val isFirstPageEmpty = remember(effect) {
        derivedStateOf {
            pagerState.currentPage == 0 && effect.filterList.isEmpty()
        }
    }

    HorizontalPager(
        modifier = modifier
            .emptyCollectionLayout(
                isFirstPageEmpty.value,
                textSize = 16.sp
            ),
        state = pagerState,
        flingBehavior = pagerSnapFlingBehavior
    ) {
        // Page 0 maps to filterList, and page n maps to group n-1. For example, page 3 shows
        // getGroupList()[2].items, so the group list must hold at least page-1 entries for every
        // page the pager can reach.
        val items = if (it == 0) {
            effect.filterList
        } else {
            effect.getGroupList()[it - 1].items
        }
        LazyVerticalGrid(
            modifier = Modifier.fillMaxSize(),
            columns = GridCells.Adaptive(90.dp),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            // Lazy grid keys must be unique within one page's list. Two items with the same packed
            // value would break the grid.
            items(
                items,
                key = { it.collection.packedSize.packed }
            ) { selection ->
                BiggerArtEffectItem(
                    showTag = it == 0,
                    owner = effect.effectAdapter,
                    scope = scope,
                    od = selection,
                    state = state,
                    onClick = onClick
                )
            }
        }
    }

    // Keeps the panel state in step with the pager. Each page change first sets the selected page
    // (null for page 0), then scrolls listState to the same index.
    LaunchedEffect(key1 = pagerState, key2 = effect) {
        snapshotFlow { pagerState.currentPage }
            .onCompletion { AppLogger.warn("onCompletion", it) }
            .collect { page ->
                if (page == 0) {
                    // Page 0 has no group behind it, so the selection is cleared rather than
                    // indexed.
                    effect.setSelectedPageState(null)
                } else {
                    effect.setSelectedPageState(effect.getGroupList()[page - 1])
                }
                // The selected page has already been set before this point, so a failed scroll is
                // only logged and the selection still stands.
                try {
                    effect.listState.animateScrollToItemCentered(page)
                    logWithConfig {
                        AppLogger.info("ArtEffectHorizontalPager", "animateScrollAndCentralizeItem currentPage=$page")
                    }
                } catch (e: Exception) {
                    logWithConfig {
                        AppLogger.error("ArtEffectHorizontalPager", "animateScrollAndCentralizeItem error", e)
                    }
                }
            }
    }
}

// Runs [block] with the logger's current settings applied and afterwards puts back the earlier ones,
// unless they were changed in the meantime.
private inline fun logWithConfig(block: () -> Unit) {
    // These values are read before the enabled check. If logging is disabled the function returns
    // here and block never runs, so nothing inside it is logged or executed.
    val methodCount = AppLogger.getConfig().getMethodCount()
    val methodOffset = AppLogger.getConfig().getMethodOffset()
    if (!AppLogger.getConfig().isEnabled()) {
        return
    }
    val savedCount: Int
    val savedOffset: Int
    synchronized(AppLogger.getConfig()) {
        savedCount = AppLogger.getConfig().getMethodCount()
        savedOffset = AppLogger.getConfig().getMethodOffset()
    }
    AppLogger.getConfig().setMethodCount(methodCount)
    AppLogger.getConfig().setMethodOffset(methodOffset)
    // The restore sits in finally, so it runs even when block throws.
    try {
        block()
    } finally {
        synchronized(AppLogger.getConfig()) {
            // The saved values are put back only if nothing changed the config while block ran. A
            // change made in the meantime is therefore left in place.
            if (AppLogger.getConfig().getMethodCount() == methodCount &&
                AppLogger.getConfig().getMethodOffset() == methodOffset
            ) {
                AppLogger.getConfig().setMethodCount(savedCount)
                AppLogger.getConfig().setMethodOffset(savedOffset)
            }
        }
    }
}

/**
 * Draws one square, rounded tile: the effect preview fills the tile, with an optional VIP badge
 * and a collection tag. Clicks go through collectionClick, which also receives the item's
 * collected state and the owner.
 */
@Composable
private fun BiggerArtEffectItem(
    showTag: Boolean,
    owner: CollectionActions,
    scope: CoroutineScope,
    od: CollectionSelectionState,
    state: ArtEffectState,
    onClick: (CollectionSelectionState?) -> Unit
) {
    // fillMaxWidth with aspectRatio(1f) makes each tile as tall as its grid column is wide. With
    // adaptive 90dp columns, that is at least 90dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .solidBorder(
                blurRadius = state.layoutMetrics.itemShadowRadius,
                offsetX = state.layoutMetrics.itemShadowDx,
                offsetY = state.layoutMetrics.itemShadowDy,
                shadowColor = state.layoutMetrics.itemShadowColor,
                borderColor = Color.White,
                shape = RoundedCornerShape(8.dp)
            )
            .let {
                // Hovered items get an extra 2.5dp accent border on the same 8dp rounded shape.
                if (od.isHovered) {
                    it.border(2.5.dp, state.layoutMetrics.accentColor, RoundedCornerShape(8.dp))
                } else {
                    it
                }
            }
            .clip(RoundedCornerShape(8.dp))
            .collectionClick(
                isCollected = od.hasCollection(),
                data = od,
                owner = owner,
                coroutineScope = scope
            ) {
                onClick(od)
            }
    ) {
        // The item itself is the model and the renderer from state is the image loader, so that
        // loader has to handle CollectionSelectionState values.
        AsyncImage(
            model = od,
            contentDescription = null,
            imageLoader = state.artEffectRenderer,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The top-end icon appears only for a VIP effect (multiSelect).
        if (od.multiSelect) {
            Image(
                painter = painterResource(com.ralbenex.commont.R.drawable.icon_vip_tag),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 6.dp, end = 6.dp)
                    .size(18.dp)
                    .align(Alignment.TopEnd),
            )
        }
        // The tag appears only when showTag is false, which means only on the group pages and
        // never on page 0.
        if (!showTag) {
            CollectionTag(
                modifier = Modifier
                    .padding(end = 6.dp, bottom = 6.dp)
                    .align(alignment = Alignment.BottomEnd),
                item = od,
                h = 16.dp
            )
        }
    }
}

/**
 * Each channel is drawn uniformly from 0 to 255 inclusive. The alpha is left at its default, so
 * the colour is always fully opaque.
 */
fun randomColor(): Color {
    return Color((0..255).random(), (0..255).random(), (0..255).random())
}
