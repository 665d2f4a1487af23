/*
 * Inserts only those photos whose path has no record in the album yet. Each inserted photo is a
 * copy with uid 0 and this album's id, and the function returns how many were added.
 */
package unnamed

import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean

suspend fun insertNewPhotosTask(repo: AlbumRepository, photos: List<PhotoBean>, album: PhotoAlbum): Int {
    val newPhotos = photos.mapNotNull { nativePhoto ->
        val dbRecord = AlbumRepository.dao(repo).findPhoto(album.uid, nativePhoto.path)
        if (dbRecord == null) {
            nativePhoto.copy(uid = 0, albumId = album.uid)
        } else {
            null
        }
    }

    // With nothing new, this skips both the insert and the album refresh.
    if (newPhotos.isEmpty()) return 0

    AlbumRepository.dao(repo).insertPhoto(newPhotos)
    AlbumRepository.refreshAlbum(repo, album)

    return newPhotos.size
}
