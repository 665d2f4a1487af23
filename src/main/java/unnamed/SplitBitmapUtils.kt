/*
 * Uploads bitmaps for splitting. Each bitmap is written as a PNG cache file and added as a form
 * part. splitBitmaps then fetches a token, posts the multipart body on the IO dispatcher and
 * converts the response through initBitmap. Errors come back as Result.failure, while cancellation
 * is rethrown.
 */
package unnamed

import okhttp3.MultipartBody
import android.graphics.Bitmap
import com.ralbenex.bodybeautify.controller.hairstyle.data.SplitResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import okio.buffer
import okio.sink

/**
 * [bitmaps] 待打包的图片
 * @return 以表单形式打包的请求体
 */
fun packBitmaps(vararg bitmaps: Bitmap): MultipartBody {
    return buildMultipartBody(*bitmaps)
}

// 构建 MultipartBody
fun buildMultipartBody(vararg bitmaps: Bitmap): MultipartBody {
    // 将 Bitmap 转换为 File 对象
    val mediaType = "image/png".toMediaType()
    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
    bitmaps.forEachIndexed { index, bitmap ->
        val part = "img${index + 1}"
        val imageFile = FileUtils.instance.createCacheFile(part, "png")
        // use closes the buffered sink, flushing the PNG to disk before asRequestBody reads the
        // file.
        imageFile.sink().buffer().use { sink ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, sink.outputStream())
        }
        val requestBody = imageFile.asRequestBody(mediaType)
        builder.addFormDataPart(part, imageFile.name, requestBody)
    }
    return builder.build()
}

/**
 *
 * 获取token并切图，具备取消能力
 *  [bitmaps] 待检测的图片
 *  @return 结果
 */
suspend fun splitBitmaps(
    api: SplitApi2,
    vararg bitmaps: Bitmap,
): Result<SplitResult> {
    // An empty call fails at once with a NullPointerException wrapped in Result, without any
    // network request.
    if (bitmaps.isEmpty()) {
        return Result.failure(NullPointerException("输入为空"))
    } else {
        val result = runCatching {
            withContext(Dispatchers.IO) {
                val splitToken = SplitApi2.fetchSplitConfig()
                if (splitToken == null) {
                    // error throws IllegalStateException, which runCatching turns into a failed
                    // Result.
                    error("token is null")
                } else {
                    val file = packBitmaps(*bitmaps)
                    api.split(splitToken, file).await()
                        .initBitmap()
                }
            }
        }
        // 取消不作为失败结果返回，而是继续向上抛出
        val exception = result.exceptionOrNull()
        if (exception is CancellationException) {
            throw exception
        }
        return result
    }
}
