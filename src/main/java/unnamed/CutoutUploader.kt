@file:JvmName("CutoutUploader")

package unnamed

import okhttp3.MultipartBody
import android.graphics.Bitmap
import com.ralbenex.commont.net.exception.PicubException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import unnamed.BitmapUtils.resizeTo
import unnamed.BitmapUtils.saveToFile
import unnamed.BitmapUtils.scaleDownTo

/**
 * Uploads [bitmap] for cutout and returns the result scaled back to the size of [bitmap].
 */
@Throws(PicubException::class)
suspend fun requestCutout(service: PicubApi, bitmap: Bitmap): Bitmap? {
    val key = AccessKey.fetchTypeOneOrTwo(AppFeatures.isGoogleCached())?.accessKeySecret
        ?: throw PicubException(2)

    val limited = bitmap.scaleDownTo(1024)
    // Recycle only a bitmap that scaleDownTo created, so the caller's bitmap is never recycled
    // here.
    val file = limited.saveToFile("tem_picup.png", recycle = limited !== bitmap)

    val request = MultipartBody.Builder()
        .addFormDataPart("file", file.name, file.asRequestBody("image/png".toMediaType()))
        .build()

    val result = try {
        service.requestMatting(key, request)
    } catch (e: Exception) {
        // Error codes: timeout 1, cancellation 0, anything else -1. A missing key gives 2.
        throw when (e) {
            is SocketTimeoutException -> PicubException(1, e)
            is CancellationException -> PicubException(0, e)
            else -> PicubException(-1, e)
        }
    } finally {
        // The temporary file is removed whether the upload succeeds or fails.
        file.delete()
    }
    // The upload is capped by scaleDownTo(1024), so the result is scaled back to the original
    // width and height.
    return result.resizeTo(bitmap.width, bitmap.height)
}
