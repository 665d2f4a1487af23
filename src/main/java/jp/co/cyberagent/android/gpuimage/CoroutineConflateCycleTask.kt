/*
 * Runs a subclass-supplied computation against a parameter that is re-read from provideParameter,
 * and folds overlapping start requests into one looping job. start launches at most one job at a
 * time. That job holds the mutex and keeps calling onRun until two consecutive parameters compare
 * equal through equalsParameter, or until a run dies. runOne performs a single locked run and
 * returns its outcome. stop closes the task, cancels the job and hands the cached result to onStop
 * once the mutex is free.
 */
package jp.co.cyberagent.android.gpuimage

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class CoroutineConflateCycleTask<C : Any, P : Any, R : Any> {

    /**
     * Used for the cycle job, the body of runOne and onStop. The default is Unconfined.
     */
    open val runDispatcher: CoroutineDispatcher
        get() = Dispatchers.Unconfined

    open val listenerDispatcher: CoroutineDispatcher
        get() = Dispatchers.Main

    private val isClosed = AtomicBoolean(false)

    private val isRunning = AtomicBoolean(false)

    /**
     * Set by every start call and cleared when a job is launched or a loop run ends. The
     * completion handler reads it to decide whether to relaunch.
     */
    private val isPending = AtomicBoolean(false)

    @Volatile
    private var listener: TaskListener<P, R>? = null

    @Volatile
    private var taskJob: Job? = null

    private val mutex = Mutex()

    /**
     * Holds a single result, the last one stored. In the shown code paths it is read and written
     * only while the mutex is held.
     */
    private var cacheResult: TaskCompletedResult<P, R>? = null

    fun setListener(listener: TaskListener<P, R>?) {
        this.listener = listener
    }

    fun start(scope: CoroutineScope) {
        if (isClosed.get()) return
        // A start while a cycle is running only marks itself pending; the running loop re-reads the
        // parameter when a run ends, and a pending start left after the last read launches a new job.
        isPending.set(true)
        if (!isRunning.compareAndSet(false, true)) {
            return
        }
        isPending.set(false)
        // The lazy start lets taskJob, the completion handler and the closed check all be in place
        // before the body can run.
        val job = scope.launch(runDispatcher, CoroutineStart.LAZY) {
            mutex.withLock {
                runInner()
            }
        }
        taskJob = job
        // isRunning is reset before pending is checked, so the relaunching start can win its
        // compareAndSet. A start that arrived after the loop's last parameter read therefore
        // begins a new cycle.
        job.invokeOnCompletion {
            onJobFinished(this, job, it)
            if (isPending.get()) start(scope)
        }
        // This catches a stop that raced in after the first check. Cancelling a lazy job that
        // never started means its body never runs, and the handler still resets isRunning.
        if (isClosed.get()) {
            job.cancel()
            return
        }
        job.start()
    }

    suspend fun runOne(): TaskResult<P, R> {
        mutex.withLock {
            if (isClosed.get()) {
                return TaskDead<P, R>(IllegalStateException("Task is closed"))
            }
            return withContext(runDispatcher) {
                val context = provideContext()
                runInner(context, provideParameter(context))
            }
        }
    }

    fun stop() {
        if (isClosed.compareAndSet(false, true)) {
            taskJob?.cancel()
            taskJob = null
            // The mutex makes this wait until any running cycle or runOne has released the lock
            // before onStop sees the cached result.
            GlobalScope.launch {
                mutex.withLock {
                    val result = cacheResult
                    cacheResult = null
                    withContext(runDispatcher) {
                        onStop(result)
                    }
                }
            }
        }
    }

    abstract suspend fun provideContext(): C

    abstract suspend fun provideParameter(context: C): P

    abstract suspend fun onRun(context: C, parameter: P): R

    open suspend fun onStop(result: TaskCompletedResult<P, R>?) {

    }

    open suspend fun getCachedResult(parameter: P): TaskCompletedResult<P, R>? {
        val cached = cacheResult
        if (cached != null && equalsParameter(cached.parameter, parameter)) {
            return cached
        }
        return null
    }

    open suspend fun putCacheResult(parameter: P, result: TaskCompletedResult<P, R>) {
        cacheResult = result
    }

    abstract fun equalsParameter(first: P, second: P): Boolean

    // Keeps running until the parameter stops changing or the task dies.
    private suspend fun runInner() {
        if (isClosed.get()) return
        val context = provideContext()
        var parameter = provideParameter(context)
        while (true) {
            val result = runInner(context, parameter)
            if (result is TaskDead) {
                break
            }
            // The parameter read on the next line already reflects any start made before this
            // point. For example, with A running, a start that changes the source to B is picked
            // up here: B differs from A, so B runs, then B is read again and the loop ends.
            isPending.set(false)
            val nextParameter = provideParameter(context)
            if (equalsParameter(parameter, nextParameter)) {
                break
            }
            parameter = nextParameter
        }
    }

    private suspend fun runInner(context: C, parameter: P): TaskResult<P, R> {
        try {
            // A cached hit returns without calling onRun or the listener.
            val cached = getCachedResult(parameter)
            if (cached != null) {
                return cached
            }
            val result: TaskCompletedResult<P, R> = try {
                TaskSuccessResult(parameter, onRun(context, parameter))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                TaskFailureResult(parameter, e)
            }
            putCacheResult(parameter, result)
            notifyListener(result)
            return result
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return TaskDead(e)
        }
    }

    private suspend fun notifyListener(result: TaskResult<P, R>) {
        val listener = listener ?: return
        withContext(listenerDispatcher) {
            listener.onResult(result)
        }
    }

    companion object {
        private fun onJobFinished(task: CoroutineConflateCycleTask<*, *, *>, job: Job, throwable: Throwable?) {
            task.isRunning.set(false)
            // Clears the reference only if it still points to this job, so a job set by a later
            // start is kept.
            if (task.taskJob == job) {
                task.taskJob = null
            }
        }
    }

    interface TaskListener<P : Any, R : Any> {
        fun onResult(result: TaskResult<P, R>)
    }

    sealed class TaskResult<P : Any, R : Any>

    /**
     * Never cached or passed to the listener. It comes from a runInner error or from runOne on a
     * closed task.
     */
    data class TaskDead<P : Any, R : Any>(val throwable: Throwable) : TaskResult<P, R>()

    sealed class TaskCompletedResult<P : Any, R : Any> : TaskResult<P, R>() {
        abstract val parameter: P
    }

    data class TaskSuccessResult<P : Any, R : Any>(override val parameter: P, val result: R) : TaskCompletedResult<P, R>()

    data class TaskFailureResult<P : Any, R : Any>(override val parameter: P, val exception: Throwable) : TaskCompletedResult<P, R>()

}
