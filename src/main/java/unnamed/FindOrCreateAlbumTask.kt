/*
 * Returns the album with the given id, else the one with the given name, else a newly inserted
 * album with that name.
 */
package unnamed

import com.ralbenex.database.bean.PhotoAlbum

suspend fun findOrCreateAlbumTask(repo: AlbumRepository, id: Int, name: String): PhotoAlbum {
    val dbAlbum = if (id > 0) AlbumRepository.dao(repo).findAlbumById(id) else null
    if (dbAlbum != null) return dbAlbum

    val namedAlbum = AlbumRepository.dao(repo).findAlbumByName(name)
    if (namedAlbum != null) return namedAlbum

    val newAlbum = PhotoAlbum(0, name, false, null, 0, 0, 0, 0, 0L, 0L, 9223372036854775806L)
    // The new album's uid is the first value the insert returns, converted to Int.
    newAlbum.uid = AlbumRepository.dao(repo).insertAlbum(newAlbum).first().toInt()

    return newAlbum
}
