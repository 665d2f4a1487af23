package com.ralbenex.commont.unlock

import unnamed.DisposableHandle2

class DisposeOnCancelHandler(private val handler: DisposableHandle2) : (Throwable?) -> Unit {

    fun disposeOnCancel(it: Throwable?) {
        // Disposes on every call, whatever the cause, including null.
        handler.dispose()
    }

    override fun invoke(cause: Throwable?) {
        disposeOnCancel(cause)
    }
}
