package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Launches [block] with [CoroutineStart.UNDISPATCHED].
 *
 * If the scope's context has a dispatcher other than [Dispatchers.Unconfined], the coroutine is
 * launched in a new scope over [ContextWrapper] of that context, on a [DeferredDispatcher] wrapping
 * the caller's dispatcher. Otherwise it is launched in this scope on [Dispatchers.Unconfined].
 */
@Suppress("unused")
fun CoroutineScope.launchUndispatched(
        block: suspend CoroutineScope.() -> Unit
): Job {

    val callerDispatcher = coroutineContext.dispatcherOrNull()

    return when {
        // With no dispatcher or Unconfined, the block starts at once in the caller's thread and
        // continues there after suspending.
        callerDispatcher == null || callerDispatcher == Dispatchers.Unconfined ->
            launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED, block)
        else -> CoroutineScope(ContextWrapper(coroutineContext))
                .launch(
                        DeferredDispatcher(callerDispatcher),
                        CoroutineStart.UNDISPATCHED,
                        block
                )
    }
}
