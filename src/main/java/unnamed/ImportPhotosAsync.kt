/*
 * Delegates one album's photo import to the repository and returns its count.
 */
package unnamed

import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean

suspend fun importPhotosAsync(repo: AlbumRepository, album: PhotoAlbum, list: List<PhotoBean>): Int {
    return AlbumRepository.importPhotos(repo, album, list)
}
