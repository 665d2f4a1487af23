package com.telsatec.video.utils

import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback
import com.arthenica.ffmpegkit.ReturnCode
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the waiting coroutine with the success flag; apply must fire only once, since a
 * second resume throws.
 */
class ContinuationCallback(private val continuation: Continuation<Boolean>) :
    FFmpegSessionCompleteCallback {
    override fun apply(session: FFmpegSession) {
        continuation.resume(ReturnCode.isSuccess(session.returnCode))
    }
}
