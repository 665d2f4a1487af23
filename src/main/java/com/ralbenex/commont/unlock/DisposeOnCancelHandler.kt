/*
 * Completion or cancellation callback that disposes the held DisposableHandle, whatever cause it
 * is given.
 */
package com.ralbenex.commont.unlock

import kotlinx.coroutines.DisposableHandle

class DisposeOnCancelHandler(private val handler: DisposableHandle) : (Throwable?) -> Unit {

    fun disposeOnCancel(it: Throwable?) {
        handler.dispose()
    }

    override fun invoke(cause: Throwable?) {
        disposeOnCancel(cause)
    }
}
