/*
 * Holds an ImageCapture save callback that passes its outcome on to a suspended coroutine as a
 * Result. A save that reports no Uri counts as a failure.
 */
package com.ralbenex.beautycamera.widget.beauty.cameraX

import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

private class SavedImageCallback(
    private val continuation: Continuation<Result<Uri>>,
) :
    ImageCapture.OnImageSavedCallback {
    override fun onError(exception: ImageCaptureException) {
        continuation.resume(Result.failure(exception))
    }

    override fun onImageSaved(result: ImageCapture.OutputFileResults) {
        val uri = result.savedUri
        // CameraX can report a null savedUri, for example when the image was written to a stream;
        // that case resumes with a failure.
        if (null == uri) {
            continuation.resume(Result.failure(NullPointerException("result uri is null!")))
            return
        }
        continuation.resume(Result.success(uri))

    }

}
