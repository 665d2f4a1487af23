/*
 * Runs super-resolution on a bitmap through one shared SuperResolutionClient and gives back a
 * bitmap at the input's original size, or null on failure. superResolveExternal moves the work to
 * Dispatchers.IO, reports success or a failure code through HomeFeatureTracker, and calls
 * superResolveDirect. superResolveDirect checks the input, fetches an access key, prepares a
 * request bitmap, calls the API, downloads the result and scales it back with fitToSize. Each
 * stage maps its failures to its own ErrorCode value inside an ImageEnhanceException, so the code
 * shows which stage failed. Bitmap ownership is kept along the way: intermediate and replaced
 * bitmaps are recycled, and the input is never recycled.
 */
package com.ralbenex.photorecover.aliyun

import android.graphics.Bitmap
import com.ralbenex.analytics.action.main.CodeException
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.jni.JniUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AccessKey
import unnamed.HomeFeatureTracker
import unnamed.Logger3
import unnamed.SuperResolutionClient
import unnamed.SuperResolutionCredentials
import unnamed.SuperResolutionOptions

class ImageEnhance {
    /**
     * Carries one of the ErrorCode values, so callers that catch CodeException can read errorCode
     * and report the failing stage.
     */
    class ImageEnhanceException constructor(
        errorCode: Int,
        message: String? = null,
        cause: Throwable? = null
    ) :CodeException(message, cause) {

        override val errorCode: Int = errorCode

    }


    /**
     * Source-retained marker whose companion holds the negative stage codes; for example, -6 means
     * the result download threw.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ErrorCode {
        companion object {
            const val CODE_UNKNOWN: Int =  -1

            const val CODE_KEY_FAILED: Int = -2

            const val CODE_INVALID_INPUT: Int = -3

            const val CODE_API_FAILED: Int = -4

            const val CODE_REQUEST_FAILED: Int = -5

            const val CODE_DOWNLOAD_FAILED: Int = -6

            const val CODE_FIT_FAILED: Int = -7

            const val CODE_TIMEOUT: Int = -8

            // 结果图回缩失败
            const val CODE_SCALE_BACK_FAILED = -9
        }
    }

    companion object {
        /**
         * Compared against scale in superResolveDirect: if the request bitmap was shrunk to 0.6 of
         * the original or less on its tighter axis, the API is asked for a factor of 2.
         */
        const val SCALE_THRESHOLD = 0.6f

        /**
         * 同步方法
         */
        private fun createClient(): SuperResolutionClient {
            return SuperResolutionClient(AppUtils.application(), JniUtils.getAccKey())
        }

        /**
         * SYNCHRONIZED lazy, so concurrent callers on IO threads create and share a single client
         * on first use.
         */
        private val clientLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            createClient()
        }

        private fun getClient() = clientLazy.value

        /**
         * 释放中间请求图
         */
        private fun recycleIntermediate(requestBitmap: Bitmap, originalBitmap: Bitmap) {
            // Identity check: if prepareBitmap returned the input itself, recycling it would
            // destroy the caller's bitmap.
            if (requestBitmap === originalBitmap) {
                return
            }
            if (!requestBitmap.isRecycled) {
                Logger3.d2("ImageEnhance", "回收中间请求图：${bitmapDescription(requestBitmap)}")
                requestBitmap.recycle()
            }
        }

        /**
         * 获取阿里云密钥
         */
        private suspend fun fetchAccessKey(): AccessKey {
            // A thrown fetch error and a null key with a blank id or secret both end as
            // CODE_KEY_FAILED, so callers cannot tell the two cases apart by code.
            val accessKey = try {
                AccessKey.fetchByType(22)
            } catch (e: Exception) {
                Logger3.w("ImageEnhance", "failed Key", e)
                throw e.asEnhanceException(
                    code = ErrorCode.CODE_KEY_FAILED,
                    message = "failed Key image enhancement"
                )
            }
            if (accessKey == null || accessKey.accessKeyId.isBlank() || accessKey.accessKeySecret.isBlank()) {
                throw ImageEnhanceException(
                    errorCode = ErrorCode.CODE_KEY_FAILED,
                    message = "failed Key image enhancement"
                )
            }
            Logger3.d2("ImageEnhance", "successfully key")
            return accessKey
        }

        /**
         * 校验输入的bitmap
         *
         * @param bitmap 原始图
         */
        private fun checkInputBitmap(bitmap: Bitmap?): Bitmap {
            // Null and recycled inputs both fail with CODE_INVALID_INPUT before any key fetch or
            // network work starts.
            if (bitmap == null) {
                throw ImageEnhanceException(
                    errorCode = ErrorCode.CODE_INVALID_INPUT,
                    message = "Input bitmap is null"
                )
            }
            if (bitmap.isRecycled) {
                throw ImageEnhanceException(
                    errorCode = ErrorCode.CODE_INVALID_INPUT,
                    message = "Input bitmap is recycled"
                )
            }
            return bitmap
        }

        /**
         * 缩放返回的结果图到原始图尺寸
         *
         * @param enhancedBitmap 增强后的
         * @param targetWidth    原始图 宽
         * @param targetHeight   原始图 高
         */
        private fun fitToSize(enhancedBitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
            // The description is taken before scaling, so the failure log can still use it after
            // the bitmap has been recycled.
            val resultDescription = bitmapDescription(enhancedBitmap)
            // On an exact size match the same instance is returned, with no copy and no recycle.
            if (enhancedBitmap.width == targetWidth && enhancedBitmap.height == targetHeight) {
                Logger3.d2("ImageEnhance", "结果图尺寸与原图一致，无需回缩：$resultDescription")
                return enhancedBitmap
            }
            Logger3.i2(
                "ImageEnhance",
                "结果图尺寸不一致，开始回缩，当前=$resultDescription，目标=${targetWidth}x${targetHeight}"
            )
            return try {
                // On success the source is recycled, so the caller owns only the returned copy;
                // for example, a 2000x1500 result with a 1000x750 target becomes a new 1000x750
                // bitmap.
                Bitmap.createScaledBitmap(enhancedBitmap, targetWidth, targetHeight, true).also {
                    enhancedBitmap.recycle()
                    Logger3.i2("ImageEnhance", "结果图回缩完成，输出=${bitmapDescription(it)}")
                }
            } catch (e: Exception) {
                // Releases the enhanced bitmap on the failure path too, so nothing is left
                // allocated when CODE_SCALE_BACK_FAILED is thrown.
                if (!enhancedBitmap.isRecycled) {
                    enhancedBitmap.recycle()
                }
                Logger3.w(
                    "ImageEnhance", "结果图回缩失败，当前=$resultDescription，目标=${targetWidth}x${targetHeight}", e
                )
                throw e.asEnhanceException(
                    code = ErrorCode.CODE_SCALE_BACK_FAILED,
                    message = "Failed to scale result bitmap back to original size"
                )
            }
        }

        /**
         * 阿里云 超分外部接口
         */
        suspend fun superResolveExternal(bitmap: Bitmap?): Bitmap? {
            Logger3.i2(
                "ImageEnhance", "开始执行外部阿里云超分流程，输入=${nullableBitmapDescription(bitmap)}"
            )
            // Every Throwable is logged and turned into null, except CancellationException, which
            // is rethrown so coroutine cancellation still propagates.
            return try {
                withContext(Dispatchers.IO) {
                    val reporter = HomeFeatureTracker
                    // Only CodeException failures are reported with their code; any other
                    // exception skips the failure report and still ends as null in the outer
                    // catch.
                    try {
                        superResolveDirect(bitmap).also {
                            reporter.reportAction("清晰度成功")

                        }
                    } catch (e: CodeException) {
                        reporter.reportAction("清晰度失败&code=${e.errorCode}")
                        throw e
                    }
                }
            } catch (e: Throwable) {
                Logger3.e2(
                    "ImageEnhance",
                    "外部阿里云超分流程失败，输入=${nullableBitmapDescription(bitmap)}",
                    e
                )
                if (e is CancellationException) {
                    throw e
                }
                null
            }
        }

        /**
         * 阿里云 超分
         */
        private suspend fun superResolveDirect(bitmap: Bitmap?): Bitmap {
            // Validation runs before the key fetch, so an invalid input never costs a key request.
            val inputBitmap = checkInputBitmap(bitmap)
            val accessKey = fetchAccessKey()
            // The original dimensions are saved here because they are the target size for
            // fitToSize at the end.
            val originalWidth = inputBitmap.width
            val originalHeight = inputBitmap.height
            Logger3.i2(
                "ImageEnhance", "阿里云超分入参校验完成，原图=${bitmapDescription(inputBitmap)}"
            )
            val requestBitmap = try {
                getClient().prepareBitmap(inputBitmap)
            } catch (e: Exception) {
                throw e.asEnhanceException(
                    code = ErrorCode.CODE_FIT_FAILED,
                    message = "Failed to fit request bitmap to direct API limits"
                )
            }
            // scale is the smaller of the width and height ratios; for example, a 4000x3000
            // original with a 2000x1500 request gives 0.5 and a factor of 2, while a 3000x2250
            // request gives 0.75 and a factor of 1.
            val scale = (requestBitmap.width.toFloat() / originalWidth).coerceAtMost(
                requestBitmap.height.toFloat() / originalHeight
            )
            val upscaleFactor = if (scale <= SCALE_THRESHOLD) 2 else 1
            Logger3.i2(
                "ImageEnhance",
                "阿里云直接 API 请求图准备完成，原图=${bitmapDescription(inputBitmap)}，请求图=${bitmapDescription(requestBitmap)}，scale=$scale，upscaleFactor=$upscaleFactor"
            )
            val resultBitmap = try {
                val apiResult = try {
                    // A thrown call becomes CODE_API_FAILED; the request sends the chosen
                    // upscaleFactor with "png" and 100 as the options.
                    getClient().processBitmap(
                        bitmap = requestBitmap,
                        credentials = SuperResolutionCredentials(
                            accessKey.accessKeyId, accessKey.accessKeySecret
                        ),
                        options = SuperResolutionOptions(upscaleFactor, "png", 100)
                    )
                } catch (e: Exception) {
                    throw e.asEnhanceException(
                        code = ErrorCode.CODE_API_FAILED,
                        message = "Aliyun direct super resolution API call failed"
                    )
                }
                // A response without an image URL also counts as CODE_API_FAILED, and the
                // requestId goes into the message for tracing.
                val apiImageUrl = apiResult.getImageUrl()
                if (apiImageUrl == null) {
                    throw ImageEnhanceException(
                        errorCode = ErrorCode.CODE_API_FAILED,
                        message = "Aliyun direct super resolution API returned no image URL, requestId: ${apiResult.requestId}"
                    )
                }
                Logger3.i2(
                    "ImageEnhance",
                    "阿里云直接 API 调用成功，requestId=${apiResult.requestId}，开始下载结果图"
                )
                // The downloaded bitmap is the value of the outer try, so it becomes resultBitmap.
                try {
                    getClient().downloadBitmap(apiImageUrl)
                } catch (e: Exception) {
                    throw e.asEnhanceException(
                        code = ErrorCode.CODE_DOWNLOAD_FAILED,
                        message = "Failed to download direct API result image"
                    )
                }
            } finally {
                // In finally, so the request bitmap is released after success and after any API or
                // download failure.
                recycleIntermediate(requestBitmap, inputBitmap)
            }
            Logger3.i2(
                "ImageEnhance",
                "阿里云直接 API 超分完成，输出=${bitmapDescription(resultBitmap)}"

            )
            // The result can differ from the original size, for instance when a downscaled request
            // came back at a factor of 2, so fitToSize returns it to originalWidth by
            // originalHeight.
            return fitToSize(
                resultBitmap, originalWidth, originalHeight
            )
        }
    }
}
