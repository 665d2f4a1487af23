/*
 * Runs a face-beauty engine as a texture stage. init or prepareEngine starts the engine once,
 * guarded by an atomic flag. transformTexture then sends each input texture through a session
 * built from a shared render graph and returns the engine output, or the input unchanged.
 * Parameter edits reach the config only when their change count moves, and release resets the
 * engine so that init can start it again.
 */
package unnamed

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean
import jp.co.cyberagent.android.gpuimage.compat.RenderStage
import jp.co.cyberagent.android.gpuimage.compat.TextureTransform
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

open class FaceRenderer(
    private val context: Context,
    private val configLazy: Lazy<FaceBeautyState>,
    private val renderCallback: (Int) -> Unit,
    private val params: FaceBeautyParams = FaceBeautyParams(),
) : RenderStage, TextureTransform {
    private val config get() = configLazy.value
    /**
     * Building the graph also creates inputInfo and sets it as the graph's pipeline option, and
     * transformTexture later writes each texture id into that same object.
     */
    private val filterBuilder by lazy { createFilterBuilder(this) }
    private val renderer by lazy { defaultRenderer() }
    private val engine by lazy { defaultEngine() }
    private val inputInfo by lazy { defaultInputInfo() }
    private val started = AtomicBoolean(false)

    private var initialized = false
    private var enabled = false
    /**
     * One below the current count, so the first transformTexture call always applies params.
     */
    private var lastVersion = params.changeCount - 1

    val exposeRenderer get() = renderer
    val isReady get() = enabled


    override fun init() {
        if (initialized) return
        initialized = true
        if (!started.get()) {
            // Blocks the calling thread until prepareEngine finishes, including its wait on the
            // update.
            runBlocking { prepareEngine() }
        }
    }

    suspend fun prepareEngine() {
        // Only the caller that flips started from false to true does the setup, and any other
        // caller returns at once.
        if (!started.compareAndSet(false, true)) return
        // A failed library load counts as false, which leaves transformTexture a pass-through.
        enabled = FURenderInitHelper.initLibraryCatching(context).getOrDefault(false)
        FURenderInitHelper.configureFaceAiProcessor(renderer)
        engine.setStickerModule(config)
        val deferred = FURenderInitHelper.invokeUpdateCustomUnit(config)
        // Without a pending update, wait briefly instead
        if (deferred == null) delay(300) else deferred.await()
    }

    fun matchesParams(ep: FaceBeautyParams) = params.mergeFrom(ep)


    override fun onSizeChanged(width: Int, height: Int) {
        filterBuilder.width = width
        filterBuilder.height = height
    }

    override fun release() {
        if (!initialized) return
        // The engine is reset only if it was started, and started is cleared so that a later init
        // prepares it again.
        if (started.compareAndSet(true, false)) engine.reset()
        initialized = false
        enabled = false
    }

    override fun render(index: Int) = renderCallback(index)

    override fun transformTexture(texture: Int): Int {
        if (!enabled) return texture
        if (params.changeCount != lastVersion) {
            params.applyTo(config)
            lastVersion = params.changeCount
        }
        inputInfo.setTextureId(texture)
        // Falls back to the input texture when the session yields no output.
        return engine.createSession(filterBuilder).output()?.textureId() ?: texture
    }

    internal companion object {
        fun defaultEngine() = RenderKitManager.getInstance()
        fun defaultInputInfo() =
            GpuRenderGraph.PipelineOption(FuAdmTextureFlag.FU_ADM_FLAG_COMMON_TEXTURE, -1)

        fun createFilterBuilder(sx: FaceRenderer) = GpuRenderGraph(-1, -1).apply {
            setPipelineOption(sx.inputInfo)
            with(getInputConfig()) {
                setInputType(ExternalInputType.EXTERNAL_INPUT_TYPE_IMAGE)
                setInputRotation(Rotation2.CCROT0)
                setOutputRotation(Rotation2.CCROT0_FLIPVERTICAL)
            }
        }

        fun defaultRenderer() = BeautyConfigHolder.getInstance()
    }
}
