package unnamed

import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean
import java.io.File

/**
 * Rules shared by the album screens. An album with a blank name is not a stored album but stands
 * for all photos: it shows as "all images" and cannot be locked or renamed.
 */
object AlbumValidator {
    fun isValid(album: PhotoAlbum): Boolean = album.albumName.isNotBlank()

    fun displayName(album: PhotoAlbum): String =
        if (isValid(album)) album.albumName
        else ApplicationHolder.getApplication().getString(com.ralbenex.album.R.string.album_all_images)

    fun getDisplayName(album: PhotoAlbum): String = displayName(album)

    /** A photo's path is its file name inside the album folder, where the import copied it. */
    fun photoFile(photo: PhotoBean): File = File(AppPaths.albumDir, photo.path)

    fun getPhotoFile(photo: PhotoBean): File = photoFile(photo)

    fun resolve(photo: PhotoBean): File = photoFile(photo)
}
