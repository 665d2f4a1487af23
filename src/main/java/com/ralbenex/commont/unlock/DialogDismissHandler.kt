/*
 * Dismiss callback that resumes the waiting coroutine with false if it has not completed, so a
 * dismissal yields the same result as cancel. It then calls initView on the dialog.
 */
package com.ralbenex.commont.unlock

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import unnamed.CommonDialog

class DialogDismissHandler(
    private val continuation: CancellableContinuation<Boolean>
) : (CommonDialog) -> Unit {

    fun handleDismiss(dialog: CommonDialog) {
        if (!continuation.isCompleted) {
            continuation.resume(false)
        }
        dialog.initView()
    }

    override fun invoke(dialog: CommonDialog) {
        handleDismiss(dialog)
    }
}
