/*
 * Hosts a CameraX PreviewView driven by a LifecycleCameraController and draws an overlay
 * (gridView) on top through a proxy view. A GPUImageEffect holding a FaceUnityFilter is attached
 * to the controller, so preview and capture pass through that filter. Callers must call
 * initWithLifecycleOwner first: bindCamera attaches the effect, lays out the preview, sets
 * initialized, and once the controller's initialization future completes, picks a lens and binds
 * to the lifecycle. Camera switches run as one cameraJob at a time: mask the preview with a
 * bitmap, switch, wait for the filter, then clear the mask. CameraXDataGroup holds the shared
 * aspect ratio, size and lens state and the LiveData that callers observe.
 */
package com.ralbenex.beautycamera.widget.beauty.cameraX

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.util.Rational
import android.util.Size
import android.widget.FrameLayout
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.resolutionselector.ResolutionFilter
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.core.util.Consumer
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.ralbenex.beautycamera.widget.beauty.BeautyCameraView
import com.ralbenex.codeutils.ThreadUtils
import com.ralbenex.fu.data.source.FaceBeautyParametersBean
import com.google.common.util.concurrent.ListenableFuture
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.math.roundToInt
import unnamed.AdaptiveUiListener
import unnamed.BeautyCameraController
import unnamed.CameraOverlay
import unnamed.AppFeatures
import unnamed.BeautyParamStore
import unnamed.BeautyParamsController
import unnamed.FaceUnityFilter
import unnamed.FileUtils
import unnamed.LogUtils
import unnamed.ToastUtils
import unnamed.VipManager
import unnamed.ViewSizeHelper
import unnamed.ViewTreeUtils

/**
 * Also reports effect errors as a Consumer<Throwable>, chooses capture and preview sizes as a
 * ResolutionFilter, and relays out the preview when adaptive UI values change.
 */
@SuppressLint("ClickableViewAccessibility")
class BeautyCameraXView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet), Consumer<Throwable>,
    BeautyParamsController.Listener, ResolutionFilter, BeautyCameraController,
    AdaptiveUiListener {

    /**
     * One filter instance is shared by the effect, the beauty toggle, snapshots and the waits
     * after a camera switch.
     */
    private val gpuImageFaceUnityFilter: FaceUnityFilter by lazy {
        FaceUnityFilter()
    }

    val faceBeautyDataFactory: BeautyParamsController by lazy {
        BeautyParamsController(this)
    }

    /**
     * errorListener = this routes effect errors into accept. releaseCameraAsync swaps in
     * passThroughFilter, and bindCamera puts this filter back.
     */
    private val gpuImageEffect: GPUImageEffect by lazy {
        GPUImageEffect(errorListener = this).apply {
            setFilter(gpuImageFaceUnityFilter)
        }
    }

    private val passThroughFilter = GPUImageFilter()

    private val previewView = PreviewView(context)

    /**
     * Fills the whole view and forwards to gridView. onAttachedToWindow sets the proxy again after
     * a reattach.
     */
    private val proxyView = NonTouchProxyView(context)

    private val gridView = CameraOverlay(this)

    private val cameraController = LifecycleCameraController(context)

    private val cameraXDataGroup by lazy {
        CameraXDataGroup()
    }

    /**
     * Property initializers written below this block (cameraJob, initialized, savedBeautyParams,
     * landscape) run after it, so this block must not depend on their values.
     */
    init {
        // Beauty values are synced with the VIP state before refreshBeautyState, so the first
        // published beauty state reflects the synced values.
        faceBeautyDataFactory.syncBeautyValues(VipManager.getInstance().isVip())
        refreshBeautyState()
        addView(previewView)
        proxyView.setPaddingPercentage(0.0f)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        addView(proxyView, layoutParams)
        proxyView.proxy = gridView
        previewView.controller = cameraController
        // Touches reach gridView, and returning false lets the event keep propagating.
        previewView.setOnTouchListener { _, event ->
            gridView.handleTouchEvent(event)
            false // continue propagating the event
        }
        // Preview and capture share this selector, so both get their sizes from filter() below.
        val resolutionSelector = ResolutionSelector.Builder().setResolutionFilter(this).build()
        cameraController.previewResolutionSelector = resolutionSelector
        cameraController.imageCaptureResolutionSelector = resolutionSelector
    }

    /**
     * Mutable camera state shared by the view's methods, plus the LiveData that callers observe
     * through the observe* methods.
     */
    class CameraXDataGroup {
        val cameraInfoLiveData = MutableLiveData<CameraInfo>()

        val shortTypeLiveData = MutableLiveData<Int>(0)

        val beautyStateLiveData = MutableLiveData<Boolean>()

        val cameraInfoListLiveData = MutableLiveData<List<CameraInfo>>()

        /**
         * Numerator is width and denominator is height: calculateSize turns 3/4 into height = 4 *
         * width / 3.
         */
        var aspectRatio = Rational(3, 4)

        /**
         * Only seeds defaultAspectRatio, whose initializer runs after this one. Real values arrive
         * through onSizeChanged.
         */
        private var previewSize = Size(1080, 1920)

        /**
         * aspectRatio follows the view's own ratio only while it still equals the old default.
         * Example: default 1080/1920 (9/16) with aspectRatio 3/4; a resize to 1200x1600 makes the
         * default 3/4 and leaves aspectRatio unchanged. Had aspectRatio been 9/16, it would have
         * become 3/4 as well.
         */
        fun updatePreviewSize(size: Size) {
            val defaultPrevious = defaultAspectRatio
            previewSize = size
            defaultAspectRatio = Rational(size.width, size.height)
            if (aspectRatio == defaultPrevious) {
                aspectRatio = defaultAspectRatio
            }
        }

        var defaultAspectRatio = Rational(previewSize.width, previewSize.height)
            private set

        /**
         * When above 0, takePicture runs a countdown on gridView before capturing.
         */
        var takeDelaySecond = 0

        /**
         * Written from the bound camera by updateCameraInfo and read by getEnabledLensFacing as
         * the preferred lens on the next bindLens.
         */
        var lensFacing = 0
            private set

        fun updateLensFacing(lensFacing: Int) {
            this.lensFacing = lensFacing
        }
    }

    // Camera Controller methods
    fun initWithLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        // Nothing binds until an owner is stored, because bindCamera returns immediately without
        // one.
        this.lifecycleOwner = lifecycleOwner
        bindCamera()
    }

    /**
     * Becomes true only after bindCamera's coroutine has laid out the preview. releaseCamera,
     * releaseCameraAsync and a failed bindLens set it back to false.
     */
    fun isReady(): Boolean {
        return initialized && ::lifecycleOwner.isInitialized
    }

    fun onPreviewResumed() = Unit

    fun onPreviewPaused() = Unit

    override fun setBeautyParam(param: Int, level: Boolean) {
        super.setBeautyParam(param, level)
    }

    /**
     * Disabling saves the current config parameters and applies a fresh FaceBeautyParametersBean.
     * Enabling restores the saved set and clears it, so savedBeautyParams is non-null exactly
     * while beauty is off.
     */
    override fun onBeautyToggled(enabled: Boolean) {
        if (enabled) {
            val savedParams = savedBeautyParams
            if (savedParams != null) {
                BeautyParamStore.applyParams(BeautyParamsController.config, savedParams)
                savedBeautyParams = null
            }
        } else {
            if (isBeautyDefault()) {
                val defaultParams = FaceBeautyParametersBean()
                savedBeautyParams = BeautyParamStore.readParams(BeautyParamsController.config)
                BeautyParamStore.applyParams(BeautyParamsController.config, defaultParams)
            } else {
                // Parameters are already saved, so disabling again neither overwrites them nor
                // republishes the state.
                return
            }
        }
        // Publishes hasChangedBeauty after the parameters were swapped.
        refreshBeautyState()
    }

    override fun setBeautyLevel(level: Int) {
    }

    /**
     * BeautyParamsController.Listener callbacks are forwarded to the controller methods of the
     * same purpose.
     */
    override fun onLevelChanged(level: Int) = setBeautyLevel(level)

    override fun onEnabledChanged(enable: Boolean) = onBeautyToggled(enable)

    /**
     * Flipping this flag changes filtering on the running stream without rebinding the camera.
     */
    override fun setFaceUnityEnabled(isEnabled: Boolean) {
        gpuImageFaceUnityFilter.enabled = isEnabled
    }

    override fun isFaceUnityEnabled(): Boolean = gpuImageFaceUnityFilter.enabled

    /**
     * Before the camera is ready, block runs at once and synchronously. After that, it runs inside
     * a masked cameraJob.
     */
    fun runWhenReady(block: () -> Unit) {
        if (isReady().not()) {
            block.invoke()
            return
        }
        // A call made while a switch is still running is dropped, not queued.
        if (cameraJob?.isCompleted == false) return
        cameraJob = lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            try {
                showMask()
                block.invoke()
                // The 1 s delay plus a wait of up to 3000 ms for the filter keeps the mask over
                // the preview until filtered frames arrive.
                delay(1000.milliseconds)
                gpuImageFaceUnityFilter.waitForProcessing(3.seconds.inWholeMilliseconds)
            } catch (e: Exception) {
                AppFeatures.reportException(e)
            } finally {
                // The mask is removed even when the block or the wait throws.
                clearImage()
            }
        }
    }

    override fun setTakeDelaySecond(second: Int) {
        cameraXDataGroup.takeDelaySecond = second
    }

    override fun onFaceDetected(isDetected: Boolean) = Unit

    override fun onPinch(from: Float, to: Float) = Unit

    /**
     * postValue allows calls from any thread. Observers see only the latest of several quick
     * posts.
     */
    override fun setShortType(type: Int) {
        cameraXDataGroup.shortTypeLiveData.postValue(type)
    }

    override fun observeBeautyState(lifecycleOwner: LifecycleOwner, observer: Observer<Boolean>) {
        cameraXDataGroup.beautyStateLiveData.observe(lifecycleOwner, observer)
    }

    /**
     * Keeps sizes whose longer side is under 2000. Example: [1920x1080, 4032x3024] gives
     * [1920x1080]. If none qualify, all sizes come back ordered by ascending area, smallest first.
     */
    override fun filter(supportedSizes: List<Size>, rotation: Int): List<Size> {
        val filtered = supportedSizes.filter { maxOf(it.width, it.height) < 2000 }
        val result =
            if (filtered.isNotEmpty()) filtered else supportedSizes.sortedBy { it.width * it.height }
        LogUtils.log("filter supportedSizes:$supportedSizes filterSize:$result")
        return result.toMutableList()
    }

    override fun setFlashMode(flash: Int) {
        cameraController.imageCaptureFlashMode = flash
    }

    fun getImageCaptureFlashMode(): Int = cameraController.imageCaptureFlashMode

    val margins: Rect
        get() = gridView.margins

    /**
     * Returns null while the controller has no bound camera control.
     */
    override fun setExposureCompensationIndex(value: Int): ListenableFuture<Int>? =
        cameraController.cameraControl?.setExposureCompensationIndex(value)

    /**
     * Writes a JPEG to a temp file and returns its Uri. Before initialization it fails at once
     * without a countdown.
     */
    override suspend fun takePicture(): Result<Uri> {
        if (initialized.not()) return Result.failure(IllegalStateException("Camera not initialized"))
        if (cameraXDataGroup.takeDelaySecond > 0) {
            gridView.countDown(cameraXDataGroup.takeDelaySecond)
        }
        // Controller calls are made on the main thread, where LifecycleCameraController expects
        // them.
        return withContext(Dispatchers.Main) {
            val file = FileUtils.getTempFile(null, ".jpg")
            val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()
            suspendCoroutine<Result<Uri>> { continuation ->
                try {
                    // Runnable::run delivers the callback on whatever thread CameraX reports from.
                    // The callback only resumes the continuation.
                    cameraController.takePicture(
                        outputOptions,
                        Runnable::run,
                        ImageCaptureCallback(continuation)
                    )
                } catch (e: Exception) {
                    // A synchronous throw resumes with a failure, so the coroutine cannot stay
                    // suspended without a callback.
                    continuation.resume(Result.failure(e))
                }
            }
        }
    }

    /**
     * A valid new ratio is stored. NaN or zero resets to the default, or returns if the ratio
     * already is the default. Layout is redone only once an owner exists, because it needs the
     * owner's lifecycleScope.
     */
    override fun setAspectRatio(ratio: Rational) {
        if (ratio != cameraXDataGroup.aspectRatio) {
            if (!ratio.isNaN && !ratio.isZero) {
                cameraXDataGroup.aspectRatio = ratio
            } else {
                if (cameraXDataGroup.aspectRatio != cameraXDataGroup.defaultAspectRatio) {
                    cameraXDataGroup.aspectRatio = cameraXDataGroup.defaultAspectRatio
                } else {
                    return
                }
            }
            if (::lifecycleOwner.isInitialized) {
                lifecycleOwner.lifecycleScope.launch {
                    layoutPreview()
                }
            }
        }
    }

    /**
     * Writes only on a change, so repeated calls leave the grid untouched.
     */
    override fun setDrawGrid(isDraw: Boolean) {
        if (isDraw != gridView.isGridVisible) {
            gridView.isGridVisible = isDraw
        }
    }

    /**
     * Freezes the current preview frame under gridView as a mask while the camera changes.
     * clearImage removes it.
     */
    override suspend fun showMask() {
        if (!initialized) return
        runCatching {
            val bitmap = previewView.bitmap
            LogUtils.log("showMask bitmap:$bitmap", bitmap)
            // PreviewView.bitmap is null while no frame is shown. This return leaves showMask
            // itself through the inline runCatching.
            if (bitmap == null) return
            withContext(Dispatchers.Default) {
                bitmap
            }.let {
                gridView.showMaskImage(it)
            }
        }.onFailure {
            AppFeatures.reportException(it)
        }
    }

    /**
     * The provider's values feed getVisibleWidth and getVisibleHeight in layoutPreview.
     */
    fun setCameraPreviewViewLimitListener(provider: BeautyCameraView.PreviewSizeProvider) {
        previewSizeProvider = provider
    }

    /**
     * Clears only when the same provider is passed, so a newer registration survives an older
     * owner's cleanup.
     */
    fun removePreviewSizeProvider(provider: BeautyCameraView.PreviewSizeProvider) {
        if (previewSizeProvider == provider) {
            previewSizeProvider = null
        }
    }

    fun clearPreviewSizeProvider() {
        previewSizeProvider = null
    }

    /**
     * Selecting the camera already published is a no-op. Before the camera is ready, the selector
     * is applied directly without a mask or waiting.
     */
    override fun setCameraSelector(newCameraInfo: CameraInfo) {
        if (cameraXDataGroup.cameraInfoLiveData.value == newCameraInfo) return
        if (isReady().not()) {
            try {
                LogUtils.log("setCameraSelector:$newCameraInfo")
                cameraController.cameraSelector = newCameraInfo.cameraSelector
                updateCameraInfo(newCameraInfo)
            } catch (e: Exception) {
                AppFeatures.reportException(e)
            }
        } else {
            // Dropped while another switch job is still running.
            if (cameraJob?.isCompleted == false) return
            cameraJob = lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                try {
                    showMask()
                    try {
                        LogUtils.log("setCameraSelector:${newCameraInfo}")
                        cameraController.cameraSelector = newCameraInfo.cameraSelector
                        updateCameraInfo(newCameraInfo)
                    } catch (e: Exception) {
                        AppFeatures.reportException(e)
                    }
                    delay(1000.milliseconds)
                    gpuImageFaceUnityFilter.waitForProcessing(3.seconds.inWholeMilliseconds)
                } catch (e: Exception) {
                    AppFeatures.reportException(e)
                } finally {
                    clearImage()
                }
            }
        }
    }

    /**
     * The camera filter publishes every candidate camera list it sees to cameraInfoListLiveData
     * and keeps all of them. A lens that hasCamera rejects is ignored silently.
     */
    override fun setLensFacing(type: Int) {
        val selector =
            CameraSelector.Builder().requireLensFacing(type).addCameraFilter { cameraInfoList ->
                addCameraList(cameraInfoList)
            }.build()
        if (hasCamera(selector)) {
            try {
                LogUtils.log("setLensFacing:$type")
                cameraController.cameraSelector = selector
                // null makes updateCameraInfo read the controller's own cameraInfo.
                updateCameraInfo(null)
            } catch (e: Exception) {
                AppFeatures.reportException(e)
            }
        }
    }

    /**
     * Reading CameraSelector.lensFacing is a restricted API, hence the suppression.
     */
    @SuppressLint("RestrictedApi")
    override fun toggleLensFacing() {
        if (isReady().not()) {
            cameraController.cameraSelector.let {
                // Any selector that is not front, including one with no lens requirement, switches
                // to front. Front switches to back.
                if (it.lensFacing == null || it.lensFacing != CameraSelector.LENS_FACING_FRONT) {
                    setLensFacing(CameraSelector.LENS_FACING_FRONT)
                } else {
                    setLensFacing(CameraSelector.LENS_FACING_BACK)
                }
            }
        } else {
            if (cameraJob?.isCompleted == false) return
            cameraJob = lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                try {
                    showMask()
                    cameraController.cameraSelector.let {
                        if (it.lensFacing == null || it.lensFacing != CameraSelector.LENS_FACING_FRONT) {
                            setLensFacing(CameraSelector.LENS_FACING_FRONT)
                        } else {
                            setLensFacing(CameraSelector.LENS_FACING_BACK)
                        }
                    }
                    delay(1000.milliseconds)
                    gpuImageFaceUnityFilter.waitForProcessing(3.seconds.inWholeMilliseconds)
                } catch (e: Exception) {
                    AppFeatures.reportException(e)
                } finally {
                    clearImage()
                }
            }
        }
    }

    override fun setSkinLevel(skinLevel: Int, isOnlyFace: Boolean) {
        super.setSkinLevel(skinLevel, isOnlyFace)
    }

    override fun observeShortType(lifecycleOwner: LifecycleOwner, observer: Observer<Int>) {
        cameraXDataGroup.shortTypeLiveData.observe(lifecycleOwner, observer)
    }

    override fun observeCameraInfoList(
        lifecycleOwner: LifecycleOwner, observer: Observer<List<CameraInfo>>
    ) {
        cameraXDataGroup.cameraInfoListLiveData.observe(lifecycleOwner, observer)
    }

    override fun observeCameraInfo(lifecycleOwner: LifecycleOwner, observer: Observer<CameraInfo>) {
        cameraXDataGroup.cameraInfoLiveData.observe(lifecycleOwner, observer)
    }

    /**
     * Temporarily sets the filter to the requested state, grabs the preview bitmap, and restores
     * the old state in finally. Returns null before initialization or on any failure.
     */
    suspend fun takeSnapshot(isEnabledBeauty: Boolean): Bitmap? {
        LogUtils.log("snapshot enableBeauty:$isEnabledBeauty")
        if (!initialized) {
            LogUtils.log("snapshot not initialized")
            return null
        }
        val oldEnabled = isFaceUnityEnabled()
        val isChange = oldEnabled != isEnabledBeauty
        if (isChange) {
            setFaceUnityEnabled(isEnabledBeauty)
        }
        try {
            if (isChange) {
                try {
                    LogUtils.log("snapshot awaitNextFrame")
                    gpuImageFaceUnityFilter.waitForProcessing(3.seconds.inWholeMilliseconds)
                    LogUtils.log("snapshot awaitNextFrame end")
                } catch (e: TimeoutCancellationException) {
                    LogUtils.log("snapshot awaitNextFrame timeout")
                }
            }
            // PreviewView.bitmap is read on the main thread.
            return withContext(Dispatchers.Main) {
                LogUtils.log("snapshot ")
                previewView.bitmap
            }
        } catch (e: Exception) {
            AppFeatures.reportException(e)
            return null
        } finally {
            if (isChange) {
                setFaceUnityEnabled(oldEnabled)
            }
        }
    }

    /**
     * Unbinds but keeps the effect, with a pass-through filter, so a later bindCamera can restore
     * the face filter and bind again.
     */
    override suspend fun releaseCameraAsync() {
        if (::lifecycleOwner.isInitialized) {
            gpuImageEffect.setFilter(passThroughFilter)
            cameraController.unbind()
            initialized = false
        }
    }

    /**
     * Full teardown: unbinds if an owner was set and always releases gpuImageEffect. Exceptions
     * are reported, not thrown.
     */
    fun releaseCamera() {
        try {
            LogUtils.log("release")
            if (::lifecycleOwner.isInitialized) {
                cameraController.unbind()
                initialized = false
            }
            gpuImageEffect.release()
        } catch (e: Exception) {
            AppFeatures.reportException(e)
        }
    }

    /**
     * At most one switch job runs at a time. Callers check isCompleted before launching a new one.
     */
    private var cameraJob: Job? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        proxyView.proxy = gridView
        // Registers for adaptive UI changes with the owner found in the view tree.
        // onDetachedFromWindow unregisters with the same lookup.
        ViewTreeUtils.findOwner(this)?.addValueListener(this)
        LogUtils.logWithTag("BeautyCameraView", "onAttachedToWindow", ViewTreeUtils.findOwner(this))
    }

    override fun onDetachedFromWindow() {
        ViewTreeUtils.findOwner(this)?.removeValueListener(this)
        super.onDetachedFromWindow()
    }

    /**
     * Guarded with isInitialized everywhere, because only initWithLifecycleOwner sets it.
     */
    private lateinit var lifecycleOwner: LifecycleOwner

    private var initialized = false

    /**
     * Each path resumes the continuation once. A null savedUri becomes a failure through
     * checkNotNull's IllegalStateException.
     */
    private inner class ImageCaptureCallback(private val continuation: Continuation<Result<Uri>>) :
        ImageCapture.OnImageSavedCallback {
        override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
            continuation.resume(runCatching { checkNotNull(outputFileResults.savedUri) })
        }

        override fun onError(exception: ImageCaptureException) {
            continuation.resume(Result.failure(exception))
        }
    }

    private var savedBeautyParams: FaceBeautyParametersBean? = null

    /**
     * true while no parameters are saved, which onBeautyToggled treats as beauty being on.
     */
    override fun isBeautyDefault(): Boolean {
        //Beauty is enabled unless there are stored default params
        return savedBeautyParams == null
    }

    private var previewSizeProvider: BeautyCameraView.PreviewSizeProvider? = null

    /**
     * In landscape the visible limits are 0, so calculateMargins centers against the whole parent.
     */
    private var landscape = false

    /**
     * Each resize refreshes the default aspect ratio, which may also change the active one.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        landscape = w > h
        cameraXDataGroup.updatePreviewSize(Size(w, h))
    }

    /**
     * Needs an owner and does nothing without one. The filter is reset here to undo
     * releaseCameraAsync's pass-through filter. Only image capture is enabled as a use case, which
     * takePicture uses.
     */
    override fun bindCamera() {
        if (::lifecycleOwner.isInitialized) {
            gpuImageEffect.setFilter(gpuImageFaceUnityFilter)
            cameraController.setEffects(setOf(gpuImageEffect))
            cameraController.setEnabledUseCases(CameraController.IMAGE_CAPTURE)
            lifecycleOwner.lifecycleScope.launch {
                layoutPreview()
                // initialized turns true only after the first layout, so isReady stays false until
                // the preview is positioned.
                initialized = true
                // bindLens waits for controller initialization, because hasCamera depends on it.
                cameraController.initializationFuture.addListener({ bindLens() }, Runnable::run)
            }
        }
    }

    /**
     * Chooses the stored lens, or the other one if it is missing. With no camera, it shows the
     * exception message in a toast and leaves the camera unbound and not ready.
     */
    private fun bindLens() {
        if (initialized.not()) return
        try {
            setLensFacing(getEnabledLensFacing())
        } catch (e: Exception) {
            initialized = false
            ToastUtils.show(e.message ?: "No Camera")
            return
        }
        // The selector is set before binding, so the first bind opens the chosen camera.
        cameraController.bindToLifecycle(lifecycleOwner)
        updateCameraInfo(null)
    }

    override fun onAdaptiveUiValuesChanged(adaptiveUiValues: Int) {
        LogUtils.logWithTag(
            "BeautyCameraView",
            "onAdaptiveUiValuesChanged adaptiveUiValues:$adaptiveUiValues"
        )
        if (::lifecycleOwner.isInitialized) {
            // Adaptive UI changes can move the visible limits, so the preview margins are
            // recomputed.
            lifecycleOwner.lifecycleScope.launch {
                layoutPreview()
            }
        }
    }

    override suspend fun clearImage() {
        gridView.setMaskImage(null)
    }

    /**
     * Waits until the view and the preview have sizes, fits the aspect ratio, and places the
     * preview with margins. Example: view 1080x2340, ratio 3/4, portrait and no provider gives
     * 1080x1440, top 450, bottom 450, sides 0.
     */
    private suspend fun layoutPreview() {
        ViewSizeHelper.awaitSize(this)
        val viewWidth = width
        val viewHeight = height
        if (viewWidth <= 0 || viewHeight <= 0) return
        val cameraSize = ViewSizeHelper.awaitSize(previewView)
        val params = previewView.layoutParams as? FrameLayout.LayoutParams ?: FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        if (cameraXDataGroup.aspectRatio.isNaN()) {
            // Without a ratio the preview fills the whole view
            if (cameraSize.width == viewWidth && cameraSize.height == viewHeight) return
            params.width = FrameLayout.LayoutParams.MATCH_PARENT
            params.height = FrameLayout.LayoutParams.MATCH_PARENT
            applyMargins(params, Rect(0, 0, 0, 0))
            previewView.layoutParams = params
            return
        }
        val outputSize = calculateSize(viewWidth, viewHeight, cameraXDataGroup.aspectRatio)
        // calculateMargins receives the width value as topLimit and the height value as
        // bottomLimit. Without a provider in portrait these are 0 and the view height.
        val maxWidth = getVisibleWidth()
        val maxHeight = getVisibleHeight()
        val margins =
            calculateMargins(viewWidth, viewHeight, outputSize.width, outputSize.height, maxWidth, maxHeight)
        applyMargins(params, margins)
        previewView.layoutParams = params
        // Suspends until a posted runnable runs, so callers continue only after the new layout
        // params were queued to the preview.
        waitForPreviewLayout()
    }

    /**
     * Used as a camera filter: it keeps every camera and posts a copy of the list for observers.
     */
    private fun addCameraList(cameraInfoList: List<CameraInfo>): MutableList<CameraInfo> {
        val result: MutableList<CameraInfo> = cameraInfoList.toMutableList()
        cameraXDataGroup.cameraInfoListLiveData.postValue(result)
        return result
    }

    // Suspends until the preview view has run the posted runnable
    private suspend fun waitForPreviewLayout() {
        suspendCancellableCoroutine<Unit> { continuation ->
            val runnable = Runnable { continuation.resume(Unit) }
            // post returns false when the runnable cannot be queued. Resuming here keeps the
            // coroutine from waiting forever.
            if (previewView.post(runnable).not()) {
                continuation.resume(Unit)
            } else {
                // Cancelling removes the pending runnable, so it never resumes a cancelled
                // continuation.
                continuation.invokeOnCancellation { previewView.removeCallbacks(runnable) }
            }
        }
    }

    /**
     * Fits the ratio inside the view with integer math. Example: 9/16 in 1080x1600 first gives
     * height 1920, which is over 1600, so the width scales to 1080 * 1600 / 1920 = 900, giving
     * 900x1600.
     */
    private fun calculateSize(width: Int, height: Int, aspectRatio: Rational): Size {
        val outputHeight = aspectRatio.denominator * width / aspectRatio.numerator
        return if (outputHeight > height) {
            Size((width * (height / outputHeight.toFloat())).roundToInt(), height)
        } else {
            Size(width, outputHeight)
        }
    }

    // Centers the child vertically between the top and bottom limits when it fits there
    private fun calculateMargins(
        parentWidth: Int,
        parentHeight: Int,
        childWidth: Int,
        childHeight: Int,
        topLimit: Int,
        bottomLimit: Int
    ): Rect {
        var topMargin = topLimit
        val availableHeight = bottomLimit - topLimit
        if (availableHeight >= childHeight) {
            topMargin += (availableHeight - childHeight) / 2
        } else if (parentHeight - topMargin < childHeight) {
            topMargin = (parentHeight - childHeight) / 2
        }
        // Horizontal margins are equal. An odd leftover pixel is dropped by integer division.
        val horizontalMargin = (parentWidth - childWidth) / 2
        return Rect(
            horizontalMargin, topMargin, horizontalMargin, parentHeight - topMargin - childHeight
        )
    }

    private suspend fun getVisibleHeight(): Int {
        if (landscape) return 0
        return previewSizeProvider?.getPreviewHeight() ?: height
    }

    private suspend fun getVisibleWidth(): Int {
        if (landscape) return 0
        return previewSizeProvider?.getPreviewWidth() ?: 0
    }

    private fun applyMargins(params: FrameLayout.LayoutParams, rect: Rect) {
        params.setMargins(rect.left, rect.top, rect.right, rect.bottom)
        // gridView gets the same values as virtual padding, so the overlay lines up with the
        // placed preview.
        gridView.applyVirtualPadding(rect.left, rect.top, rect.right, rect.bottom)
    }

    /**
     * setValue works only on the main thread, so other threads post instead.
     */
    fun refreshBeautyState() {
        if (ThreadUtils.instance.isMainThread()) {
            cameraXDataGroup.beautyStateLiveData.value = this.faceBeautyDataFactory.hasChangedBeauty()
        } else {
            cameraXDataGroup.beautyStateLiveData.postValue(this.faceBeautyDataFactory.hasChangedBeauty())
        }
    }

    /**
     * Any type other than front is checked against the default back camera. An exception counts as
     * unavailable.
     */
    private fun isLensFacingAvailable(type: Int): Boolean {
        return try {
            val selector = if (type == CameraSelector.LENS_FACING_FRONT) {
                CameraSelector.DEFAULT_FRONT_CAMERA
            } else {
                CameraSelector.DEFAULT_BACK_CAMERA
            }
            hasCamera(selector)
        } catch (e: Exception) {
            AppFeatures.reportException(e)
            false
        }
    }

    private fun oppositeLensFacing(type: Int): Int {
        return if (type == CameraSelector.LENS_FACING_FRONT) {
            CameraSelector.LENS_FACING_BACK
        } else {
            CameraSelector.LENS_FACING_FRONT
        }
    }

    /**
     * Prefers the stored lens, then the opposite one. Throwing when neither exists is what
     * bindLens catches to show its toast.
     */
    private fun getEnabledLensFacing(): Int {
        val lensFacing = cameraXDataGroup.lensFacing
        if (isLensFacingAvailable(lensFacing)) {
            return lensFacing
        }
        val opposite = oppositeLensFacing(lensFacing)
        if (isLensFacingAvailable(opposite)) {
            return opposite
        }
        throw IllegalStateException("No camera available")
        return CameraSelector.LENS_FACING_FRONT
    }

    /**
     * An exception from the controller is reported and treated as no matching camera.
     */
    private fun hasCamera(cameraSelector: CameraSelector): Boolean {
        return try {
            cameraController.hasCamera(cameraSelector)
        } catch (e: Exception) {
            AppFeatures.reportException(e)
            false
        }
    }

    /**
     * Falls back to the controller's current info. When both are null, nothing is published.
     * Stores the lens facing for the next bindLens and passes the exposure state to gridView.
     */
    private fun updateCameraInfo(newCameraInfo: CameraInfo?) {
        val cameraInfo = newCameraInfo ?: cameraController.cameraInfo
        if (cameraInfo != null) {
            cameraXDataGroup.cameraInfoLiveData.postValue(cameraInfo)
            cameraXDataGroup.updateLensFacing(cameraInfo.lensFacing)
            gridView.applyExposureState(cameraInfo.exposureState)
        }
    }

    /**
     * Receives errors from gpuImageEffect, registered through errorListener.
     */
    override fun accept(throwable: Throwable) {
        AppFeatures.reportException(throwable)
    }
}
