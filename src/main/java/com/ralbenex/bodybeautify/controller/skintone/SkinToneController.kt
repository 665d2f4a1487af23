package com.ralbenex.bodybeautify.controller.skintone

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.collection.mutableIntFloatMapOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

import com.ralbenex.body.R
import com.ralbenex.bodybeautify.controller.skintone.ui.SkinToneActionHolder
import com.ralbenex.commont.liveeventbus.MessageBus
import com.tencent.mmkv.MMKV

import java.util.UUID

import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.BackgroundSource
import unnamed.BitmapCache
import unnamed.BitmapProcessor
import unnamed.CanvasView
import unnamed.ControllerHost
import unnamed.FloatRangeParameter
import unnamed.Haptics
import unnamed.HsvColor
import unnamed.LogUtils2
import unnamed.ProgressStateFactory
import unnamed.SegmenterOptionsFactory
import unnamed.SkinColorConfig
import unnamed.SkinColorMask
import unnamed.SkinToneDetector
import unnamed.SkinToneTaskParam
import unnamed.SkinToneTheme
import unnamed.SkinWarmthFilter
import unnamed.ToastUtils

/**
 * 肤色状态控制器
 */
class SkinToneController(
    private val context: Context,
    private val scope: CoroutineScope,
    private val glHelper: Lazy<OffScreenGLSurfaceHelper>,
    private val maskProcessor: Lazy<BitmapProcessor>,
    private val sourceBitmap: Lazy<Bitmap?>
) : ControllerHost, SkinToneDetector, BackgroundSource {

    private val defaultConfig: SkinColorConfig = SegmenterOptionsFactory.defaultOptions()
    private val selectedOption = mutableStateOf<SkinToneOption?>(null)
    /**
     * 肤色配置界面：选择并确认后保存到磁盘持久化的选项
     */
    private val savedOptionState: MutableState<SkinToneOption?> = mutableStateOf(saved)
    /**
     * Values are kept per option colour (its identity, as for its cached tile), so switching options does not lose slider positions.
     */
    private val strengthByOption = mutableIntFloatMapOf()
    private val intensityByOption = mutableIntFloatMapOf()
    private val strength = mutableFloatStateOf(defaultConfig.strength)
    private val intensity = mutableFloatStateOf(defaultConfig.intensity)
    private val processing = mutableStateOf(false)
    private val showMask = mutableStateOf(false)

    /**
     * 尚未确认保存的肤色选择
     */
    private var pendingOption: SkinToneOption? = null
    /**
     * 当前是否处于"等待用户确认选择"状态
     */
    private val awaitingConfirm = mutableStateOf(false)

    /** 色调渐变条当前选中色，初始为磁盘持久化的肤色 ARGB */
    private val tonePicked: MutableState<HsvColor> = mutableStateOf(HsvColor(savedOptionState.value?.color ?: Color.WHITE))
    /**
     * 蒙版准备流程的当前状态
     */
    private val _uiState = mutableStateOf<ModelState>(ModelState.Idle)
    private val processor = ToneProcessor()
    private val showLoading = mutableStateOf(false)
    private val showBlocking = mutableStateOf(false)

    /**
     * 预览阶段：0=预览未就绪, 1=效果关闭, 2=效果开启
     */
    private val progressStage = mutableIntStateOf(0)

    val sliderRange = FloatRangeParameter(
        default = 104f,
        from = 40f,
        to = 300f,
        displayFrom = 1f,
        displayTo = 100f,
        origin = Float.NaN
    )

    val presetRange = FloatRangeParameter(
        default = 50f,
        from = 0f,
        to = 100f,
        displayFrom = 0f,
        displayTo = 100f,
        origin = Float.NaN
    )

    private val sliderValue = mutableFloatStateOf(sliderRange.default)

    private val presetValue = mutableFloatStateOf(presetRange.default)

    internal val renderer = SkinToneTheme(
        scope = scope,
        glHelper = glHelper
    )

    internal val uiHelper: SkinToneActionHolder = SkinToneActionHolder()

    /** 宿主 CanvasView 引用，供内部操作使用 */
    private var hostView: CanvasView? = null

    private var skinMask: SkinColorMask? = null
    private var cachedResult: SkinToneResult? = null
    private var previewEnabled = false
    var onCompleted: (() -> Unit)? = null
    private var enabled = false

    /** 视图尚未绑定时记录，待绑定后再开始预览 */
    private var deferredPreview = false

    /**
     * 蒙版每次变更时递增的版本号
     */
    private var revision = 0L

    val options: List<SkinToneOption> = SkinToneOption.presets()

    private val defaultStrengthRange = FloatRangeParameter(
        default = 0.3f,
        from = 0f,
        to = 0.5f,
        displayFrom = 0f,
        displayTo = 100f,
        origin = Float.NaN
    )

    /**
     * The range is centered on 0, so positive and negative adjustments map to -100 to 100.
     */
    private val defaultLightnessRange = FloatRangeParameter(
        default = 0f,
        from = -1f,
        to = 1f,
        displayFrom = -100f,
        displayTo = 100f,
        origin = 0f
    )

    val savedOption: SkinToneOption?
        get() = savedOptionState.value

    val pickedTone: HsvColor
        get() = tonePicked.value

    val strengthValue: Float
        get() = strength.floatValue

    val intensityValue: Float
        get() = intensity.floatValue

    val modelState: ModelState
        get() = _uiState.value

    val currentOption: SkinToneOption?
        get() = selectedOption.value

    val previewStage: Int
        get() = progressStage.intValue

    val isAwaitingConfirm: Boolean
        get() = awaitingConfirm.value

    /**
     * With no option selected, the default 0 to 0.5 range applies.
     */
    val strengthRange: FloatRangeParameter
        get() = selectedOption.value?.intensityRange ?: defaultStrengthRange

    val lightnessRange: FloatRangeParameter
        get() = selectedOption.value?.warmthRange ?: defaultLightnessRange

    /** 预览是否就绪（蒙版已生成 + 选中肤色） */
    val isPreviewReady: Boolean
        get() = skinMask != null && selectedOption.value != null && strength.floatValue > 0.001f

    fun isProcessing(): Boolean = processing.value

    fun applyRange(source: Int) = processor.applyRange(source)

    fun resetProcessor() = processor.reset()

    /**
     * 已在等待确认时提交待确认项，否则进入等待确认状态
     */
    fun toggleConfirm() {
        if (awaitingConfirm.value) {
            commitPending()
            return
        }
        // Any earlier pick is dropped on entering the confirm state, so only tones chosen after
        // this point can be committed.
        pendingOption = null
        awaitingConfirm.value = true
    }

    /**
     * 准备皮肤蒙版：已有蒙版时直接刷新渲染，否则对输入图执行分割并处理结果。
     */
    suspend fun prepareSkinMask(launcher: ActivityResultLauncher<IntentSenderRequest>) {
        // An existing mask skips segmentation entirely.
        if (skinMask != null) {
            _uiState.value = ModelState.Idle
            updateRender()
            return
        }
        val bitmap = sourceBitmap.value
        if (bitmap == null || bitmap.isRecycled) {
            _uiState.value = ModelState.Idle
            return
        }
        val outcome = processor.prepare(
            context = context,
            source = bitmap,
            isSkinTone = true,
            processor = maskProcessor,
            launcher = launcher
        ) { status ->
            LogUtils2.d("SkinToneState", "prepareSkinMask status = $status")
            // The state is written only when it changes, which avoids needless state updates.
            if (_uiState.value != status) _uiState.value = status
        }

        // Partial and Ready are handled alike; when success is null, no mask is stored and the
        // state stays as the callback last set it.
        when (outcome) {
            is PrepareOutcome.Partial -> outcome.success?.let { onPrepareResult(it) }
            is PrepareOutcome.Ready -> outcome.success?.let { onPrepareResult(it) }
            // Cancellation resets to Idle and still reports completion to the caller.
            PrepareOutcome.Cancelled -> {
                _uiState.value = ModelState.Idle
                onCompleted?.invoke()
            }
        }
    }

    fun createSnapshot(cache: BitmapCache): SkinToneEffect.EffectData {
        // If caching throws, the snapshot is built without a mask token, just as when there is no
        // mask.
        val maskToken = try {
            skinMask?.let { mask ->
                UUID.randomUUID().toString().also { token -> cache.put(token, mask.bitmap) }
            }
        } catch (e: Exception) {
            null
        }
        return SkinToneEffect.EffectData(
            config = buildAdjustments(),
            maskKey = maskToken
        )
    }

    fun dispatchPreview() {
        if (!isBlocking() || hostView == null) return
        launchInScope { hostView?.reloadHistory() }
    }

    fun updateRender() {
        updateProgressStage()
        if (skinMask != null) hostView?.enqueueRender()
    }

    fun saveSavedOption() {
        saved = savedOption
    }

    override fun isPreviewEnabled(): Boolean = previewEnabled

    fun setEnabledState(value: Boolean, force: Boolean = false) {
        if (force || enabled != value) {
            enabled = value
            // Enabled shows the rendered effect, disabled the original image.
            if (value) hostView?.hideOriginal() else hostView?.showOriginal()
        }
    }

    override fun setLoadingState(loading: Boolean, blocking: Boolean) {
        showLoading.value = loading
        showBlocking.value = blocking
    }

    override fun isLoading(): Boolean = showLoading.value

    /**
     * getOrPut stores the initial value, so later reads return the same value until putStrength
     * overwrites it.
     */
    fun getStrengthFor(option: SkinToneOption): Float =
        strengthByOption.getOrPut(option.color) { option.intensityRange.default }

    fun putStrength(option: SkinToneOption, value: Float) {
        strengthByOption[option.color] = value
    }

    override fun getPresetValue(): Float = presetValue.floatValue

    fun getIntensityFor(option: SkinToneOption): Float =
        intensityByOption.getOrPut(option.color) { option.warmthRange.default }

    fun putIntensity(option: SkinToneOption, value: Float) {
        intensityByOption[option.color] = value
    }

    override fun getSliderValue(): Float = sliderValue.floatValue

    fun updateSavedOption(option: SkinToneOption) {
        savedOptionState.value = option
    }

    override fun isBlocking(): Boolean = showBlocking.value

    fun updateStrength(value: Float) {
        // The range follows the selected option, so the same value may clamp differently after
        // switching options.
        val clamped = value.coerceIn(strengthRange.from, strengthRange.to)
        // An unchanged value causes no map write and no re-render.
        if (strength.floatValue == clamped) return
        strength.floatValue = clamped
        selectedOption.value?.let { putStrength(it, clamped) }
        updateRender()
    }

    override fun onStateChanged() {
        // The revision is paired with the adjustments in detectSkinTone, so each task parameter
        // records which mask version it was built for.
        revision++
        updateRender()
    }

    override fun isShowMask(): Boolean = showMask.value

    fun setPreviewEnabled(value: Boolean) {
        previewEnabled = value
    }

    override fun isBusy(): Boolean = processing.value

    fun updatePresetValue(value: Float) {
        val clamped = value.coerceIn(presetRange.from, presetRange.to)
        if (presetValue.floatValue == clamped) return
        presetValue.floatValue = clamped
        hostView?.invalidate()
    }

    override suspend fun detectSkinTone(): SkinToneResult {
        // Once built, the result is reused until a new mask arrives, even if the source bitmap
        // changes.
        val existing = cachedResult
        if (existing != null) return existing

        val currentBitmap = sourceBitmap.value
            ?: return SkinToneResult.Failure(IllegalStateException("Input bitmap is null"))
        if (currentBitmap.isRecycled) {
            return SkinToneResult.Failure(IllegalStateException("Input bitmap is recycled"))
        }

        val mask = skinMask
            ?: return SkinToneResult.Failure(IllegalStateException("Skin mask is null"))

        return SkinToneResult.Success(
            glHelper.value,
            currentBitmap,
            mask,
            SkinWarmthFilter()
        ).also { cachedResult = it }
    }

    fun updateSliderValue(value: Float) {
        val clamped = value.coerceIn(sliderRange.from, sliderRange.to)
        if (sliderValue.floatValue == clamped) return
        sliderValue.floatValue = clamped
        hostView?.invalidate()
    }

    override fun getBackgroundBitmap(): Bitmap? = skinMask?.bitmap

    /** 立即选中并应用 */
    fun selectOption(option: SkinToneOption?) {
        // 先提交当前等待确认的颜色
        commitPending()
        applySelected(option)
    }

    /**
     * 在主线程读取当前肤色调整参数与版本号，生成 [SkinToneTaskParam]。
     *
     * @param result     待处理的肤色结果数据对象
     * @return 肤色任务的参数对象
     */
    override suspend fun detectSkinTone(result: SkinToneResult): SkinToneTaskParam {
        // 在主线程上读取，保证对界面状态的访问是线程安全的
        return withContext(Dispatchers.Main.immediate) {
            SkinToneTaskParam(
                buildAdjustments(),
                revision
            )
        }
    }

    /** 执行实际选中与渲染 */
    fun applySelected(option: SkinToneOption?) {
        // Reselecting the same option does nothing, not even a render.
        if (selectedOption.value == option) return
        selectedOption.value = option
        if (option != null) {
            // Each option restores its own remembered values; the first visit uses the option's
            // range initial values.
            strength.floatValue = getStrengthFor(option)
            intensity.floatValue = getIntensityFor(option)
        }
        updateRender()
    }

    fun attachView(view: CanvasView) {
        hostView = view
        // Passing force reapplies the current flag to the newly attached view; without it the
        // unchanged flag would be skipped.
        setEnabledState(enabled, true)
        updateRender()
        // A preview requested before any view was attached is started here.
        if (deferredPreview) {
            deferredPreview = false
            startPreview()
        }
    }

    fun updateIntensity(value: Float) {
        val clamped = value.coerceIn(lightnessRange.from, lightnessRange.to)
        if (intensity.floatValue == clamped) return
        intensity.floatValue = clamped
        selectedOption.value?.let { putIntensity(it, clamped) }
        updateRender()
    }

    fun markActive() {
        // At stage 0 nothing happens, so the effect cannot be switched on before the preview is
        // ready.
        if (progressStage.intValue == 0) return
        progressStage.intValue = 2
        Haptics.vibrate(100L)
        setEnabledState(true)
    }

    fun buildAdjustments(): SkinColorConfig {
        val adjustments = SkinColorConfig()
        val option = selectedOption.value
        // Without an option the config is returned disabled and no values are filled in.
        if (option == null) {
            adjustments.enabled = false
            return adjustments
        }
        ProgressStateFactory.fill(
            outAdjustments = adjustments,
            option = option,
            strengthValue = strength.floatValue,
            intensityValue = intensity.floatValue
        )
        return adjustments
    }

    fun finishAndApply(): Boolean {
        // Returns false when no mask edit is in progress, so callers can tell whether anything was
        // finished.
        if (!isProcessing()) return false
        finishProcessing(apply = true)
        return true
    }

    fun finishCancel(): Boolean {
        if (!isProcessing()) return false
        finishProcessing(apply = false)
        return true
    }

    fun updateProgressStage() {
        // The effect can never stay enabled at stage 0; stage 1 or 2 mirrors the enabled flag.
        if (!isPreviewReady) {
            progressStage.intValue = 0
            setEnabledState(false)
            return
        }
        progressStage.intValue = if (!enabled) 1 else 2
    }

    /**
     * 选择色调渐变条的色值：写入 [tonePicked]，把颜色生成一个肤色 [SkinToneOption]
     * 记为 [pendingOption] 并应用。
     */
    fun selectTone(tone: HsvColor) {
        tonePicked.value = tone
        val picked = SkinToneOption.fromColor(tone)
        pendingOption = picked
        applySelected(picked)
    }

    fun toggleShowMask() {
        showMask.value = !showMask.value
        hostView?.invalidate()
    }

    /** 控制预览背景的显示 */
    fun setPreviewVisible(visible: Boolean) {
        if (isPreviewEnabled() != visible) {
            setPreviewEnabled(visible)
            hostView?.invalidate()
        }
    }

    fun scheduleAnalyze() {
        if (!isLoading()) return
        if (hostView == null) return
        launchInScope { hostView?.updateHistory() }
    }

    /**
     * 将等待确认的选择提交为已保存项。
     */
    private fun commitPending() {
        awaitingConfirm.value = false
        val picked = pendingOption ?: return
        pendingOption = null
        // This must be read before updateSavedOption, which makes savedOption non-null; the
        // delayed action runs only on the first save.
        val needResetRing = savedOption == null
        updateSavedOption(picked)
        if (needResetRing) {
            uiHelper.schedule { action ->
                delay(10.milliseconds)
                action()
            }
        }
    }

    private fun onLaunchCompleted(t: Throwable?) {
        MessageBus.INSTANCE.hideLoad()
    }

    private fun launchInScope(block: suspend () -> Unit) {
        MessageBus.INSTANCE.showLoad(null, false)
        // invokeOnCompletion runs whether the block finishes, fails or is cancelled, so the busy
        // flag is always cleared.
        scope.launch {
            block()
        }.invokeOnCompletion(::onLaunchCompleted)
    }

    private fun onSkinMaskReady() {
        // With no option chosen, the first preset is used; an empty list leaves it null and
        // startPreview then returns early.
        if (selectedOption.value == null) {
            applySelected(options.firstOrNull())
        }
        if (hostView == null) {
            deferredPreview = true
            return
        }
        startPreview()
    }

    fun startPreview() {
        val view = hostView ?: return
        // The processing flag prevents re-entry; it stays set until finishProcessing clears it.
        if (selectedOption.value == null || skinMask == null || processing.value) return
        processing.value = true
        view.setBackgroundFill(this, Color.RED)
    }

    private fun compositeBitmaps(maskBitmap: Bitmap, previewBitmap: Bitmap) {
        val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        val canvas = Canvas(maskBitmap)
        // The mask is rewritten in place: clear it, draw the edited preview, then SRC_IN with
        // white keeps each pixel's alpha and sets its color to white.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvas.drawBitmap(previewBitmap, 0f, 0f, paint)
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN)
    }

    fun markIdle() {
        // As in markActive, stage 0 is left untouched.
        if (progressStage.intValue == 0) return
        progressStage.intValue = 1
        setEnabledState(false)
    }

    /**
     * 保存分割得到的蒙版，并按结果状态开始预览或提示检测失败
     */
    private fun onPrepareResult(success: ModelState.Ready) {

        skinMask = success.mask
        // A new mask makes any earlier result stale, so the next detectSkinTone() builds a new one.
        cachedResult = null
        // The mask is kept for both statuses; status 1 starts the preview, status 2 only shows the
        // detection-failed toast, and other values just render.
        when (success.status) {
            1 -> onSkinMaskReady()
            2 -> ToastUtils.show(R.string.skin_tone_detection_failed_des)
        }

        updateRender()
    }

    fun finishProcessing(apply: Boolean) {
        if (!processing.value) return
        processing.value = false
        // The mask is composited and the revision bumped only when the view returns a bitmap.
        val previewBitmap = hostView?.renderBitmap(apply)
        if (previewBitmap != null) {
            skinMask?.bitmap?.let { compositeBitmaps(it, previewBitmap) }
            onStateChanged()
        }
    }

    companion object {
        /** 肤色配置界面：选择并确认后保存到磁盘持久化的选项 key */
        const val SKIN_TONE_OPTION_KEY = "skin_tone_custom_option"

        /**
         * 肤色配置界面：选择并确认后保存到磁盘持久化的选项
         */
        private var saved: SkinToneOption?
            get() {
                // A stored 0 is read back as "no saved option", so a color whose ARGB value is 0
                // cannot be told apart from nothing saved.
                val value = MMKV.defaultMMKV().decodeInt(SKIN_TONE_OPTION_KEY, 0)
                return if (value == 0) null else SkinToneOption.fromColor(HsvColor(value))
            }
            set(value) {
                // Assigning null writes nothing, so the previously persisted color stays on disk.
                value?.let {
                    val color = it.color
                    MMKV.defaultMMKV().encode(SKIN_TONE_OPTION_KEY, color)
                }
            }
    }
}
