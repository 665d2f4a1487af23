package com.telsatec.video.utils

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import unnamed.FFmpegResult
import unnamed.FFmpegResultChecker
import unnamed.OnResultListener

/**
 * Resumes the waiting coroutine with the success flag; onResult must fire only once, since a
 * second resume throws.
 */
class ContinuationCallback(private val continuation: Continuation<Boolean>) :
    OnResultListener {
    override fun onResult(result: FFmpegResult) {
        continuation.resume(FFmpegResultChecker.isSuccess(result))
    }
}
