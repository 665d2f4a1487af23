/*
 * Saves a new sort type and sets it on the in-memory album only after the update succeeds. Other
 * failures return false, and cancellation is rethrown.
 */
package unnamed

import com.ralbenex.database.bean.PhotoAlbum
import java.util.concurrent.CancellationException

suspend fun setSortTypeTask(repo: AlbumRepository, album: PhotoAlbum, sortType: Int): Boolean {
    return try {
        val updated = album.copy(sortType = sortType)
        AlbumRepository.dao(repo).updateAlbum(updated)
        album.sortType = sortType
        true
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        false
    }
}
