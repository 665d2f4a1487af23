/*
 * Exposes Coil's suspending image execution as a blocking call for callers outside coroutines.
 */
package unnamed

import coil3.request.ImageResult
import coil3.request.ImageRequest
import coil3.ImageLoader
import kotlinx.coroutines.runBlocking

object CoroutineBridge {
    @JvmStatic
    @Throws(InterruptedException::class)
    fun runSuspend(imageLoader: ImageLoader, request: ImageRequest): ImageResult = runBlocking {
      imageLoader.execute(request)
    }
}
