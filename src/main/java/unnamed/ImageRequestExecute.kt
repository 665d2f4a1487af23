package unnamed

import coil3.imageLoader
import coil3.request.ImageRequest
import coil3.request.ImageResult

/**
 * Runs this request on the context's image loader, decoding the image to fit within
 * [previewSize] pixels on each side.
 */
suspend fun ImageRequest.execute(previewSize: Int): ImageResult =
    context.imageLoader.execute(newBuilder().size(previewSize).build())
