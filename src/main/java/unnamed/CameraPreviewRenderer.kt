/*
 * Renders a camera preview through OpenGL, drawing only when a frame is requested.
 * onSurfaceCreated makes an external OES texture and binds cameraSource to it with the listener
 * from createFrameListener. Each camera frame updates the frame size, the matrices and
 * renderParams under frameLock, submits a GpuRenderGraph, sets cameraReady and asks the view to
 * render. Until cameraReady is set, needsRedraw draws the last bitmap that eglHelper handed back
 * instead of camera output. onPause stops the sensor and preview, then runs GL cleanup on the
 * view's queue and waits for it before pausing the view; onResume registers the accelerometer and
 * resumes.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.opengl.EGLConfig
import android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES
import android.opengl.GLES20
import android.opengl.Matrix
import android.view.MotionEvent
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class CameraPreviewRenderer(
    glSurfaceView: PreviewSurfaceView?,
    cameraConfig: CameraConfig,
    settings: RendererSettings?
) : GlRendererBase(glSurfaceView, settings), PreviewRenderer {
    /**
     * Whatever source is assigned here is what reset and onSurfaceCreated bind to the external
     * texture, and what the pause and recording calls start or stop.
     */
    var cameraSource: CameraSource = CameraSource.empty()
    private var bitmap: Bitmap? = null
    private val renderParams: CameraConfig = cameraConfig
    /**
     * Counts the coming requests that obtainFrameRequest sends with null input and option.
     * stopRecording sets it to 2, and it is decremented under frameLock.
     */
    var pendingFrames = 0
    /**
     * Copied so that this field never shares its array with getDefaultMatrix.
     */
    private var textureMatrix: FloatArray = getDefaultMatrix().copyOf()
    /**
     * Zero means no bitmap texture exists, and releaseTexture deletes the texture only when the
     * value is above zero.
     */
    private var textureId = 0
    private var glRenderer: ExternalTextureDrawer? = null

    /**
     * The frame listener writes this and needsRedraw reads it. It is reset to false in
     * onSurfaceCreated and set true after the first submitted request.
     */
    @Volatile
    var cameraReady = false
    private val frameLock = Any()
    /**
     * Lazy, so the system service is looked up on first use by onPause or onResume rather than at
     * construction.
     */
    private val sensorManagerLazy = lazy {
        AppEnvironment.templateStoreHolder.getContext()
            .getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }
    private val sensorLazy = lazy {
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }

    init {
        setExternalInputType(ExternalInputType.EXTERNAL_INPUT_TYPE_CAMERA)
        setInputTextureType(InputTextureType.FU_ADM_FLAG_EXTERNAL_OES_TEXTURE)
        setInputBufferType(PixelFormat.FU_FORMAT_NV21_BUFFER)
        glSurfaceView?.setEGLContextClientVersion(2)
        glSurfaceView?.setRenderer(this)
        // render only when a frame is requested
        glSurfaceView?.setRenderMode(0)
    }

    // Derives the display rotation from the accelerometer once the tilt is clear enough
    private val orientationListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val sensor = event.sensor
            if (sensor.type == Sensor.TYPE_ACCELEROMETER) {
                val values = event.values
                val x = values[0]
                val y = values[1]
                val absX = abs(x)
                val absY = abs(y)
                // A reading counts only when one axis exceeds 3 m/s², so a phone lying nearly flat
                // leaves the rotation unchanged.
                if (absX > 3.0f || absY > 3.0f) {
                    var degrees = 0
                    // The stronger axis picks the rotation. For x=9.8, y=0.5 the result is 0; for
                    // x=-9.8 it is 180; for y=9.8 it is 90; for y=-9.8 it is 270.
                    if (absX > absY) {
                        if (x <= 0.0f) {
                            degrees = 180
                        }
                    } else {
                        degrees = if (y > 0.0f) 90 else 270
                    }
                    setDisplayRotation(degrees)
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }
    private val bitmapCallbackLazy = lazy {
        object : BitmapCallback {
            override fun onBitmap(bitmap: Bitmap) {
                this@CameraPreviewRenderer.bitmap = bitmap
            }
        }
    }
    private val bitmapCallback: BitmapCallback
        get() = bitmapCallbackLazy.value

    private val sensor: Sensor?
        get() = sensorLazy.value

    private val sensorManager: SensorManager
        get() = sensorManagerLazy.value

    /**
     * Built with bitmapCallback, so any bitmap this drawer delivers is stored in bitmap for
     * uploadBitmap to show later.
     */
    private val eglHelper: FrameDrawer = FrameDrawer(bitmapCallback)

    /**
     * Starting a recording stops the camera preview.
     */
    override fun startRecording() {
        cameraSource.stopPreview()
    }

    override fun stopRecording() {
        // Set before the preview restarts, so the next two requests go out empty while the
        // restarted preview settles.
        synchronized(frameLock) { pendingFrames = 2 }
        cameraSource.startPreview()
    }

    override fun reset() {
        cameraSource.bind(renderParams, getExternalTexture(), createFrameListener())
    }

    override fun setMirrored(mirror: Boolean) {
        applyMirror(mirror)
    }

    override fun onPause() {
        setPaused(true)
        sensorManager.unregisterListener(orientationListener)
        cameraSource.stopPreview()
        // The latch lets this thread wait for the GL-thread cleanup. If there is no view, nothing
        // counts it down and the wait runs the full 500 ms.
        val latch = CountDownLatch(1)
        getGlSurfaceView()?.queueEvent {
            // Drawn before release2, so the FBO output goes through eglHelper while its textures
            // still exist.
            applyRenderParams()
            release2()
            latch.countDown()
        }
        try {
            // Waits at most 500 ms, then continues even if the cleanup has not run. An interrupt
            // is swallowed in the same way.
            latch.await(500, TimeUnit.MILLISECONDS)
        } catch (ignored: InterruptedException) {
        }

        if (getGlSurfaceView() != null) {
            // The view is paused only after the queued cleanup has finished or the wait has timed
            // out.
            getGlSurfaceView()!!.onPause()
        }
    }

    private fun applyRenderParams() {
        // Runs only when a render result with output exists, and uses that output's width and
        // height as the draw size.
        if (getRenderResult() != null && getRenderResult()!!.getOutput() != null) {
            eglHelper.draw(
                getFboTexture(), getFboMatrix(), getDefaultMatrix(),
                getRenderResult()!!.getOutput()!!.width, getRenderResult()!!.getOutput()!!.height
            )
        }
    }

    override fun onResume() {
        sensorManager.registerListener(
            orientationListener,
            sensor,
            SensorManager.SENSOR_DELAY_NORMAL
        )
        // The view is resumed only when shouldResumeSurface allows it, and rendering is unpaused
        // afterward either way.
        if (shouldResumeSurface()) getGlSurfaceView()?.onResume()
        setPaused(false)
    }

    // Drags the small preview window; on release it snaps to the nearer side
    override fun setOutputSize(cameraId: Int, offsetMinX: Int, action: Int) {
        // The first argument is used as the touch X and offsetMinX as the touch Y. Nothing happens
        // unless the preview is interactive.
        if (!isInteractive) {
            return
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // A move is ignored if the touch lies outside the padded view area, which is bounded
            // below by getMinY.
            if (cameraId < getPaddingX() || cameraId > getViewWidth() - getPaddingX() || offsetMinX < getMinY() || offsetMinX > getViewHeight() - getPaddingY()) {
                return
            }
            val oldX = getTouchX()
            val oldY = getTouchY()
            setTouchX(cameraId)
            setTouchY(offsetMinX)
            val left = getOffsetX() + (cameraId - oldX)
            // Y is subtracted because the offset feeds glViewport, whose origin is at the bottom.
            // With offsetY 100, a touch moving from y=500 to y=520 gives top=80.
            val top = getOffsetY() - (offsetMinX - oldY)
            // A move that would push the window past the horizontal or vertical padding is dropped
            // whole, leaving the offsets unchanged.
            if (left < getPaddingX() || left + getContentWidth() > getViewWidth() - getPaddingX()) {
                return
            }
            if (getViewHeight() - top - getContentHeight() < getMinY() || top < getPaddingY()) {
                return
            }
            setOffsetX(left)
            setOffsetY(top)
        } else if (action == MotionEvent.ACTION_DOWN) {
            setTouchX(cameraId)
            setTouchY(offsetMinX)
        } else if (action == MotionEvent.ACTION_UP) {
            // On release the window snaps to the nearer edge. With viewWidth 1080 and offsetX 400,
            // 400 < 540, so it snaps to paddingX.
            setOffsetX(if (getOffsetX() < getViewWidth() / 2) getPaddingX() else getViewWidth() - getPaddingX() - getContentWidth())
            setTouchX(0)
            setTouchY(0)
        }
    }

    override fun onSurfaceCreated(gl: EGLConfig?) {
        // The texture is created here because this runs with the GL context current. cameraReady
        // is cleared so the bitmap shows until the rebound camera sends a frame.
        setExternalTextureId(
            GlUtils.createTexture(
                GL_TEXTURE_EXTERNAL_OES
            )
        )
        glRenderer = ExternalTextureDrawer()
        cameraReady = false
        cameraSource.bind(renderParams, getExternalTexture(), createFrameListener())
    }

    override fun onViewportChanged(width: Int, height: Int) {
        // Frame height is passed before width, matching the 90 and 270 rotations that
        // createFrameListener applies to frames.
        val matrix = GlUtils.createMvpMatrix(
            width.toFloat(),
            height.toFloat(),
            getFrameHeight().toFloat(),
            getFrameWidth().toFloat()
        )
        setProjectionMatrix(matrix)
    }

    override fun needsRedraw(): Boolean {
        // Before any camera frame arrives, this draws the stored bitmap and reports no redraw.
        if (!cameraReady) {
            uploadBitmap()
            return false
        }
        return glRenderer != null && getFramebufferDrawer() != null
    }

    override fun onFrameUpdate() {
        val surfaceTexture = cameraSource.getSurfaceTexture()
        try {
            // Pulls the newest camera frame into the external texture. A failure is printed and
            // not rethrown, so rendering continues.
            surfaceTexture?.updateTexImage()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    override fun onDestroy() {
        bitmap = null
        setOverlayListener(null)
        setFrameListener(null)
    }

    override fun release() {
        releaseCore()
    }

    override fun onPreRender(request: GpuRenderGraph, params: FrameData) {
        val input = request.getInputImage()
        // Only YUV-buffer input with a YUV input config gets a copy of the transform matrix and a
        // vertically flipped, unrotated output.
        if (input?.getPixelFormat() == PixelFormat.FU_FORMAT_YUV_BUFFER && request.getInputConfig()
                .isYuvInput()
        ) {
            params.setTexMatrix(getTransformMatrix().copyOf())
            request.getInputConfig().setOutputRotation(Rotation2.CCROT0_FLIPVERTICAL)
            request.getInputConfig().setOutputFlipped(true)
        }
    }

    override fun obtainFrameRequest(): GpuRenderGraph {
        synchronized(frameLock) {
            // The shared request is reset under frameLock, so the frame listener cannot change the
            // frame state while this request is prepared.
            getFrameRequest().reset()
            // frames right after the preview restarts go out without input and option
            if (pendingFrames > 0) {
                pendingFrames--
                getFrameRequest().setInput(null)
                getFrameRequest().setOption(null)
            }
            return getFrameRequest()
        }
    }

    override fun drawFrame() {
        // Draws the FBO result when one exists, or else the raw external texture.
        if (getFboTexture() > 0 && hasFboOutput()) {
            getFramebufferDrawer()!!.draw(getFboTexture(), getFboMatrix(), getFboTexMatrix())
        } else if (getExternalTexture() > 0) {
            glRenderer!!.draw(getExternalTexture(), getExternalMatrix(), getExternalTexMatrix())
        }
        if (isInteractive) {
            // The small interactive window is drawn into a sub-viewport at the dragged offsets.
            // The full viewport is restored afterward so the next frame fills the view.
            GLES20.glViewport(getOffsetX(), getOffsetY(), getContentWidth(), getContentHeight())
            glRenderer!!.draw(getExternalTexture(), getExternalMatrix(), getDrawMatrix())
            GLES20.glViewport(0, 0, getViewWidth(), getViewHeight())
        }
    }

    private fun releaseTexture() {
        if (textureId > 0) {
            GlUtils.deleteTextures(intArrayOf(textureId))
            textureId = 0
        }
    }

    /**
     * Releases the drawer and the bitmap texture first, then whatever the base class holds.
     */
    override fun release2() {
        glRenderer?.release()
        glRenderer = null
        releaseTexture()
        super.release2()
    }

    private fun uploadBitmap() {
        // Does nothing until eglHelper has delivered a bitmap.
        val bitmap = this.bitmap ?: return
        releaseTexture()
        textureId = GlUtils.createTexture(bitmap)
        // Fits the bitmap into the view. scaleM then flips Y, because bitmap rows run top-down
        // while GL texture coordinates run bottom-up.
        textureMatrix = GlUtils.createMvpMatrix(
            getViewWidth().toFloat(),
            getViewHeight().toFloat(),
            bitmap.width.toFloat(),
            bitmap.height.toFloat()
        )
        Matrix.scaleM(textureMatrix, 0, 1.0f, -1.0f, 1.0f)
        if (textureId > 0) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            if (getFramebufferDrawer() != null) {
                getFramebufferDrawer()!!.draw(textureId, getDefaultMatrix(), textureMatrix)
            }
        }
    }

    override fun setOverlayBitmap(bitmap: Bitmap) {
        applyOverlay(bitmap)
    }

    fun createFrameListener(): ItemCallback {
        return object : ItemCallback {
            override fun onItem(frameBuffer: Target2) {
                synchronized(frameLock) {
                    // The projection and view matrices are rebuilt only when the frame size
                    // changes. The view matrix uses a fixed 90 by 160 size.
                    if (getFrameWidth() != frameBuffer.getWidth() || getFrameHeight() != frameBuffer.getHeight()) {
                        setFrameWidth(frameBuffer.getWidth())
                        setFrameHeight(frameBuffer.getHeight())
                        val projection = GlUtils.createMvpMatrix(
                            getViewWidth().toFloat(),
                            getViewHeight().toFloat(),
                            getFrameHeight().toFloat(),
                            getFrameWidth().toFloat()
                        )
                        setProjectionMatrix(projection)
                        val view = GlUtils.createMvpMatrix(
                            90f,
                            160f,
                            getFrameHeight().toFloat(),
                            getFrameWidth().toFloat()
                        )
                        setViewMatrix(view)
                    }
                    // renderParams is updated on every frame, so a later reset binds with the
                    // latest facing and size.
                    renderParams.cameraFacing = frameBuffer.getFacing()
                    renderParams.height = frameBuffer.getHeight()
                    renderParams.width = frameBuffer.getWidth()
                    val request = GpuRenderGraph(getFrameWidth(), getFrameHeight())
                    request.setInputImage(GpuRenderGraph.RenderRequestImage(getCameraRotation(), frameBuffer.getSourceId()))
                    request.setPipelineOption(GpuRenderGraph.PipelineOption(getPipelineMode(), getExternalTexture()))
                    val config = request.getInputConfig()
                    config.setFormat(getInputFormat())
                    config.setDataType(frameBuffer.getDataType())
                    config.setSource(getSourceMode())
                    config.setFacing(frameBuffer.getFacing())
                    // Front frames get a 90° rotation with a horizontal flip; back frames get a
                    // 270° rotation. Each is used for both rotation fields.
                    if (config.getFacing() == CameraFacing.CAMERA_FRONT) {
                        setCameraMatrix(ArrayUtil.copyArray(getRotation90()))
                        config.setRotation(Rotation2.CCROT90_FLIPHORIZONTAL)
                        config.setExtraRotation(Rotation2.CCROT90_FLIPHORIZONTAL)
                    } else {
                        setCameraMatrix(ArrayUtil.copyArray(getRotation270()))
                        config.setRotation(Rotation2.CCROT270)
                        config.setExtraRotation(Rotation2.CCROT270)
                    }
                    submitRequest(request)
                    cameraReady = true
                }
                // Render mode is on demand, so without this call the submitted frame would never
                // be drawn. The call is made outside the lock.
                if (getGlSurfaceView() != null) {
                    getGlSurfaceView()!!.requestRender()
                }
            }
        }
    }
}
