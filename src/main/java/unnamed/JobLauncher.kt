package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 协程任务启动器
 *
 * 保证同一时刻只有一个挂起任务在运行（根据 [cancelPrevious] 参数决定新任务是否取消旧任务）。
 * 该类不负责创建任务本身，而是接收挂起函数并在给定 [scope] 中启动。
 *
 * @property scope 任务所属的协程作用域
 */
class JobLauncher(private val scope: CoroutineScope) {

    /** 当前正在运行的后台任务 */
    private var job: Job? = null

    /**
     * 等待当前正在执行的任务完成。
     * 如果任务被取消或抛出异常，则捕获异常（CancellationException 除外）。
     * 该方法会一直挂起直到任务停止，直接返回。
     */
    suspend fun awaitCompletion() {
        // No job has been launched yet, so there is nothing to wait for.
        val activeJob = job ?: run {
            return
        }
        if (activeJob.isCompleted) {
            return
        }
        try {
            activeJob.join()
        } catch (e: Exception) {
            // Cancellation of the waiting coroutine is rethrown so the caller still stops. Any
            // other exception is swallowed, and the method returns normally.
            if (e is CancellationException) {
                throw e
            }
        }
    }

    /**
     * 取消当前正在执行的任务（如果存在）
     */
    fun cancelJob() {
        job?.cancel()
    }

    /**
     * 启动一个新的后台任务。
     *
     * 如果 [cancelPrevious] 为 `true`，则总是取消当前任务并启动新任务；
     * 如果为 `false`，则仅当当前没有任务或当前任务已完成时才启动新任务。
     *
     * @param cancelPrevious 是否强制取消之前的任务
     * @param context 协程上下文，默认是空上下文
     * @param start 协程启动模式
     * @param block 要执行的挂载函数（传入的 lambda 将在新的协程作用域中运行）
     */
    fun launchJob(
        cancelPrevious: Boolean,
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ) {
        val currentJob = job
        if (cancelPrevious) {
            // The cancel is not awaited, so the old job may still be finishing while the new one
            // starts.
            currentJob?.cancel()
        } else if (currentJob != null && !currentJob.isCompleted) {
            // A job is still running, so this block is dropped rather than queued.
            return
        }
        job = scope.launch(context, start, block)
    }
}
