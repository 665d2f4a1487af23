/*
 * Produces one AI-generated bitmap from a base bitmap and an overlay bitmap using a remote
 * diffusion service. mergeBitmaps scales and uploads both images, builds the request with
 * buildRequest, then either enqueues the job and hands it to runTaskOnIo or calls process
 * directly, and finally downloads the bitmap at the returned URL. The progress state flow is
 * shared: the reporter writes to it during a task, and the loading dialog from createDialog reads
 * it. A missing token or a failed request raises AiException.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import com.telsatec.aicore.dialog.AILoadingDialog
import com.telsatec.aicore.exception.AiException
import com.telsatec.aicore.model.AiRequestBody
import com.telsatec.aicore.model.ControlNet
import com.telsatec.oss.OssFile
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.OkHttpClient
import unnamed.BitmapUtils.scaleToFit
import retrofit2.Retrofit

class DiffusionAiEffect(
    private val appId: String,
    private val appContext: Context,
    private val chinaRegion: Boolean,
    private val retrofitFactory: (String) -> Retrofit,
    private val queueEnabled: () -> Boolean,
    ctx: BrushMaskRenderer
) : StrokeBitmapRenderer(ctx) {

    /**
     * Built on first use, so the timestamp is taken at the first upload, not at construction. The
     * bucket name depends on chinaRegion.
     */
    private val requestSender by lazy {
        OssUploader(
            appId,
            appContext,
            chinaRegion,
            "DiffusionEffect",
            System.currentTimeMillis().toString(),
            "sd",
            if (chinaRegion) "bigger-ai" else "bigger-ai-en",
            retrofitFactory
        )
    }
    private val engine by lazy { ServerSetting.apply(OkHttpClient.Builder()).build() }
    private val apiService by lazy { AiApi.create(retrofitFactory, 0) }

    /**
     * Starts at TaskProgress(0, 1). The same flow instance feeds both progressReporter and the
     * dialog.
     */
    private val progress by lazy { MutableStateFlow(TaskProgress(0, 1)) }
    private val progressReporter by lazy { ProgressReporter(progress) }

    /**
     * The caller keeps ownership of base and overlay. Only scaled copies made here are recycled.
     */
    override suspend fun mergeBitmaps(base: Bitmap, overlay: Bitmap): Bitmap? {
        // 2. 上传图片到oss
        val scaledBase = base.scaleToFit(1020, recycle = false)
        val imageFile = requestSender.uploadBitmap(scaledBase, false)
        // The identity check matters because scaleToFit may return the input itself, which must
        // not be recycled here.
        if (scaledBase !== base) {
            scaledBase.recycle()
        }
        val scaledOverlay = overlay.scaleToFit(1020, recycle = false)
        val overlayFile = requestSender.uploadBitmap(scaledOverlay, false)
        if (scaledOverlay !== overlay) {
            scaledOverlay.recycle()
        }
        // 3. 发起ai请求
        val body = buildRequest(imageFile, overlayFile)
        // Only an explicit "false" skips the queue; queued jobs are polled for their result url
        val outputUrl = if (body.queue != false) {
            // A null token throws AiException(-6). A rejected enqueue throws -9 with the server's
            // message.
            val result = apiService.enqueue(AiApi.fetchToken() ?: throw AiException(-6), body)
            if (result.isSuccess()) {
                runTaskOnIo(
                    apiService,
                    engine,
                    result,
                    true,
                    progressReporter
                )
            } else {
                throw AiException(-9, result.message)
            }
        } else {
            // The direct path resets the reporter to 0 of 1, since no queued progress will arrive.
            progressReporter.onProgress(TaskProgress(0, 1))
            val result = apiService.process(AiApi.fetchToken() ?: throw AiException(-6), body)
            if (result.isSuccess()) {
                // Only the first result's URL is used. Null or empty data throws -9.
                result.data?.firstOrNull()?.url ?: throw AiException(-9, "aiHairResult is not success")
            } else {
                throw AiException(-9, "aiHairResult is not success")
            }
        }
        // 4. 下载图片
        return apiService.loadBitmap(outputUrl)
    }

    fun buildRequest(
        imageFile: OssFile,
        overlayFile: OssFile
    ): AiRequestBody {
        // Width and height come from the uploaded base file, so the output follows the scaled base
        // size. The control net pairs the base image with the overlay as its mask.
        return AiRequestBody(
            queue = queueEnabled(),
            prompt = " ",
            negative_prompt = negativePrompt(),
            steps = 25,
            width = imageFile.width,
            height = imageFile.height,
            cfg_scale = 5.0f,
            denoising_strength = 1.0f,
            sampler_index = "DPM++ 2M Karras",
            init_images = listOf(imageFile.name, overlayFile.name),
            control_net = listOf(
                ControlNet(
                    imageUrl = imageFile.name,
                    mask = overlayFile.name
                )
            )
        )
    }

    /**
     * A fixed list of weighted terms, sent unchanged with every request.
     */
    private fun negativePrompt(): String {
        return "(worst quality:1.5), (low quality: 1.5), (weird anatomy:1.3), (inserted faces:1.3), ugly face, ugly eye, ugly teeth, (one body with two heads:1.3), (one arm with two hands:1.3), (one hand with six fingers:1.3), (fused fingers:1.0), bad arms, (distorted arms:1.2), fused arms, liquid hands, breasts, full nudity, ugly, worst face, (bad and mutated hands: 1.3), horror, (missing fingers), (ugly fingers:1.0), (extra legs: 1.4), (deformed fingers: 1.2), watermark, signature"
    }

    override fun toString() = "Diffusion Ai 效果"

    private var dialog: Dialog? = null
    private var dialogActivity: Activity? = null

    /**
     * The dialog is reused only for the same activity and rebuilt when the activity changes. Each
     * call resets progress to the TaskProgress default, so the dialog does not show a stale value.
     */
    override fun createDialog(title: String, activity: Activity): Dialog? {
        if (dialog == null || dialogActivity !== activity) {
            dialog = AILoadingDialog.create(title, 3, progress, activity)
            dialogActivity = activity
        }
        progress.value = TaskProgress()
        return dialog
    }

}
