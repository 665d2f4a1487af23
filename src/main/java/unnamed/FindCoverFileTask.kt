/*
 * Resolves an album's cover to a File by looking up the thumbnail id that matches the album's sort
 * type.
 */
package unnamed

import com.ralbenex.database.bean.PhotoAlbum
import java.io.File

suspend fun findCoverFileTask(repo: AlbumRepository, album: PhotoAlbum): File? {
    // Sort type 0 uses the modification thumb and 1 the shooting thumb. Any other type, an id of 0
    // or less, or a photo that is not found gives null.
    return when {
        album.sortType == 0 && album.modificationThumbId > 0 -> {
            val cover = AlbumRepository.dao(repo).findPhoto(album.modificationThumbId)
            if (cover != null) AlbumValidator.photoFile(cover) else null
        }

        album.sortType == 1 && album.shootingThumbId > 0 -> {
            val cover = AlbumRepository.dao(repo).findPhoto(album.shootingThumbId)
            if (cover != null) AlbumValidator.photoFile(cover) else null
        }

        else -> null
    }
}
