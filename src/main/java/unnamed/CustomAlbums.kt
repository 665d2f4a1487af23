/*
 * Shows a horizontally scrolling strip of album thumbnails whose items come from the controller's
 * paged flow, wrapped in a feature layout whose "all" action opens the albums manager.
 * CustomAlbums collects the paging data and remembers the scroll state, then passes both down to
 * CustomAlbumContent. CustomAlbumContent picks a layout by type: 0 gets portrait cells with the
 * caption under the image, and any other value gets square tiles with the name laid over the
 * image. A tap on any cell sends the album at that index back to the controller.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import coil3.compose.AsyncImage
import com.ralbenex.album.manager.AlbumsManagerAdapter.AlbumsManagerBean
import com.ralbenex.telsatec.R

/**
 * 相册列表
 */
@Composable
fun CustomAlbums(
    m: Modifier,
    type: Int,
    la: AlbumListController
) {

    // Collecting here ties the paged data to this composable's lifetime, so pages load and refresh
    // while the strip is on screen.
    val pagingItems = la.pagedAlbumsFlow.collectAsLazyPagingItems()

    // This is remembered once and shared by both row variants, so the scroll position survives
    // recompositions as long as type keeps the same branch.
    val state = rememberLazyListState()


    // The two string resources supply the section title and the "all" label, and the lambda is the
    // action behind that label.
    AdapterFeatureLayout(
        m,
        type,
        R.string.label_my_album, R.string.label_all,
        { la.openAlbumsManager() },
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            contentAlignment = Alignment.Center
        ) {
            CustomAlbumContent(type,la,state,pagingItems)
        }
    }

}


@Composable
fun CustomAlbumContent(
   type: Int,
    la: AlbumListController,
    state: LazyListState,
    pagingItems: LazyPagingItems<AlbumsManagerBean>
) {
    // Only 0 picks the portrait row at 100dp tall, which fits a 76dp image plus a one-line
    // caption. Every other value, including negative ones, falls through to the landscape tiles.
    if (type == 0) {
        LazyRow(
            Modifier
                .fillMaxWidth()
                .height(100.dp),
            state = state,
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            items(pagingItems.itemCount) {
                // Reading through the index operator, rather than peeking, tells Paging which item
                // is being shown so it can load nearby pages. The item is null while its page is
                // still loading, which is why the cell composables take a nullable bean.
                val item = pagingItems[it]
                // The click looks up the item again at tap time, so it receives whatever has
                // loaded by then, which may still be null.
                PortraitItem(Modifier, item = item, onItemClick = {
                    la.onItemClick(pagingItems[it])
                })
            }
        }
    } else {
        // The 93dp height matches the square tile size. Only the end gets content padding here,
        // unlike the symmetric 12dp in the portrait row.
        LazyRow(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 10.dp)
                .height(93.dp),
            contentPadding = PaddingValues(end = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            state = state,
        ) {
            items(pagingItems.itemCount) {
                val item = pagingItems[it]
                LandscapeItem(
                    m = Modifier,
                    item = item,
                    onItemClick = {
                        la.onItemClick(pagingItems[it])
                    }
                )
            }
        }
    }
}

@Composable
fun PortraitItem(m: Modifier=Modifier, item: AlbumsManagerBean?, onItemClick: () -> Unit) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = m.clickable {
            onItemClick()
        }
    ) {
        // While the item is null there is no model to load, so the 76dp box shows no picture until
        // the page arrives.
        AsyncImage(
            item?.thumbFile,
            null,
            modifier = m.size(76.dp),
            contentScale = ContentScale.Crop
        )

        // A missing item or name shows as empty text, and a long name is cut to one ellipsized
        // line.
        Text(
            text = item?.displayName ?: "",
            color = Color(0xffcaccce),
            fontSize = 12.sp, overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.padding(top = 6.dp)
        )
    }
}

@Composable
fun LandscapeItem(m: Modifier = Modifier, item: AlbumsManagerBean?, onItemClick: () -> Unit) {

    // The light grey background shows through until the thumbnail loads or when there is none.
    Box(
        modifier = m
            .size(93.dp)
            .clickable {
                onItemClick()
            }
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xffd9d9d9)),
        contentAlignment = Alignment.TopStart
    ) {
        AsyncImage(
            item?.thumbFile,
            null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )


        // The caption sits on the image's bottom edge. Its gradient runs from transparent at the
        // top to about 70% black at the bottom, which keeps the white text readable on any
        // thumbnail.
        Text(text = item?.displayName ?: "",
            fontSize = 14.sp,
            color = Color.White,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color(0x00000000),
                            Color(0xB3000000),
                        )
                    )
                )
                .padding(vertical = 8.dp)
                .align(Alignment.BottomCenter))
    }
}
