/*
 * Wraps an unlock dialog controller as a Deferred<Int> whose result is an UnlockState code. Each
 * Job and Deferred member forwards to the one wrapped CompletableDeferred, so awaiting, joining or
 * cancelling this object acts on it. Dialog callbacks record a code through setState. That call
 * completes the deferred only while it is not yet completed, so the first completing callback
 * fixes the result. onFailed records FAILED without completing, and a later onClosed completes
 * with the last recorded code. The file-level suppression is needed because plus(Job) overrides a
 * member deprecated at ERROR level.
 */
@file:Suppress("DEPRECATION_ERROR")

package unnamed

import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.data.UnlockData
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ChildHandle
import kotlinx.coroutines.ChildJob
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.selects.SelectClause0
import kotlinx.coroutines.selects.SelectClause1

open class UnlockDeferred(data: UnlockData, val deferred: CompletableDeferred<Int> = CompletableDeferred()) : UnlockHelper.UnlockDialogController(data), Deferred<Int> {

    /**
     * Latest UnlockState code. Its setter is public, so an outside write changes what a later
     * onClosed completes with.
     */
    var state = UnlockState.UNSET

    private fun noOp() {
        // Intentionally empty.
    }

    override fun onCompleted() {
        super.onCompleted()
        setState(UnlockState.COMPLETED, true)
    }

    @InternalCoroutinesApi
    override fun attachChild(child: ChildJob): ChildHandle {
        return deferred.attachChild(child)
    }

    override suspend fun await(): Int {
        return deferred.await()
    }

    override fun onCancelled() {
        super.onCancelled()
        setState(UnlockState.CANCELLED, true)
    }

    @Deprecated(level = DeprecationLevel.HIDDEN, message = "Since 1.2.0, binary compatibility with versions <= 1.1.x")
    override fun cancel(cause: Throwable?): Boolean {
        // A non-null cause is wrapped in a CancellationException that keeps its message and links
        // the original as cause. A null cause cancels with the default exception. The method
        // returns true even when the deferred had already finished.
        deferred.cancel(cause?.let { CancellationException(it.message).apply { initCause(it) } })
        return true
    }

    override fun onFailed() {
        super.onFailed()
        // Leaves the deferred open, so awaiting callers are not resumed here. If onClosed follows,
        // it completes them with FAILED (1).
        setState(UnlockState.FAILED, false)
    }

    override fun onClosed() {
        super.onClosed()
        // Re-applies the recorded code with completion enabled, so closing resumes awaiting
        // callers. The code is FAILED after onFailed, or UNSET (-1) if no outcome callback came
        // first; after onCompleted or onCancelled this only rewrites the same code.
        setState(state, true)
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R {
        return deferred.fold(initial, operation)
    }

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        return deferred.get(key)
    }

    @InternalCoroutinesApi
    override fun getCancellationException(): CancellationException {
        return deferred.getCancellationException()
    }

    override val children: Sequence<Job>
        get() = deferred.children

    @ExperimentalCoroutinesApi
    override fun getCompletionExceptionOrNull(): Throwable? {
        return deferred.getCompletionExceptionOrNull()
    }

    override val key: CoroutineContext.Key<*>
        get() = deferred.key

    override val onAwait: SelectClause1<Int>
        get() = deferred.onAwait

    override val onJoin: SelectClause0
        get() = deferred.onJoin

    override val parent: Job?
        get() = deferred.parent

    override fun invokeOnCompletion(handler: (Throwable?) -> Unit): DisposableHandle {
        return deferred.invokeOnCompletion(handler)
    }

    override val isActive: Boolean
        get() = deferred.isActive

    override val isCancelled: Boolean
        get() = deferred.isCancelled

    override val isCompleted: Boolean
        get() = deferred.isCompleted

    override suspend fun join() {
        return deferred.join()
    }

    @ExperimentalCoroutinesApi
    override fun getCompleted(): Int {
        return deferred.getCompleted()
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        return deferred.minusKey(key)
    }

    /**
     * Records [state] and, when [autoComplete] is set, completes [deferred] with it
     * unless it is already completed.
     */
    fun setState(state: Int, autoComplete: Boolean) {
        this.state = state
        // Example: onCompleted completes with 0. A following onClosed calls setState(0, true),
        // finds the deferred completed, and only reassigns state.
        if (autoComplete && !deferred.isCompleted) {
            deferred.complete(state)
        }
    }

    override fun plus(context: CoroutineContext): CoroutineContext {
        return deferred.plus(context)
    }

    override fun start(): Boolean {
        return deferred.start()
    }

    /**
     * Cancels the wrapped deferred directly and records no code. Later setState calls then see it
     * completed and only update state, while await throws instead of returning a code.
     */
    override fun cancel(cause: CancellationException?) {
        deferred.cancel(cause)
    }

    @Deprecated(level = DeprecationLevel.HIDDEN, message = "Since 1.2.0, binary compatibility with versions <= 1.1.x")
    override fun cancel() {
        deferred.cancel()
    }

    @InternalCoroutinesApi
    override fun invokeOnCompletion(onCancelling: Boolean, invokeImmediately: Boolean, handler: (Throwable?) -> Unit): DisposableHandle {
        return deferred.invokeOnCompletion(onCancelling, invokeImmediately, handler)
    }

    @Deprecated(level = DeprecationLevel.ERROR, message = "Operator '+' on two Job objects is meaningless. Job is a coroutine context element and `+` is a set-sum operator for coroutine contexts. The job to the right of `+` just replaces the job the left of `+`.")
    override fun plus(other: Job): Job {
        return deferred.plus(other)
    }

    /**
     * Marks plain Int constants and is kept only in source. Because it is not an enum, state and
     * setState accept any Int.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class UnlockState {
        companion object {
            const val UNSET = -1
            const val COMPLETED = 0
            const val FAILED = 1
            const val CANCELLED = 2
        }
    }
}
