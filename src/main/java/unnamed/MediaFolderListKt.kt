/*
 * Shows an animated dropdown panel that lists media folders from a paged source, highlights the
 * current folder and lets the user pick another one. The outer function collects the folder pager
 * from the view model and shows or hides the panel based on the model's dropdown flag. It then
 * passes the collected items and the current folder down to the row list. Taps go back to the
 * model through selectFolder. An empty-state message is laid over the list whenever the paged list
 * holds no items.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandIn
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import coil3.compose.AsyncImage
import com.ralbenex.album.GalleryViewModel
import com.ralbenex.album.R
import com.ralbenex.album.datasource.bean.MediaFolder
import kotlinx.coroutines.Dispatchers

@Composable
fun MediaFolderList(
    mediaType: MediaType2,
    model: GalleryViewModel,
    state: LazyListState = rememberLazyListState()
) {
    val pager = model.getPagedFolders(mediaType)
    val items = pager.collectAsLazyPagingItems(Dispatchers.IO)
    // Wrapping the flag in derivedStateOf means only a change in visibility triggers recomposition
    // here. The state is recreated when a new items instance arrives.
    val shown by remember(items) { derivedStateOf { model.dropdownVisible.value } }

    // The enter animation grows the panel's height from 0 to full while keeping its width, fading
    // it in. The exit animation shrinks the height back to 0 and fades it out.
    AnimatedVisibility(
        visible = shown,
        enter = fadeIn() + expandIn(initialSize = { size -> IntSize(size.width, 0) }),
        exit = shrinkOut(targetSize = { size -> IntSize(size.width, 0) }) + fadeOut()
    ) {
        // Read inside the animated content, so the current folder is only looked up while the
        // panel is composed.
        val currentFolder = model.getCurrentFolder()
        // Paging reports itemCount 0 until a page has loaded, so the message can also appear
        // briefly before the first load completes.
        val isEmpty by remember { derivedStateOf { items.itemCount == 0 } }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            // The list is drawn first, so the empty-state text, as the later child of the Box, is
            // drawn on top of it.
            MediaFolderLazyColumn(state, model, items, currentFolder.value)
            if (isEmpty) {
                Text(
                    text = stringResource(R.string.album_no_folder),
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.Black,
                    fontSize = 16.sp
                )
            }
        }
    }
}

@Composable
fun MediaFolderLazyColumn(
    state: LazyListState,
    model: GalleryViewModel,
    items: LazyPagingItems<MediaFolder>,
    folder: MediaFolder?
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = state
    ) {
        // Pairing itemKey with itemContentType lets rows keep their state and be reused when pages
        // are inserted or refreshed. Indexing items below also signals Paging to load nearby
        // pages.
        items(
            count = items.itemCount,
            key = items.itemKey(),          // Paging 3 的 key
            contentType = items.itemContentType()
        ) { index ->
            val item = items[index]

            // The row is 80dp tall with 4dp of bottom padding, which leaves 76dp for the visible
            // row and a 4dp gap between rows.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .padding(bottom = 4.dp)
            ) {
                // Background comes before clickable and padding, so the highlight and the tap area
                // both cover the padded area. The highlight only applies when a current folder
                // exists and the model matches it to this item.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .let { if (folder != null && model.isSameFolder(item, folder)) it.background(model.getGridBackgroundColor()) else it }
                        .clickable { model.selectFolder(item) }
                        .padding(horizontal = 15.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The thumbnail fills the row height and stays square. 76dp minus 10dp of
                    // padding at top and bottom gives a 56dp square, clipped to 2dp corners and
                    // cropped to fill.
                    AsyncImage(
                        model = item?.thumbnail?.source,
                        contentDescription = item?.bucketName,
                        modifier = Modifier
                            .fillMaxHeight()
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(2.dp)),
                        contentScale = ContentScale.Crop
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .padding(start = 16.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            // A null item, such as a placeholder, shows an empty name instead of
                            // failing.
                            Text(
                                text = item?.displayName ?: "",
                                modifier = Modifier.padding(bottom = 1.5.dp),
                                color = model.getPrimaryTextColor(),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // A missing item or count falls back to showing "0".
                            Text(
                                text = item?.mediaCount?.toString() ?: "0",
                                modifier = Modifier.padding(top = 1.5.dp),
                                color = model.getSecondaryTextColor(),
                                fontSize = 12.sp
                            )
                        }
                    }
                }
            }
        }
    }
}
