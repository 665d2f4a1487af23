package unnamed

import android.content.Intent
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.paging.compose.LazyPagingItems
import com.ralbenex.album.GalleryViewModel
import com.ralbenex.album.R
import com.ralbenex.album.datasource.bean.MediaFile

/**
 * What a gallery page type adds to the shared gallery: its own grid and bottom area, its guide
 * dialog and the settings it reads from the opening intent. StrategyDispatchers picks one by type.
 */
interface GalleryStrategy {

    /** The label of the gallery's complete button. */
    @get:StringRes
    val completeTextRes: Int get() = R.string.album_complete

    val isShowCaptureButton: Boolean get() = true

    val isSystemAlbum: Boolean get() = true

    /** True when [GalleryContent] replaces the default grid. */
    val isPagingEnabled: Boolean get() = false

    /** Reads this strategy's settings from the opening intent into the view model. */
    fun prepareIntent(intent: Intent?, viewModel: GalleryViewModel) {
        // A strategy that takes no extras leaves the view model as it is.
    }

    fun isBottomVisible(): Boolean = false

    /** Drawn above the gallery once it is shown; [show] is false while it may not appear. */
    @Composable
    fun Execute(show: Boolean)

    @Composable
    fun GalleryContent(
        state: LazyGridState,
        viewModel: GalleryViewModel,
        pagingItems: LazyPagingItems<MediaFile>,
        requestFile: (MediaFile?) -> Unit
    ) {
        // The default grid, the same one the gallery draws without a strategy.
        Column(modifier = Modifier.fillMaxSize()) {
            DefaultGalleryContent(state, viewModel, pagingItems) { file -> requestFile(file) }
        }
    }

    @Composable
    fun GalleryBottomContent(contentType: MediaType2, viewModel: GalleryViewModel) {
        // A strategy without a bottom area draws nothing here (isBottomVisible stays false).
    }
}
