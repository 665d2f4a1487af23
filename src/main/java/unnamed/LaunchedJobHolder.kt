/*
 * Tracks the latest coroutine started through it and cancels the previous one before each launch,
 * while cancelJob cancels and forgets the current one.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LaunchedJobHolder {
    private var job: Job? = null

    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext = EmptyCoroutineContext,
        function: suspend CoroutineScope.() -> Unit
    ) {
        job?.cancel()
        job = scope.launch(context) {
            function()
            // Reached only when function returns normally.
            job = null
        }
    }

    fun cancelJob() {
        job?.cancel()
        job = null
    }
}
