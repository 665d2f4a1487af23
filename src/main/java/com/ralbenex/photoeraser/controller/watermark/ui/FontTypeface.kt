/*
 * Shows a grid for picking a watermark font, fed by paged FontBean items from WatermarkState.
 * FontTypeface derives an emptiness flag from the paging items. While the list is empty, it
 * listens for the network coming back and refreshes paging then. FontTypefaceList always puts a
 * clear tile first, then either ten shimmer placeholders or one tile per item. Every click goes
 * back to state.selectFont, with the tapped font or with null for the clear tile. ItemLayout draws
 * the shared tile frame and selection border, and FontItem overlays a spinner or download badge
 * driven by the bean's cacheState.
 */
package com.ralbenex.photoeraser.controller.watermark.ui

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey

import coil3.compose.AsyncImage

import com.ralbenex.codeutils.AppUtils
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.R
import com.ralbenex.database.bean.FontBean
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer

import unnamed.AtLeastCountGridCells
import unnamed.ChrysanthemumLoading
import unnamed.ToastUtils
import unnamed.WatermarkState

/**
 * Links WatermarkState to the grid. It reads the selected font and scroll state from it and sends
 * selections back through selectFont on a scope tied to this composition.
 */
@Composable
fun FontTypeface(state: WatermarkState) {
    val lazyItems = state.getLazyPagingItems()
    // derivedStateOf makes readers recompose only when emptiness flips, not on every change of
    // itemCount. For example, going from 20 to 40 items leaves isItemsEmpty false and triggers
    // nothing.
    val isItemsEmpty by remember {
        derivedStateOf { lazyItems.itemCount == 0 }
    }
    val scope = rememberCoroutineScope()
    // Because the effect sits inside this branch, it leaves composition once items arrive.
    // onDispose then unregisters the listener, so it is only active while the grid is empty.
    if (isItemsEmpty) {
        // While the list is empty, reload it as soon as the network is back
        DisposableEffect(lazyItems) {
            // Checked once each time the effect starts, so an offline user sees a single toast
            // rather than one per recomposition.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.show(AppUtils.getApplication(), R.string.not_network, Toast.LENGTH_SHORT)
            }
            val listener = object : NetworkUtils.OnNetworkStatusChangedListener {
                override fun onConnected(networkType: NetworkUtils.NetworkType?) {
                    // Rechecked at callback time because items may have loaded since the listener
                    // was registered. A list that already has items is not reloaded.
                    if (lazyItems.itemCount == 0) {
                        lazyItems.refresh()
                    }
                }

                // Losing the network while empty does nothing; the placeholders simply stay.
                override fun onDisconnected() { /* no action */
                }
            }
            NetworkUtils.registerNetworkStatusChangedListener(listener)
            onDispose {
                NetworkUtils.unregisterNetworkStatusChangedListener(listener)
            }
        }
    }

    FontTypefaceList(
        modifier = Modifier.fillMaxSize(),
        bean = state.currentFont,
        lazyGridState = state.gridState,
        isEmptyItems = isItemsEmpty,
        items = lazyItems,
        onClick = { font ->
            state.selectFont(scope, font)
        })
}

@Composable
fun FontTypefaceList(
    modifier: Modifier = Modifier,
    bean: FontBean?,
    lazyGridState: LazyGridState,
    isEmptyItems: Boolean,
    items: LazyPagingItems<FontBean>,
    onClick: (FontBean?) -> Unit,
) {
    LazyVerticalGrid(
        modifier = modifier,
        columns = AtLeastCountGridCells(120.dp, 3),
        state = lazyGridState,
        contentPadding = PaddingValues(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The clear tile is added unconditionally, so a "no font" choice exists even before any
        // page loads. Its key Int.MIN_VALUE stays apart from the placeholder keys 0 to -9.
        item(key = Int.MIN_VALUE, contentType = 0) {
            EmptyItem(modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f),
                isSelected = bean == null,
                onClick = { onClick(null) })
        }
        if (isEmptyItems) {
            // Keys are -it, giving 0, -1, … -9 for the ten placeholders.
            items(10, key = { -it }) {
                NullItem(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(2f)
                )
            }
        } else {
            // Keys come from each font's id, so a tile keeps its state when pages insert or shift
            // items. Slots not loaded yet get a key from the paging library instead.
            items(
                count = items.itemCount,
                key = items.itemKey { it.id },
                contentType = items.itemContentType { Integer.MAX_VALUE }
            ) {
                // Indexing LazyPagingItems reports the access to the pager, which is what drives
                // loading of later pages as the user scrolls. A null result means the slot is not
                // loaded yet.
                val font = items[it]
                if (font == null) {
                    NullItem(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(2f)
                    )
                } else {
                    FontItem(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(2f), isSelected = bean?.id == font.id, bean = font,
                        onClick = { onClick(font) })
                }
            }
        }
    }
}

@Composable
fun FontItem(
    modifier: Modifier = Modifier,
    isSelected: Boolean,
    bean: FontBean,
    onClick: () -> Unit
) {
    // Seeded from the bean and keyed on it. A cover that has loaded once does not shimmer again
    // when its tile is recomposed or scrolled back into view.
    val isPlaceholderVisible = remember(bean) { mutableStateOf(bean.placeholderVisible) }
    ItemLayout(modifier = modifier, isSelected = isSelected, onClick = onClick) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .placeholder(
                    color = Color.Gray,
                    shape = RoundedCornerShape(6.dp),
                    highlight = PlaceholderHighlight.shimmer(highlightColor = Color.White),
                    visible = isPlaceholderVisible.value
                )
        ) {
            AsyncImage(
                bean.coverUrl,
                contentDescription = bean.name,
                onSuccess = {
                    isPlaceholderVisible.value = false
                    bean.placeholderVisible = false
                },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(4.dp)
            )
            // collectAsState() with no initial value needs a StateFlow, so its current value is
            // read at once. A value of 2 draws the spinner, -1 draws a download badge in the
            // bottom-end corner, and any other value leaves only the cover.
            when (bean.cacheState.collectAsState().value) {
                2 -> {
                    // Height is 30% of the tile and the width matches via aspectRatio(1f). On a
                    // 120dp-wide tile at ratio 2, that is a spinner of about 18dp.
                    ChrysanthemumLoading(
                        modifier = Modifier
                            .fillMaxHeight(.3f)
                            .aspectRatio(1f)
                            .align(Alignment.Center),
                        color = Color(0xff929292),
                        strokeCap = StrokeCap.Round,
                        dotCount = 8
                    )
                }

                -1 -> {
                    // Padding is applied before size and background, so the insets sit outside the
                    // 12dp gradient circle rather than shrinking it.
                    Image(
                        painter = painterResource(id = R.drawable.ic_bb_download),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(start = 3.dp, bottom = 3.dp)
                            .size(12.dp)
                            .background(
                                Brush.linearGradient(
                                    listOf(
                                        Color(0f, 0f, 0f, 0.8f),
                                        Color(0.306f, 0.306f, 0.306f, 0.8f),
                                    )
                                ),
                                shape = CircleShape
                            )
                    )
                }
            }
        }
    }
}

@Composable
fun EmptyItem(
    modifier: Modifier = Modifier,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    ItemLayout(modifier = modifier, isSelected = isSelected, onClick = onClick) {
        Icon(imageVector = Icons.Filled.Clear, contentDescription = "Clear")
    }
}

@Composable
fun ItemLayout(
    modifier: Modifier = Modifier,
    isSelected: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // The selectable Surface overload reports the selected state for accessibility. The blue 1.5dp
    // border appears only when isSelected is true.
    Surface(
        modifier = modifier, onClick = onClick, selected = isSelected,
        shape = RoundedCornerShape(6.dp),
        color = Color(0xffe7e8ea),
        border = if (isSelected) BorderStroke(1.5.dp, Color(0xff3d73ff)) else null
    ) {
        content.invoke()
    }
}

/**
 * 加载中占位
 */
@Composable
fun NullItem(modifier: Modifier = Modifier) {
    // A Spacer has no size of its own, so the tile takes its size entirely from the caller's
    // modifier. With visible fixed at true, it always shimmers.
    Spacer(
        modifier = modifier
            .placeholder(
                color = Color.Gray,
                shape = RoundedCornerShape(6.dp),
                highlight = PlaceholderHighlight.shimmer(highlightColor = Color.White),
                visible = true
            )
    )
}
