/*
 * Bridges a phone-number login token callback to a suspended coroutine that waits on a
 * CancellableContinuation. A success callback with code "600000" launches a job in the given
 * scope, and that job sends the token through fetchToken. It resumes with null when the bind
 * succeeds, or reports the error and resumes with the exception. Failure codes 700000, 700010 and
 * 700011, unparsable JSON and dispose all fail the continuation. The shared disposed flag makes
 * the first completion win and turns every later callback into a no-op.
 */
package unnamed

import com.ralbenex.accountaervice.moudle.LoginData
import com.mobile.auth.gatewayauth.model.TokenRet
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class OneKeyLoginCallback(
    private val continuation: CancellableContinuation<LoginData?>,
    private val scope: CoroutineScope,
    val onError: (String) -> Unit,
) : TokenCallback {

    /**
     * Job for the running bind request. It is cancelled when the continuation is cancelled or a
     * failure completes it.
     */
    private var job: Job? = null

    init {
        // Cancelling the waiting coroutine cancels any running bind job and marks the callback
        // disposed, so later token callbacks return early.
        continuation.invokeOnCancellation { cancelJob() }
    }

    /**
     * Set by the first completion, failure or cancellation. Every resume path checks it first, so
     * the continuation is resumed at most once.
     */
    private var disposed = false
    override fun isDisposed(): Boolean = disposed


    private fun cancelJob() {
        job?.cancel()
        disposed = true
        job = null
    }

    private fun completeWith(value: Unit) {
        if (disposed) return
        disposed = true
        // Success resumes with null. A failed bind throws in fetchToken, so it never gets here.
        continuation.resume(null)
    }

    private fun failWith(exception: Throwable) {
        if (disposed) return
        disposed = true
        continuation.resumeWithException(exception)
        job?.cancel(java.util.concurrent.CancellationException(exception.message))
        job = null
    }

    override fun onTokenSuccess(result: String?) {
        if (disposed) return
        Logger3.log("test_", "onTokenSuccess: $result")
        runCatching {
            requireNotNull(TokenRet.fromJson(result))
        }.also { ret ->
            if (ret.isSuccess) {
                val resp = ret.getOrThrow()
                // Only code "600000" starts the bind. Any other parsed code returns without
                // resuming the continuation.
                when (resp.code) {
                    "600000" -> {
                        job = scope.launch {
                            runCatching {
                                fetchToken(resp.token)
                            }.also {
                                if (it.isSuccess) {
                                    completeWith(Unit)
                                }
                            }.onFailure { e ->
                                if (e is java.util.concurrent.CancellationException) throw e
                                // A CancellationException is rethrown just above, so a cancelled
                                // job is neither logged nor reported through onError.
                                Logger3.log("test_", "bindWithAliOneKeyToken error: ${e.message}", e, resp, resp.msg,  resp.token)
                                onError(e.message ?: "未知错误")
                                failWith(e)
                            }
                            job = null
                        }
                    }

                    else -> {

                    }
                }
            }
        }.onFailure { e ->
            onError("未知错误")
            failWith(e)
        }
    }

    override fun onTokenFailed(result: String?) {
        if (disposed) return
        Logger3.log("test_", "onTokenFailed: $result")

        runCatching {
            requireNotNull(TokenRet.fromJson(result))
        }.also { ret ->
            if (ret.isSuccess) {
                val resp = ret.getOrThrow()
                // Only these three codes fail the continuation. Any other parsed failure code is
                // logged and otherwise ignored.
                when (resp.code) {
                    "700000", "700010", "700011" -> {
                        failWith(TokenFailureException(resp, null))
                    }

                }

            }
        }.onFailure { e ->
            onError("未知错误")
            failWith(e)
        }
    }

    /**
     * Passes any non-blank server message to onError even when the bind succeeds. It then throws
     * on a failed response, which sends the launched job down its failure path.
     */
    suspend fun fetchToken(token: String) {
        val response = LoginRepository.quickBindPhone(token)
        val message = response.message
        if (!message.isNullOrBlank()) {
            onError(message)
        }
        response.throwIfFailure()
    }

    override fun dispose() {
        // Before completion this resumes the continuation with an exception. After completion,
        // failWith's disposed check makes it do nothing.
        failWith(RuntimeException("用户取消"))
    }
}
