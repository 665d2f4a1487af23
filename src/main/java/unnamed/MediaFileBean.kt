package unnamed

import com.ralbenex.album.datasource.bean.MediaFile

/**
 * One cell of the puzzle editor: the picked media file, or null for an empty cell, and whether
 * its image is shown mirrored.
 */
data class MediaFileBean(
    val mediaFile: MediaFile?,
    val flipX: Boolean = false,
    val flipY: Boolean = false,
)
