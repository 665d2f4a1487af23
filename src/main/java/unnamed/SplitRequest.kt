/*
 * Sends bitmaps to the split service as a multipart form of PNG files and wraps the outcome in a
 * Result. splitImages runs on the IO dispatcher, fetches a token first and only then packs the
 * images and awaits the call.
 */
package unnamed

import okhttp3.MultipartBody
import android.graphics.Bitmap
import com.telsatec.aihair.api.SplitResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import okio.buffer
import okio.sink

fun packImages(vararg bitmaps: Bitmap) = buildPack(*bitmaps)

fun buildPack(vararg bitmaps: Bitmap): MultipartBody {
    val type = "image/png".toMediaTypeOrNull()
    return MultipartBody.Builder().setType(MultipartBody.FORM)
        .apply {
            bitmaps.forEachIndexed { i, bitmap ->
                // 表单字段从 img1 开始编号
                val name = "img${i + 1}"
                // Each bitmap is written to a file first, and the request body streams from that
                // file.
                val file = FileUtils.createFile(name, "png")
                file.sink().buffer()
                    .use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it.outputStream()) }
                addFormDataPart(name, file.name, file.asRequestBody(type))
            }
        }
        .build()
}

suspend fun SplitApi.splitImages(bitmaps: Array<Bitmap>): Result<SplitResult?> {
    // An empty input fails at once, before any token or network call.
    if (bitmaps.isEmpty()) return Result.failure(NullPointerException("输入为空"))
    return runCatching {
        withContext(Dispatchers.IO) {
            val token = SplitApi.fetchResult()
            if (token == null) {
                ErrorReporter.report("token is null")
                // A missing token is reported but gives a successful Result holding null, not a
                // failure.
                return@withContext null
            }
            val pack = packImages(*bitmaps)
            splitImage(token, pack).await().initBitmap()
        }
    }.onFailure { if (it is CancellationException) throw it }
}
