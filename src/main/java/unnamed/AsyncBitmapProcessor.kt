/*
 * Runs face-landmark detection on a bitmap inside a coroutine that starts only when awaited or
 * started, on the default dispatcher. A missing or recycled bitmap yields a deferred that has
 * already failed.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

object AsyncBitmapProcessor {
    fun processAsync(
        scope: CoroutineScope,
        context: Context,
        bitmap: Bitmap?,
        processor: Lazy<BitmapProcessor>
    ): Deferred<FaceLandmarkResult> {
        // The error is delivered through the deferred, not thrown, so callers see it when they
        // await.
        if (bitmap == null || bitmap.isRecycled) {
            val deferred = CompletableDeferred<FaceLandmarkResult>()
            deferred.completeExceptionally(IllegalArgumentException("Input bitmap is null or recycled"))
            return deferred
        }

        // With LAZY start, nothing runs until start() or await() is called on the returned
        // deferred.
        return scope.async(Dispatchers.Default, CoroutineStart.LAZY) {

            // The processor is first read here, inside the coroutine, so any first-time creation
            // runs on the default dispatcher.
            val strategyC = processor.value

            strategyC.detectWithOptions(context, bitmap, DetectionOptions(4))
        }
    }
}
