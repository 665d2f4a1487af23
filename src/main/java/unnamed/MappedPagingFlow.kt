/*
 * Wraps a paging flow of albums so that each emitted page passes through PagingMapCollector, which
 * applies the album rules and then the caller's transform. Nothing runs until collect is called,
 * and each collect collects the source flow again.
 */
package unnamed

import androidx.paging.PagingData
import com.ralbenex.database.bean.PhotoAlbum
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedPagingFlow(
    private val flow: Flow<PagingData<PhotoAlbum>>,
    private val transform: suspend (PhotoAlbum) -> PhotoAlbum,
    private val repo: AlbumRepository,
    private val albumRules: Array<AlbumRule>
) : Flow<PagingData<PhotoAlbum>> {

    override suspend fun collect(collector: FlowCollector<PagingData<PhotoAlbum>>) {
        flow.collect(
            PagingMapCollector(
                collector = collector,
                transform = transform,
                repo = repo,
                albumRules = albumRules
            )
        )
    }
}
