/*
 * Runs a suspend block on Dispatchers.Default while a host's loading dialog is attached, and
 * suspends the caller until the block finishes, fails, or the dialog is cancelled. The dialog's
 * cancel listener cancels the waiting continuation with LoadCancelException, which in turn cancels
 * the block's job. Exceptions other than cancellation are rethrown to the caller. With a timeout,
 * setCancelable2 runs only after the delay and is skipped if the block ends first. The finally
 * step detaches the listener and calls cancelLoad whatever the outcome.
 */
@file:JvmName("LoadingDialogHelper")

package unnamed

import com.ralbenex.commont.dialog.LoadCancelException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.time.Duration
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 在协程作用域中运行代码，同时显示加载对话框。
 * 自动管理对话框的显示和隐藏状态，支持取消操作。
 *
 * @param host 用于获取对话框的宿主
 * @param cancelable 对话框是否可取消（默认为true）
 * @param timeout 显示对话框前的延迟，null表示立即显示（默认为null）
 * @param block 要执行的代码块
 * @return 代码块执行完成返回true，宿主没有对话框时返回false
 */
suspend fun runWithLoading(
    host: ViewCallbacks,
    cancelable: Boolean = true,
    timeout: Duration? = null,
    block: suspend ViewCallbacks.() -> Unit
): Boolean {
    return withContext(Dispatchers.Main) {
        // Without a dialog, the block never runs and false is returned.
        val dialog = host.getLoadDialog() ?: return@withContext false

        var showJob: Deferred<*>? = null
        try {
            // The scope waits for all its children, including showJob, so showJob must be
            // cancelled once the block completes.
            coroutineScope {
                if (timeout != null) {
                    showJob = async(Dispatchers.Main) {
                        delay(timeout)
                        LogUtils2.info("test", "show loading", timeout)
                        dialog.setCancelable2(cancelable)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        dialog.setCancelable2(cancelable)
                    }
                }
                // Suspends until the block's job resumes or cancels this continuation, or until
                // the dialog's cancel listener cancels it.
                suspendCancellableCoroutine<Unit> { cont ->
                    dialog.setOnCancelListener { cont.cancel(LoadCancelException()) }
                    dialog.setCancelable(true)

                    val jobAwaiter = launch(Dispatchers.Default) {
                        try {
                            block(host)
                            cont.resume(Unit)
                        } catch (e: Exception) {
                            // Cancellation of the block becomes cancellation of the continuation,
                            // and any other exception is rethrown from
                            // suspendCancellableCoroutine.
                            when (e) {
                                is CancellationException -> cont.cancel(e)
                                else -> cont.resumeWithException(e)
                            }
                        }
                    }

                    // Cancelling the continuation, whether from the dialog or the caller's scope,
                    // cancels the block's job. Any other cause is wrapped because Job.cancel
                    // accepts only a CancellationException.
                    cont.invokeOnCancellation { cancel ->
                        when (cancel) {
                            is CancellationException -> jobAwaiter.cancel(cancel)
                            else -> jobAwaiter.cancel(CancellationException(cancel?.toString()).apply { initCause(cancel) })
                        }
                    }
                }
                // 任务已完成，不再等待延迟显示
                showJob?.cancel()
            }
        } finally {
            // This runs on every exit path, including cancellation, so the delayed show cannot
            // fire after the dialog is reset.
            showJob?.cancel()
            dialog.setCancelable(false)
            dialog.setOnCancelListener(null)
            dialog.cancelLoad()
        }
        true
    }
}
