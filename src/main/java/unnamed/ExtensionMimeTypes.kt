/*
 * Holds one fixed map from file extensions to MIME types, which table hands out as it is.
 */
package unnamed

/**
 * MIME types for the file extensions the loaders meet most, looked up before the platform map.
 */
object ExtensionMimeTypes {
    /**
     * Keys are lowercase and have no dot, and map lookups are case-sensitive, so callers must ask
     * for "jpg", not ".JPG"; several keys share one type, e.g. "jpg" and "jpeg" both give
     * image/jpeg.
     */
    private val table: Map<String, String> = mapOf(
        "bin" to "application/octet-stream",
        "gz" to "application/gzip",
        "json" to "application/json",
        "pdf" to "application/pdf",
        "yaml" to "application/yaml",
        "avif" to "image/avif",
        "avifs" to "image/avif",
        "bmp" to "image/bmp",
        "gif" to "image/gif",
        "heic" to "image/heic",
        "heif" to "image/heif",
        "jpeg" to "image/jpeg",
        "jpg" to "image/jpeg",
        "png" to "image/png",
        "svg" to "image/svg+xml",
        "webp" to "image/webp",
        "mp4" to "video/mp4",
        "webm" to "video/webm",
        "txt" to "text/plain",
    )

    fun table(): Map<String, String> = table
}
