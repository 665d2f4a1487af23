/*
 * Holds one media entry; key joins id and MIME type, isVideo checks the video/ prefix.
 */
package unnamed

import android.net.Uri

data class RecentAlbumItem(
    val id: Long,
    val name: String?,
    val uri: Uri,
    val mimeType: String,
    val dateModified: Long
) {

    val key: String = "$id-$mimeType"
    val isVideo: Boolean
        get() = mimeType.startsWith("video/")
}
