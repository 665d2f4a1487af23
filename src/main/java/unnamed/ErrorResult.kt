/*
 * Holds the failed outcome of an image request, with the error that caused it.
 */
package unnamed

data class ErrorResult(
    override val image: DrawableSurface?,
    override val request: ImageRequest2,
    val throwable: Throwable,
) : ImageResult
