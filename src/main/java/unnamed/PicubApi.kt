/*
 * Declares Retrofit endpoints for an image service and a companion that drives the image-fix flow.
 * fixImage builds a service via createService and calls fixImageWith. That call runs on the IO
 * dispatcher under one timeout: it fetches an API key, posts the source and mask, awaits the
 * returned image URL and downloads that bitmap. Every failure leaves as a PicubException whose
 * first argument classifies it.
 */
package unnamed

import okhttp3.MultipartBody
import android.graphics.Bitmap
import com.ralbenex.commont.net.api.bean.ImageFixRequestBody
import com.ralbenex.commont.net.api.bean.ImageFixResult
import com.ralbenex.commont.net.exception.PicubException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface PicubApi {

    /**
     * 请求抠图结果
     */
    @POST("api/v1/matting?mattingType=18")
    suspend fun requestMatting(
        @Header("APIKEY") key: String,
        @Body body: MultipartBody
    ): Bitmap

    @Headers("Content-Type:application/json")
    @POST("api/v1/imageFix")
    fun requestImageFix(
        @Header("APIKEY") key: String,
        @Body body: ImageFixRequestBody
    ): Deferred<ImageFixResult>

    /**
     * 请求图片
     */
    @GET
    fun fetchImage(@Url url: String): Deferred<Bitmap>

    companion object {

        // Relative paths in the endpoint annotations resolve against this base.
        internal const val BASE_URL = "https://picupapi.tukeli.net/"

        /**
         * 使用 Picub 修复图片，此方法会自动跳转到 IO 线程
         * @param source 要修复的原图，不可为空
         * @param mask 两层掩码和图片拼接而成的图片，不可为空，不会回收图片资源
         * @param timeout 超时时间
         * @return 修复后的图片
         */
        suspend fun fixImage(source: Bitmap, mask: Bitmap, timeout: Long = 20_000): Bitmap =
            createService().fixImageWith(source, mask, timeout)

        /**
         * @return 用途 构建原始 Retrofit网络请求实例
         */
        fun createService() =
            RetrofitFactory.instance.getRetrofit(BASE_URL).create(PicubApi::class.java)

        // The timeout is in milliseconds and covers key lookup, fix request and download together.
        suspend fun PicubApi.fixImageWith(
            source: Bitmap, mask: Bitmap, timeout: Long = 20_000
        ) = try {
            withContext(Dispatchers.IO) {
                withTimeout(timeout) {
                    // 请求密钥
                    val apiKey = run {
                        try {
                            AccessKey
                                .fetchTypeTwentyOrTwentyOne(AppFeatures.isGoogleCached())
                        } catch (e: Exception) {
                            // Cancellation is rethrown unwrapped so the outer catch can tell
                            // timeout from cancellation; any other lookup error becomes code 2, as
                            // does a null or blank secret below.
                            if (e is CancellationException) throw e
                            // 触发异常并捕获
                            throw PicubException(2, e)
                        }
                    }?.accessKeySecret
                    // 不可满足要求的
                    if (apiKey.isNullOrBlank()) throw PicubException(2)

                    val body = ImageFixRequestBody.create(source, mask)

                    // 请求修复图片
                    // 这里挂起并等待请求返回
                    val fixResult = ensureActive().run { requestImageFix(apiKey, body).await() }

                    val readyImageUrl = fixResult.data?.imageUrl

                    // A missing or blank image URL becomes code 3, with the whole result
                    // serialized to JSON as detail.
                    if (readyImageUrl.isNullOrBlank()) throw PicubException(
                        3, GsonHolder.toJson(fixResult)
                    )

                    // 下载最终图片 获取图片
                    try {
                        // 这里挂起并等待请求返回
                        fetchImage(readyImageUrl).await()
                    } catch (e: Exception) {
                        // 最终的请求结果 应该等待其结束或者抛出异常
                        if (e is CancellationException) throw e
                        throw PicubException(4, e)
                    }

                }
                // 抛到IO里去执行
            }
        } catch (e: Exception) {
            // 网络异常可能有很多种 这里统一包装
            if (e is TimeoutCancellationException) throw PicubException(1, e)
            // 被主动取消的状态
            if (e is CancellationException) throw PicubException(0, e)
            // TimeoutCancellationException is a CancellationException, so the timeout check must
            // stay first; it yields code 1, other cancellation code 0, PicubExceptions pass
            // through unchanged and anything else becomes -1.
            if (e is PicubException) throw e
            // 真的不知道错误在哪里的状态
            throw PicubException(-1, e)
        }
    }

}
