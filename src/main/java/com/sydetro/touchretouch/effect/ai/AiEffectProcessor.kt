/*
 * Produces an AI-edited bitmap from a source image and a mask: both are scaled to fit 1500,
 * uploaded, submitted as one queue task, awaited over a server-sent event stream for a result URL,
 * then downloaded and trimmed back to the input size when slightly larger. Every request is signed
 * by fetchToken, which also stores the raw token in the token field. currentSignature reuses that
 * stored token, so cancelTask can only send anything after fetchToken has succeeded once. When
 * waiting fails, the remote task is cancelled asynchronously and CancelTaskCallback only logs the
 * outcome.
 */
package com.sydetro.touchretouch.effect.ai

import okhttp3.OkHttpClient
import okhttp3.Request
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.telsatec.aicore.model.AiQueueResult
import com.telsatec.aicore.queue.QueueTaskCloseException
import java.util.concurrent.CancellationException
import retrofit2.Retrofit
import unnamed.AiEffectApi
import unnamed.BitmapUtils.scaleToFit
import unnamed.BrushMaskRenderer
import unnamed.GsonHolder
import unnamed.LogUtils2
import unnamed.OssUploader
import unnamed.StrokeBitmapRenderer
import unnamed.TimingLogger
import unnamed.cancelTaskRequest
import unnamed.firstResult
import unnamed.sseFlow
import unnamed.toResult
import unnamed.ServerSetting

class AiEffectProcessor(
    brushMaskRenderer: BrushMaskRenderer,
    private val appId: String,
    private val appContext: Context,
    private var chinaRegion: Boolean,
    private var tokenProvider: suspend () -> String?,
    private val keyDecoder: (String) -> String,
    private val encryptor: (String, String) -> String,
    private val retrofitFactory: (String) -> Retrofit
) : StrokeBitmapRenderer(brushMaskRenderer) {
    /**
     * Raw token from the last successful tokenProvider call, kept so non-suspending cancellation
     * can sign without calling the provider again.
     */
    private var token: String? = null

    private val api: AiEffectApi by lazy {
        retrofitFactory("https://queue-en.api.example:38000/").create(AiEffectApi::class.java)
    }
    /**
     * Built once on first upload, so the bucket choice and the timestamp argument reflect
     * chinaRegion and the clock at that moment.
     */
    private val uploader: OssUploader by lazy {
        OssUploader(
            appId,
            appContext,
            chinaRegion,
            "aiEffect",
            System.currentTimeMillis().toString(),
            "lamaV2",
            if (chinaRegion) "bigger-ai" else "bigger-ai-en",
            retrofitFactory
        )
    }

    /**
     * Used only for the event stream in awaitResult; REST calls go through api.
     */
    private val client: OkHttpClient by lazy { ServerSetting.apply(OkHttpClient.Builder()).build() }

    override suspend fun mergeBitmaps(source: Bitmap, mask: Bitmap): Bitmap {
        TimingLogger.startTiming("aiEffect start")
        val scaleInput = source.scaleToFit(1500).also {
            TimingLogger.logStep("scaleInput end")
        }
        val inputName = uploader.uploadBitmap(scaleInput, false).also {
            TimingLogger.logStep("uploadImage end")
        }.name
        // A scaled copy is recycled once its upload finishes, but the caller's own bitmap is left
        // alone when scaleToFit returned it unchanged.
        if (scaleInput != source) {
            scaleInput.recycle()
        }
        val maskScale = mask.scaleToFit(1500, true).also {
            TimingLogger.logStep("scaleMask end")
        }
        val maskName = uploader.uploadBitmap(maskScale, false).also {
            TimingLogger.logStep("uploadImage end")
        }.name
        maskScale.recycle()
        // The value sent as the token is the encrypted signature, not the raw provider token.
        val token = fetchToken() ?: throw Exception("token is null")
        TimingLogger.logStep("getToken end")
        val result = api.submitAiEffect(
            token,
            AiEffectRequestBody(inputName, maskName)
        ).await().also {
            TimingLogger.logStep("eraseAsync end", "result:$it")
        }
        // Failures other than cancellation ask the server to drop the task here; cancellation is
        // rethrown without this because awaitResult already requests cancellation for it.
        val resultUrl = try {
            awaitResult(result)
        } catch (e: Exception) {
            if (e !is CancellationException) {
                cancelTask(result.data.task_id)
            }
            throw e
        }.also {
            TimingLogger.logStep("awaitResult end", "url:$it")
        }
        val re = api.fetchImage(resultUrl).await().also {
            TimingLogger.logStep("downloadImageAsync end", it)
        }
        val selectRect = Rect(0, 0, scaleInput.width, scaleInput.height)
        // Positive differences mean the result is larger than the uploaded input, e.g. 1503 result
        // width against a 1500 input width gives 3, which triggers the crop.
        val rectWidth = re.width - selectRect.width()
        val rectHeight = re.height - selectRect.height()
        // Crop back to the input size when the result differs from it by 1 to 5 pixels
        val re2 = if (rectWidth in 1..5 || rectHeight in 1..5) {
            // The crop must fit inside the result; with a 1500x1000 input and a 1503x998 result
            // the bottom edge fails, so the uncropped result is returned.
            if (!selectRect.isEmpty && selectRect.left >= 0 && selectRect.top >= 0 &&
                selectRect.right <= re.width && selectRect.bottom <= re.height
            ) {
                try {
                    // If memory runs out while copying, the uncropped result is returned instead
                    // of failing the whole effect.
                    Bitmap.createBitmap(re, selectRect.left, selectRect.top, selectRect.width(), selectRect.height())
                } catch (_: OutOfMemoryError) {
                    re
                }
            } else re
        } else re
        TimingLogger.logStep("aiEffect", re2)
        return re2
    }

    /**
     * Returns the first event from the task's stream, converted to a Result and cast to the URL
     * string; an error result is rethrown by getOrThrow.
     */
    private suspend fun awaitResult(result: AiQueueResult): String {
        val url = "https://queue-en.api.example:38000/sse/lama/v2?task_id=${result.data.task_id}"
        val token = fetchToken() ?: throw Exception("token is null")
        val request = Request.Builder().url(url)
            .addHeader("token", token)
            .get()
            .build()
        val flow = client.sseFlow(request)
        TimingLogger.logStep("url", url, result)
        try {
            return flow.firstResult().toResult().getOrThrow() as String
        } catch (e: Exception) {
            if (e is CancellationException || e is QueueTaskCloseException) {
                try {
                    // Errors from cancelling are only logged so that the original exception is the
                    // one that propagates.
                    cancelTask(result.data.task_id)
                } catch (e2: Exception) {
                    LogUtils2.loge("error", e2)
                }
            }
            throw e
        }
    }

    private fun cancelTask(taskId: String) {
        // Without a stored token no request is sent, and the cancel is fire-and-forget with no
        // result reported to the caller.
        val sign = currentSignature() ?: return
        api.cancelTaskRequest(sign, taskId).enqueue(CancelTaskCallback())
    }

    /**
     * Signs the stored token the same way fetchToken does, which lets cancelTask run outside a
     * coroutine.
     */
    private fun currentSignature(): String? {
        val currentToken = token ?: return null
        val keyEncode = keyDecoder("RkNCTkYtMDMWL1AgCnA/KCdLJSo6RkJYWXJsej0WdRYsJVspLDAaKCY9PVI0IRpwMjAxKi9bJCYuMTcdCDE7HVU7Ej0tGiRaWhk4FXQqBAE4YjgrLDoZXS5cF0x5VSsbWydhGC4XLQwfMyUtMToxTigmMxk+NSYBVyMLOV5FTXQbQUApADYMAClYAzY5XwwCDxklARtYMQcNGgUXAFhifyAxM0BbbGsCUQMvOiNIGRgFWzYqIyYTHSUIJScrCRQiCAIGJQZFQm5jCiAsG1cFKw4BAjU2FQEZEGgnEwERWi5uYT9eGgdYOUJrfj4jCh4JIFIqCDg2HiA1TVI4XkxJRkMqLS9PJSEdLTkzf3k2OElGQ0JO")
        // The decoded value holds several parts separated by "-----"; the third one is the key
        val keys = keyEncode.split("-----")
        // Fewer than three parts after splitting makes this index throw.
        val realKey = keys[2]
        val body = GsonHolder.toJson(TokenBody(currentToken))
        // Line breaks are stripped so the signature can be sent as a single header value.
        return encryptor(body, realKey).replace("\n", "").replace("\r", "")
    }

    private suspend fun fetchToken(): String? {
        // A null from the provider returns null and keeps the previously stored token.
        val currentToken = tokenProvider() ?: return null
        token = currentToken
        val keyEncode = keyDecoder("RkNCTkYtMDMWL1AgCnA/KCdLJSo6RkJYWXJsej0WdRYsJVspLDAaKCY9PVI0IRpwMjAxKi9bJCYuMTcdCDE7HVU7Ej0tGiRaWhk4FXQqBAE4YjgrLDoZXS5cF0x5VSsbWydhGC4XLQwfMyUtMToxTigmMxk+NSYBVyMLOV5FTXQbQUApADYMAClYAzY5XwwCDxklARtYMQcNGgUXAFhifyAxM0BbbGsCUQMvOiNIGRgFWzYqIyYTHSUIJScrCRQiCAIGJQZFQm5jCiAsG1cFKw4BAjU2FQEZEGgnEwERWi5uYT9eGgdYOUJrfj4jCh4JIFIqCDg2HiA1TVI4XkxJRkMqLS9PJSEdLTkzf3k2OElGQ0JO")
        val keys = keyEncode.split("-----")
        val realKey = keys[2]
        val body = GsonHolder.toJson(TokenBody(currentToken))
        return encryptor(body, realKey).replace("\n", "").replace("\r", "")
    }

    private fun String.toWebSocketUrl(): String {
        return if (this.startsWith("https")) {
            "wss" + this.substring(5)
        } else if (this.startsWith("http")) {
            "ws" + substring(4)
        } else {
            throw Exception("baseUrl is error")
        }
    }

    override fun toString(): String {
        return "ai效果"
    }

    override fun setup() {

    }

    companion object {
        const val NAME = "aiEffect"
        const val IS_ENABLED = true
    }
}
