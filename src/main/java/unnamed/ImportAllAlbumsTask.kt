/*
 * Imports the same photo list into every album at once, one async child per album. It returns each
 * album's import count in the order of the album list.
 */
package unnamed

import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun CoroutineScope.importAllAlbumsTask(albums: List<PhotoAlbum>, repo: AlbumRepository, list: List<PhotoBean>): IntArray {
    val jobs = albums.map { album ->
        async {
            importPhotosAsync(repo, album, list)
        }
    }
    return jobs.awaitAll().toIntArray()
}
