/*
 * Resumes a suspended coroutine with true when WxPayApi reports success and false on any error.
 */
package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class WxPayCallback(private val continuation: CancellableContinuation<Boolean>) : WxPayApi.PayCallback {
    override fun onSuccess() = continuation.resume(true)

    override fun onError(errorCode: Int, errorMsg: String) = continuation.resume(false)
}
