package unnamed

import coil3.request.ImageResult

/** The rest of an image request's run, handed to a [ChainableContinuation]. */
typealias ChainStep = suspend () -> ImageResult
