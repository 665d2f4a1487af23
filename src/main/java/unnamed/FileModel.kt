package unnamed

/**
 * A parsed URI: the string it was read from, the separator its path uses, and its parts, each
 * null when absent. Built by [fromParts] and [parseUri]; its string form is [uriString].
 */
class FileModel(
    val uriString: String,
    val pathSeparator: String,
    val scheme: String?,
    val authority: String?,
    val path: String?,
    val query: String?,
    val fragment: String?,
) {
    override fun toString(): String = uriString
}
