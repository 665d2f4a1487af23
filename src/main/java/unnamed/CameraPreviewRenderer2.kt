/*
 * Drives a GLSurfaceView camera preview. On surface creation it makes an external OES texture and
 * opens the camera with a callback. Each camera frame then builds a GpuRenderGraph under the lock,
 * marks the frame ready and requests a render. Drawing shows the processed output or the raw
 * camera texture, plus an optional draggable small view. Until the first frame arrives, a captured
 * bitmap is drawn as a placeholder. The camera thread and the GL thread share state through the
 * lock and the volatile frameReady flag. An accelerometer listener, registered in onResume and
 * removed in onPause, feeds the device orientation passed with each frame.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.abs

class CameraPreviewRenderer2(
    view: GLSurfaceView?,
    private val config: CameraConfig,
    settings: RendererSettings,
) : BaseGlRenderer(view, settings), PreviewRenderer {
    /**
     * Created in onSurfaceCreated and nulled in releaseAll. onDrawFrame dereferences it with !!,
     * and prepareFrame returns false while it is null.
     */
    private var frameRenderer: ExternalTextureDrawer? = null
    private val frameDrawer: FrameDrawer

    /**
     * Written by the camera callback and read on the GL thread. It is cleared on each surface
     * creation so the placeholder shows until a new frame arrives.
     */
    @Volatile
    var frameReady = false

    /**
     * Texture holding the placeholder bitmap; 0 means none is allocated.
     */
    private var textureId = 0
    /**
     * Last frame captured by frameDrawer through frameCallback; it is cleared in onDestroy.
     */
    private var bitmap: Bitmap? = null
    /**
     * Optional camera texture matrices; when one is null, a fresh copy of the default matrix for
     * that facing is used.
     */
    var backMatrix: FloatArray? = null
    var frontMatrix: FloatArray? = null
    var camera: CameraHolder = CameraHolder.Companion.create()

    val sensorManager by lazy { sensorProvider() }
    val accelerometer by lazy { sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) }
    /**
     * Guards frame size, render input and pendingFrames between the camera callback, takeFilter
     * and stopRecording.
     */
    private val lock = Any()

    private val sensorListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }

        override fun onSensorChanged(event: SensorEvent) {
            if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) return
            val x = event.values[0]
            val y = event.values[1]

            // Readings with both axes within ±3 leave the orientation unchanged. Otherwise the
            // dominant axis decides: x=-5, y=2 gives 180, and x=4, y=-4 ties and falls to y,
            // giving 270.
            if (abs(x) > 3 || abs(y) > 3) {
                val angle = when {
                    abs(x) > abs(y) -> if (x > 0) 0 else 180
                    else -> if (y > 0) 90 else 270
                }
                setDeviceOrientation(angle)
            }
        }
    }

    /**
     * Fits the placeholder bitmap to the view; it is recomputed on every upload.
     */
    private var transformMatrix: FloatArray

    val frameCallback: BitmapCallback by lazy {
        object : BitmapCallback {
            override fun onBitmap(bitmap: Bitmap) {
                this@CameraPreviewRenderer2.bitmap = bitmap
            }
        }
    }

    companion object {
        /**
         * Looks up the system sensor service; the lazy sensorManager calls it once.
         */
        private val sensorProvider: () -> SensorManager = { AppEnvironment.Companion.context().getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    }

    /**
     * With RENDERMODE_WHEN_DIRTY, frames are drawn only on requestRender, which the camera
     * callback issues per frame. A null view leaves the renderer unattached.
     */
    init {
        setExternalInputType(ExternalInputType.EXTERNAL_INPUT_TYPE_CAMERA)
        setInputTextureType(FuAdmTextureFlag.FU_ADM_FLAG_EXTERNAL_OES_TEXTURE)
        setInputBufferType(PixelFormat.FU_FORMAT_NV21_BUFFER)
        view?.setEGLContextClientVersion(GlUtils.glVersion(AppEnvironment.Companion.context()))
        view?.setRenderer(this)
        view?.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        transformMatrix = identityMatrix().copyOf()
        frameDrawer = FrameDrawer(frameCallback)
    }

    override fun onViewportChanged(gl: GL10?, width: Int, height: Int) {
        // Height and width are passed swapped, matching the 90/270-degree rotation applied to
        // camera input.
        val mat = GlUtils.createMvpMatrix(width, height, frameHeight(), frameWidth())
        setCameraMvpMatrix(mat)
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        setCameraTextureId(GlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES))
        frameRenderer = ExternalTextureDrawer()
        frameReady = false
        // The camera is opened with the texture just created, so it must be reopened whenever the
        // surface is recreated.
        camera.openCamera(this.config, cameraTextureId(), createCameraCallback())
    }

    override fun updateTexture() {
        camera.surfaceTexture()?.let {
            try {
                // Failures are printed and swallowed so drawing continues with the previous
                // texture contents.
                it.updateTexImage()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Captures the current output texture through frameDrawer, which hands the bitmap to
     * frameCallback. onPause runs this so the last frame can serve as the placeholder after
     * resuming. Nothing happens without an output or an output texture.
     */
    fun drawFrame() {
        renderOutput()?.let {
            it.outputTexture()?.let {
                frameDrawer.capture(outputTextureId(), outputTextureMatrix(), identityMatrix(), renderOutput()!!.outputTexture()!!.width(), renderOutput()!!.outputTexture()!!.height())
            }
        }
    }

    override fun startRecording() {
        camera.closeCamera()
    }

    fun deleteTexture() {
        if (textureId > 0) {
            GlUtils.deleteTextures(intArrayOf(textureId))
            textureId = 0
        }
    }

    /**
     * Each call deletes the old texture and makes a new one, so while frames are not ready the
     * texture is recreated on every draw. The y scale of -1 flips the image vertically, because
     * bitmap rows run top-down while GL texture coordinates run bottom-up. Nothing is drawn if
     * texture creation returned 0.
     */
    fun uploadBitmapTexture() {
        bitmap?.let {
            deleteTexture()
            textureId = GlUtils.createTexture(it)
            transformMatrix = GlUtils.createMvpMatrix(viewWidth(), viewHeight(), it.width, it.height)
            Matrix.scaleM(transformMatrix, 0, 1f, -1f, 1f)

            if (textureId > 0) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                textureProgram()?.drawFrame(textureId, identityMatrix(), transformMatrix)
            }
        }
    }

    override fun setOverlayBitmap(bitmap: Bitmap) {
        renderBitmap(bitmap)
    }

    /**
     * Treats cameraFacing and height as touch x and y, and cameraDisplayY as the phase. Phase 0
     * records the start point. Phase 1 snaps the small view to the nearer side: with width 1080
     * and X 300 < 540, X becomes the margin. Phase 2 moves by the delta: last x 100 and new x 160
     * shift X by +60.
     */
    override fun setOutputSize(cameraFacing: Int, height: Int, cameraDisplayY: Int) {
        when {
            !isSmallViewEnabled() -> return
            cameraDisplayY == 1 -> {
                setSmallViewX(if (smallViewX() < viewWidth() / 2) smallViewMarginX() else viewWidth() - smallViewMarginX() - smallViewWidth())
                setLastTouchX(0)
                setLastTouchY(0)
            }
            cameraDisplayY == 0 -> {
                setLastTouchX(cameraFacing)
                setLastTouchY(height)
            }
            cameraDisplayY != 2 -> return
            (cameraFacing < smallViewMarginX() || cameraFacing > viewWidth() - smallViewMarginX()) ||
            (height < smallViewMarginTop() || height > viewHeight() - smallViewMarginBottom()) -> return
            else -> {
                val lastCameraFacing = lastTouchX()
                val lastHeight = lastTouchY()
                setLastTouchX(cameraFacing)
                setLastTouchY(height)
                val newDisplayX = smallViewX() + (cameraFacing - lastCameraFacing)
                // Y is subtracted because the GL viewport origin is at the bottom while touch y
                // grows downward.
                val newDisplayY = smallViewY() - (height - lastHeight)
                // A move that would cross a margin is dropped rather than clamped, but the last
                // touch point is already updated, so the next delta starts from here.
                if ((newDisplayX < smallViewMarginX() || newDisplayX + smallViewWidth() > viewWidth() - smallViewMarginX()) ||
                    (viewHeight() - newDisplayY - smallViewHeight() < smallViewMarginTop() || newDisplayY < smallViewMarginBottom())) return
                setSmallViewX(newDisplayX)
                setSmallViewY(newDisplayY)
            }
        }
    }

    /**
     * Runs per camera frame. Frame size and MVP matrices are rebuilt only when the size changes.
     * The small view uses a fixed 90x160 aspect. Facing and size are copied into config so reset
     * reopens the camera the same way. Front frames get CCROT90 with a horizontal flip, back
     * frames CCROT270.
     */
    fun createCameraCallback(): ItemCallback {
        return object : ItemCallback {
            override fun onItem(item: Target2) {
                synchronized(lock) {
                    if (frameWidth() != item.width() || frameHeight() != item.height()) {
                        setFrameWidth(item.width())
                        setFrameHeight(item.height())
                        setCameraMvpMatrix(GlUtils.createMvpMatrix(viewWidth(), viewHeight(), frameHeight(), frameWidth()))
                        val matrix = GlUtils.createMvpMatrix(90f, 160f, frameHeight(), frameWidth())
                        setSmallViewMvpMatrix(matrix)
                    }
                    config.cameraFacing = item.cameraFacing()
                    config.height = item.height()
                    config.width = item.width()
                    val graph = GpuRenderGraph(frameWidth(), frameHeight()).apply {
                        setInputImage(GpuRenderGraph.RenderRequestImage(inputBufferType(), item.buffer()))
                        setPipelineOption(GpuRenderGraph.PipelineOption(inputTextureType(), cameraTextureId()))
                    }
                    val graphs = graph.getInputConfig().also {
                        it.setInputType(externalInputType())
                        it.setInputOrientation(item.orientation())
                        it.setDeviceOrientation(deviceOrientation())
                        it.setCameraFacing(item.cameraFacing())
                    }
                    when (graphs.cameraFacing()) {
                        CameraFacing.CAMERA_FRONT -> {
                            setCameraTextureMatrix(frontMatrix ?: ArrayUtil.copyArray(defaultFrontMatrix()))
                            graphs.setInputTextureMatrix(Rotation2.CCROT90_FLIPHORIZONTAL)
                            graphs.setInputBufferMatrix(Rotation2.CCROT90_FLIPHORIZONTAL)
                        }
                        else -> {
                            setCameraTextureMatrix(backMatrix ?: ArrayUtil.copyArray(defaultBackMatrix()))
                            graphs.setInputTextureMatrix(Rotation2.CCROT270)
                            graphs.setInputBufferMatrix(Rotation2.CCROT270)
                        }
                    }
                    setRenderInput(graph)
                    frameReady = true
                }
                // Requested outside the lock so the GL thread can take the frame without
                // contending.
                glSurfaceView()?.requestRender()
            }
        }
    }

   /**
    * After stopRecording sets pendingFrames to 2, the next two calls return inputs with buffer and
    * texture cleared, and the third returns the frame unchanged.
    */
   override fun takeFilter(): GpuRenderGraph {
        synchronized(lock) {
            renderInput().reset()
            if (pendingFrames > 0) {
                pendingFrames--
                renderInput().setImageBuffer(null)
                renderInput().setTexture(null)
            }
            return renderInput()
        }
    }

    override fun setFlashEnabled(enable: Boolean) {
        applyFlashEnabled(enable)
    }

    /**
     * Reopens with the config last written by the frame callback.
     */
    override fun reset() {
        camera.openCamera(config, cameraTextureId(), createCameraCallback())
    }

    /**
     * Only YUV buffers that must be returned get a copy of the original texture matrix and a
     * vertically flipped output.
     */
    override fun applyPreProcess(fb: GpuRenderGraph, cb: FrameData) {
        if (fb.imageBuffer()?.bufferType() == PixelFormat.FU_FORMAT_YUV_BUFFER && fb.renderConfig().isBufferReturnNeeded()) {
            cb.setTextureMatrix(originalTextureMatrix().copyOf())
            fb.renderConfig().setOutputMatrix(Rotation2.CCROT0_FLIPVERTICAL)
            fb.renderConfig().setOutputMatrixEnabled(true)
        }
    }

    override fun release() {
        destroyRenderer()
    }

    override fun onDestroy() {
        bitmap = null
        setRenderCallback(null)
        setRenderListener(null)
    }

    /**
     * The camera stops before the GL thread captures the last frame and releases resources. The
     * wait is capped at 500 ms, so the view pauses even if that work has not run. Without a view
     * nothing counts down, and the full 500 ms elapses.
     */
    override fun onPause() {
        setPaused(true)
        sensorManager.unregisterListener(sensorListener)
        camera.closeCamera()

        val latch = CountDownLatch(1)
        glSurfaceView()?.queueEvent {
            drawFrame()
            releaseAll()
            latch.countDown()
        }

        // Wait for a limited time to avoid blocking indefinitely
        try {
            latch.await(500, TimeUnit.MILLISECONDS)
        } catch (_: InterruptedException) {
            // Ignore, we'll proceed with onPause anyway
        }

        glSurfaceView()?.onPause()
    }

    /**
     * The view is resumed only when isPaused() reports an earlier pause.
     */
    override fun onResume() {
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
        if (isPaused()) {
            glSurfaceView()?.onResume()
        }
        setPaused(false)
    }

    /**
     * Before the first frame, this draws the placeholder bitmap and returns false. Otherwise it
     * returns true only when both the drawer and the texture program exist.
     */
    override fun prepareFrame(gl: GL10?): Boolean {
        if (!frameReady) {
            uploadBitmapTexture()
            return false
        }
        return frameRenderer != null && textureProgram() != null
    }

    /**
     * Local resources are freed before the base class releases its own.
     */
    override fun releaseAll() {
        frameRenderer?.release()
        frameRenderer = null
        deleteTexture()
        super.releaseAll()
    }

    /**
     * pendingFrames is set under the same lock takeFilter uses, so the blanked frame count can't
     * interleave with a take.
     */
    override fun stopRecording() {
        synchronized(lock) { pendingFrames = 2 }
        camera.switchCamera()
    }

    /**
     * Count of upcoming takeFilter results to return without image data.
     */
    var pendingFrames: Int = 0

    /**
     * The small view always shows the raw camera texture over the main image. The viewport is
     * restored afterwards so the next main draw covers the whole surface.
     */
    override fun onDrawFrame(gl: GL10?) {
        // Draw the processed texture if available, otherwise the raw camera texture
        if (outputTextureId() > 0 && isOutputRenderEnabled()) {
            textureProgram()!!.drawFrame(outputTextureId(), outputTextureMatrix(), outputMvpMatrix())
        } else if (cameraTextureId() > 0) {
            frameRenderer!!.draw(cameraTextureId(), cameraTextureMatrix(), cameraMvpMatrix())
        }

        if (isSmallViewEnabled()) {
            GLES20.glViewport(smallViewX(), smallViewY(), smallViewWidth(), smallViewHeight())
            frameRenderer!!.draw(cameraTextureId(), cameraTextureMatrix(), smallViewMvpMatrix())
            GLES20.glViewport(0, 0, viewWidth(), viewHeight())
        }
    }
}
