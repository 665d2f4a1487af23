/*
 * Draws each GPU frame through a FaceUnity render graph while enabled and falls back to the plain
 * GPUImage draw otherwise, letting a coroutine suspend until a frame has been handled.
 * onInitialized registers with the environment, and this object is passed as the callback whose
 * event hook runs configureFaceUnity. onOutputSizeChanged caps the graph size by device memory.
 * onDraw feeds the incoming texture through the shared config into a session and draws its output.
 * The two continuation slots are filled by waitForProcessing and emptied by resumeWaiter from
 * onDraw, one slot per mode.
 */
package unnamed

import android.util.Size
import com.ralbenex.codeutils.AppUtils
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import java.nio.FloatBuffer
import kotlin.coroutines.Continuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * FaceUnity 滤镜实现：启用时将帧交给 FaceUnity 渲染，并可挂起等待下一帧绘制完成。
 */
class FaceUnityFilter : GPUImageFilter(), InitCallback {

    /**
     * Held only while a waitForFace call is suspended; resumed by onDraw after a successful
     * render-graph draw.
     */
    private var faceContinuation: Continuation<Unit>? = null
    /**
     * Held only while a waitForBeauty call is suspended; resumed by onDraw on each draw while
     * disabled.
     */
    private var beautyContinuation: Continuation<Unit>? = null

    val manager by lazy {
        RenderKitManager.getInstance()
    }

    /**
     * Reading renderer first also creates config, because the graph is built with it as its
     * pipeline option.
     */
    val renderer by lazy {
        GpuRenderGraph(-1, -1).apply {
            setPipelineOption(config)
            val rotation = Rotation2.CCROT0_FLIPVERTICAL
            getInputConfig().setOutputRotation(rotation)
        }
    }

    val config by lazy {
        GpuRenderGraph.PipelineOption(
            FuAdmTextureFlag.FU_ADM_FLAG_COMMON_TEXTURE,
            -1
        )
    }

    var enabled = true

    /**
     * Every event code leads to the same setup call.
     */
    override fun onFaceUnityEvent(code: Int, message: String) {
        configureFaceUnity()
    }

    override fun onFaceUnityMessage(code: Int, message: String) {
    }

    override fun onDestroy() {
        super.onDestroy()
        manager.reset()
        LogUtils2.log("GPUImageFaceUnityFilter", "onDestroy")
    }

    override fun onDraw(textureId: Int, vertexBuffer: FloatBuffer?, textureBuffer: FloatBuffer?) {
        if (!enabled) {
            super.onDraw(textureId, vertexBuffer, textureBuffer)
            resumeWaiter(false)
            return
        }

        // The config object is shared with renderer, so the texture id must be set before the
        // session is created for this frame.
        config.setTextureId(textureId)
        val result = manager.createSession(renderer).output()
        if (result != null) {
            super.onDraw(result.textureId(), vertexBuffer, textureBuffer)
            resumeWaiter(true)
        } else {
            // No waiter is resumed here, so a pending waitForFace keeps waiting until a later
            // frame succeeds or its timeout fires.
            super.onDraw(textureId, vertexBuffer, textureBuffer)
        }
    }

    override fun onInitialized() {
        super.onInitialized()
        val logLevel = if (AppFeatures.isDebugBuildCached()) Logger8.LogLevel.DEBUG else Logger8.LogLevel.OFF
        AppEnvironment.setKitLogLevel(logLevel)
        AppEnvironment.setCoreLogLevel(logLevel)
        AppEnvironment.register(
            AppUtils.getApplication(),
            ModelLoader.getAuthData(),
            this
        )
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        val previewSize = computePreviewSize(width, height)
        renderer.width = previewSize.width
        renderer.height = previewSize.height
        LogUtils2.log(
            "GPUImageFaceUnityFilter",
            "onOutputSizeChanged: $width x $height, previewSize: ${previewSize.width} x ${previewSize.height}"
        )
    }

    /**
     * A newer call takes over the slot; the previous waiter is resumed only after this one is
     * resumed, and a timeout throws from withTimeout.
     */
    private suspend fun waitForFace(timeout: Long) {
        var own: Continuation<Unit>? = null
        try {
            withTimeout(timeout) {
                val oldC = faceContinuation
                suspendCancellableCoroutine { own = it; faceContinuation = it }
                oldC?.resumeWith(Result.success(Unit))
            }
        } finally {
            // The identity check keeps a timed-out call from clearing a slot that a newer waiter
            // now holds.
            if (faceContinuation === own) faceContinuation = null
        }
    }

    /**
     * Which wait runs is decided by enabled at call time; toggling it mid-wait leaves the waiter
     * on the other slot until timeout.
     */
    suspend fun waitForProcessing(timeout: Long) {
        if (enabled) {
            waitForFace(timeout)
            return
        }
        waitForBeauty(timeout)
    }

    private suspend fun waitForBeauty(timeout: Long) {
        var own: Continuation<Unit>? = null
        try {
            withTimeout(timeout) {
                val oldC = beautyContinuation
                suspendCancellableCoroutine { own = it; beautyContinuation = it }
                oldC?.resumeWith(Result.success(Unit))
            }
        } finally {
            if (beautyContinuation === own) beautyContinuation = null
        }
    }

    fun configureFaceUnity() {
        val aiService = BeautyConfigHolder.getInstance()
        val aiType = AiType.FUAITYPE_FACEPROCESSOR
        // The face processor and its face-count settings are applied only once; the threshold and
        // sticker module are set on every call.
        if (!aiService.isAiTypeLoaded(aiType)) {
            val bundlePath = DeviceInfo.faceProcessorBundle
            val maxCount = DeviceInfo.maxFaceCount
            aiService.loadAiType(bundlePath, aiType)
            aiService.setMaxFaces(maxCount)
            aiService.setInputType(MediaType3.IMAGE)
            if (maxCount >= 2) {
                aiService.setMultiFaceEnabled(true)
            }
        }
        aiService.setThreshold(0.1f)
        manager.setStickerModule(BeautyParamsController.config)
    }

    // 内存越大，允许的预览尺寸上限越高
    fun computePreviewSize(width: Int, height: Int): Size {
        // Unknown memory counts as 0, giving the 1024 cap; for example 6000 MB falls in the
        // over-5000 branch and yields 2048.
        val availableMemory = MemoryInfo.getMemorySizeMb() ?: 0L
        val maxSize = when {
            availableMemory > 7000 -> 2500
            availableMemory > 5000 -> 2048
            availableMemory > 3000 -> 1500
            else -> 1024
        }
        return SizeUtils.limitSize(width, height, maxSize)
    }

    fun resumeWaiter(isFace: Boolean) {
        // The slot is cleared before resuming so that a waiter which immediately waits again
        // registers a fresh continuation.
        val continuation = if (isFace) faceContinuation else beautyContinuation
        if (continuation != null) {
            if (isFace) {
                faceContinuation = null
            } else {
                beautyContinuation = null
            }
            continuation.resumeWith(Result.success(Unit))
        }
    }
}
