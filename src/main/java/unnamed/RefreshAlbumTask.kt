/*
 * Resets and runs each rule against a copy of the album. The copy is saved and copied back into
 * the album only if some rule matched, and it is returned either way.
 */
package unnamed

import com.ralbenex.database.bean.PhotoAlbum

suspend fun refreshAlbumTask(repo: AlbumRepository, album: PhotoAlbum, albumRules: Array<AlbumRule>): PhotoAlbum {
    val temp = album.copy()
    var needUpdate = false

    albumRules.forEach { rule ->
        rule.reset()
        val isConditionRule = rule.matches(temp, repo)
        if (isConditionRule) needUpdate = true
        rule.applyTo(temp, repo)
    }

    if (needUpdate) {
        AlbumRepository.dao(repo).updateAlbum(temp)
        album.set(temp)
    }

    return temp
}
