/*
 * Cancellation callback that calls initView on the held dialog and ignores the cause it receives.
 */
package com.ralbenex.commont.unlock

import unnamed.CommonDialog

class DialogCancellationHandler(private val dialog: CommonDialog) : (Throwable?) -> Unit {

    fun dismissOnCancel(it: Throwable?) {
        dialog.initView()
    }

    override fun invoke(cause: Throwable?) {
        dismissOnCancel(cause)
    }
}
