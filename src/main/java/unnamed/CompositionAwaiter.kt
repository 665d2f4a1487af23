/*
 * Awaits a Lottie composition and returns null on any load failure, but rethrows cancellation so
 * it still propagates.
 */
package unnamed

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.compose.LottieCompositionResult
import kotlin.coroutines.cancellation.CancellationException

suspend fun awaitCompositionValue(result: LottieCompositionResult): LottieComposition? {
    return try {
        result.await()
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        null
    }
}
