/*
 * Turns a one-tap login token callback into the result of a suspended coroutine. A success code
 * makes it launch a login request in the given scope, load member data, and then resume the
 * continuation with the LoginData. Parse errors, listed failure codes and dispose resume it with
 * an exception instead. The completed flag makes later completions no-ops, and cancelling the
 * continuation cancels the running job. Messages meant for the user go out through onMessage.
 */
package unnamed

import com.ralbenex.accountaervice.moudle.LoginData
import com.mobile.auth.gatewayauth.model.TokenRet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoginTokenCallback(
    private val continuation: CancellableContinuation<LoginData>,
    private val loginConfig: AuthInfo?,
    private val scope: CoroutineScope,
    /**
     *  消息提示callback
     */
    val onMessage: (String) -> Unit,
) : TokenCallback {
    /**
     * This is set by the first completion or by cancellation, every callback checks it and returns
     * early, and isDisposed reports it.
     */
    private var completed = false
    private var job: Job? = null

    init {
        // It is registered at construction, so cancelling the waiting coroutine also cancels any
        // login job in flight.
        this.continuation.invokeOnCancellation { handleCancellation(it) }
    }

    private fun handleCancellation(cause: Throwable?) {
        job?.cancel()
        completed = true
        job = null
    }

    /**
     * It runs after a successful login and before resuming, and its result is discarded.
     */
    private suspend fun awaitCompletion() {
        LoginRepository.getMemberData()
    }

    /**
     * 实际进行登录请求
     */
    private suspend fun loginWithToken(token: String): LoginData {
        // When loginConfig is present, the token goes to loginWithType with the config's provider
        // and identity fields; when it is null, the token goes to loginWithMobileQuick.
        val authResult: ApiResult<LoginData> = loginConfig?.let { config ->
            PhoneBindRepository.loginWithType(
                authCode = token,
                loginType = config.getAuthProvider(),
                token = config.getOpenIdentifier(),
                deviceId = config.getToken(),
                extra3 = config.getDisplayName(),
                extra2 = config.getAvatarUrl()
            )
        } ?: PhoneBindRepository.loginWithMobileQuick(token)
        val message = authResult.message
        if (!message.isNullOrBlank()) {
            onMessage(message)
        }
        // A non-blank server message is shown even on success, and getOrThrow throws on a failed
        // result, which the caller's runCatching turns into a failure.
        return authResult.getOrThrow()
    }

    private fun setResult(result: LoginData) {
        if (completed) return
        completed = true
        continuation.resumeWith(Result.success(result))
    }

    private fun completeExceptionally(throwable: Throwable) {
        if (completed) return
        completed = true
        // The continuation is resumed first, and the job is then cancelled and cleared.
        continuation.resumeWith(Result.failure(throwable))
        /**
         * 取消任务
         */
        job?.cancel(CancellationException(throwable.message))
        job = null
    }

    override fun onTokenSuccess(result: String?) {
        if (completed) return
        Logger3.log("test_", "onTokenSuccess")
        // A null or unparsable result becomes a failure, which shows 未知错误 and completes the
        // continuation with that error.
        val parsed = runCatching { requireNotNull(TokenRet.fromJson(result)) }
        // Only code 600000 starts a login, and any other parsed code leaves the continuation
        // pending.
        parsed.onSuccess { ret ->
            if (ret.code == "600000") {
                /**
                 * 一键登录成功
                 */
                job = scope.launch {
                    /**
                     * 一键登录请求结果
                     */
                    val loginResult = runCatching {
                        loginWithToken(ret.token)
                    }
                    /**
                     * 登录成功
                     */
                    loginResult.onSuccess { data ->
                        awaitCompletion()
                        setResult(data)
                    }
                    loginResult.onFailure {
                        // A cancellation is rethrown rather than shown, so the job ends as
                        // cancelled.
                        if (it is CancellationException) throw it
                        onMessage(it.message ?: "未知错误")
                        completeExceptionally(it)
                    }
                    // The field is cleared when the launched work finishes, so a later cancel has
                    // no finished job to act on.
                    job = null
                }
            }
        }
        parsed.onFailure {
            onMessage("未知错误")
            completeExceptionally(it)
        }
    }

    override fun onTokenFailed(result: String?) {
        if (completed) return
        Logger3.log("test_", "onTokenFailed: $result")
        val parsed = runCatching { requireNotNull(TokenRet.fromJson(result)) }
        // Each parsed failure shows its msg. Only codes 700000, 700010 and 700011 complete the
        // continuation with TokenFailureException, and other codes leave it waiting for a later
        // callback.
        parsed.onSuccess { ret ->
            onMessage(ret.msg)
            when (ret.code) {
                "700000", "700010", "700011" -> completeExceptionally(TokenFailureException(ret))
            }
        }
        parsed.onFailure {
            onMessage("未知错误")
            completeExceptionally(it)
        }
    }

    override fun dispose() {
        // This fails the continuation with a RuntimeException, and it does nothing once the
        // continuation is already completed.
        completeExceptionally(RuntimeException("用户取消"))
    }

    override fun isDisposed(): Boolean {
        return completed
    }
}
