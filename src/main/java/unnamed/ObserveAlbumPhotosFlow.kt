/*
 * Streams an album's photo list and updates the album's cover to the first photo of each new list.
 */
package unnamed

import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

/**
 * Sort type 0 reads the modification flow and any other value the shooting flow. Equal consecutive
 * lists are dropped before the cover update, and the upstream work runs on the IO dispatcher.
 */
fun observeAlbumPhotosFlow(repo: AlbumRepository, album: PhotoAlbum): Flow<List<PhotoBean>> {
    return (if (album.sortType == 0) {
        AlbumRepository.modificationPhotosFlow(repo, album)
    } else {
        AlbumRepository.shootingPhotosFlow(repo, album)
    })
        .distinctUntilChanged()
        .onEach { list ->
            AlbumRepository.applyCoverPhoto(repo, album, list.firstOrNull())
        }
        .flowOn(Dispatchers.IO)
}
