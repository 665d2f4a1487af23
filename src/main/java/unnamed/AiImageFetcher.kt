/*
 * Acts as a Coil fetcher that turns generation parameters into an AI image request and loads the
 * generated picture. fetch builds the request body, gets a token, and then takes one of two paths:
 * it calls the API directly, or it enqueues a task and waits on it through runTaskOnIo. When an
 * image source exists, building the body also checks the source bitmap for faces and uploads it.
 * The resulting URL is handed back to the image loader's own fetchers. The Lazy dependencies are
 * resolved only on the paths that use them, and every failure leaves as an ArtistFetcherException
 * carrying a numeric code.
 */
package unnamed

import okhttp3.OkHttpClient
import coil3.request.Options
import coil3.fetch.Fetcher
import coil3.fetch.FetchResult
import coil3.ImageLoader
import android.graphics.Bitmap
import com.ralbenex.aiartist.data.ArtistFetcherException
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.source.ImageSource
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetector
import com.telsatec.aicore.exception.ViolationRegulationsException
import com.telsatec.aicore.model.AiRequestBody
import com.telsatec.oss.OssFile
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class AiImageFetcher(
    private val params: GenerateParams,
    private val queryProvider: Options,
    private val componentRegistry: ImageLoader,
    private val imageRepository: Lazy<OkHttpClient>,
    private val apiService: Lazy<AiApi>,
    private val ossUploader: Lazy<OssUploader>,
    private val faceDetector: Lazy<FaceDetector>
) : Fetcher {

    override suspend fun fetch(): FetchResult? {
        return try {
            // Empty parameters are rejected with code -1 before any network or decoding work
            // starts.
            if (params.isEmpty()) {
                throw ArtistFetcherException(-1, "data is empty")
            }
            val requestBody = buildRequest()
            // The token is fetched after the body is built, so a failed upload or decode surfaces
            // before any token problem.
            val token = AiApi.fetchToken()
            // A missing or blank token is reported as -2 when the device is offline, otherwise as
            // -1.
            if (token.isNullOrBlank()) {
                if (!NetworkUtils.isConnected()) {
                    throw ArtistFetcherException(-2, "network is not connected")
                }
                throw ArtistFetcherException(-1, "null or blank")
            }
            val progressListener = ScopeKeys2.resolveProgressListener(queryProvider)
            // queue is set from the free-tier flag, so only an explicit false takes the direct
            // path; true or null goes through the task queue.
            val imageUrl = if (requestBody.queue == false) {
                // The direct path reports one starting progress step of 0 out of 1; the queued
                // path leaves progress to runTaskOnIo.
                progressListener?.onProgress(TaskProgress(0, 1))
                val response = apiService.value.processRequest(token, requestBody)
                if (!response.isSuccess()) {
                    // Response code 18 maps to -3, the same code the catch block gives
                    // ViolationRegulationsException.
                    if (response.code == 18) throw ArtistFetcherException(-3, response.message)
                    LogUtils2.e3(response)
                    throw ArtistFetcherException(-1, response.message)
                }
                // Only the first returned item's url is used; an empty or missing data list fails
                // with -1.
                val url = response.data?.firstOrNull()?.url ?: throw ArtistFetcherException(-1, "url is null")
                TagKeys.setTagName(queryProvider, url)
                url
            } else {
                val response = apiService.value.enqueueRequest(token, requestBody)
                if (!response.isSuccess()) {
                    if (response.code == 18) throw ArtistFetcherException(-3, response.message)
                    throw ArtistFetcherException(-1, response.message)
                }
                TagKeys.setTagName(queryProvider, response.data.task_id)
                // A non-empty init_images list marks an image-to-image task, and that flag is
                // passed on to runTaskOnIo.
                val isImg2Img = requestBody.init_images?.isNotEmpty() == true
                runTaskOnIo(apiService.value, imageRepository.value, response, isImg2Img, progressListener)
            }
            fetchByUrl(imageUrl)
        } catch (e: Exception) {
            LogUtils2.e2("fetch error", e)
            // ArtistFetcherException is rethrown unchanged so codes set inside the try survive.
            // Other failures map to -2 for an unknown host, -4 for a timeout, -5 for cancellation
            // (coroutine cancellation included), -3 for a violation, and otherwise -1 or -2
            // depending on connectivity.
            when (e) {
                is ArtistFetcherException -> throw e
                is UnknownHostException -> throw ArtistFetcherException(-2, e)
                is SocketTimeoutException -> throw ArtistFetcherException(-4, e)
                is CancellationException -> throw ArtistFetcherException(-5, e)
                is ViolationRegulationsException -> throw ArtistFetcherException(-3, e)
                else -> throw if (NetworkUtils.isConnected()) ArtistFetcherException(-1, e)
                else ArtistFetcherException(-2, e)
            }
        }
    }

    private suspend fun buildRequest(): AiRequestBody {
        val isFreeTier = !VipManager.getInstance().isVip()
        val source = params.imageSource()
        // Joins prompt and extraPrompt with a comma: "cat" and "night" give "cat,night", while an
        // empty prompt gives just "night".
        val basePrompt = run {
            val builder = StringBuilder(params.prompt())
            if (params.extraPrompt().isNotEmpty()) {
                if (builder.isBlank()) builder.append(params.extraPrompt())
                else builder.append(",").append(params.extraPrompt())
            }
            builder.toString()
        }
        val negativePrompt = negativePrompt
        // Without an image source the request is text-only, with a fixed 640 by 960 size and no
        // denoising strength.
        if (source == null) return buildDefaultRequest(isFreeTier, basePrompt, negativePrompt)
        return buildRequestWithImage(source, isFreeTier, basePrompt, negativePrompt)
    }

    private suspend fun buildRequestWithImage(
        source: ImageSource, isFreeTier: Boolean, prompt: String, negativePrompt: String
    ): AiRequestBody {
        // MAX_IMAGE_SIZE is passed as the decode limit, and the request then uses the decoded
        // bitmap's own width and height.
        val bitmap = source.decode(MAX_IMAGE_SIZE) ?: throw ArtistFetcherException(-1, "decode bitmap failed")
        // With no face found the suffix is a single space, so the prompt "cat" becomes "cat, ".
        // With a blank prompt the suffix stands alone.
        val suffix = if (hasFace(bitmap)) "European and American face,realistic,high quality" else " "
        val fullPrompt = if (prompt.isBlank()) suffix else "$prompt,$suffix"
        // The request references the upload by its name in init_images, so the upload has to
        // finish before the body is built.
        val uploaded = uploadBitmap(bitmap)
        return AiRequestBody(
            queue = isFreeTier,
            prompt = fullPrompt,
            negative_prompt = negativePrompt,
            steps = 30,
            width = bitmap.width,
            height = bitmap.height,
            seed = -1,
            cfg_scale = 7f,
            denoising_strength = 0.55f,
            batch_size = 1,
            sampler_index = "DPM++ 2M Karras",
            init_images = listOf(uploaded.name),
        )
    }

    private fun buildDefaultRequest(
        isFreeTier: Boolean, prompt: String, negativePrompt: String
    ): AiRequestBody = AiRequestBody(
        queue = isFreeTier,
        prompt = prompt,
        negative_prompt = negativePrompt,
        steps = 28,
        width = 640,
        height = 960,
        seed = -1,
        cfg_scale = 12f,
        denoising_strength = null,
        batch_size = 1,
        sampler_index = "DPM++ 2M Karras",
        init_images = null,
    )

    private suspend fun fetchByUrl(url: String): FetchResult? {
        // Maps the URL to loader data, then tries the registered fetchers in order starting from
        // offset. A fetcher that returns null moves the search past its index. Running out of
        // fetchers logs the data and returns null.
        val keyedData = componentRegistry.components.map(url, queryProvider)
        var offset = 0
        while (true) {
            val (fetcher, nextOffset) = componentRegistry.components.newFetcher(
                keyedData,
                queryProvider,
                componentRegistry,
                offset
            ) ?: return null.also {
                LogUtils.e("Unable to create a fetcher that supports: ", keyedData, "  url:", url)
            }
            val result = fetcher.fetch()
            if (result != null) return result
            offset = nextOffset + 1
        }
    }

    private suspend fun uploadBitmap(bitmap: Bitmap): OssFile {
        // The returned OssFile is given the uploaded bitmap's width and height.
        return ossUploader.value.uploadBitmap(bitmap, false).apply {
            width = bitmap.width
            height = bitmap.height
        }
    }

    private suspend fun hasFace(bitmap: Bitmap): Boolean {
        return try {
            // Bridges the ML Kit task into a suspend call on Dispatchers.Default. The success
            // callback and the failure callback each resume the continuation, and any exception
            // raised while waiting counts as no face.
            withContext(Dispatchers.Default) {
                suspendCancellableCoroutine { continuation ->
                    faceDetector.value.process(InputImage.fromBitmap(bitmap, 0))
                        .addOnSuccessListener { faces -> FaceDetectionCallback(continuation).onFacesDetected(faces) }
                        .addOnFailureListener(FaceFailureCallback(continuation))
                }
            }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Rebuilt on every read and sent unchanged with both kinds of request.
     */
    private val negativePrompt: String
        get() = "(worst quality:1.5), (low quality: 1.5), (weird anatomy:1.3), (inserted faces:1.3), ugly face, " +
                "ugly eye, ugly teeth, (one body with two heads:1.3), (one arm with two hands:1.3), (one hand with six fingers:1.3), " +
                "(fused fingers:1.0), bad arms, (distorted arms:1.2), fused arms, liquid hands, breasts, full nudity, ugly, worst face, " +
                "(bad and mutated hands: 1.3), horror, (missing fingers), (ugly fingers:1.0), (extra legs: 1.4), (deformed fingers: 1.2), watermark, signature"

    companion object {
        const val MAX_IMAGE_SIZE = 960
    }
}
