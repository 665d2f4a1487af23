/*
 * Holds one image search result with its links, source and engine details.
 */
package unnamed

data class SearchImage(
    val id: Int,
    val thumbnail: String,
    val content: String,
    val source: Any,
    val allowedHotlinking: Boolean,
    val searchSource: String?,
    val searchEngineName: String,
)
