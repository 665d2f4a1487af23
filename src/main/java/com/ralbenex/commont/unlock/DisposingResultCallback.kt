/*
 * Activity result callback that disposes the held handle and then resumes the coroutine with the
 * delivered result, so the disposal runs before the awaiting code continues.
 */
package com.ralbenex.commont.unlock

import androidx.activity.result.ActivityResultCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlinx.coroutines.DisposableHandle

class DisposingResultCallback<O>(
    private val handler: DisposableHandle,
    private val coroutine: CancellableContinuation<O>
) : ActivityResultCallback<O> {

    override fun onActivityResult(it: O) {
        handler.dispose()
        coroutine.resume(it)
    }
}
