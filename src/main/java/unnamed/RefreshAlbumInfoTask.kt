/*
 * Recomputes an album's photo count, both thumbnails and their times, and writes them back only
 * when any of them differs from the stored album. A write updates the database row, copies the new
 * values into the passed album object, then notifies listeners.
 */
package unnamed

import com.ralbenex.database.bean.PhotoAlbum

suspend fun refreshAlbumInfoTask(repo: AlbumRepository, album: PhotoAlbum) {
    val photoCount = repo.countPhotos(album)

    val modificationThumb = repo.modificationThumb(album)
    val shootingThumb = repo.shootingThumb(album)

    // A missing thumbnail gives id -1 and time -1L; findCoverFileTask's greater-than-zero check
    // treats an id of -1 as having no cover.
    val modificationThumbId = modificationThumb?.uid ?: -1
    val shootingThumbId = shootingThumb?.uid ?: -1

    val modificationThumbMaxTime = modificationThumb?.modificationTime ?: -1L
    val shootingThumbMaxTime = shootingThumb?.shootingTime ?: -1L

    LogUtils2.log("test_" , photoCount , modificationThumb , shootingThumb)

    if (album.photosCount != photoCount ||
        album.modificationThumbId != modificationThumbId ||
        album.shootingThumbId != shootingThumbId ||
        album.modificationMaxTime != modificationThumbMaxTime ||
        album.shootingMaxTime != shootingThumbMaxTime) {
        val updated = album.copy(modificationThumbId = modificationThumbId,
                shootingThumbId = shootingThumbId,
                photosCount = photoCount,
                modificationMaxTime = modificationThumbMaxTime,
                shootingMaxTime = shootingThumbMaxTime)
        LogUtils2.log("test_" , "update")
        AlbumRepository.dao(repo).updateAlbum(updated)
        album.set(updated)
        AlbumRepository.notifyChanged(repo)
    }
}
