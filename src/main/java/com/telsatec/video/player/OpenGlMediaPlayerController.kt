/*
 * Plays a video for an editing screen: an ExoPlayer decodes into a Surface backed by an OES
 * SurfaceTexture, and a GpuRenderer draws that texture inside a GLSurfaceView that only redraws on
 * request. loadVideoSource must run first; it registers the player listener once, waits for the
 * render thread to build the surface, then prepares the player. isPrepared stays false until a
 * first frame is rendered, and until then most playback calls return without effect. Seeking has
 * two phases: seekToStart marks a seek in progress, and seekTo either seeks at once or stores the
 * position for applyPendingSeek or onPlaybackStateChanged to apply when the player reaches
 * STATE_READY. Progress reaches PlayTimerState through a runnable that reposts itself, and the
 * loading flag, set when a non-default filter or another source is applied, decides whether reset
 * asks before reloading the original video.
 */
package com.telsatec.video.player

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.graphics.SurfaceTexture.OnFrameAvailableListener
import android.opengl.GLSurfaceView
import android.os.Looper
import android.view.Surface
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.GeometryConstants
import unnamed.GlFilter
import unnamed.GpuRenderer
import unnamed.Haptics
import unnamed.LogUtils2
import unnamed.OesTextureFilter
import unnamed.PlayTimerState
import unnamed.PlayerController
import unnamed.VideoEraserFunction
import com.ralbenex.exporter.fragment.video.VideoInfo
import unnamed.ViewportTransform
import unnamed.MediaSourceConverter

@SuppressLint("UnsafeOptInUsageError")
class OpenGlMediaPlayerController(private val surfaceView: GLSurfaceView) : PlayerController,
    OnFrameAvailableListener, GpuRenderer.TextureUpdateListener, Player.Listener {
    // region vars
    private val renderer: GpuRenderer = GpuRenderer(OesTextureFilter())
    /**
     * Captured at construction, so it holds the OesTextureFilter the renderer was built with;
     * setFilter compares against it by identity, and reloadVideo restores it.
     */
    private val defaultFilter = renderer.program
    /**
     * Cleared on load, switch and release, and set by onRenderedFirstFrame or switchVideo; reset,
     * seekTo, play, pause, getCurrentPosition and updateProgress all check it first.
     */
    private val isPrepared = AtomicBoolean()
    private val context: Context = surfaceView.context

    private lateinit var videoInfo: VideoInfo

    /**
     * Holds the VideoInfo last passed to loadVideoSource; switchVideo replaces only videoInfo, so
     * reloadVideo can return to this one.
     */
    private lateinit var originalVideoInfo: VideoInfo
    private var surface: Surface? = null
    private val mediaSourceFactory by lazy { DefaultMediaSourceFactory(context) }
    private val viewState by lazy { PlayTimerState() }
    private val exoPlayer by lazy { ExoPlayer.Builder(context).build() }
    /**
     * Kept so play and seekTo can hand the same source to the player again after STATE_ENDED.
     */
    private lateinit var mediaSource: MediaSource

    /**
     * True while a stored position in seekToTimeUs waits for STATE_READY.
     */
    private var needSeekTo = false
    /**
     * True between seekToStart and the end of the seek; updateProgress stops reporting while it is
     * set, and seekTo writes the progress bar itself.
     */
    private var isSeekingTo = false


    private var abandonDialog: AbandonEditingDialog? = null

    private var onEditCancelled: (() -> Unit)? = null

    override val displayState: PlayTimerState
        get() = viewState

    /**
     * Position in milliseconds as passed to seekTo that has not been applied yet; -1 means nothing
     * is pending.
     */
    private var seekToTimeUs: Long = -1

    private val progressUpdater = Runnable { updateProgress() }

    init {

        // GLES 2 with 8-bit RGBA, a 16-bit depth buffer and no stencil; the holder format matches
        // the RGBA config.
        surfaceView.setEGLContextClientVersion(2)
        surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        surfaceView.holder.setFormat(PixelFormat.RGBA_8888)
        surfaceView.setRenderer(renderer)
        // With RENDERMODE_WHEN_DIRTY nothing is drawn unless requestRender is called, which is why
        // frame, filter and source changes all request a render.
        surfaceView.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        // 30/255 is about 0.118, so the renderer clears to a dark gray.
        renderer.setClearColor(30f / 255f, 30f / 255f, 30f / 255f)
        // Registers this object so the renderer calls shouldUpdate to rebuild the view matrix.
        renderer.listener = this
    }

    override fun getRenderer(): GpuRenderer {
        return renderer
    }

    override fun getViewportTransform(): ViewportTransform {
        return renderer.drawer
    }

    override fun getVideoInfo(): VideoInfo? {
        return if (::videoInfo.isInitialized) {
            videoInfo
        } else {
            null
        }
    }

    /**
     * Before preparation this does nothing. When edits are marked by the loading flag, it vibrates
     * for 100 ms and shows the bound dialog, whose confirm action reloads the video; with no
     * dialog bound it reloads at once.
     */
    override fun reset() {
        if (!isPrepared.get()) {
            return
        }
        VideoEraserFunction.INSTANCE.reset()
        if (viewState.loadingFlag.value == true) {
            Haptics.vibrate(100L)

            abandonDialog?.show() ?: run {
                reloadVideo()
            }

        }
    }

    /**
     * 加载视频元信息
     */
    override suspend fun loadVideoSource(videoInfo: VideoInfo) {
        // Cleared before the thread switch, so calls made while loading are ignored until the
        // first frame of the new source is rendered.
        isPrepared.set(false)
        withContext(Dispatchers.Main) {
            try {
                var firstLoad = !this@OpenGlMediaPlayerController::videoInfo.isInitialized
                if (!firstLoad) {
                    viewState.setPlaying(false)
                } else {
                    // The listener is added only on the first load, so later reloads do not
                    // register it twice.
                    registerPlayerListener()
                }
                // Must come before getSurfaceAsync, because createSurface reads width, height and
                // rotation from videoInfo.
                this@OpenGlMediaPlayerController.videoInfo = videoInfo
                this@OpenGlMediaPlayerController.originalVideoInfo = videoInfo
                val videoSource = MediaSourceConverter.toUriSource(videoInfo.videoSource.base)
                mediaSource =
                    mediaSourceFactory.createMediaSource(MediaItem.fromUri(videoSource.uri))
                exoPlayer.setMediaSource(mediaSource)
                if (firstLoad) {
                    // The first load waits for the render thread to create the surface; later
                    // loads keep that surface and only update the renderer's size and rotation.
                    val await = getSurfaceAsync().await()
                    exoPlayer.setVideoSurface(await)
                } else {
                    applyVideoInfo(videoInfo)
                }
                exoPlayer.prepare()
                exoPlayer.applicationLooper
                // Both tolerances are 100 * 1000 microseconds, so a seek may land up to 100 ms
                // before or after the requested time.
                exoPlayer.setSeekParameters(
                    SeekParameters(
                        100 * 1000,
                        100 * 1000
                    )
                )


            } catch (e: Exception) {
                LogUtils2.log("test_", "====", e)
                // Rethrown after logging; isPrepared stays false, so playback calls stay ignored.
                throw e
            }
        }

    }


    /**
     * 重新加载视频
     */
    private fun reloadVideo() {
        try {


            // Clears the clip, crop and filter; setFilter with the default filter also posts false
            // to the loading flag.
            renderer.drawer.setClipRect(null)
            renderer.drawer.markDirty()
            videoInfo.cropRect = null
            setFilter(defaultFilter)
            // Identity check: a switched source is swapped back for the original and the player is
            // prepared again; a render is requested 300 ms later.
            if (originalVideoInfo !== videoInfo) {
                videoInfo = originalVideoInfo
                val videoSource = MediaSourceConverter.toUriSource(originalVideoInfo.videoSource.base)
                mediaSource =
                    mediaSourceFactory.createMediaSource(MediaItem.fromUri(videoSource.uri))
                applyVideoInfo(originalVideoInfo)
                exoPlayer.setMediaSource(mediaSource)
                exoPlayer.prepare()
                surfaceView.postDelayed({ surfaceView.requestRender() }, 300L)
            } else {
                // Same source: seekToStart pauses and sets isSeekingTo, seekTo(0) writes 0 to the
                // progress bar and either seeks now or stores 0, and applyPendingSeek either
                // clears the flags or leaves the stored 0 for onPlaybackStateChanged.
                seekToStart()
                seekTo(0)
                applyPendingSeek()
            }
            onEditCancelled?.invoke()
        } catch (e: Exception) {
            LogUtils2.logError(e)
        }
    }

    /**
     * A null dialog makes reset reload without asking; the callback runs after every successful
     * reload.
     */
    fun bindDialog(dialog: AbandonEditingDialog?, onEditCancel: (() -> Unit)?) {
        abandonDialog = dialog
        dialog?.withOnConfirm { reloadVideo() }
        onEditCancelled = onEditCancel
    }

    /**
     * The surface is built on the GLSurfaceView render thread through queueEvent, and the caller
     * suspends on the returned deferred until that thread completes it.
     */
    fun getSurfaceAsync(): Deferred<Surface> {
        val completableDeferred = CompletableDeferred<Surface>()
        surfaceView.queueEvent {
            createSurface(completableDeferred)
        }
        return completableDeferred
    }

    @SuppressLint("Recycle")
    private fun createSurface(completableDeferred: CompletableDeferred<Surface>) {
        try {

            val dataSource = renderer.dataSource
            // Creates the OES texture, passing the current id, and wraps it in a SurfaceTexture
            // whose frame callbacks come back to onFrameAvailable.
            val textureId = GeometryConstants.createOesTexture(dataSource.glTextureId)
            val surfaceTexture = SurfaceTexture(textureId)
            surfaceTexture.setOnFrameAvailableListener(this)
            val surface = Surface(surfaceTexture)
            dataSource.glTextureId = textureId
            dataSource.surfaceTexture = surfaceTexture
            dataSource.videoWidth = videoInfo.width
            dataSource.videoHeight = videoInfo.height
            dataSource.rotate = videoInfo.rotation
            // The data source is written back through the property after its fields change, as
            // applyVideoInfo also does.
            renderer.dataSource = dataSource
            this.surface = surface
            completableDeferred.complete(surface)
        } catch (e: Exception) {
            // Completing with the exception makes await in loadVideoSource throw it on the
            // caller's side.
            completableDeferred.completeExceptionally(e)
        }
    }

    fun registerPlayerListener() {
        exoPlayer.addListener(this)
    }

    /**
     * Writes size and rotation to the renderer only when at least one of the three differs from
     * what it already holds.
     */
    private fun applyVideoInfo(videoInfo: VideoInfo) {
        val info = renderer.dataSource
        if (videoInfo.width != info.videoWidth || videoInfo.height != info.videoHeight || videoInfo.rotation != info.rotate
        ) {
            info.videoWidth = videoInfo.width
            info.videoHeight = videoInfo.height
            info.rotate = videoInfo.rotation
            renderer.dataSource = info
        }
    }

    /**
     * 当前视频源是否已与原始视频源不同
     */
    override fun isSourceChanged(): Boolean {
        // Returns false until both are set, and compares the base sources by equality, so a
        // different VideoInfo with an equal base counts as unchanged.
        if (::originalVideoInfo.isInitialized && ::videoInfo.isInitialized) {
            LogUtils2.log(
                originalVideoInfo,
                videoInfo,
                originalVideoInfo.videoSource.base,
                videoInfo.videoSource.base,
                originalVideoInfo.videoSource.base != videoInfo.videoSource.base
            )
            return originalVideoInfo.videoSource.base != videoInfo.videoSource.base
        }
        return false
    }

    override fun getCurrentPosition(): Int {
        if (!isPrepared.get()) return 0
        // The Long position in milliseconds is truncated to Int.
        return exoPlayer.currentPosition.toInt()
    }

    override fun getFilter(): GlFilter {
        return renderer.program
    }

    override fun invalidate() {
        surfaceView.requestRender()
    }

    /**
     * Returns false while either rect is empty. Otherwise it scales by the clip size, rotates, and
     * maps the source rect to get the box as displayed, fits that box centered into the view, then
     * adds the rotation and clip scale back on the source side. For example, a 1920x1080 source
     * rotated 90 maps to a 1080x1920 box, which fits a 1080x1080 view with scale min(1080/1080,
     * 1080/1920) = 0.5625.
     */
    override fun shouldUpdate(
        renderState: ViewportTransform, renderDataSource: GpuRenderer.GPURendererDataSource
    ): Boolean {
        val originRect = renderState.getSourceRect()
        val viewRect = renderState.getTargetRect()
        if (originRect.isEmpty || viewRect.isEmpty) return false
        renderState.getBaseMatrix().reset()
        val clipRect = renderState.getClipRect()
        if (clipRect != null) {
            renderState.getBaseMatrix().postScale(clipRect.width(), clipRect.height())
        }
        renderState.getBaseMatrix().postRotate(renderDataSource.rotate.toFloat())
        renderState.getBaseMatrix().mapRect(originRect)
        // setRectToRect replaces the whole matrix, which is why the rotation and clip scale are
        // applied again below with pre-calls.
        renderState.getBaseMatrix().setRectToRect(originRect, viewRect, Matrix.ScaleToFit.CENTER)
        renderState.getBaseMatrix().preRotate(renderDataSource.rotate.toFloat())
        if (clipRect != null) {
            renderState.getBaseMatrix().preScale(clipRect.width(), clipRect.height())
        }
        return true
    }

    override fun seekToStart() {
        scopedLog { LogUtils2.log("start", "seekToStart") }
        pause()
        needSeekTo = false
        isSeekingTo = true
    }

    /**
     * Ends a seek. With nothing stored both flags clear; with a stored position and a READY player
     * it seeks now; otherwise needSeekTo stays true and onPlaybackStateChanged applies the seek.
     */
    override fun applyPendingSeek() {
        scopedLog { LogUtils2.log("end", "seekToEnd seekToTimeUs:$seekToTimeUs") }
        needSeekTo = seekToTimeUs >= 0
        if (!needSeekTo) {
            needSeekTo = false
            isSeekingTo = false
        }
        if (needSeekTo && exoPlayer.playbackState == Player.STATE_READY && seekToTimeUs >= 0) {
            seekTo(seekToTimeUs)
            isSeekingTo = false
            needSeekTo = false
        }
    }

    /**
     * Returns before preparation. From ENDED the source is prepared again and paused, which leaves
     * the player not READY, so the position is stored. For example, seekTo(5000) while buffering
     * leaves seekToTimeUs at 5000; while READY it seeks at once and stores -1.
     */
    override fun seekTo(positionMs: Long) {
        var positionMs = positionMs
        if (!isPrepared.get()) return
        if (exoPlayer.playbackState == Player.STATE_ENDED) {
            exoPlayer.setMediaSource(mediaSource)
            exoPlayer.prepare()
            exoPlayer.pause()
        }
        if (isSeekingTo) {
            viewState.setProgress(positionMs.toInt())
        }
        if (exoPlayer.playbackState == Player.STATE_READY) {
            exoPlayer.seekTo(positionMs)
            positionMs = -1
        }
        seekToTimeUs = positionMs
    }


    override fun setFilter(filter: GlFilter) {
        // The program is swapped by the renderer later, and postValue sets the loading flag
        // asynchronously, so this can be called off the main thread.
        renderer.setProgramLater(filter)
        surfaceView.requestRender()
        viewState.loadingFlag.postValue(filter !== defaultFilter)
    }

    override fun pause() {
        if (!isPrepared.get()) return
        if (!exoPlayer.isPlaying) return
        exoPlayer.pause()
    }

    override fun play() {
        LogUtils2.log("test_", exoPlayer.isPlaying, isPrepared.get())
        if (!isPrepared.get() || exoPlayer.isPlaying) return
        // After the end, the media source is set and prepared again, so playback restarts from the
        // beginning.
        if (exoPlayer.playbackState == Player.STATE_ENDED) {
            exoPlayer.setMediaSource(mediaSource)
            exoPlayer.prepare()
        }
        exoPlayer.play()
    }

    /**
     * Decides from the view's playing flag, not the player; clearing seekToTimeUs before playing
     * keeps a later STATE_READY from jumping to an old stored position.
     */
    override fun toggle() {

        VideoEraserFunction.INSTANCE.onPlay()
        if (viewState.playingFlag.value == true) {
            pause()
        } else {
            seekToTimeUs = -1
            play()
        }
    }

    /**
     * The loop ends without reposting when unprepared, detached or seeking, and onIsPlayingChanged
     * and onPlaybackStateChanged start it again. It posts the value off the main thread and sets
     * it directly on it. It removes any queued copy first, then reposts every 20 ms while playing,
     * about 50 updates a second, or every 1000 ms while paused.
     */
    fun updateProgress() {
        if (!(isPrepared.get() && surfaceView.isAttachedToWindow)) {
            scopedLog {
                LogUtils2.log(
                    "test_",
                    "updateProgress",
                    "isPreparedCompleted:" + isPrepared.get() + " isAttachedToWindow:" + surfaceView.isAttachedToWindow
                )
            }
            return
        }
        if (isSeekingTo) {
            scopedLog { LogUtils2.log("test_", "isSeekToIng", "isSeekToIng:" + isSeekingTo) }
            return
        }
        if (Looper.getMainLooper() !== Looper.myLooper()) {
            viewState.postProgress(getCurrentPosition())
        } else {
            viewState.setProgress(getCurrentPosition())
        }
        surfaceView.removeCallbacks(progressUpdater)
        val isPlaying: Boolean = viewState.playingFlag.value == true
        if (isPlaying) {
            surfaceView.postDelayed(progressUpdater, 20L)
        } else {
            surfaceView.postDelayed(progressUpdater, 1000L)
        }
    }

    /**
     * 仅在日志开启时输出, 输出期间保持当前的日志配置
     */
    private inline fun scopedLog(block: () -> Unit) {
        val config = LogUtils2.config
        val methodCount = config.methodCount
        val methodOffset = config.methodOffset
        if (!config.enabled) return
        val previousCount: Int
        val previousOffset: Int
        synchronized(config) {
            previousCount = config.methodCount
            previousOffset = config.methodOffset
        }
        config.methodCount = methodCount
        config.methodOffset = methodOffset
        try {
            block()
        } finally {
            synchronized(config) {
                if (config.methodCount == methodCount && config.methodOffset == methodOffset) {
                    config.methodCount = previousCount
                    config.methodOffset = previousOffset
                }
            }
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    override suspend fun switchVideo(videoInfo: VideoInfo) {
        // Loading is posted before the identity check, so switching to the current VideoInfo still
        // posts it; switching back to the original does not.
        if (videoInfo !== originalVideoInfo) viewState.postLoading(true)
        if (videoInfo === this.videoInfo) return
        withContext(Dispatchers.Main) {
            // If the source cannot be turned into a URI, the block returns with nothing changed,
            // but the delayed render below still runs.
            val mediaSource = MediaSourceConverter.toUriSourceOrNull(videoInfo.videoSource.base) ?: return@withContext
            isPrepared.set(false)
            this@OpenGlMediaPlayerController.videoInfo = videoInfo
            LogUtils2.log("test_", mediaSource.uri.toString())
            this@OpenGlMediaPlayerController.mediaSource =
                mediaSourceFactory.createMediaSource(MediaItem.fromUri(mediaSource.uri))
            exoPlayer.setMediaSource(
                this@OpenGlMediaPlayerController
                    .mediaSource
            )
            applyVideoInfo(videoInfo)
            exoPlayer.prepare()
            // Marked prepared right after prepare, not on the first rendered frame as in
            // loadVideoSource.
            isPrepared.set(true)
        }

        surfaceView.postDelayed({ surfaceView.requestRender() }, 300)

    }

    /**
     * Stops the progress loop, releases the player before the surface it draws into, then
     * schedules the renderer's release. If no video was loaded, the videoInfo access throws after
     * the earlier steps have run, and only the log entry follows.
     */
    override fun release() {
        try {
            isPrepared.set(false)
            surfaceView.removeCallbacks(progressUpdater)
            exoPlayer.release()
            surface?.release()
            renderer.scheduleRelease()
            viewState.setPlaying(false)
            videoInfo.clearCachedSource()
        } catch (e: Exception) {
            LogUtils2.log("test_", e)
        }
    }
    // endregion
    // region implements
    /**
     * 系统android.graphics.SurfaceTexture的回调, 异步的
     * 表示"视频帧解码并准备好渲染了"
     *
     * @param surfaceTexture 视频帧纹理
     */
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        // The callback can arrive on any thread; requestRender can be called from any thread and
        // is required because of RENDERMODE_WHEN_DIRTY.
        surfaceView.requestRender()
    }

    override fun onRenderedFirstFrame() {
        surfaceView.requestRender()
        // The first rendered frame is what enables the playback controls after loadVideoSource.
        isPrepared.set(true)
    }

    override fun onIsPlayingChanged(playing: Boolean) {


        LogUtils2.log("test_", "isPlaying:" + playing)
        // Set before updateProgress, which reads playingFlag to choose between the 20 ms and 1000
        // ms intervals.
        viewState.setPlaying(playing)
        updateProgress()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        scopedLog {
            LogUtils2.log(
                "test_",
                "onPlaybackStateChanged playbackState:" + playbackState + " ,needSeekTo:" + needSeekTo +
                    " ,seekToTimeUs:" + seekToTimeUs + " ,isSeekToIng:" + isSeekingTo
            )
        }
        // A seek stored while the player was not ready is applied here, and the progress loop,
        // stopped while seeking, starts again.
        if (needSeekTo && playbackState == Player.STATE_READY) {
            if (seekToTimeUs >= 0) {
                seekTo(seekToTimeUs)
            }
            isSeekingTo = false
            needSeekTo = false
            updateProgress()
        }
    }
}
