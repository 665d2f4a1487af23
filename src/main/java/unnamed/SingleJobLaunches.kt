package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart

/**
 * [SingleJobLauncher.launchIfIdle] with its default context and start, taking a suspend block as
 * Kotlin writes it; the Java class takes the block in its compiled form (a suspend lambda is a
 * two-argument function that also receives the continuation).
 */
@Suppress("UNCHECKED_CAST")
fun SingleJobLauncher.launchIfIdle(block: suspend CoroutineScope.() -> Unit) =
    launchIfIdle(EmptyCoroutineContext, CoroutineStart.DEFAULT, block as (CoroutineScope, Continuation<Unit>) -> Any?)
