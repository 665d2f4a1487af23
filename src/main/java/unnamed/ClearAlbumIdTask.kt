/*
 * Detaches photos from an album by setting their album id to 0 and saving them. It then refreshes
 * the album, prunes duplicate photo rows and notifies listeners.
 */
package unnamed

import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean

suspend fun clearAlbumIdTask(repo: AlbumRepository, photos: List<PhotoBean>, album: PhotoAlbum) {
    photos.forEach { it.albumId = 0 }

    AlbumRepository.dao(repo).updatePhoto(photos)

    AlbumRepository.refreshAlbum(repo, album)

    AlbumRepository.dao(repo).deleteDuplicatesPhotosOne()
    AlbumRepository.dao(repo).deleteDuplicatesPhotosTwo()
    AlbumRepository.notifyChanged(repo)
}
