/*
 * Runs each camera frame through a face-beauty render session and draws either the processed
 * texture or the original one with GPUImage. The path through the code is as follows. onInit
 * starts the SDK and records the outcome in the companion's sdkInitResult. onDraw then hands the
 * frame's texture to the session through cameraConfig and sets hasFaces, which onDrawArraysPre
 * reads in the same draw to choose the uTexMatrix. Beauty settings live in beautyParams: the
 * chainable setters write single fields, and applyDefaultOptions writes standard values from
 * BeautyParamStore. The configured flag, set by initFaceSdk, decides whether onDestroy resets the
 * SDK manager.
 */
package unnamed

import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.ralbenex.codeutils.AppUtils
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.OnInputSizeChangeListener
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A GPUImage filter whose shaders default to the pass-through pair below. asyncInit selects which
 * of the two start-up branches in initFaceSdk runs.
 */
open class FaceBeautyFilter2 @JvmOverloads constructor(
    vertexShaderSource: String = VERTEX_SHADER,
    fragmentShaderSource: String = FRAGMENT_SHADER,
    useSharedConfig: Boolean = false, //true 是读取单例 false 是 新建
    private val asyncInit: Boolean = true
) : GPUImageFilter(vertexShaderSource, fragmentShaderSource), OnInputSizeChangeListener {
    /**
     * sdkInitResult is a companion field, so every instance shares one SDK start-up outcome. Once
     * it becomes -1, no instance tries to start the SDK again.
     */
    companion object {
        /**
         * Passes the vertex position through unchanged. The texture coordinate is multiplied as a
         * row vector by uTexMatrix, so the coordinate is transformed by the matrix's columns.
         */
        const val VERTEX_SHADER = " \n" +
                "            precision highp float;\n" +
                "            attribute vec4 position;\n" +
                "            attribute vec4 inputTextureCoordinate;\n" +
                "            uniform mat4 uTexMatrix;\n" +
                "            varying vec2 textureCoordinate;\n" +
                "           \n" +
                "            void main(){\n" +
                "                gl_Position = position;\n" +
                "                textureCoordinate = (  inputTextureCoordinate * uTexMatrix).xy;\n" +
                "            }\n" +
                "            "
        /**
         * Writes a fully transparent black pixel wherever the sampled alpha is exactly 0. Every
         * other pixel keeps its sampled colour.
         */
        const val FRAGMENT_SHADER = "\n" +
                "              precision highp float;\n" +
                "              varying highp vec2 textureCoordinate;\n" +
                "              uniform sampler2D inputImageTexture;\n" +
                "              void main(){\n" +
                "                 vec4 orgColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "                 if(orgColor.a==0.0){\n" +
                "                   gl_FragColor = vec4(0.0);\n" +
                "                 }else{\n" +
                "                   gl_FragColor = orgColor ;\n" +
                "                 }\n" +
                "               \n" +
                "             }\n" +
                "        "

        // SDK 初始化结果：0 未初始化，1 成功，-1 失败
        @JvmField
        var sdkInitResult: Int = 0

        // 相机方向变换矩阵常量定义
        val identityMatrix = floatArrayOf(
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f
        )
        /**
         * Uploaded with transpose false, so the second column is (0, -1, 0, 1). A coordinate (s,
         * t) with w = 1 therefore maps to (s, 1 − t); for example t = 0.25 becomes 0.75.
         */
        val flippedMatrix = floatArrayOf(
            1f, 0f, 0f, 0f,
            0f, -1f, 0f, 1f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f
        )
        /**
         * The front camera uses the identity matrix and the back camera uses the t-flip.
         * onDrawArraysPre only picks between these two when the texture type is external OES.
         */
        val frontCameraMatrix = identityMatrix
        val backCameraMatrix = flippedMatrix
        /**
         * Returns the manager's getInstance() result; the lazy sdkManager field caches it once per
         * filter.
         */
        fun getSdkManagerInstance(): RenderKitManager {
            val instance = RenderKitManager.getInstance()
            return instance
        }
        /**
         * Reading filter.sdkManager builds the lazy manager if it has not been built yet, then
         * ends its session.
         */
        fun releaseSdkResources(filter: FaceBeautyFilter2) {
            filter.sdkManager.releaseSession()
        }
        /**
         * Supplies the lazy faceProcessor field, which drives face counting in updateFaceCount.
         */
        fun getFaceProcessorInstance(): BeautyConfigHolder {
            // 获取 FaceProcessor 实例
            val instance = BeautyConfigHolder.getInstance()
            return instance
        }
    }
    // 当前人脸数量，用于避免重复更新 LiveData
    private var faceCount = 0
    // SDK 是否已配置完成
    private var configured = false
    // 上一帧是否绘制了 SDK 处理后的纹理
    private var hasFaces = false
    // 滤镜是否启用：控制是否进行美颜处理。
    private var enabled = true
    // 人脸检测状态（懒加载）
    @get:JvmName("faceDetectedLiveDataLazy")
    private val faceDetectedLiveData by lazy { MutableLiveData<Boolean>() }
    // 是否启用人脸检测功能
    private var faceDetectionEnabled = true
    // 美颜参数（懒加载），根据 useSharedConfig 决定使用单例或新实例
    @get:JvmName("beautyParamsLazy")
    private val beautyParams by lazy {
        // With the shared config, changes made through any filter using it are seen by all of
        // them. Otherwise the null check throws on first access if DeviceInfo.current is null.
        if (useSharedConfig) { //true 是读取单例  false 是 新建
            // Every filter built with useSharedConfig reads and writes this one
            // BeautyParamsController.config object.
            BeautyParamsController.config
        } else {
            // Each non-shared filter wraps the current device info in its own BundleInfo and state
            // object.
            val router = BundleInfo(DeviceInfo.current!!)
            FaceBeautyState(router)
        }
    }
    // SDK 管理器实例
    @get:JvmName("sdkManagerLazy")
    private val sdkManager by lazy { getSdkManagerInstance() }
    // Face Processor 实例
    @get:JvmName("faceProcessorLazy")
    private val faceProcessor by lazy { getFaceProcessorInstance() }
    // Pipeline 配置：默认使用 CAMERA_BACK 和普通纹理
    private var cameraConfig = GpuRenderGraph(0, 0)
        .apply {
            // Texture id 0 here is only a placeholder, because onDraw writes the real frame
            // texture into this option before each session run. The common-texture flag means
            // onDrawArraysPre uses flippedMatrix whenever hasFaces is true.
            setPipelineOption(
                GpuRenderGraph.PipelineOption(
                    FuAdmTextureFlag.FU_ADM_FLAG_COMMON_TEXTURE,
                    0
                )
            )
            // Width and height start at 0 and are filled in by onInputSizeChanged. The back-facing
            // setting only matters if the texture type is switched to external OES.
            getInputConfig().apply {
                setInputType(ExternalInputType.EXTERNAL_INPUT_TYPE_IMAGE)
                setCameraFacing(CameraFacing.CAMERA_BACK)
                setInputRotation(Rotation2.CCROT0)
                setDeviceOrientation(0)
            }
        }
    // 滤镜参数映射表，用于通过名称映射到具体的滤镜效果对象
    private val beautyFilterMap by lazy { LevelSetter.createSetterMap(beautyParams) }
    // 滤镜名称到滤镜效果实例的映射
    private val filterMap by lazy { LevelValue.createValueMap(beautyParams) }
    // 重置选项
    @get:JvmName("resetOptionsLazy")
    private val resetOptions by lazy { BeautyParamStore.faceBeautyList() }
    // 默认选项
    @get:JvmName("defaultOptionsLazy")
    private val defaultOptions by lazy { BeautyParamStore.eyeBeautyList() }
    // 滤镜选项
    @get:JvmName("filterOptionsLazy")
    private val filterOptions by lazy { BeautyParamStore.eyebrowBeautyList() }
    // 皮肤选项
    @get:JvmName("skinOptionsLazy")
    private val skinOptions by lazy { BeautyParamStore.skinBeautyList() }
    // 贴纸选项
    private val stickerOptions by lazy { BeautyParamStore.noseBeautyList() }
    // 妆容选项
    @get:JvmName("makeupOptionsLazy")
    private val makeupOptions by lazy { BeautyParamStore.mouthBeautyList() }
    // 参数映射表，用于通过参数 ID 映射到具体 value
    @get:JvmName("paramMapLazy")
    private val paramMap by lazy { BeautyParamStore.beautyValueMap() }
    // 纹理矩阵位置
    private var texMatrixLocation = -1
    // 配置等待超时时间（毫秒）
    private var timeoutMs: Long = 300L

    /**
     * Read only by the blocking start-up path in initFaceSdk, so a new value must be set before
     * onInit to have any effect.
     */
    fun setTimeoutMs(ms: Long) { timeoutMs = ms }

    /**
     * The replacement config keeps its own width, height and texture settings until the next
     * onInputSizeChanged or onDraw writes into it.
     */
    fun setCameraConfig(config: GpuRenderGraph) { cameraConfig = config }

    /**
     * Stores twice the scale as the colour intensity; for example 0.5 becomes 1.0. The equality
     * check compares the already doubled value, so repeating the same scale writes nothing.
     */
    fun setRenderScale(scale: Float): FaceBeautyFilter2 {
        val targetValue = scale.toDouble() * 2.0
        if (targetValue == beautyParams.getColorIntensity()) return this
        beautyParams.setColorIntensity(targetValue)
        return this
    }

    /**
     * onDraw overwrites hasFaces on every frame before onDrawArraysPre reads it, so this value
     * lasts only until the next draw.
     */
    fun setFacesEnabled(hasFaceDetected: Boolean) {
        hasFaces = hasFaceDetected
    }

    /**
     * Disabling queues the session release on the GL thread through runOnDraw, while the flag
     * changes at once. Enabling releases nothing, and onDraw then uses the session again on later
     * frames.
     */
    fun setEnabledFlag(enable: Boolean) {
        if (!enable) runOnDraw {
            releaseSdkResources(this)
        }
        enabled = enable
    }

    fun setFaceDetectionEnabled(enabled: Boolean) {
        faceDetectionEnabled = enabled
    }

    fun clearFaceState() {

    }

    /**
     * Applies six option lists in a fixed order and then turns skin segmentation off. An exception
     * in any step is swallowed, which leaves the remaining lists and the skin-segmentation change
     * unapplied.
     */
    fun applyDefaultOptions() {
        try {
            applyOptionList(getResetOptions())
            applyOptionList(getDefaultOptions())
            applyOptionList(getFilterOptions())
            applyOptionList(getStickerOptionsList())
            applyOptionList(getSkinOptions())
            applyOptionList(getMakeupOptions())
            beautyParams.setEnableSkinSeg(false)
        } catch (_: Exception) {
        }
    }

    /**
     * An item is skipped if its key is missing from paramMap.
     */
    fun applyOptionList(options: ArrayList<BeautyItem>): Boolean {
        // 遍历选项列表，更新滤镜参数值
        // 返回值总是 false
        val optionsIter = options.iterator()
        while (optionsIter.hasNext()) {
            val item = optionsIter.next()
            // 根据参数 ID 获取参数配置，如果存在则更新滤镜值
            val paramId = item.key
            val param = paramMap[paramId]
            // Lookups of unknown names return 0.0, and setFilterValue ignores unknown names. So a
            // key missing from the filter maps is never written, even when its standard value is
            // non-zero.
            if (param != null && getFilterValue(paramId) != param.standard) {
                setFilterValue(paramId, param.standard)
            }
        }
        return false
    }

    /**
     * Configures the face processor first and then passes beautyParams to the SDK manager. Both
     * the blocking start-up path and onConfigResult run this step.
     */
    private fun applyFaceConfig() {

        // 配置人脸检测器
        FURenderInitHelper.configureFaceAiProcessor(faceProcessor)
        // 设置初始美颜参数
        sdkManager.setStickerModule(beautyParams)
    }

    fun getStickerOptionsList(): ArrayList<BeautyItem> = stickerOptions

    fun getMakeupOptions(): ArrayList<BeautyItem> = makeupOptions

    fun getTimeoutMs() = timeoutMs

    fun getCameraConfig() = cameraConfig

    /**
     * getBeautyParamsCopy below returns this same object, so changes made through either one are
     * visible to this filter.
     */
    fun getBeautyParams() = beautyParams

    fun getProcessorType() = FaceTrackerProcessorType.FACE_PROCESSOR

    fun getBeautyParamsCopy(): FaceBeautyState = beautyParams

    fun getFilterMap(): Map<String, LevelValue> = filterMap

    fun getBeautyFilterMap(): Map<String, LevelSetter> = beautyFilterMap

    fun getFaceDetectedLiveData(): MutableLiveData<Boolean> = faceDetectedLiveData

    fun getFaceProcessor(): BeautyConfigHolder = faceProcessor

    fun getSdkManager(): RenderKitManager = sdkManager

    fun getParamMap(): HashMap<String, ModelAttributes> = paramMap

    fun getSkinOptions(): ArrayList<BeautyItem> = skinOptions

    fun getFilterOptions(): ArrayList<BeautyItem> = filterOptions

    /**
     * Reads the flag stored on cameraConfig's input config; updateFaceCount returns early while it
     * is true.
     */
    fun isTeethWhitening(): Boolean = cameraConfig.getInputConfig().isTeethWhitening()

    /**
     * Returns 0.0 both for unknown names and for a map entry whose value is null.
     */
    fun getFilterValue(filterName: String): Double = if (filterMap.containsKey(filterName)) {
        filterMap[filterName]?.getValue() ?: 0.0
    } else {
        0.0
    }

    /**
     * Uses postValue, so it can be called from the GL thread. For face counts 0, 2, 3, 0 it posts
     * true, true and then false, because a change from one non-zero count to another still posts.
     */
    fun updateFaceCount() {
        // 如果未启用人脸检测，直接返回
        if (!faceDetectionEnabled || isTeethWhitening())
            return

        // 获取当前人脸数量
        val currentFaceCount = faceProcessor.getFaceCount()

        // 只有人脸数量发生变化时才更新 LiveData
        if (faceCount != currentFaceCount) {
            // 更新内部人脸数量
            faceCount = currentFaceCount

            // 通知观察者人脸是否存在的变化
            faceDetectedLiveData.postValue(currentFaceCount > 0)
        }
    }

    fun getResetOptions(): ArrayList<BeautyItem> = resetOptions

    fun getDefaultOptions(): ArrayList<BeautyItem> = defaultOptions

    /**
     * Unknown names are ignored without any error.
     */
    fun setFilterValue(filterName: String, level: Double) {
        if (beautyFilterMap.containsKey(filterName)) {
            beautyFilterMap[filterName]?.setValue(level)
        }
    }

    fun isFaceDetectionEnabled(): Boolean = faceDetectionEnabled

    fun isEnabled(): Boolean = enabled

    fun hasFacesDetected(): Boolean = hasFaces

    /**
     * Like every single-field setter below, this converts the Float to Double, writes only when
     * the value differs, and returns this for chaining. The field written is the one named in the
     * beautyParams calls. Because 0.1f converts to 0.10000000149011612, it never matches a stored
     * 0.1.
     */
    fun setFaceSlim(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getCheekNarrowIntensity()) {
            return this
        } else {
            beautyParams.setCheekNarrowIntensity(d)
            return this
        }
    }

    /**
     * Skips the write when the flag already matches; applyDefaultOptions also sets this same
     * skin-segmentation flag to false.
     */
    fun setFaceFlag(z: Boolean): FaceBeautyFilter2 {
        if (z == beautyParams.getEnableSkinSeg()) {
            return this
        } else {
            beautyParams.setEnableSkinSeg(z)
            return this
        }
    }

    fun setEyeScale(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getEyeBrightIntensity()) {
            return this
        } else {
            beautyParams.setEyeBrightIntensity(d)
            return this
        }
    }

    fun setCheekScale(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getEyeCircleIntensity()) {
            return this
        } else {
            beautyParams.setEyeCircleIntensity(d)
            return this
        }
    }

    fun setJawScale(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getEyeEnlargingIntensity()) {
            return this
        } else {
            beautyParams.setEyeEnlargingIntensity(d)
            return this
        }
    }

    fun setNoseScale(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getEyeHeightIntensity()) {
            return this
        } else {
            beautyParams.setEyeHeightIntensity(d)
            return this
        }
    }

    fun setLipScale(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getEyeLidIntensity()) {
            return this
        } else {
            beautyParams.setEyeLidIntensity(d)
            return this
        }
    }

    fun setBrightness(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getEyeRotateIntensity()) {
            return this
        } else {
            beautyParams.setEyeRotateIntensity(d)
            return this
        }
    }

    fun setContrast(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getEyeSpaceIntensity()) {
            return this
        } else {
            beautyParams.setEyeSpaceIntensity(d)
            return this
        }
    }

    fun setSaturation(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getFaceThreeIntensity()) {
            return this
        } else {
            beautyParams.setFaceThreeIntensity(d)
            return this
        }
    }

    /**
     * Writes the same filter-intensity field as setFilterIntensityValue further down.
     */
    fun setSharpness(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getFilterIntensity()) {
            return this
        } else {
            beautyParams.setFilterIntensity(d)
            return this
        }
    }

    fun setFilterName(str: String): FaceBeautyFilter2 {
        if (str == beautyParams.getFilterName()) {
            return this
        } else {
            beautyParams.setFilterName(str)
            return this
        }
    }

    fun setWhitening(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getForHeadIntensity()) {
            return this
        } else {
            beautyParams.setForHeadIntensity(d)
            return this
        }
    }

    fun setBlur(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getLipThickIntensity()) {
            return this
        } else {
            beautyParams.setLipThickIntensity(d)
            return this
        }
    }

    fun setSkinTone(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getLongNoseIntensity()) {
            return this
        } else {
            beautyParams.setLongNoseIntensity(d)
            return this
        }
    }

    fun setSkinSmooth(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getLowerJawIntensity()) {
            return this
        } else {
            beautyParams.setLowerJawIntensity(d)
            return this
        }
    }

    fun setFaceShape(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getMouthIntensity()) {
            return this
        } else {
            beautyParams.setMouthIntensity(d)
            return this
        }
    }

    fun setBigEyes(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getNoseIntensity()) {
            return this
        } else {
            beautyParams.setNoseIntensity(d)
            return this
        }
    }

    /**
     * Writes nine fields from one level without any equality checks. For example, 0.4 gives
     * clarity 0.2, blur 1.2, colour and red 0.8, and 0.4 for the other five fields.
     */
    fun setPresetLevel(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        beautyParams.setEyeEnlargingIntensity(d)
        beautyParams.setClarityIntensity(d / 2.0)
        beautyParams.setBlurIntensity(6.0 * d / 2.0)
        beautyParams.setColorIntensity(d * 2.0)
        beautyParams.setNoseIntensity(d)
        beautyParams.setRedIntensity(d * 2.0)
        beautyParams.setEyeBrightIntensity(d)
        beautyParams.setSharpenIntensity(d)
        beautyParams.setToothIntensity(d)
        return this
    }

    /**
     * Stored on the current cameraConfig, so replacing the config through setCameraConfig drops
     * this setting.
     */
    fun setTeethWhitening(z: Boolean) {
        cameraConfig.getInputConfig().setTeethWhitening(z)
    }

    fun setHighlight(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getPhiltrumIntensity()) {
            return this
        } else {
            beautyParams.setPhiltrumIntensity(d)
            return this
        }
    }

    /**
     * Stores twice the input as the red intensity, matching the factor that setPresetLevel uses;
     * for example 0.3 becomes 0.6.
     */
    fun setShadow(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble() * 2.0
        if (d == beautyParams.getRedIntensity()) {
            return this
        } else {
            beautyParams.setRedIntensity(d)
            return this
        }
    }

    fun setVignette(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getRemoveLawPatternIntensity()) {
            return this
        } else {
            beautyParams.setRemoveLawPatternIntensity(d)
            return this
        }
    }

    fun setGrain(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getRemovePouchIntensity()) {
            return this
        } else {
            beautyParams.setRemovePouchIntensity(d)
            return this
        }
    }

    fun setHueShift(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getSharpenIntensity()) {
            return this
        } else {
            beautyParams.setSharpenIntensity(d)
            return this
        }
    }

    fun setAlpha(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getSmileIntensity()) {
            return this
        } else {
            beautyParams.setSmileIntensity(d)
            return this
        }
    }

    fun setChinScale(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getToothIntensity()) {
            return this
        } else {
            beautyParams.setToothIntensity(d)
            return this
        }
    }

    /**
     * Stores six times the input as the blur intensity; for example 0.5 becomes 3.0.
     * setPresetLevel uses 3 × level for the same field.
     */
    fun setEyeBrightnessValue(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble() * 6.0
        if (d == beautyParams.getBlurIntensity()) {
            return this
        } else {
            beautyParams.setBlurIntensity(d)
            return this
        }
    }

    fun setEyeSizeValue(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getBrowSpaceIntensity()) {
            return this
        } else {
            beautyParams.setBrowSpaceIntensity(d)
            return this
        }
    }

    fun setFaceFlagValue(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getBrowThickIntensity()) {
            return this
        } else {
            beautyParams.setBrowThickIntensity(d)
            return this
        }
    }

    fun setFilterIntensityValue(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getFilterIntensity()) {
            return this
        } else {
            beautyParams.setFilterIntensity(d)
            return this
        }
    }

    fun setFaceDetectionValue(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getBrowHeightIntensity()) {
            return this
        } else {
            beautyParams.setBrowHeightIntensity(d)
            return this
        }
    }

    fun setFaceFilterValue(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getCheekShortIntensity()) {
            return this
        } else {
            beautyParams.setCheekShortIntensity(d)
            return this
        }
    }

    fun setFaceBeautyValue(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getCheekSmallIntensity()) {
            return this
        } else {
            beautyParams.setCheekSmallIntensity(d)
            return this
        }
    }

    fun setFaceSkinValue(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getClarityIntensity()) {
            return this
        } else {
            beautyParams.setClarityIntensity(d)
            return this
        }
    }

    fun setFaceEyeValue(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getCanthusIntensity()) {
            return this
        } else {
            beautyParams.setCanthusIntensity(d)
            return this
        }
    }

    fun setForeheadSize(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getCheekVIntensity()) {
            return this
        } else {
            beautyParams.setCheekVIntensity(d)
            return this
        }
    }

    fun setEyeSpacing(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getCheekBonesIntensity()) {
            return this
        } else {
            beautyParams.setCheekBonesIntensity(d)
            return this
        }
    }

    fun setLipThickness(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getChinIntensity()) {
            return this
        } else {
            beautyParams.setChinIntensity(d)
            return this
        }
    }

    fun setChinLength(f: Float): FaceBeautyFilter2 {
        val d = f.toDouble()
        if (d == beautyParams.getCheekThinningIntensity()) {
            return this
        } else {
            beautyParams.setCheekThinningIntensity(d)
            return this
        }
    }

    /**
     * Writes to the sticker module currently held by the SDK manager, not to beautyParams. If the
     * manager holds no module, nothing changes.
     */
    fun applyRandomFilter() {
        // 反射获取所有静态字段值
        val fields = FilterConstants.filterNames.javaClass.fields
        // Reads the public fields of the object's class; if there are none, nextInt(0) throws.
        val field = fields[Random.nextInt(fields.size)]
        // A null receiver only works for static fields, and the cast throws if the field's value
        // is not a String.
        val fieldValue = field.get(null) as String
        // Produces one of the values 0.00 to 0.99 in steps of 0.01.
        val filterIntensity = Random.nextInt(0, 100) / 100.0
        Log.e("test_", "=================name:${fieldValue}    filterIntensity:$filterIntensity")
        sdkManager.getStickerModule()?.apply {
            setFilterName(fieldValue)
            setFilterIntensity(filterIntensity)
        }
    }

    /**
     * Falls back to drawing the untouched frame when there is no texture, when the SDK has not
     * started successfully, or when the filter is disabled. In each of these cases hasFaces is
     * false, so onDrawArraysPre uploads the identity matrix.
     */
    override fun onDraw(textureId: Int, vertexBuffer: FloatBuffer?, texCoordBuffer: FloatBuffer?) {
        if (textureId == OpenGlUtils.NO_TEXTURE||sdkInitResult != 1||!enabled){
            hasFaces = false
            drawFrame(textureId, vertexBuffer, texCoordBuffer)
            return
        }
        // Reads the var once, so a setCameraConfig call during the frame cannot mix two configs
        // within it.
        val cameraConfig = cameraConfig
        cameraConfig.pipelineOption()?.setTextureId(textureId)
        // Creates a session from the config for every processed frame. A null output leads to
        // texture id 0 and the fallback branch.
        val sdkController = sdkManager.createSession(cameraConfig).output()
        val fuTexId = sdkController?.textureId()?:0
        // Ids 0 and 1 are treated as no usable output, so the original texture is drawn instead.
        if (fuTexId > 1){
            updateFaceCount()
            // The target is cleared only when the processed texture is drawn.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            hasFaces = true
            drawFrame(fuTexId, vertexBuffer, texCoordBuffer)
        }else{
            hasFaces = false
            drawFrame(textureId, vertexBuffer, texCoordBuffer)
        }
    }

    /**
     * A subclass can override this to change how the chosen texture is drawn; onDraw calls it on
     * every path.
     */
    open fun drawFrame(
        textureId: Int,
        vertexBuffer: FloatBuffer?,
        texCoordBuffer: FloatBuffer?,
    ) {
        super.onDraw(textureId, vertexBuffer, texCoordBuffer)
    }

    /**
     * Clearing configured before the reset means a second onDestroy does not reset the manager
     * again. faceCount returns to 0, so the next non-zero count posts true.
     */
    override fun onDestroy() {
        LogUtils2.logAll("test_FaceUnity","释放资源开始","isConfigureSuccess: $configured")
        if (configured) {
            configured = false
            sdkManager.reset()
        }
        super.onDestroy()
        faceCount = 0
        LogUtils2.logAll("test_FaceUnity","释放资源完成")
    }


    /**
     * Runs after hasFaces is set in onDraw, so the matrix always matches the texture drawn in the
     * same frame. With the default common-texture config, a processed frame is flipped so that t
     * becomes 1 − t.
     */
    override fun onDrawArraysPre() {
        val transformMatrix = if(hasFaces){
            val flash = cameraConfig.pipelineOption()?.textureType
            if (flash  == FuAdmTextureFlag.FU_ADM_FLAG_EXTERNAL_OES_TEXTURE) {
                when (cameraConfig.getInputConfig().cameraFacing()) {
                    CameraFacing.CAMERA_BACK -> backCameraMatrix
                    else -> frontCameraMatrix
                }
            } else {
                flippedMatrix
            }
        }else{
            identityMatrix
        }
        // 设置纹理坐标变换矩阵
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, transformMatrix, 0)
    }

    override fun onInit() {
        super.onInit()
        // The program exists only after super.onInit, so the uniform can be looked up only at this
        // point. If the lookup fails the location stays -1, and GL ignores uploads to location -1.
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix")
        // Drains every pending GL error, logging each one, so older errors do not get attributed
        // to later calls.
        var error = GLES20.glGetError()
        while (error != GLES20.GL_NO_ERROR) {
            Log.e("test_FaceUnity", "----------->glError : " + GLUtils.getEGLErrorString(error))
            error = GLES20.glGetError()
        }
        // Start-up failures are logged and not rethrown, so the filter keeps drawing original
        // frames.
        try {
            initFaceSdk()
        } catch (e: Exception) {
            LogUtils2.log("test_",e)
        }
        LogUtils2.log("test_","onInit end")
    }

    fun initFaceSdk() {
        // The -1 state is shared and never reset here, so a single failure disables every
        // instance.
        if (sdkInitResult ==  -1){
            LogUtils2.log("test_FaceUnity","FaceUnity SDK 初始化失败，请检查授权文件是否正确")
            return
        }

        // When asyncInit is false, start-up is left to the library's async call and its callback,
        // and configured is set to true before that callback runs.
        if (!asyncInit) {
            // 清理状态
            clearFaceState()
            FURenderInitHelper.initLibraryAsync(AppUtils.getApplication(),   ::onConfigResult)
            configured = true

        } else {
            //非异步
            if (sdkInitResult == 0){
                // Blocks the calling thread until the library start-up finishes. A failed Result
                // counts as false and stores -1.
                sdkInitResult = runBlocking { FURenderInitHelper.initLibraryCatching(AppUtils.getApplication()) }.getOrDefault(false).run {
                    if (this){
                        1
                    }else{
                        -1
                    }
                }
                if (sdkInitResult ==  -1){
                    return
                }
            }

            // Runs on every blocking start-up, even when sdkInitResult was already 1 from another
            // instance.
            applyFaceConfig()
            val deferred = FURenderInitHelper.invokeUpdateCustomUnit(beautyParams)
            // Waits up to timeoutMs for the custom-unit update, or a fixed 300 ms when there is
            // none. A timeout is ignored and configured still becomes true.
            runBlocking {
                if (deferred != null) {
                    withTimeoutOrNull(timeoutMs) { deferred.await() }
                } else {
                    delay(300L)
                }
            }
            configured = true
        }
    }

    /**
     * Applies the face config even when start-up failed, but onDraw skips the session while
     * sdkInitResult is -1.
     */
    private fun onConfigResult(result: Result<Boolean>) {
        sdkInitResult  =  if (result.isSuccess) 1 else -1
        applyFaceConfig()
    }

    /**
     * Writes the size into the current cameraConfig, which the session receives on the next
     * onDraw.
     */
    override fun onInputSizeChanged(width: Int, height: Int) {
        cameraConfig.width = width
        cameraConfig.height = height
    }
}
