/*
 * Stacks a GL surface, which draws camera frames through a beauty filter, under a proxy overlay
 * that handles grid, padding and snapshot images, and binds CameraX preview and capture use cases
 * to a lifecycle. initCameraProvider stores the owner and obtains the provider, and its listener
 * makes the first bind. Later changes to lens, selector or aspect ratio go through rebindCamera,
 * which launches a main-thread coroutine. That coroutine can cover the screen with a blurred
 * snapshot, unbinds the previous job, lays out the GL view, then builds and binds the use cases.
 * Settings live in cameraData; isBound gates every camera-dependent call, and cameraJob tracks the
 * bind in flight.
 */
package com.ralbenex.beautycamera.widget.beauty

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.net.Uri
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.util.Rational
import android.util.Size
import android.view.Surface
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.ViewPort
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.ralbenex.codeutils.RuntimeConfig
import com.ralbenex.commont.render.view.ProxyView
import com.ralbenex.fu.data.source.FaceBeautyParametersBean
import com.google.android.renderscript.Toolkit
import com.google.common.util.concurrent.ListenableFuture
import jp.co.cyberagent.android.gpuimage.filter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BeautyControl
import unnamed.BeautyParamStore
import unnamed.BeautyParamsController
import unnamed.CameraData
import unnamed.CameraGridView
import unnamed.DensityUtils2
import unnamed.ExternalOesCameraFilter
import unnamed.FileUtils
import unnamed.FunctionLock
import unnamed.FunctionLockSetter
import unnamed.ImageWrapper
import unnamed.LogUtils2
import unnamed.RenderKitManager
import unnamed.ToastUtils
import unnamed.VipManager

/** 美颜相机容器：负责预览绘制与滤镜生命周期绑定。 */
class BeautyCameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), BeautyControl, BeautyParamsController.Listener, FunctionLockSetter {

    /**
     * Supplies the limits of the on-screen area the preview is centred in; layoutPreview uses
     * getPreviewWidth as its starting top offset and getPreviewHeight as the lower limit.
     */
    interface PreviewSizeProvider {
        suspend fun getPreviewWidth(): Int
        suspend fun getPreviewHeight(): Int
    }

    private val glSurfaceView: BeautyGlView = BeautyGlView(context)

    // 外部 OES 滤镜
    private val beautyEngine = ExternalOesCameraFilter(true)
    /**
     * Draws camera frames through beautyEngine and also serves as the Preview surface provider, so
     * it receives the camera output.
     */
    private val renderer = CameraRenderer(glSurfaceView, beautyEngine)
    /**
     * Overlay above the GL view; its proxy is previewController, which draws the grid and the
     * snapshot images.
     */
    private val proxyView = ProxyView(context)
    val cameraData = CameraData()
    /**
     * Built with this view as its listener, so enable and level changes come back to
     * onEnabledChanged and onLevelChanged.
     */
    var faceBeautyDataFactory: BeautyParamsController =
        BeautyParamsController(this)
    private val previewController = CameraGridView(this)

    /**
     * A 1x1 surface means metering points take coordinates normalised to 0..1, which is why
     * focusAt divides by the preview image size.
     */
    private val meteringPointFactory: MeteringPointFactory =
        SurfaceOrientedMeteringPointFactory(1f, 1f)
    /**
     * Reused by each focusAt call because mapPoints transforms it in place.
     */
    private val touchPointBuffer = FloatArray(2)
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    /**
     * Only set by initCameraProvider's listener; rebindCamera and releaseCameraSurface check it,
     * but unbindCamera uses it directly.
     */
    private lateinit var cameraProvider: ProcessCameraProvider
    private lateinit var lifecycleOwner: LifecycleOwner
    private lateinit var camera: Camera
    private lateinit var preview: Preview //内容提供者
    private lateinit var imageCapture: ImageCapture
    private var previewSizeProvider: PreviewSizeProvider? = null
    /**
     * True only after a bindToLifecycle call succeeds, and cleared at the start of every unbind.
     */
    private var isBound = false
    /**
     * The latest bind coroutine; the next bind hands it to unbindCamera so it gets cancelled.
     */
    private var cameraJob: Job? = null
    /**
     * Non-null only while the beauty switch is off; holds the values to bring back.
     */
    private var savedBeautyParams: FaceBeautyParametersBean? = null

    fun setOnCameraPreviewViewLimitListener(listener: PreviewSizeProvider? = null) {
        previewSizeProvider = listener
    }

    /**
     * Falls back to this view's height when no provider is set.
     */
    private suspend fun getVisibleHeight() = previewSizeProvider?.getPreviewHeight() ?: height

    /**
     * Falls back to 0, so without a provider the preview is centred in the whole view.
     */
    private suspend fun getVisibleWidth() = previewSizeProvider?.getPreviewWidth() ?: 0

    /**
     * GLES 2 with an RGBA8888 surface, a 16-bit depth buffer and no stencil; in
     * RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender, so every snapshot and
     * redraw below asks for one.
     */
    init {
        faceBeautyDataFactory.syncBeautyValues(VipManager.getInstance().isVip())
        refreshBeautyState()
        glSurfaceView.setEGLContextClientVersion(2)
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        //设置透明度
        glSurfaceView.holder.setFormat(PixelFormat.RGBA_8888)
        glSurfaceView.setRenderer(renderer)
        glSurfaceView.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        addView(glSurfaceView)
        proxyView.setPaddingPercentage(0F)
        addView(proxyView)
        // When the GL view leaves the window, the camera is unbound and GL resources are released.
        glSurfaceView.setListener(object : BeautyGlView.DetachListener {
            override fun onDetach() {
                releaseCameraSurface()
            }
        })

        proxyView.proxy = previewController
    }

    /**
     * Padding set by layoutPreview, i.e. the empty bands around the camera frame.
     */
    val margins: Rect get() = previewController.padding

    /**
     * Waits until the GL view has a size. It then either fills the view (NaN ratio) or fits the
     * ratio inside the view and sets the same margins on the GL view and the overlay.
     */
    private suspend fun layoutPreview() {
        val size: Size = DensityUtils2.SizeUtils.awaitSize(glSurfaceView)
        val layoutParams: FrameLayout.LayoutParams =
            glSurfaceView.layoutParams as? FrameLayout.LayoutParams ?: FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        //如果比例是 NAN 整个view撑满
        if (cameraData.aspectRatio.isNaN()) {
            // Already full-size, so layout params are left alone to avoid another layout pass.
            if (size.width == width && size.height == height) {
                return
            }
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.setMargins(0, 0, 0, 0)
            previewController.setPaddingAll(0)
            glSurfaceView.layoutParams = layoutParams
            return
        }

        //宽度
        var pw: Int = width
        //输出的高度
        var ph =
            pw * cameraData.aspectRatio.denominator / cameraData.aspectRatio.numerator

        // Scales the width down when the height does not fit: in a 1080x1800 view a ratio of 9/16
        // gives ph 1920; the scale is 0.9375, so pw is 1012.5, rounded to 1013, and ph is 1800.
        if (ph > height) {
            val scaleRatio = height.toFloat() / ph
            pw = (pw * scaleRatio).roundToInt()
            ph = height
        }
        val viewWidth = width
        val viewHeight = height

        //计算出居中显示的margin
        var top = getVisibleWidth()
        val visibleHeight: Int = getVisibleHeight() - top
        // Example: view height 2000, offset 200, provider height 1800, so visible is 1600; with ph
        // 1440, top becomes 280 and bottom 280. If the frame overflows the visible area but still
        // fits below the offset, top stays at the offset.
        if (visibleHeight >= ph) { //可见区域放得下，在可见区域内居中
            top += (visibleHeight - ph) / 2
        } else if (viewHeight - top < ph) { //放不下时在整个view内居中
            top = (viewHeight - ph) / 2
        }
        val bottom = viewHeight - top - ph

        // Equal side margins centre the frame horizontally; integer division drops an odd leftover
        // pixel.
        val mPreviewMarginLeft = (viewWidth - pw) / 2
        val mPreviewMarginRight = mPreviewMarginLeft
        layoutParams.setMargins(mPreviewMarginLeft, top, mPreviewMarginRight, bottom)
        // The overlay gets the same margins, so grid and snapshot line up with the frame.
        previewController.setPadding(mPreviewMarginLeft, top, mPreviewMarginRight, bottom)
        glSurfaceView.layoutParams = layoutParams
    }


    /**
     * Does nothing until the provider is ready; settings stored before then are picked up by the
     * first bind.
     */
    fun rebindCamera(isDraw: Boolean = true) {
        if (::cameraProvider.isInitialized) {
            bindCamera(cameraProvider, isDraw)
        }
    }

    private fun bindCamera(processCameraProvider: ProcessCameraProvider, isDraw: Boolean) {
        // Kept before cameraJob is replaced so the new coroutine cancels the old bind, not itself.
        val jb = cameraJob
        cameraJob = lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            if (isDraw) {
                // UNDISPATCHED starts the capture request right away, before requestRender
                // triggers the draw that fills it.
                val captureDeferred = async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) {
                    renderer.captureBitmap()
                }
                glSurfaceView.requestRender()
                val captureBitmap = captureDeferred.await()
                val blurBitmap = captureBitmap?.let {
                    // Blurs the last frame with radius 25 and recycles the source only when blur
                    // returned a new bitmap.
                    Toolkit.blur(it, 25).also { b ->
                        if (b != it) {
                            it.recycle()
                        }
                    }
                }

                // The blurred frame hides the switch; the first-frame callback below clears it.
                previewController.replaceImage(blurBitmap?.let { ImageWrapper.fromBitmap(it) })

                delay(50)
            }

            // Cancels the previous bind and unbinds every use case before new ones are built.
            unbindCamera(jb)

            // Runs before the use cases are built, so the GL view already has the new ratio's
            // size.
            layoutPreview()

            preview =
                Preview.Builder().setTargetResolution(cameraData.getResolution())
                    .setTargetRotation(Surface.ROTATION_0)
                    .build()
            // Read once, so the first-frame callback applies the facing this bind started with.
            val lensFacing = cameraData.lensFacing
            // A selector chosen through setCameraSelector wins. Otherwise the filter keeps all
            // cameras of the facing and publishes them with postValue, which works from any
            // thread.
            val cameraSelector =
                cameraData.selectedCameraSelector
                    ?: CameraSelector.Builder().requireLensFacing(lensFacing).addCameraFilter {
                        //填充数据
                        val cameraInfos = ArrayList(it)
                        cameraData.cameraSelectorsLiveData.postValue(cameraInfos)
                        cameraInfos
                    }.build()

            //解析拍摄照片用的
            imageCapture =
                ImageCapture.Builder().setFlashMode(cameraData.flashMode)
                    .setTargetResolution(cameraData.getResolution())
                    .setTargetRotation(Surface.ROTATION_0).build()

            //切换摄像头后同步帧索引
            renderer.doOnFirstFrame {
                // frameIndex stores the CameraX facing; takePicture mirrors the photo when it is
                // 0, LENS_FACING_FRONT.
                renderer.frameIndex = lensFacing
                // Maps the CameraX facing to the legacy Camera constants the beauty engine uses.
                beautyEngine.facing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT else android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK
                // The blurred cover stays for one more second after the new camera's first frame.
                postDelayed({ previewController.clearImage() }, 1000)
            }

            // Attach the viewfinder's surface provider to preview use case
            preview.setSurfaceProvider(renderer)

            //绑定前确认协程仍处于活动状态
            ensureActive()
            // Build a viewport based on the desired aspect ratio
            val viewPort = ViewPort.Builder(cameraData.aspectRatio, Surface.ROTATION_0)
                .setScaleType(ViewPort.FILL_CENTER).build()
            // Bind the camera with use cases and the viewport to produce an output frame
            val useCaseGroup = UseCaseGroup.Builder().setViewPort(viewPort).addUseCase(preview)
                .addUseCase(imageCapture).build()
            // IllegalArgumentException means no camera matched. The fallback drops the stored
            // selector and tries the default camera of the same facing, then of the other facing.
            try {
                camera =
                    processCameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, useCaseGroup)
            } catch (illegalArgumentException: IllegalArgumentException) {
                // If the camera is not found. Fall back to any one.
                cameraData.selectedCameraSelector = null
                //获取当前的前后摄

                val defaultPref =
                    if (lensFacing == CameraSelector.LENS_FACING_BACK) CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA
                val secondCamera =
                    if (lensFacing == CameraSelector.LENS_FACING_BACK) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
                val targetCamera =
                    if (processCameraProvider.hasCamera(defaultPref)) defaultPref else if (processCameraProvider.hasCamera(
                            secondCamera
                        )
                    ) secondCamera else null
                try {
                    // With neither default camera present, the original error goes to the inner
                    // catch, so the user sees a toast and isBound stays false.
                    if (targetCamera == null) {
                        throw illegalArgumentException
                    }
                    camera = processCameraProvider.bindToLifecycle(
                        lifecycleOwner,
                        targetCamera,
                        useCaseGroup
                    )
                } catch (e: Exception) {
                    ToastUtils.show("Camera bind error!")
                    return@launch
                }
            }
            // Reached only after a successful bind; publishes the camera and allows exposure,
            // focus, flash and capture calls.
            previewController.camera = camera
            cameraData.cameraInfo.value = camera.cameraInfo
            isBound = true
        }
    }

    /**
     * Must be called before any other camera call; the listener runs on the main thread and binds
     * without a snapshot because nothing has been drawn yet.
     */
    fun initCameraProvider(owner: LifecycleOwner) {
        lifecycleOwner = owner
        cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            bindCamera(cameraProvider, false)
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * An equal value is not set again, so shotType observers get no repeat emission.
     */
    override fun setShortType(i: Int) {
        when (i) {
            cameraData.shotType.value -> return
            else -> cameraData.shotType.value = i
        }
    }

    /** 当前没有保存待恢复的美颜参数时返回 true。 */
    override fun hasNoSavedBeauty(): Boolean {
        return savedBeautyParams == null
    }

    /** 记录或恢复美颜参数，并刷新美颜状态。 */
    override fun recoverBeauty(isRecovery: Boolean) {
        when (isRecovery) {
            true -> {
                // The filter chosen while beauty was off is copied into the saved values before
                // they are applied, so it survives the restore.
                savedBeautyParams?.run {
                    filterName = BeautyParamsController.config.getFilterName()
                    filterIntensity = BeautyParamsController.config.getFilterIntensity()
                    BeautyParamStore.applyParams(BeautyParamsController.config, this)
                    savedBeautyParams = null
                }
            }

            false -> {
                // A second switch-off keeps the values saved by the first.
                if (!hasNoSavedBeauty()) return
                // A fresh bean carrying only the current filter name and intensity replaces the
                // live values, and the old ones are kept in savedBeautyParams.
                val newBeautyData = FaceBeautyParametersBean().apply {
                    filterName = BeautyParamsController.config.getFilterName()
                    filterIntensity = BeautyParamsController.config.getFilterIntensity()
                }
                savedBeautyParams = BeautyParamStore.readParams(BeautyParamsController.config)
                BeautyParamStore.applyParams(BeautyParamsController.config, newBeautyData)
            }
        }
        refreshBeautyState()
    }

    /** The beauty switch turned: off puts the values aside, on brings them back. */
    override fun onEnabledChanged(enable: Boolean) = recoverBeauty(enable)

    /** A filter was applied; whether the beauty differs from its defaults may have changed. */
    override fun onLevelChanged(level: Int) = refreshBeautyState()

    /**
     * Publishes whether the beauty differs from its defaults; setValue works only on the main
     * thread, so other threads use postValue.
     */
    fun refreshBeautyState() {
        if (RuntimeConfig.isMainThread()) {
            cameraData.vipState.value = faceBeautyDataFactory.hasChangedBeauty()
        } else {
            cameraData.vipState.postValue(faceBeautyDataFactory.hasChangedBeauty())
        }
    }

    override fun observeShotType(lifecycleOwner: LifecycleOwner, observer: Observer<Int>) {
        cameraData.shotType.observe(lifecycleOwner, observer)
    }

    override fun observeCameraInfo(lifecycleOwner: LifecycleOwner, observer: Observer<CameraInfo>) {
        cameraData.cameraInfo.observe(lifecycleOwner, observer)
    }

    override fun observeVipState(lifecycleOwner: LifecycleOwner, observer: Observer<Boolean>) {
        cameraData.vipState.observe(lifecycleOwner, observer)
    }

    /**
     * Waits for the renderer's next draw, so the live frame is on screen before the overlay image
     * is removed.
     */
    override suspend fun clearPreviewSnapshot() {
        renderer.awaitNextDraw()
        previewController.setImage(null)
    }

    override suspend fun showPreviewSnapshot() {
        // Without a bound camera there is no frame to freeze.
        if (!isBound) {
            return
        }
        val async = withContext(Dispatchers.Unconfined) {
            async { renderer.captureBitmap() }
        }
        glSurfaceView.requestRender()
        val await = async.await()
        // A null capture leaves the overlay as it was.
        if (null != await) {
            previewController.setImageBitmap(await)
        }
    }

    /**
     * Unbinds the camera and redraws the last frame once with a filter copied from beautyEngine,
     * whose face state is cleared; resumePreview puts beautyEngine back.
     */
    override suspend fun stopPreview() {
        unbindCamera()
        val filter = beautyEngine.copyMatrixFilter()
        beautyEngine.clearFaceState()
        renderer.filter = filter
        val drawDeferred = withContext(Dispatchers.Unconfined) {
            filter.scheduleDraw()
        }
        glSurfaceView.requestRender()
        // Returns only after that draw has completed.
        drawDeferred.await()
    }

    override fun setBackgroundColor(@ColorInt color: Int) {
        super.setBackgroundColor(color)
        // Splits the RGB channels into 0..1 floats and drops alpha: 0xFF336699 gives 0.2, 0.4 and
        // 0.6.
        renderer.setBackgroundColor(
            (color shr 16 and 0xff) / 255f,
            (color shr 8 and 0xff) / 255f,
            (color and 0xff) / 255f
        )
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Records the view size in cameraData for the camera settings it derives.
        cameraData.setPreviewSize(Size(w, h))
    }

    override fun setExposureCompensationIndex(index: Int): ListenableFuture<Int>? {
        // Null when no camera is bound.
        return if (isBound) camera.cameraControl.setExposureCompensationIndex(index) else null
    }

    override fun setTakeDelaySecond(value: Int) {
        // Read by takePicture to decide whether to show the countdown indicator.
        cameraData.takeDelaySecond = value
    }

    fun onPreviewResumed() {
    }

    fun onPreviewPaused() {
    }

    override fun setLensFacing(lensFacing: Int) {
        // The same facing causes no rebind; a new one is stored and rebound, with the blurred
        // cover.
        if (lensFacing == cameraData.lensFacing) {
            return
        }

        cameraData.lensFacing = lensFacing
        rebindCamera()
    }

    override fun switchCamera() {
        // Clears any selector chosen by id, so the new facing decides the camera.
        cameraData.selectedCameraSelector = null
        if (cameraData.lensFacing == CameraSelector.LENS_FACING_BACK) {
            setLensFacing(CameraSelector.LENS_FACING_FRONT)
        } else {
            setLensFacing(CameraSelector.LENS_FACING_BACK)
        }
    }

    override fun observeCameraInfos(lifecycleOwner: LifecycleOwner, observer: Observer<List<CameraInfo>>) {
        cameraData.cameraSelectorsLiveData.observe(lifecycleOwner, observer)
    }

    /**
     * Camera ids are read through the restricted CameraInfoInternal. A failure while comparing
     * them is ignored, and the code goes on to store the new selector.
     */
    @SuppressLint("RestrictedApi")
    override fun setCameraSelector(cameraSelector: CameraInfo) {
        val currentInfo = cameraData.cameraInfo.value
        try {
            if (currentInfo is CameraInfoInternal && cameraSelector is CameraInfoInternal) {
                LogUtils2.log("test_", currentInfo.cameraId, cameraSelector.cameraId)
                if (currentInfo.cameraId == cameraSelector.cameraId) {
                    return
                }
            }
        } catch (e: Exception) {
        }

        // When unbound, the selector is only stored and the next bind uses it.
        cameraData.selectedCameraSelector = cameraSelector.cameraSelector
        if (isBound) {
            rebindCamera()
        }
    }

    override fun setFlashMode(flashMode: Int) {
        // Stored for the next bind; applied at once only when imageCapture belongs to a bound
        // camera.
        cameraData.flashMode = flashMode
        if (!isBound) {
            return
        }

        imageCapture.flashMode = flashMode
    }

    override fun setFunctionLock(functionLock: FunctionLock) {
        previewController.setFunctionLock(functionLock)
    }

    override fun setAspectRatio(aspectRatio: Rational) {
        when {
            aspectRatio == cameraData.aspectRatio -> return
            (aspectRatio.isNaN || aspectRatio.isZero) -> if (cameraData.aspectRatio == cameraData.defaultAspectRatio) {
                return
            } else {
                cameraData.aspectRatio = cameraData.defaultAspectRatio
            }

            else -> cameraData.aspectRatio = aspectRatio
        }
        rebindCamera()
    }

    override fun setDrawGrid(isDrawGrid: Boolean) {
        if (isDrawGrid == cameraData.isDrawGrid) {
            return
        }

        // Only the overlay changes; the camera is not rebound.
        cameraData.isDrawGrid = isDrawGrid
        previewController.gridVisible = isDrawGrid
    }

    override fun focusAt(x: Float, y: Float) {
        if (!isBound) {
            return
        }
        touchPointBuffer[0] = x
        touchPointBuffer[1] = y
        // 将触摸点映射到预览画面坐标
        renderer.invertedCubeMatrix.mapPoints(touchPointBuffer)
        val action = FocusMeteringAction.Builder(
            meteringPointFactory.createPoint(
                touchPointBuffer[0] / renderer.previewImageWidth,
                touchPointBuffer[1] / renderer.previewImageHeight
            )
        ).build()
        camera.cameraControl.startFocusAndMetering(action)
    }

    override fun selectBeautyItem(viewId: Int) {
    }

    override fun onBeautyValueChanging(value: Int, flag: Boolean) {
        super<BeautyControl>.onBeautyValueChanging(value, flag)
    }

    override fun onBeautyValueChanged(value: Int, flag: Boolean) {
        super<BeautyControl>.onBeautyValueChanged(value, flag)
    }

    override suspend fun takePicture(): Result<Uri> {
        if (!isBound) {
            return Result.failure(IllegalStateException("Not binding camera!"))
        }
        // Only shows the countdown indicator; the capture call below is issued without waiting
        // here.
        if (cameraData.takeDelaySecond > 0) {
            previewController.showIndicatorDelayed(cameraData.takeDelaySecond)
        }

        val outputFile =
            FileUtils.createCacheFile(fileExpansion = ".jpg")
        val outputFileOptions: ImageCapture.OutputFileOptions = ImageCapture.OutputFileOptions
            .Builder(outputFile).run {
                // frameIndex 0 is the front camera (LENS_FACING_FRONT), whose photo is saved
                // mirrored.
                if (0 == renderer.frameIndex) {
                    setMetadata(ImageCapture.Metadata().apply {
                        isReversedHorizontal = true
                    })
                }
                build()
            }

        // Turns the capture callback into a suspend result; the direct executor runs callbacks on
        // the thread CameraX calls them from.
        return suspendCoroutine { coroutine ->
            imageCapture.takePicture(
                outputFileOptions,
                Executor { it.run() },
                object : ImageCapture.OnImageSavedCallback {
                    override fun onError(exception: ImageCaptureException) {
                        coroutine.resume(Result.failure(exception))
                    }

                    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                        val outputUri = outputFileResults.savedUri
                        // A save that reports no URI counts as a failure.
                        if (null == outputUri) {
                            coroutine.resume(Result.failure(NullPointerException("result uri is null!")))
                            return
                        }

                        coroutine.resume(Result.success(outputUri))
                    }
                })
        }
    }

    override fun getFace16BeautyStatus(): Boolean {
        return beautyEngine.isEnabled()
    }

    override fun setShowLockDialog(isShow: Boolean) {
        // The engine is disabled while the lock dialog shows; requestRender redraws because the
        // view renders only on demand.
        beautyEngine.setEnabledFlag(!isShow)
        glSurfaceView.requestRender()
    }

    // 解绑相机并在 GL 线程释放渲染资源
    fun releaseCameraSurface() {
        LogUtils2.log("test_", "onDetachedFromWindow")
        // Without a provider nothing was ever bound or allocated.
        if (!::cameraProvider.isInitialized) return
        unbindCamera()
        // Blocks the caller until the GL thread has released the surface texture and the engine,
        // which must happen on that thread.
        val releaseLatch = CountDownLatch(1)
        LogUtils2.log("test_", "onDetachedFromWindow")
        if (::preview.isInitialized) {
            preview.setSurfaceProvider(null)
        }
        glSurfaceView.queueEvent(Runnable {
            LogUtils2.log("test_", "onDetachedFromWindow")
            renderer.releaseSurfaceTexture()
            beautyEngine.destroy()
            releaseLatch.countDown()
        })
        try {
            releaseLatch.await()
        } catch (e: Exception) {
            e.printStackTrace()
            RenderKitManager.getInstance().resetAndRelease()
            LogUtils2.log("test_", e)
        }
    }

    /**
     * Must not run before the provider is set. The default cancels the current bind job;
     * bindCamera passes the previous job so it does not cancel itself.
     */
    fun unbindCamera(job: Job? = cameraJob) {
        isBound = false
        previewController.camera = null
        if (::preview.isInitialized) {
            preview.setSurfaceProvider(null)
        }
        job?.cancel()
        cameraProvider.unbindAll()
    }

    /**
     * Undoes stopPreview's filter swap and rebinds without a snapshot if the camera is unbound.
     */
    override fun resumePreview() {
        //确保渲染器持有美颜滤镜
        if (renderer.filter != beautyEngine) {
            renderer.filter = beautyEngine
        }

        if (!isBound) {
            rebindCamera(false)
        }
    }

    override fun setPreviewActive(isActive: Boolean) {
    }
}
