/*
 * Rewrites each incoming page before passing it downstream: each album in it first goes through
 * the repository's rule application, and the transform receives the result.
 */
package unnamed

import androidx.paging.PagingData
import androidx.paging.map
import com.ralbenex.database.bean.PhotoAlbum
import kotlinx.coroutines.flow.FlowCollector

class PagingMapCollector(
    private val collector: FlowCollector<PagingData<PhotoAlbum>>,
    private val transform: suspend (PhotoAlbum) -> PhotoAlbum,
    private val repo: AlbumRepository,
    private val albumRules: Array<AlbumRule>
) : FlowCollector<PagingData<PhotoAlbum>> {

    override suspend fun emit(value: PagingData<PhotoAlbum>) {
        collector.emit(value.map { album ->
            val processed = AlbumRepository.applyRules(repo, album, *albumRules)
            transform(processed)
        })
    }
}
