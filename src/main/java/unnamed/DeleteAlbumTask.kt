/*
 * Moves an album's photos to album id 0 before deleting the album row, then prunes duplicate photo
 * rows and notifies listeners.
 */
package unnamed

import com.ralbenex.database.bean.PhotoAlbum

suspend fun deleteAlbumTask(repo: AlbumRepository, album: PhotoAlbum) {
    AlbumRepository.dao(repo).updatePhotoAlbumId(album.uid, 0)
    AlbumRepository.dao(repo).deleteAlbum(album)
    AlbumRepository.dao(repo).deleteDuplicatesPhotosOne()
    AlbumRepository.dao(repo).deleteDuplicatesPhotosTwo()
    AlbumRepository.notifyChanged(repo)
}
