/*
 * Applies every given rule to each album in turn, with one repository call per album.
 */
package unnamed

import com.ralbenex.database.bean.PhotoAlbum

suspend fun applyAlbumRulesTask(repo: AlbumRepository, albums: List<PhotoAlbum>, albumRules: Array<AlbumRule>) {
    albums.forEach { album ->
        AlbumRepository.applyRulesToAlbum(repo, album, *albumRules)
    }
}
