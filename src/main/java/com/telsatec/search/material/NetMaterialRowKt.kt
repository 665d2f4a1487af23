/*
 * Shows one horizontal row of paged materials for a single item, with placeholders while the row
 * is empty. Each material tile displays its image and a badge or spinner based on its cache state.
 * A network listener retries the paging data whenever connectivity returns, and each retry bumps a
 * counter. That counter feeds a PageKey, which is provided as Coil's model-equality delegate to
 * every image in the row. A launched effect runs once per new result count from MaterialState: it
 * marks materials already found in the disk cache as cached, and it records that count so the same
 * scan does not run twice.
 */
package com.telsatec.search.material

import coil3.ImageLoader
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.paging.compose.itemContentType
import coil3.compose.AsyncImage
import coil3.compose.LocalAsyncImageModelEqualityDelegate
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import unnamed.BitmapCacheSource
import unnamed.CustomerProfile
import unnamed.EmptyItem
import unnamed.FlowProvider
import unnamed.KeyedHolder
import unnamed.LogUtils2
import unnamed.NetMaterialItem
import unnamed.ChrysanthemumLoading
import unnamed.collectAsLazyPagingItems
import unnamed.collectCacheState

@Composable
fun <T : CustomerProfile> NetMaterialRow(
    modifier: Modifier = Modifier,
    state: MaterialState,
    flow: FlowProvider,
    item: NetMaterialItem<*, T>,
    onItemClick: (KeyedHolder<*, T>) -> Unit,
) {

    val lazyItems = collectAsLazyPagingItems(flow, item)
    var retryCount = remember { mutableIntStateOf(0) }

    // Image key that changes with every network-triggered retry
    val pageKey = remember {
        derivedStateOf { PageKey(retryCount.intValue) }
    }

    // The effect restarts when item or lazyItems changes, and onDispose removes the old listener,
    // so only one registration is active per row.
    DisposableEffect(key1 = item, key2 = lazyItems) {

        val networkListener = NetworkUtils.NetworkListener(
            onInternetAvailable = {
                lazyItems.retry()
                retryCount.intValue++
            }
        )
        networkListener.register()
        onDispose {
            networkListener.unregister()
        }
    }

    val empty = remember(lazyItems) {
        derivedStateOf { lazyItems.itemCount == 0 }
    }

    // Any exception in this block is caught by runCatching, so the effect ends without rethrowing.
    LaunchedEffect(state.getResultCount(), lazyItems, item) {
        runCatching {
            // An empty list gets one delayed second check, followed by a refresh if it is still
            // empty, and the cache scan is skipped for this launch.
            if (lazyItems.itemCount == 0) {
                delay(1000)
                if (lazyItems.itemCount == 0) {
                    LogUtils2.debug("retry", lazyItems, item, flow)
                    lazyItems.refresh()
                }
                return@runCatching
            }

            val version = state.getResultCount()
            val itemVersion = state.getClickCount(item)
            LogUtils2.debug("cacheKey", version, itemVersion, state.context.getString(item.name))
            // For example, if the result count is 3 and this item's stored count is 2, the scan
            // runs and stores 3, and the next launch with count 3 stops here.
            if (version == itemVersion) return@runCatching

            // The version is stored before the scan, so a scan that fails is not retried for the
            // same count.
            state.setClickCount(item, version)
            val bitCache = state.resolveClient(item)
            val changed = ArrayList<T>()
            val snapshot = lazyItems.itemSnapshotList.items

            // Collect unmarked materials that are already present in the cache
            withContext(Dispatchers.IO) {
                for (material in snapshot) {
                    // Only materials whose state is -1 are checked, so materials already in
                    // another state keep their value.
                    if (material.cacheState.value == -1) {
                        if (bitCache.isInDiskCache(material)) {
                            changed.add(material)
                        }
                    }
                }
            }

            LogUtils2.debug(
                "chaneValues",
                state.context.getString(item.name) + "change count : " + changed.size,
                changed
            )
            for (material in changed) {
                material.cacheState.value = 1
            }
        }
    }

    CompositionLocalProvider(
        LocalAsyncImageModelEqualityDelegate provides pageKey.value
    ) {

        LazyRow(
            modifier = modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {

            // While no items are loaded, six fixed placeholders fill the row, and all of them
            // share one content type.
            if (empty.value) {
                items(6,
                    null, { "empty" }) {
                    EmptyItem(
                        modifier = Modifier.size(68.dp)
                    )
                }
            }

            // Keys are null, so items are identified by position.
            items(lazyItems.itemCount,
                null,
                lazyItems.itemContentType(item.contentType)
            ) { index ->
                val material = lazyItems[index]
                // The paging list may return null for a slot that has not loaded yet, and that
                // slot is shown as a placeholder.
                if (material == null) {
                    EmptyItem(
                        modifier = Modifier.size(68.dp)
                    )
                } else {
                    MaterialItem(
                        Modifier.size(68.dp),
                        state.dataSource,
                        state.resolveClient(item),
                        material,
                        0) {
                        onItemClick(KeyedHolder(item, material))
                    }
                }
            }
        }

    }

}

/**
 * Draws one clickable rounded tile with the material image and an optional VIP tag, plus a spinner
 * or a download badge chosen from the material's collected cache state.
 */
@Composable
fun <T : CustomerProfile> MaterialItem(
    modifier: Modifier,
    loader: ImageLoader,
    bitCache: BitmapCacheSource,
    item: T,
    key: Any,
    onClick: () -> Unit = {}
) {

    val shape = RoundedCornerShape(10.dp)

    Box(
        modifier = modifier
            .background(
                color = Color(0xFFE0E0E0),
                shape = shape
            )
            .clip(shape)
            .clickable { onClick() }
    ) {

        AsyncImage(
            model = item,
            contentDescription = "Material",
            imageLoader = loader,
            modifier = Modifier.fillMaxSize(),
        )

        if (item.isVip) {

            Image(
                painter = painterResource(R.drawable.icon_vip_tag),
                contentDescription = "top",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 4.dp, end = 4.dp)
                    .size(12.dp)
            )

        }

        // The result is state 2 while loading, which shows the spinner, and state 1 when cached,
        // which shows no badge. Any other value, including -1, shows the download badge.
        val cacheProcess = collectCacheState(item, bitCache, Dispatchers.IO, key)

        if (cacheProcess.value == 2) {
            ChrysanthemumLoading(
                Modifier
                    .fillMaxWidth(0.3f)
                    .aspectRatio(1f)
                    .align(Alignment.Center),
                strokeCap = StrokeCap.Round,
                dotCount = 8
            )
        } else if (cacheProcess.value != 1) {
            // Download badge for materials that are not cached yet
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 3.dp, bottom = 3.dp)
                    .size(12.dp)
                    .background(
                        brush = Brush.linearGradient(
                            listOf(
                                Color(0f, 0f, 0f, 0.05f),
                                Color(0f, 0f, 0f, 0.35f)
                            )
                        ),
                        shape = CircleShape
                    )
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_bb_download),
                    contentDescription = "bottom",
                    modifier = Modifier.align(Alignment.Center).padding(1.dp)
                )
            }
        }

    }
}
