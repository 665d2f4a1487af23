/*
 * Holds a Runnable that resumes a waiting coroutine with Unit when it runs.
 */
package com.ralbenex.beautycamera.widget.beauty.cameraX

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

private class ResumeUnitRunnable(
    private val continuation: CancellableContinuation<Unit>,
) : Runnable {
    override fun run() {
        continuation.resume(Unit)
    }
}
