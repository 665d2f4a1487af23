/*
 * Restores a bitmap through a remote service. It uploads a scaled-down copy with OssUploader and
 * sends that file's URL, with an access key secret, to DeoldifyApi.processPhoto. It then downloads
 * the returned image and resizes it to the caller's dimensions. The companion's sslFailed flag is
 * shared by every instance, so one SSL failure makes all later calls fail at once.
 */
package com.ralbenex.photorecover.deoldify

import android.content.Context
import android.graphics.Bitmap
import com.ralbenex.commont.jni.JniUtils
import java.util.Objects
import javax.net.ssl.SSLException
import unnamed.AccessKey
import unnamed.AppFeatures
import unnamed.BitmapUtils
import unnamed.DeoldifyApi
import unnamed.LogUtils2
import unnamed.OssUploader
import unnamed.RetrofitFactory

class OldPhotoFixer(val context: Context) {

    /**
     * Built lazily, so the uploader and the application context are first touched on the first
     * upload.
     */
    private val client: OssUploader by lazy {
        getClient(this)
    }

    suspend fun fixBitmap(bitmap: Bitmap): Bitmap? {
        // The flag is never cleared here, so after one SSLException each later call throws
        // IllegalStateException at once.
        if (sslFailed) {
            error("ssl error")
        }
        try {
            if (!AppFeatures.isGoogleCached()) {
                throw RuntimeException("only google")
            }
            val accessKey =
                AccessKey.fetchByType(17) ?: throw NullPointerException("accessKey is null")
            LogUtils2.log(accessKey)
            val keyString = accessKey.accessKeySecret
            // Bounded to 1024x1024. It is recycled below only when it is a different object from
            // the caller's bitmap.
            val bitmapFollowOss = with(BitmapUtils) { bitmap.scaleDownTo(1024, 1024) }
            val ossFile = client.uploadBitmap(bitmapFollowOss, false)
            if (bitmapFollowOss != bitmap) {
                bitmapFollowOss.recycle()
            }
            val retrofit = RetrofitFactory.getRetrofit("https://deoldify.example:19120/")
            val api: DeoldifyApi = retrofit.create(DeoldifyApi::class.java)
            val requestBody = OldPhotoFixRequestBody(imgs = listOf(ossFile.url))
            val responseBody = api.processPhoto(keyString, requestBody)
            // first() throws NoSuchElementException if imgs is empty. The per-entry code is not
            // checked.
            val responseDownloadUrl = responseBody.imgs.first().url
            val bitmapFixed = api.downloadImage(responseDownloadUrl)
            // Example: a 1024x768 download for a 2048x1536 input is scaled up 2x, then the
            // download is recycled.
            return if (bitmapFixed.width == bitmap.width && bitmapFixed.height == bitmap.height) {
                bitmapFixed
            } else {
                val afterScale = Bitmap.createScaledBitmap(bitmapFixed, bitmap.width, bitmap.height, true)
                bitmapFixed.recycle()
                afterScale
            }
        } catch (e: SSLException) {
            // Only SSL failures set the flag. Other exceptions propagate without it.
            sslFailed = true
            throw e
        }
    }

    companion object {
        // ssl 握手异常记录，防止反复加载
        var sslFailed = false

        private fun getClient(fixer: OldPhotoFixer) = OssUploader(
            Objects.requireNonNull(JniUtils.getAccKey()),
            Objects.requireNonNull(fixer.context.applicationContext),
            false,
            "FixOldImage",
            System.currentTimeMillis().toString(),
            "sd",
            "photo-ai-en",
            RetrofitFactory::getRetrofit
        )
    }
}
