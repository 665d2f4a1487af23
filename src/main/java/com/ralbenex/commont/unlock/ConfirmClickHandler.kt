/*
 * Confirm-button callback for a CommonDialog that resumes the waiting coroutine with true and then
 * calls initView on the dialog. The isCompleted guard avoids resuming a continuation that was
 * already resumed or cancelled.
 */
package com.ralbenex.commont.unlock

import android.widget.TextView
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import unnamed.CommonDialog

class ConfirmClickHandler(
    private val continuation: CancellableContinuation<Boolean>
) : (CommonDialog, TextView) -> Unit {

    fun onConfirmClick(dialog: CommonDialog, textView: TextView) {
        if (!continuation.isCompleted) {
            continuation.resume(true)
        }
        dialog.initView()
    }

    override fun invoke(dialog: CommonDialog, textView: TextView) {
        onConfirmClick(dialog, textView)
    }
}
