/*
 * Plays a local video file through ExoPlayer into a SurfaceTexture and draws its frames on a
 * GLSurfaceView that only renders on request. Player work runs on a dedicated handler thread, and
 * GL work runs in the GLSurfaceView callbacks. The two meet through the Surface, whose
 * frame-available callback triggers rendering, and through the volatile `state`. In looping mode,
 * `state` decides whether a frame shows the live video, a stored bitmap, or a preview. `onResume`
 * starts the thread and player. `onSurfaceCreated` creates the surface and attaches it. `onPause`
 * and `onDestroy` tear both down.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class ExoVideoRenderer @JvmOverloads constructor(
    view: GLSurfaceView?,
    private val videoPath: String,
    settings: RendererSettings,
    private val looping: Boolean = false,
    private val externalTexture: Boolean = false
) : BaseGlRenderer(view, settings), GlRenderer {

    /**
     * Forwards player errors and end-of-playback to both the normal and the looped callback. For
     * each error it gives a short category text that depends on the ExoPlayer error type.
     */
    private val eventListener = object : Player.EventListener {
        override fun onPlayerError(error: ExoPlaybackException) {
            dc(tag(), "onPlayerError:${error.message} ")
            val errorInfo = when (error.type) {
                ExoPlaybackException.TYPE_SOURCE -> "数据源异常"
                ExoPlaybackException.TYPE_RENDERER -> "解码异常"
                else -> "其他异常"
            }
            listener?.onError(errorInfo)
            loopListener?.onError(errorInfo)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_ENDED -> {
                    listener?.onLoaded()
                    loopListener?.onLoaded()
                }
                // The view is in when-dirty mode, so a render is requested once playback is ready
                // to go; after that the frame-available callback keeps it drawing.
                Player.STATE_READY -> {
                    if (playWhenReady) {
                        view?.requestRender()
                    }
                }
            }
        }
    }
    /**
     * `frameBitmap` is only assigned through this callback, which is handed to `frameDrawer`;
     * `drawFrame` later uploads that bitmap.
     */
    private val bitmapFactory = lazy {
        BitmapCallback {
            frameBitmap = it
        }
    }
    private val bitmapListener: BitmapCallback by bitmapFactory
    private val frameDrawer = FrameDrawer(bitmapListener)
    private var player: SimpleExoPlayer? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    private var oesDrawer: ExternalTextureDrawer? = null
    private var rotation: Int = 0
    private var durationUs: Long = 0
    private var listener: LoadCallback? = null
    private var loopListener: LoadCallback? = null
    private var textureId: Int = 0
    private var frameBitmap: Bitmap? = null
    private var handler: Handler? = null
    private var frameCounter: Int = 0
    private val stateNormal = 99
    private val stateSeeking = 100
    private val loopThreshold = 5

    /**
     * Holds the loop state: 0 means live video, 1 to 5 means draw the stored bitmap and count
     * down, 99 means normal (stored bitmap only), and 100 means seeking. Its start value 0 comes
     * from `frameCounter`.
     */
    @Volatile
    private var state: Int = frameCounter

    /**
     * Sets up the render graph for external OES video input with no rotation. The renderer is
     * registered on the view last, after the input type is applied.
     */
    init {
        renderGraph().run {
            this.setPipelineOption(GpuRenderGraph.PipelineOption(FuAdmTextureFlag.FU_ADM_FLAG_EXTERNAL_OES_TEXTURE, 0))
            getInputConfig().run {
                setInputType(ExternalInputType.EXTERNAL_INPUT_TYPE_VIDEO)
                setCameraFacing(CameraFacing.CAMERA_BACK)
                setInputRotation(Rotation2.CCROT0)
                setOutputRotation(Rotation2.CCROT0)
            }
        }
        applyInputType(ExternalInputType.EXTERNAL_INPUT_TYPE_VIDEO)
        view?.setEGLContextClientVersion(GlUtils.glVersion(AppContextHolder.instance.context()))
        view?.setRenderer(this)
        view?.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
    }

    override fun getPipeline(): GpuRenderGraph = renderGraph()

    /**
     * When `handleSeekState` has already drawn the stored bitmap, live frames are skipped.
     * Otherwise the input texture is drawn through the framebuffer drawer, or the raw OES texture
     * is drawn when no input is available. The preview pass then draws into a sub-viewport, and
     * the full-surface viewport is restored afterwards.
     */
    override fun onDrawFrame(gl: GL10?) {
        if (handleSeekState()) return
        if (inputTexture() > 0 && hasInput()) {
            if (externalTexture) {
                // The copy is only an output buffer for `multiplyMM`, so `transformMatrix()`
                // itself is not changed by the product with `extraMatrix()`.
                val gl = transformMatrix().copyOf()
                Matrix.multiplyMM(gl, 0, extraMatrix(), 0, transformMatrix(), 0)
                framebufferDrawer()!!.draw(inputTexture(), gl, defaultMatrix())
            } else {
                framebufferDrawer()!!.draw(inputTexture(), textureMatrix(), drawMatrix())
            }
        }
        else if (externalTextureId() > 0) {
            oesDrawer!!.draw(externalTextureId(), transformMatrix(), defaultMatrix())
        }
        if (needsPreview()) {
            GLES20.glViewport(viewportX(), viewportY(), viewportWidth(), viewportHeight())
            oesDrawer!!.draw(externalTextureId(), transformMatrix(), viewMatrix())
            GLES20.glViewport(0, 0, surfaceWidth(), surfaceHeight())
        }
    }

    /**
     * Returns true when this frame was drawn from the stored bitmap and live drawing must be
     * skipped. This is always false without looping. At 99 or above it keeps drawing the bitmap,
     * and a seeking value of 100 first draws the preview once and drops to 99. Values 1 to 5 count
     * down one per frame: after `pauseAndRewind` sets 5, the next five frames show the bitmap (5
     * to 0), and live drawing resumes at 0.
     */
    fun handleSeekState(): Boolean {
        if (looping.not()) return false
        if (state >= stateNormal) {
            if (state == stateSeeking) {
                drawPreview()
                // The check is repeated under the lock that `setState` also holds, so a state set
                // meanwhile is not overwritten with normal.
                synchronized(this) {
                    if (state == stateSeeking) state = stateNormal
                }
            }
            drawFrame()
            return true
        }
        if (frameCounter + 1 <= state && loopThreshold >= state) {
            state--
            drawFrame()
            return true
        }
        return false
    }

    /**
     * `createSurface` wraps `externalTextureId()` in a SurfaceTexture, so it runs after the
     * texture setup above. Resetting `state` to 0 lets a recreated surface show live frames again.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        if (externalTexture) {
            setFramebufferDrawer(FramebufferDrawer(externalTexture))
        }
        setInputTexture(GlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES))
        val outputStage = renderGraph().pipelineOption()
        outputStage?.setTextureId(externalTextureId())
        oesDrawer = ExternalTextureDrawer()
        createSurface()
        readVideoMetadata()
        //画面帧率
        FpsLimiter.setFps(30)
        state = frameCounter
    }

    /**
     * For rotations of 90 and 270 the video width and height are swapped in the projection. Each
     * rotation is mapped to its opposite angle in `rotationMatrix()`, while 0 leaves that matrix
     * untouched. The crop matrix always uses a fixed 90 by 160 size instead of the surface size.
     */
    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        val projMat = when (rotation) {
            0, 180 -> GlUtils.createMvpMatrix(width, height, videoWidth(), videoHeight())
            else -> GlUtils.createMvpMatrix(width, height, videoHeight(), videoWidth())
        }
        setProjectionMatrix(projMat)
        val cropMat = GlUtils.createMvpMatrix(
            90f,
            160f,
            videoHeight(),
            videoWidth()
        )
        setCropMatrix(cropMat)
        setTransformMatrix(defaultMatrix().copyOf())
        when (rotation) {
            90 -> {
                Matrix.setRotateM(rotationMatrix(), 0, 270f, 0f, 0f, 1f)
            }
            180 -> {
                Matrix.setRotateM(rotationMatrix(), 0, 180f, 0f, 0f, 1f)
            }
            270 -> {
                Matrix.setRotateM(rotationMatrix(), 0, 90f, 0f, 0f, 1f)
            }
            else -> {
            }
        }
    }

    /**
     * Latches the newest decoded frame and its texture transform. It reports false while the
     * surface or the framebuffer drawer is missing.
     */
    override fun updateTexture(gl: GL10?): Boolean {
        val st = surfaceTexture
        if (st != null && framebufferDrawer() != null) {
            st.updateTexImage()
            st.getTransformMatrix(transformMatrix())
            return true
        }
        return false
    }

    /**
     * Runs on the player thread. It restarts from the beginning at full volume, and with looping
     * it resets `state` to 0 so live frames are drawn.
     */
    override fun play(callback: LoadCallback?) {
        listener = callback
        handler?.post {
            if (looping) {
                setState(frameCounter)
            }
            player?.volume = 1f
            player?.seekTo(0)
            player?.playWhenReady = true
        }
    }

    /**
     * Pending player tasks are dropped, then the player is released on its thread and GL resources
     * on the GL thread. The latch blocks for up to 500 ms so that release can finish before the
     * view pauses; without a handler nothing is posted and the wait runs the full 500 ms.
     */
    override fun onPause() {
        setPaused(true)
        val latch = CountDownLatch(1)
        handler?.removeCallbacksAndMessages(null)
        handler?.post {
            releasePlayer()
            glView?.queueEvent {
                release()
                latch.countDown()
            }
        }
        try {
            latch.await(500, TimeUnit.MILLISECONDS)
        } catch (ignore: InterruptedException) {
        }
        glView?.onPause()
    }

    override fun onResume() {
        startPlaybackThread()
        if (shouldResume()) {
            glView?.onResume()
        }
        setPaused(false)
    }

    override fun onDestroy() {
        stopPlaybackThread()
        setRenderCallback(null)
        setResultCallback(null)
    }

    /**
     * Frees the SurfaceTexture, the Surface and the bitmap texture before the base resources. The
     * null assignments make a repeated call do nothing here.
     */
    override fun release() {
        surfaceTexture?.run {
            release()
            surfaceTexture = null
        }
        surface?.run {
            release()
            surface = null
        }
        deleteTexture()
        super.release()
    }

    /**
     * Uploads `frameBitmap` as a fresh texture, deleting the previous one first so only one bitmap
     * texture exists at a time. Without a bitmap nothing is drawn.
     */
    private fun drawFrame() {
        frameBitmap?.run {
            deleteTexture()
            textureId = GlUtils.createTexture(this)
            if (textureId > 0) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                if (externalTexture) {
                    framebufferDrawer()!!.draw(
                        textureId,
                        transformMatrix(),
                        defaultMatrix()
                    )
                } else {
                    val mvpMat = drawMatrix().copyOf()
                    // Mirrors the matrix vertically for the bitmap texture in the non-external
                    // path.
                    Matrix.scaleM(mvpMat, 0, 1f, -1f, 1f)
                    framebufferDrawer()!!.draw(textureId, textureMatrix(), mvpMat)
                }
            }
        }
    }

    /**
     * Any missing key makes `!!` throw, which is caught. Values set before the failing key stay
     * applied, and the later ones are skipped, including the render graph size. The retriever is
     * released in every case.
     */
    fun readVideoMetadata() {
        val metadataRetriever = MediaMetadataRetriever()
        try {
            metadataRetriever.setDataSource(videoPath)
            setVideoWidth(metadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
            )!!.toInt())
            setVideoHeight(metadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
            )!!.toInt())
            rotation = metadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
            )!!.toInt()
            durationUs = metadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION
            )!!.toLong()
            renderGraph().apply {
                setWidth(videoWidth())
                setHeight(videoHeight())
                inputConfig().run {
                    setRotation(this@ExoVideoRenderer.rotation)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            metadataRetriever.release()
        }
    }

    fun drawPreview() {
        renderResult()?.output()?.run {
            frameDrawer.draw(
                inputTexture(),
                frameMatrix(),
                frameMatrix(),
                width(),
                height(),
                isLandscape = false,
                isOriginalSize = false
            )
        }
    }

    /**
     * Must run on the handler thread. The player starts paused, and `play` or `playLooped` later
     * set `playWhenReady`.
     */
    fun initPlayer() {
        val app = AppContextHolder.instance
        player = SimpleExoPlayer.Builder(app.context()).build()
        player!!.addListener(eventListener)
        player!!.playWhenReady = false
        val userAgent = Util.getUserAgent(app.context(), app.context().packageName)
        val dataSourceFactory = DefaultDataSourceFactory(
            app.context(),
            userAgent
        )
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.fromFile(File(videoPath)))
        player!!.prepare(videoSource)
    }

    /**
     * The callbacks are cleared first, so no `onLoaded` or `onError` arrives after release.
     * `durationUs` is zeroed, so `getDuration` falls back to the player, and to 0 once the player
     * is gone.
     */
    fun releasePlayer() {
        listener = null
        loopListener = null
        durationUs = 0
        player?.run {
            stop(true)
            release()
            player = null
        }
    }

    /**
     * A frame-available callback requests a render, which drives drawing in when-dirty mode. The
     * surface is attached on the player thread, and only if the player already exists when the
     * task runs.
     */
    fun createSurface() {
        surfaceTexture = SurfaceTexture(externalTextureId())
        surfaceTexture?.setOnFrameAvailableListener { glView?.requestRender() }
        surface = Surface(surfaceTexture)
        handler?.post {
            player?.setVideoSurface(surface)
        }
    }

    private fun deleteTexture() {
        if (textureId > 0) {
            GlUtils.deleteTextures(intArrayOf(textureId))
            textureId = 0
        }
    }

    /**
     * Plays again from the start with the volume muted. A renderer that is already normal stays
     * normal; any other state becomes seeking, so the next frame draws the preview once before
     * settling.
     */
    fun playLooped(callback: LoadCallback) {
        if (looping) {
            if (state != stateNormal) {
                state = stateSeeking
            }
            loopListener = callback
            handler?.post {
                player?.seekTo(0)
                player?.volume = 0f
                player?.playWhenReady = true
            }
        }
    }

    /**
     * Setting the loop threshold 5 makes the next five frames show the stored bitmap before live
     * drawing resumes.
     */
    fun pauseAndRewind() {
        handler?.post {
            player?.playWhenReady = false
            player?.seekTo(0)
            if (looping) {
                setState(getLoopThreshold())
            }
        }
    }

    /**
     * Reuses the existing handler or starts a new `exo_player` thread. It posts `initPlayer` on
     * every call.
     */
    fun startPlaybackThread() {
        handler = (handler ?: HandlerThread("exo_player").run {
            start()
            Handler(looper)
        }).also {
            it.post {
                initPlayer()
            }
        }
    }

    /**
     * `quitSafely` still lets the release task posted just before it run before the looper stops.
     */
    fun stopPlaybackThread() {
        handler?.removeCallbacksAndMessages(null)
        handler?.post {
            releasePlayer()
        }
        handler?.looper?.quitSafely()
        handler = null
    }

    /**
     * Prefers the value read from the file metadata, then the player's duration, and returns 0
     * when there is no player.
     */
    fun getDuration(): Long {
        return if (durationUs != 0L) {
            durationUs
        } else {
            player?.duration ?: 0
        }
    }

    fun getState(): Int = state

    /**
     * Synchronized on the same lock as the seeking-to-normal switch in `handleSeekState`.
     */
    @Synchronized
    fun setState(state: Int) {
        this.state = state
    }

    fun getFrameCounter(): Int = frameCounter

    fun getStateNormal(): Int = stateNormal

    fun getStateSeeking(): Int = stateSeeking

    fun getLoopThreshold(): Int = loopThreshold
}
