package unnamed

/**
 * Result of an image fetch: the image, whether it was sampled, and where it came from.
 */
data class ImageFetchResult(
    val image: DrawableSurface,
    val isSampled: Boolean,
    val dataSource: DataSource2,
) : FetchResult
