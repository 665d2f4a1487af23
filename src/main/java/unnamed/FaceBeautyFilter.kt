/*
 * A GPU face-beauty stage that takes an input texture id and returns a processed texture id.
 * Parameter edits from setParameter go into a FaceBeautyParams object and bump its change counter.
 * transformTexture copies them into faceInfo only when that counter differs from the last applied
 * value, then runs a render session over renderGraph. init, or execute called directly, must
 * finish before frames are changed: until then faceDetected is false and every texture passes
 * through unchanged. With a usable bitmap and active blur or color, applyBeauty renders two passes
 * and blends them through MaskBlendRenderer. release tears this down so a later init can start
 * again.
 */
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
        /**
         * Threshold above which blur or color intensity counts as active in needsBeautify; for
         * example 0.00005 is treated as off.
         */
        const val EPSILON = 0.0001
    }

    private var initialized = false
    private var faceDetected = false
    private var width = 0
    private var height = 0

    private val params = FaceBeautyParams()
    // Starts one below the counter, so the first transformTexture after setup sees a mismatch and
    // applies params to faceInfo once, even if no parameter was ever set.
    private var appliedParamsVersion = params.changeCount - 1
    // Guards execute so library setup runs at most once; release clears it with
    // compareAndSet(true, false) so setup can run again.
    private val started = AtomicBoolean(false)

    private val engine by lazy { RenderKitManager.getInstance() }
    private val beautyConfig by lazy { BeautyConfigHolder.getInstance() }

    // One shared instance: transformTexture writes each frame's texture id into it, and
    // renderGraph reads from it.
    private val textureInput by lazy {
        GpuRenderGraph.PipelineOption(FuAdmTextureFlag.FU_ADM_FLAG_COMMON_TEXTURE, -1)
    }
    // The graph size stays -1 until onSizeChanged; input is handled as an image with no rotation,
    // and output is flipped vertically.
    val renderGraph by lazy {
        val graph = GpuRenderGraph(-1, -1)
        graph.setPipelineOption(textureInput)
        val inputConfig = graph.getInputConfig()
        inputConfig.setInputType(ExternalInputType.EXTERNAL_INPUT_TYPE_IMAGE)
        inputConfig.setInputRotation(Rotation2.CCROT0)
        inputConfig.setOutputRotation(Rotation2.CCROT0_FLIPVERTICAL)
        graph
    }

    // When the provider returns null, a default state is built from DeviceInfo.current, and the !!
    // throws if that is null.
    private val faceInfo by lazy {
        val qe = faceInfoProvider()
        qe
            ?: FaceBeautyState(
                BundleInfo(DeviceInfo.current!!),
            )
    }

    // Kept as a Lazy handle so release can check isInitialized instead of creating a renderer only
    // to release it.
    private val bitmapTextureLazy = lazy { MaskBlendRenderer() }
    internal val bitmapTexture by bitmapTextureLazy

    // Pairing the getter with the setter lets setParameter compare the current value before
    // writing.
    data class Binding(
        val setter: (FaceBeautyParams, Double) -> Unit,
        val getter: (FaceBeautyParams) -> Double,
    )

    // Maps the ids accepted by setParam to the matching FaceBeautyParams property (jaw, nose and face
    // slimming, redness, eye brightening, teeth, eye bag, smile and wrinkle under the params' own names).
    private val bindings: IntObjectMap<Binding> = MutableIntObjectMap<Binding>().apply {
        put(0, Binding({ p, v -> p.smoothIntensity = v }, { it.smoothIntensity }))
        put(1, Binding({ p, v -> p.sharpenIntensity = v }, { it.sharpenIntensity }))
        put(100, Binding({ p, v -> p.blurIntensity = v }, { it.blurIntensity }))
        put(200, Binding({ p, v -> p.colorIntensity = v }, { it.colorIntensity }))
        put(201, Binding({ p, v -> p.lowerJawIntensity = v }, { it.lowerJawIntensity }))
        put(202, Binding({ p, v -> p.noseIntensity = v }, { it.noseIntensity }))
        put(203, Binding({ p, v -> p.cheekThinningIntensity = v }, { it.cheekThinningIntensity }))
        put(204, Binding({ p, v -> p.skinWhiten = v }, { it.skinWhiten }))
        put(205, Binding({ p, v -> p.redIntensity = v }, { it.redIntensity }))
        put(206, Binding({ p, v -> p.brightness = v }, { it.brightness }))
        put(207, Binding({ p, v -> p.contrast = v }, { it.contrast }))
        put(208, Binding({ p, v -> p.saturation = v }, { it.saturation }))
        put(300, Binding({ p, v -> p.lipColor = v }, { it.lipColor }))
        put(301, Binding({ p, v -> p.blush = v }, { it.blush }))
        put(302, Binding({ p, v -> p.eyeBrightIntensity = v }, { it.eyeBrightIntensity }))
        put(303, Binding({ p, v -> p.toothIntensity = v }, { it.toothIntensity }))
        put(304, Binding({ p, v -> p.removePouchIntensity = v }, { it.removePouchIntensity }))
        put(305, Binding({ p, v -> p.smileIntensity = v }, { it.smileIntensity }))
        put(306, Binding({ p, v -> p.removeLawPatternIntensity = v }, { it.removeLawPatternIntensity }))
        put(307, Binding({ p, v -> p.darkCircle = v }, { it.darkCircle }))
    }

    // runBlocking holds the calling thread until execute finishes, including its await or 300 ms
    // delay. Repeated calls do nothing until release clears initialized.
    override fun init() {
        if (!initialized) {
            initialized = true
            if (!started.get()) {
                runBlocking { execute() }
            }
        }
    }

    override suspend fun execute() {
        // Only the first concurrent caller proceeds; others return at once without waiting for
        // setup to finish.
        if (!started.compareAndSet(false, true)) return
        val initResult = FURenderInitHelper.initLibraryCatching(context)
        // A failed or false library init leaves faceDetected false, so transformTexture returns
        // its input unchanged.
        faceDetected = initResult.getOrNull() ?: false
        FURenderInitHelper.configureFaceAiProcessor(beautyConfig)
        engine.setStickerModule(faceInfo)
        val deferred = FURenderInitHelper.invokeUpdateCustomUnit(faceInfo)
        // With no deferred result, a fixed 300 ms wait stands in for awaiting the custom unit
        // update.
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
        // The local copies let applyBeauty decide whether the masked blend path is possible; while
        // they are 0 it takes the single-pass path.
        width = newWidth
        height = newHeight
    }

    // Accepts every filter type except those whose group is 4.
    override fun supportsFilterType(type: Int): Boolean = TextureUtils.groupTypeOf(type) != 4

    override fun transformTexture(textureId: Int): Int {
        if (!faceDetected) return textureId
        // Two setParameter changes move the counter by two, and one applyTo here catches up with
        // both.
        if (params.changeCount != appliedParamsVersion) {
            params.applyTo(faceInfo)
            appliedParamsVersion = params.changeCount
        }
        textureInput.setTextureId(textureId)

        val bitmap = bitmapProvider()
        // A null or recycled bitmap, or blur and color both at or below EPSILON, falls through to
        // the single session below.
        if (bitmap != null && !bitmap.isRecycled && needsBeautify()) {
            return applyBeauty(textureId, bitmap)
        }

        val ib = engine.createSession(renderGraph)
        logState(textureId, ib.output()?.textureId())
        // Falls back to the input texture when the session produces no output.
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
        // Blur and color are zeroed for the first pass, so stPass holds the image without them.
        // They are restored before the second pass, which includes them, and the bitmap then masks
        // the blend of the two.
        val savedBlur = faceInfo.blurIntensity
        val savedColor = faceInfo.colorIntensity
        faceInfo.blurIntensity = 0.0
        faceInfo.colorIntensity = 0.0

        val stPass = engine.createSession(renderGraph).output()?.textureId()
        faceInfo.blurIntensity = savedBlur
        faceInfo.colorIntensity = savedColor

        // If the first pass fails or the size is still unknown, the single full pass is used and
        // the bitmap is ignored.
        if (stPass != null && width > 0 && height > 0) {
            bitmapTexture.setSize(width, height)
            bitmapTexture.renderTexture(stPass)
            val fuPass = engine.createSession(renderGraph).output()
            if (fuPass != null) {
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
        // Reached when no pass produced an output, so the frame is returned as it came in.
        return textureId
    }

    // Drawing happens entirely in transformTexture; this stage renders nothing here.
    override fun render(textureId: Int) = Unit

    // Reports a change whenever any parameter differs from its default, not only after a
    // setParameter call.
    override fun isChanged(): Boolean = !params.isDefault()

    override fun setParameter(
        id: Int,
        value: Float,
    ): Boolean {
        val binding = bindings[id] ?: return false
        val current = binding.getter(params)
        val target = value.toDouble()
        // Writing an equal value still reports success but leaves the counter alone, so the next
        // frame does not reapply params. Ids missing from bindings return false.
        if (current == target) return true
        binding.setter(params, target)
        params.bumpChangeCount()
        return true
    }

    override fun reset() {
        params.applyAllEffects()
    }

    override fun release() {
        // Calling release before init, or twice in a row, does nothing.
        if (!initialized) return
        if (bitmapTextureLazy.isInitialized()) {
            bitmapTexture.release()
        }
        // The engine is reset only if execute had started; clearing started lets the next execute
        // run setup again.
        if (started.compareAndSet(true, false)) {
            engine.reset()
        }
        initialized = false
        faceDetected = false
    }
}
