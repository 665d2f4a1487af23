/*
 * Loads the plan list into the produceState value. On failure it logs the error and rethrows any
 * cancellation other than a timeout. Otherwise it pads the wait up to 2000 ms, then reports -1 and
 * sets an empty list.
 */
package unnamed

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

internal suspend fun ProduceStateScope<List<AiDeletePrice>>.pollUnlockState(
	repository: CommodityRepository,
	onSelected: (Int) -> Unit
) {
	val startTime = System.currentTimeMillis()
	try {
		value = repository.loadProducts()
	} catch (e: Exception) {
		ErrorLogger.log(e)
		if (e is CancellationException && e !is TimeoutCancellationException) {
			throw e
		}
		val endTime = System.currentTimeMillis()
		// Failing at 500 ms waits 1500 ms more, and failing at 2500 ms waits not at all.
		val remainingTime = UNLOCK_LOAD_TIMEOUT_MS - (endTime - startTime)
		if (remainingTime > 0) {
			delay(remainingTime)
		}
		onSelected(-1)
		value = emptyList<AiDeletePrice>()
	}
}

private const val UNLOCK_LOAD_TIMEOUT_MS = 2000L
