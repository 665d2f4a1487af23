/*
 * Shows a horizontally scrolling row of paged material thumbnails. DefaultMaterialRow gets paging
 * items from collectAsLazyPagingItems for flowProvider and item, draws each loaded entry with
 * DefaultItem and each unloaded slot with EmptyItem. If the row is still empty one second after a
 * new items object appears, it logs and refreshes the paging source once. Tapping a thumbnail
 * passes an ItemHolder pairing item and its data to onClick, while tapping a placeholder only
 * shows a toast.
 */
package unnamed

import coil3.ImageLoader
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.Image
import androidx.compose.ui.unit.dp
import androidx.paging.compose.itemContentType
import coil3.compose.AsyncImage
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.R
import com.telsatec.search.material.MaterialState
import kotlinx.coroutines.delay

@Composable
fun <T : Any> DefaultMaterialRow(
    modifier: Modifier = Modifier,
    state: MaterialState,
    flowProvider: FlowProvider,
    item: MaterialItem2<T>,
    onClick: (ItemHolder<T>) -> Unit
) {
    val items = collectAsLazyPagingItems(flowProvider, item)
    // Keyed on items, so the one-second check starts again only when a new paging items object is
    // returned; runCatching stops an exception from the logging or refresh from leaving the
    // effect.
    LaunchedEffect(key1 = items) {
        runCatching {
            delay(1000)
            // An itemCount of 0 after the delay leads to logging and a refresh, while a count of 1
            // or more skips both.
            if (items.itemCount == 0) {
                // Logs with the stack settings taken before the call, then restores the previous ones
                // unless they were changed meanwhile.
                val offset = Logger3.config.stackOffset
                val depth = Logger3.config.stackDepth
                if (Logger3.config.isEnabled) {
                    val previousOffset: Int
                    val previousDepth: Int
                    synchronized(Logger3.config) {
                        previousOffset = Logger3.config.stackOffset
                        previousDepth = Logger3.config.stackDepth
                    }
                    Logger3.config.stackOffset = offset
                    Logger3.config.stackDepth = depth
                    try {
                        Logger3.log("retry", items, item, flowProvider)
                    } finally {
                        synchronized(Logger3.config) {
                            if (Logger3.config.stackOffset == offset && Logger3.config.stackDepth == depth) {
                                Logger3.config.stackOffset = previousOffset
                                Logger3.config.stackDepth = previousDepth
                            }
                        }
                    }
                }
                // Runs whether or not logging is enabled and asks paging to reload from the start.
                items.refresh()
            }
        }
    }
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 14.dp,vertical = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Read once per content pass, so items calls for indexes 0 to count-1, and each
        // items[index] may be null for a slot not yet loaded.
        val count = items.itemCount
        items(
            count = count,
            contentType = items.itemContentType(item.contentType)
        ) { index ->
            val data = items[index]
            // A null slot becomes a grey placeholder of the same 68dp size, so the row keeps its
            // layout while pages load.
            if (data == null) {
                EmptyItem(
                    Modifier
                        .size(68.dp),
                )
            } else {
                DefaultItem(
                    modifier = Modifier
                        .size(68.dp),
                    imageLoader = state.dataSource,
                    item = item,
                    data = data,
                    onClick = { onClick(ItemHolder(item, data)) })
            }
        }
    }
}

@Composable
fun <T : Any> DefaultItem(
    modifier: Modifier,
    imageLoader: ImageLoader,
    item: MaterialItem2<T>,
    data: T,
    onClick: () -> Unit = { }
) {
    val shape = RoundedCornerShape(10.dp)
    // The background is drawn with the shape before clip, and clip comes before clickable, so the
    // click indication follows the 10dp rounded corners.
    val modifier = modifier
        .background(
            color = Color(0xFFE0E0E0),
            shape = shape
        )
        .clip(shape)
        .clickable(onClick = onClick)
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The data object itself is the model, so the image loader must be able to turn a T into
        // an image request.
        AsyncImage(
            model = data,
            contentDescription = "Material",
            imageLoader = imageLoader,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The badge is drawn over the image at the top-end corner, inset by 4dp, only when
        // item.isVip returns true for this data.
        if (item.isVip(data)) {
            Image(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 4.dp, end = 4.dp)
                    .size(12.dp),
                painter = painterResource(R.drawable.icon_vip_tag),
                contentDescription = "top"
            )
        }
    }
}

@Composable
fun EmptyItem(
    modifier: Modifier,
) {
    val shape = RoundedCornerShape(10.dp)
    // Unlike DefaultItem there is no clip, so only the background follows the rounded shape.
    val modifier = modifier
        .background(
            color = Color(0xFFE0E0E0),
            shape = shape
        )
    Box(
        modifier = modifier.clickable {
            // Picks the message from NetworkUtils.isConnected at tap time: not_network when
            // offline, otherwise load_fail.
            if (!NetworkUtils.isConnected()){
                //网络问题
                ToastUtils.show(R.string.not_network)
            }else{
                ToastUtils.show(R.string.load_fail)
            }
        }
    )

}
