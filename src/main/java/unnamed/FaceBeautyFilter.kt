package unnamed

import android.content.Context
import android.graphics.Bitmap
import androidx.collection.IntObjectMap
import androidx.collection.MutableIntObjectMap
import java.util.concurrent.atomic.AtomicBoolean
import jp.co.cyberagent.android.gpuimage.compat.RenderStage
import jp.co.cyberagent.android.gpuimage.compat.TextureTransform
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class FaceBeautyFilter(
    private val context: Context,
    private val faceInfoProvider: () -> FaceBeautyState? = { null },
    private val bitmapProvider: () -> Bitmap? = { null },
) : FilterControl,
    SuspendTask,
    RenderStage,
    TextureTransform {
    companion object {
        const val EPSILON = 0.0001
    }

    private var initialized = false
    private var faceDetected = false
    private var width = 0
    private var height = 0

    private val params = FaceBeautyParams()
    // Starts one behind the params' change count so the first transformTexture always pushes the
    // params into faceInfo.
    private var appliedParamsVersion = params.changeCount - 1
    private val started = AtomicBoolean(false)

    private val engine by lazy { RenderKitManager.getInstance() }
    private val beautyConfig by lazy { BeautyConfigHolder.getInstance() }

    private val textureInput by lazy {
        GpuRenderGraph.PipelineOption(FuAdmTextureFlag.FU_ADM_FLAG_COMMON_TEXTURE, -1)
    }
    val renderGraph by lazy {
        val graph = GpuRenderGraph(-1, -1)
        graph.setPipelineOption(textureInput)
        val inputConfig = graph.getInputConfig()
        inputConfig.setInputType(ExternalInputType.EXTERNAL_INPUT_TYPE_IMAGE)
        inputConfig.setInputRotation(Rotation2.CCROT0)
        inputConfig.setOutputRotation(Rotation2.CCROT0_FLIPVERTICAL)
        graph
    }

    // With no provided state a new one is built from the current device info, which throws if that
    // is null.
    private val faceInfo by lazy {
        val qe = faceInfoProvider()
        qe
            ?: FaceBeautyState(
                BundleInfo(DeviceInfo.current!!),
            )
    }

    private val bitmapTextureLazy = lazy { MaskBlendRenderer() }
    internal val bitmapTexture by bitmapTextureLazy

    data class Binding(
        val setter: (FaceBeautyParams, Double) -> Unit,
        val getter: (FaceBeautyParams) -> Double,
    )

    // Maps the ids accepted by setParam to the matching FaceBeautyParams property.
    private val bindings: IntObjectMap<Binding> = MutableIntObjectMap<Binding>().apply {
        put(0, Binding(FaceBeautyParams::setSmoothIntensity, FaceBeautyParams::getSmoothIntensity))
        put(1, Binding(FaceBeautyParams::setSharpenIntensity, FaceBeautyParams::getSharpenIntensity))
        put(100, Binding(FaceBeautyParams::setBlurIntensity, FaceBeautyParams::getBlurIntensity))
        put(200, Binding(FaceBeautyParams::setColorIntensity, FaceBeautyParams::getColorIntensity))
        put(201, Binding(FaceBeautyParams::setJawSlim, FaceBeautyParams::getJawSlim))
        put(202, Binding(FaceBeautyParams::setNoseSlim, FaceBeautyParams::getNoseSlim))
        put(203, Binding(FaceBeautyParams::setFaceSlim, FaceBeautyParams::getFaceSlim))
        put(204, Binding(FaceBeautyParams::setSkinWhiten, FaceBeautyParams::getSkinWhiten))
        put(205, Binding(FaceBeautyParams::setRedness, FaceBeautyParams::getRedness))
        put(206, Binding(FaceBeautyParams::setBrightness, FaceBeautyParams::getBrightness))
        put(207, Binding(FaceBeautyParams::setContrast, FaceBeautyParams::getContrast))
        put(208, Binding(FaceBeautyParams::setSaturation, FaceBeautyParams::getSaturation))
        put(300, Binding(FaceBeautyParams::setLipColor, FaceBeautyParams::getLipColor))
        put(301, Binding(FaceBeautyParams::setBlush, FaceBeautyParams::getBlush))
        put(302, Binding(FaceBeautyParams::setEyeBrighten, FaceBeautyParams::getEyeBrighten))
        put(303, Binding(FaceBeautyParams::setTeethWhiten, FaceBeautyParams::getTeethWhiten))
        put(304, Binding(FaceBeautyParams::setEyeBag, FaceBeautyParams::getEyeBag))
        put(305, Binding(FaceBeautyParams::setSmile, FaceBeautyParams::getSmile))
        put(306, Binding(FaceBeautyParams::setWrinkle, FaceBeautyParams::getWrinkle))
        put(307, Binding(FaceBeautyParams::setDarkCircle, FaceBeautyParams::getDarkCircle))
    }

    override fun init() {
        if (!initialized) {
            initialized = true
            // Runs the setup on this thread only if it has not already been started as a suspend
            // task.
            if (!started.get()) {
                runBlocking { execute() }
            }
        }
    }

    override suspend fun execute() {
        // Only the first caller runs the setup; release clears the flag so a later call can run it
        // again.
        if (!started.compareAndSet(false, true)) return
        val initResult = FURenderInitHelper.initLibraryCatching(context)
        // A failed library init counts as no face detection, and transformTexture then returns its
        // input unchanged.
        faceDetected = initResult.getOrNull() ?: false
        FURenderInitHelper.configureFaceAiProcessor(beautyConfig)
        engine.setStickerModule(faceInfo)
        val deferred = FURenderInitHelper.invokeUpdateCustomUnit(faceInfo)
        // Without a deferred result there is nothing to await, so a fixed 300 ms wait is used
        // instead.
        if (deferred == null) {
            delay(300L)
            return
        }
        deferred.await()
    }

    override fun onSizeChanged(
        newWidth: Int,
        newHeight: Int,
    ) {
        renderGraph.width = newWidth
        renderGraph.height = newHeight
        width = newWidth
        height = newHeight
    }

    override fun supportsFilterType(type: Int): Boolean = TextureUtils.groupTypeOf(type) != 4

    override fun transformTexture(textureId: Int): Int {
        if (!faceDetected) return textureId
        // Params are copied into faceInfo only after setParam has changed something, not on every
        // frame.
        if (params.changeCount != appliedParamsVersion) {
            params.applyTo(faceInfo)
            appliedParamsVersion = params.changeCount
        }
        textureInput.setTextureId(textureId)

        val bitmap = bitmapProvider()
        // The masked path is taken only for a live bitmap and when blur or colour intensity is
        // above EPSILON.
        if (bitmap != null && !bitmap.isRecycled && needsBeautify()) {
            return applyBeauty(textureId, bitmap)
        }

        val ib = engine.createSession(renderGraph)
        logState(textureId, ib.output()?.textureId())
        return ib.output()?.textureId() ?: textureId
    }

    fun needsBeautify(): Boolean = (params.blurIntensity > EPSILON || params.colorIntensity > EPSILON)

    fun logState(
        textureId: Int,
        outputTexture: Int?,
    ) {
        val offset = LogUtils2.config.offset
        val count = LogUtils2.config.count
        if (!LogUtils2.config.isEnabled) return
        // The logger settings are set for this call and restored afterwards unless changed meanwhile.
        val (savedOffset, savedCount) = synchronized(LogUtils2.config) {
            LogUtils2.config.offset to LogUtils2.config.count
        }
        LogUtils2.config.offset = offset
        LogUtils2.config.count = count
        try {
            LogUtils2.log(
                "FaceBeautyFilter",
                "transformTexture: inputTexture=$textureId, outputTexture=$outputTexture, " +
                    "paramsVersion=${params.changeCount}, applyParamsVersion=$appliedParamsVersion",
                "faceNum:${beautyConfig.getFaceCount()}",
                faceInfo.smoothLevel,
                params.smoothIntensity,
                faceInfo.blurIntensity,
                params.blurIntensity,
                engine.getStickerModule(),
                faceInfo,
            )
        } finally {
            synchronized(LogUtils2.config) {
                if (LogUtils2.config.offset == offset && LogUtils2.config.count == count) {
                    LogUtils2.config.offset = savedOffset
                    LogUtils2.config.count = savedCount
                }
            }
        }
    }

    fun applyBeauty(
        textureId: Int,
        bitmap: Bitmap,
    ): Int {
        // Blur and colour are zeroed for the first pass so that pass renders without them; the
        // saved levels are restored before the second pass, which renders with the full settings.
        val savedBlur = faceInfo.blurIntensity
        val savedColor = faceInfo.colorIntensity
        faceInfo.blurIntensity = 0.0
        faceInfo.colorIntensity = 0.0

        val stPass = engine.createSession(renderGraph).output()?.textureId()
        faceInfo.blurIntensity = savedBlur
        faceInfo.colorIntensity = savedColor

        // The two-pass blend needs a known size, so before onSizeChanged has given positive
        // dimensions only a single full pass is rendered.
        if (stPass != null && width > 0 && height > 0) {
            bitmapTexture.setSize(width, height)
            bitmapTexture.renderTexture(stPass)
            val fuPass = engine.createSession(renderGraph).output()
            if (fuPass != null) {
                // The bitmap is passed as the mask that decides where the fully beautified pass
                // replaces the first pass.
                val blended = bitmapTexture.blendMaskedTexture(fuPass.textureId(), bitmap)
                logState(textureId, blended)
                return blended
            }
        } else {
            val fuPass = engine.createSession(renderGraph).output()
            if (fuPass != null) {
                return fuPass.textureId()
            }
        }
        // Falls back to the unmodified input texture when the engine produced no output.
        return textureId
    }

    override fun render(textureId: Int) = Unit

    override fun isChanged(): Boolean = !params.isDefault()

    override fun setParameter(
        id: Int,
        value: Float,
    ): Boolean {
        // Unknown ids are rejected with false and leave params untouched.
        val binding = bindings[id] ?: return false
        val current = binding.getter(params)
        val target = value.toDouble()
        // An unchanged value returns true without bumping the count, so no reapply happens on the
        // next frame.
        if (current == target) return true
        binding.setter(params, target)
        params.bumpChangeCount()
        return true
    }

    override fun reset() {
        params.applyAllEffects()
    }

    override fun release() {
        if (!initialized) return
        // Checked first so that release does not create the renderer just to release it.
        if (bitmapTextureLazy.isInitialized()) {
            bitmapTexture.release()
        }
        // The engine is reset only if setup was started, and clearing the flag lets execute run
        // again.
        if (started.compareAndSet(true, false)) {
            engine.reset()
        }
        initialized = false
        faceDetected = false
    }
}
