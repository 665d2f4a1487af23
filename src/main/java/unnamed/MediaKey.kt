/*
 * Value key; equal only when type, page and bucket id match.
 */
package unnamed

data class MediaKey(
    val mediaType: MediaType2,
    val page: Int,
    val bucketId: Int?
)
