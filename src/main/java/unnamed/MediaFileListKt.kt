/*
 * Collects the view model's paged files for the given sort type as lazy paging items. It passes
 * them, with a remembered grid state, to GalleryContentStrategy inside a full-size column aligned
 * to the top start. A tap on a file goes straight to onClick.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.paging.compose.collectAsLazyPagingItems
import com.ralbenex.album.GalleryViewModel
import com.ralbenex.album.datasource.bean.MediaFile
import kotlinx.coroutines.Dispatchers

@Composable
internal fun MediaFileList(
    sortType: MediaType2,
    strategy : GalleryStrategy?,
    model: GalleryViewModel,
    onClick: (MediaFile) -> Unit,
) {

    // Collection of the paged flow runs on Dispatchers.IO rather than the composition's own
    // context.
    val files = model.getPagedFiles(sortType).collectAsLazyPagingItems(Dispatchers.IO)
    val state = rememberLazyGridState()

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxSize()
    ) {
        GalleryContentStrategy(
            strategy = strategy,
            gridState = state,
            viewModel = model,
            items = files,
            onMediaClick = onClick,
        )
    }
}
