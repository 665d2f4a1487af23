/*
 * Removes photos by path: it marks the matching rows dirty, deletes them and notifies listeners,
 * and only after all database steps deletes each photo's file.
 */
package unnamed

import com.ralbenex.database.bean.PhotoBean

suspend fun deletePhotosTask(repo: AlbumRepository, photos: List<PhotoBean>) {
    val paths = photos.map { it.path }

    AlbumRepository.dao(repo).setToDirtyDataByPath(paths)
    AlbumRepository.dao(repo).deletePhotosByPath(paths)
    AlbumRepository.notifyChanged(repo)

    photos.forEach { photo ->
        val sourceFile = AlbumValidator.photoFile(photo)
        FileUtils.delete(sourceFile)
    }
}
