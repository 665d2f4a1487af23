/*
 * Turns the OSS SDK's asynchronous put callback into a result for the coroutine that putBitmap
 * suspended. Failures resume it with an exception. Success creates a public URL for the object,
 * stores it on the OssFile and resumes with that same instance.
 */
package unnamed

import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.telsatec.oss.OssFile
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class UploadCompletionCallback(private val file: OssFile, private val client: OSSClient, private val continuation: CancellableContinuation<OssFile>) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    override fun onFailure(request: PutObjectRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
        when {
            // The client exception is checked first, so if both are present the service exception
            // is dropped; if neither is present, a generic RuntimeException is raised instead.
            clientExcepion != null -> continuation.resumeWithException(clientExcepion)
            serviceException != null -> continuation.resumeWithException(serviceException)
            else -> continuation.resumeWithException(RuntimeException("unknown error"))
        }
    }

    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
        Log.d("PutObject", "UploadSuccess")
        Log.d("ETag", result.eTag)
        Log.d("RequestId", result.requestId)
        val url = this.client.presignPublicObjectURL(file.bucket, file.objectKey)
        // The URL is written into the shared OssFile before resuming, so the caller's result
        // already has it.
        file.url = url

        continuation.resume(file)
    }
}
