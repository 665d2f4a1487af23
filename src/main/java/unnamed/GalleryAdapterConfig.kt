package unnamed

import androidx.compose.runtime.Composable
import com.ralbenex.album.datasource.bean.MediaFile

/** The gallery grid's cell content until its owner sets one (GalleryComposeRecycleView): empty. */
object GalleryAdapterConfig {
    val config: @Composable (MediaFile?) -> Unit = {}
}
