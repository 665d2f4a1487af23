package unnamed

import com.ralbenex.database.bean.PhotoAlbum

/**
 * One step of an album refresh (see refreshAlbumTask): reset before each run, say whether it must
 * change the album, then apply its change to the album copy.
 */
interface AlbumRule {
    fun reset()

    fun matches(album: PhotoAlbum, repo: AlbumRepository): Boolean

    fun applyTo(album: PhotoAlbum, repo: AlbumRepository)
}
