package unnamed

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A wrapper that adds caching to any filter.
 * The first result produced by the delegate is kept and returned for every later call.
 *
 * @param delegate The actual filter to execute or whose result to cache.
 */
class CachedImageFilter(
    private val delegate: BitmapProcessor
) : BitmapProcessor {

    private val mutex = Mutex()

    var cachedResult: FaceLandmarkResult?=null

    override suspend fun detectWithOptions(
        context: Context,
        bitmap: Bitmap,
        options: DetectionOptions
    ): FaceLandmarkResult {
        // Skips the lock once cached, even for a different bitmap or options.
        cachedResult?.let {return it }

        return mutex.withLock {
            // Double check the cache inside the lock
            cachedResult?.let { return it }

            // If not cached, perform the actual operation and save the result
            val result = delegate.detectWithOptions(context, bitmap, options)
            // Set under the lock so waiting callers reuse it; if the delegate throws, nothing is
            // cached and the next call retries.
            cachedResult = result
            return result
        }
    }

    override val id: String
        get() = delegate.id
    override val displayName: String
        get() = delegate.displayName
}
