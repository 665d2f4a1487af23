/*
 * Lets the user drag a rectangle over the playing video and erases that area with an FFmpeg delogo
 * filter, limited to the time span chosen on a range seek bar. Showing the editor links the range
 * bar to player progress, creates a SquareDrawDelegate that takes touches and draws the selection,
 * and binds the undo and redo buttons to an UndoRedoHistory. On confirm, the selection is mapped
 * from view space to video pixels with the video's rotation applied, turned into an FFmpeg command
 * and run. A successful output replaces the player's video, and the previous source is passed with
 * the history to onSourceUpdated.
 */
package unnamed

import com.ralbenex.exporter.fragment.video.VideoInfo
import com.arthenica.ffmpegkit.ReturnCode
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.source.FileSource
import com.ralbenex.commont.source.MediaSource
import com.ralbenex.commont.source.VideoSource
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment
import com.telsatec.video.R
import com.telsatec.video.databinding.ControllerEraseBinding
import com.telsatec.video.databinding.FragmentVideoEditBinding
import com.telsatec.video.databinding.VideoHeardBinding
import com.telsatec.video.utils.FFmpegUtils
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportActivity

class VideoEraseController(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    editBinding: FragmentVideoEditBinding,
) : BaseVideoEditor<ControllerEraseBinding>(context, lifecycleOwner, editBinding), VideoSourceLoader<VideoSource>, VideoSourceHandler<VideoSource> {
    /**
     * Its enabled state drives the undo button's selected flag and its visible state drives the
     * redo button's; both observers are added when the editor is shown and removed when it is
     * hidden.
     */
    private val stateHolderInstance: UndoRedoHistory<VideoSource> by lazy { UndoRedoHistory() }

    /**
     * Kept as one lazy instance so that the observer removed in onEditorHidden is the same object
     * that onEditorShown registered.
     */
    private val playTimeObserver: Observer<Int> by lazy {
        Observer<Int> {
            setPlayTimeFrom(it)
        }
    }

    /**
     * The video open when the editor appeared; closeEdit switches back to it and onEditorHidden
     * compares the player's video against it.
     */
    private var videoInfo: VideoInfo? = null
    /**
     * Null outside an editor session, so touch, size and draw callbacks do nothing and
     * onEditConfirmed returns early.
     */
    private var squareDrawDelegate: SquareDrawDelegate? = null
    /**
     * Returned by loadSource; replaced after each successful erase and by prepareSource.
     */
    private var currentSource: VideoSource? = null

    /**
     * Counts selections that pass the size check in handlerAction; reset on show and reported on
     * hide.
     */
    private var editCount = 0


    /**
     * Only a source whose unwrapped form is a FileSource has its file deleted; other kinds are
     * left as they are, and the result of delete is ignored.
     */
    override fun deleteSourceFile(source: VideoSource?) {
        source?.getNoWrapperSource()?.let {
            if (it is FileSource) {
                File(it.path).delete()
            }
        }
    }

    override fun getFallbackViewId(): Int {
        return R.id.ctl_erase
    }

    override fun getDisplayName(): String {
        return "视频擦除"
    }

    override fun getStubId(): Int {
        return R.id.ctl_erase_stub
    }

    override fun getMessageRes(): Int {
        return 0
    }

    /**
     * The range bar gets the seek bar's thumbnails, the duration as its maximum, and 0, the
     * current position and the duration as its range; progress is observed only when the player
     * has video info.
     */
    override fun onEditorShown() {
        editCount = 0;
        videoInfo = getPlayer().getVideoInfo()
        videoInfo?.let {
            getPanelBinding()?.rangeSeekBar?.let { r ->
                r.setBitmapList(binding.seekbar.getVideoFrameThumbList())
                r.setMaxTime(it.durationMillis)
                r.setRange(0, getPlayer().getCurrentPosition().toLong(), it.durationMillis)
            }
            getPlayer().displayState.observeProgress(lifecycleOwner, playTimeObserver)
        }


        // A new delegate is made each session with handlerAction as its callback.
        squareDrawDelegate = SquareDrawDelegate(::handlerAction)

        binding.videoHeard.let { videoHeard ->
            videoHeard.undoView.visibility = View.VISIBLE
            videoHeard.redoView.visibility = View.VISIBLE

            // The tutorial button is only shown when a tutorial exists for this editor
            videoHeard.lifecycleOwner?.lifecycleScope?.launch(Dispatchers.IO) {
                // Names are read on the IO dispatcher and compared on Main; the tutorial button
                // shows only if one name equals the display name exactly, so an empty table hides
                // it.
                val value: List<String> =
                    TelsaTecDatabase.getDatabase(binding.root.context).getStickersIdDao().getAll().map { it.names }
                withContext(Dispatchers.Main){
                    var b = false
                    for (i in value) {
                        if (i == getDisplayName()) {
                            b =true
                            break
                        }
                    }
                    videoHeard.tutorialView.visibility = if (b) View.VISIBLE else View.GONE
                }

            }

            // The undo button runs onSecondActionClick (restore) and the redo button runs
            // onFirstActionClick (load).
            BaseActivity.apply {
                setClickListener(videoHeard.undoView) {
                    onSecondActionClick(videoHeard,it)
                }
                setClickListener(videoHeard.redoView  ) {
                    onFirstActionClick(videoHeard,it)
                }

                setClickListener(videoHeard.tutorialView) {
                    openTutorial(it)
                }
            }
            // These observers are removed in onEditorHidden; without that, showing the editor
            // again would stack a second set.
            stateHolderInstance.getEnabledState().observe(lifecycleOwner) {
                setUndoSelected(videoHeard,it)
            }
            stateHolderInstance.getVisibleState().observe(lifecycleOwner) {
                setPlaySelected(videoHeard,it)
            }
        }

        currentSource = getPlayer().getVideoInfo()?.videoSource
    }

    /**
     * super.closeEdit runs in the same coroutine after the player is switched back to the video
     * captured at show time.
     */
    override fun closeEdit() {
        lifecycleOwner.lifecycleScope.launch {
            videoInfo?.let {
                getPlayer().switchVideo(it)
            }
            super.closeEdit()
        }
    }

    override fun onEditorHidden() {
        // Reports how many selections were accepted during this session before the state is torn
        // down.
        VideoEraseAction.INSTANCE.setRectSelectCount(editCount)
        getPlayer().displayState.removeProgressObserver(playTimeObserver)
        getPanelBinding()?.rangeSeekBar?.setBitmapList(null)
        videoInfo?.let {
            // When an erase changed the player's video, the seek bar thumbnails are rebuilt from
            // the new video.
            if (getPlayer().getVideoInfo() != it) {
                getPlayer().getVideoInfo()?.let { videoInfo ->
                    binding.seekbar.setImageInfo(lifecycleOwner, videoInfo)
                }
            }
        }
        // Clearing both makes later touch, draw and confirm calls no-ops until the editor is shown
        // again.
        videoInfo  = null
        squareDrawDelegate  = null

        binding.videoHeard.apply {
            undoView.visibility=  View.GONE
            redoView.visibility=  View.GONE
            tutorialView.visibility=  View.GONE
            stateHolderInstance.getEnabledState().removeObservers(this@VideoEraseController.lifecycleOwner)
            stateHolderInstance.getVisibleState().removeObservers(this@VideoEraseController.lifecycleOwner)
        }
        refreshPlayer()
    }

    override fun onEditConfirmed() {
        // triggerGo is called before the early returns, so it happens even when nothing is
        // selected.
        VideoEraseAction.INSTANCE.triggerGo()
        val squareDrawDelegateRef = squareDrawDelegate ?: return
        val currentVideo = getPlayer().getVideoInfo() ?: return
        val transform = getPlayer().getViewportTransform()
        // The callback fills the given matrix and maps f1 into f2, so the selection comes back in
        // video pixel coordinates.
        var seleRect = squareDrawDelegateRef.transformRect {matrix ,f1 ,f2 ->
            mapRectForRotation(
                transform,
                currentVideo,
                matrix,
                f1,
                f2
            )
        }
        // The overlay is cleared before the checks below, so it disappears whether or not anything
        // is encoded.
        squareDrawDelegateRef.clear()
        refreshPlayer()
        //检查边界问题
        if (!seleRect.intersect(1F, 1F , currentVideo.width.toFloat(),currentVideo.height.toFloat() )) return
        if (seleRect.isEmpty) return
        // Range values are milliseconds, divided by 1000 for the filter's t; 1500 and 4000 give
        // between(t,1.5,4.0).
        val seconds0=getPanelBinding()?.rangeSeekBar?.minValue ?: return
        val seconds1=getPanelBinding()?.rangeSeekBar?.maxValue ?: return
        // startEncryToMp4 writes the input path into index 2 and the output path into the last
        // index, so the order of these entries must stay as it is.
        var strings = arrayOf(
            "-y",
            "-i",
            "input",
            "-vf",
            "delogo=x=${seleRect.left}:y=${seleRect.top}:w=${seleRect.width()}:h=${seleRect.height()}:enable='between(t,${seconds0/1000f},${seconds1/1000f})'",
            "-vcodec",
            "libx264",
            "-strict",
            "-2",
            "-acodec",
            "aac",
            "-preset",
            "superfast",
            "-movflags",
            "faststart",
            "output"
        )
        // Log with the current stack settings and put back the previous ones afterwards
        val logConfig = LogUtils2.config
        val stackOffset = logConfig.stackOffset
        val methodCount = logConfig.methodCount
        if (logConfig.isEnabled) {
            val savedOffset: Int
            val savedCount: Int
            synchronized(logConfig) {
                savedOffset = logConfig.stackOffset
                savedCount = logConfig.methodCount
            }
            logConfig.stackOffset = stackOffset
            logConfig.methodCount = methodCount
            try {
                LogUtils2.debugArgs("test_", strings)
            } finally {
                synchronized(logConfig) {
                    // The earlier values are put back only if no other caller changed the settings
                    // while logging.
                    if (logConfig.stackOffset == stackOffset && logConfig.methodCount == methodCount) {
                        logConfig.stackOffset = savedOffset
                        logConfig.methodCount = savedCount
                    }
                }
            }
        }
        showLoading(false)
        // Encoding is launched in a coroutine, so this method returns before the output exists.
        startEncryToMp4(strings, currentVideo)

    }

    override fun onSizeChanged2(w: Int, h: Int) {
        squareDrawDelegate?.onViewSizeChanged(w, h)
    }

    /**
     * While a delegate exists it takes every touch, and the player is redrawn after each event so
     * the rectangle follows the finger.
     */
    override fun onTouchEvent2(event: MotionEvent): Boolean {
        val squareDrawLayer = squareDrawDelegate
        if (squareDrawLayer != null) {
            val handled = squareDrawLayer.handleTouch(event)
            refreshPlayer()
            return handled
        }
        return super.onTouchEvent2(event)
    }

    override fun onViewInflated() {

    }

    override fun getContainerView(): View {
        return binding.controllerLayout
    }

    override fun getSourceListener(): VideoSourceLoader<VideoSource> {
        return this
    }

    override fun draw(canvas: Canvas) {
        squareDrawDelegate?.drawSelection(canvas)
    }

    /**
     * Ignores its argument and returns the source last applied by this editor.
     */
    override suspend fun loadSource(source: VideoSource?): VideoSource? {
        return currentSource
    }

    /**
     * A null source does nothing; the switch happens on Main, and the player is invalidated 500 ms
     * later.
     */
    override suspend fun prepareSource(source: VideoSource?) {
        source?.let { videoSource ->
            withContext(Dispatchers.Main) {
                val videoInfo = VideoInfo.load(context,videoSource)
                getPlayer().switchVideo(videoInfo)
                currentSource = videoSource
            }
            // 延迟后刷新播放器
            delay(500)
            invalidatePlayer()
        }
    }

    /**
     * A true result only hides the loading icon. Otherwise a selection under 5 units wide or high
     * is discarded, so 4x100 is cleared and redrawn, and an accepted one increments editCount.
     */
    private fun handlerAction(obj: SquareDrawDelegate, result: Boolean) {
        if (result) {
            hideLoadingIcon()
            return
        }

        val rectF = obj.rect
        if (rectF.isEmpty || rectF.width() < 5 || rectF.height() < 5) {
            obj.clear()
            refreshPlayer()
            return
        }

        editCount++
        showLoadingIcon()
    }

    private fun setPlayTimeFrom(value: Int) {
        getPanelBinding()?.rangeSeekBar?.setPlayTime(value.toLong())
    }

    /**
     * Runs on Main and pauses playback first; a missing file path hides loading and stops before
     * FFmpeg is called.
     */
    private fun startEncryToMp4(cmds: Array<String>, videoInfo: VideoInfo) {
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            try {
                getPlayer().pause()
                val obj = videoInfo.loadFileSource()
                val path = obj?.path
                LogUtils2.print("test_", path)
                if (path == null) {
                    hideLoading()
                    return@launch
                }

                val ffmpegUtilsap = FFmpegUtils.getInstance()
                val path1 = ffmpegUtilsap.newTempPath(2)
                // Writes into the caller's array in place, filling the input and output slots that
                // onEditConfirmed left for them.
                cmds[2] =path
                cmds[cmds.size-1] =path1

                val ffmpegResult = FFmpegUtils.getInstance().probeBatch(cmds).await()
                // On a non-success code nothing is switched and only the loading state is cleared
                // below.
                if (ReturnCode.isSuccess(ffmpegResult.returnCode)) {
                    val videoInfo2 =
                        VideoInfo.load(context, MediaSourceConverter.toVideoSource(
                            MediaSource.create(
                                2,
                                path1
                            )
                        ))
                    getPlayer().switchVideo(videoInfo2)
                    // Called before currentSource is replaced, so the history receives the source
                    // that was current before this erase.
                    onSourceUpdated(stateHolderInstance,currentSource)
                    currentSource = videoInfo2.videoSource
                }

            } catch (e: Exception) {
                LogUtils2.print("test_",e)
            }
            // Runs after both success and a caught exception, followed by a one-second wait before
            // the player is invalidated.
            hideLoading()
            delay(1000)
            invalidatePlayer()
        }
    }

    /**
     * Shows loading, runs block in the lifecycle scope and swallows any exception other than
     * cancellation; invokeOnCompletion hides loading on every outcome, cancellation included.
     */
    fun launchTask(
        withLoading: Boolean = true,
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit,
    ) {
        showLoading(withLoading)
        lifecycleOwner.lifecycleScope.launch(context) {
            // Failures are swallowed, cancellation is passed on
            try {
                block()
            } catch (e: Exception) {
                if (e is CancellationException) {
                    throw e
                }
            }
        }.invokeOnCompletion {
            hideLoading()
        }
    }

    /**
     * Does nothing unless the context is a SupportActivity.
     */
    private fun openTutorial(view: View) {
        val context = context
        if (context is SupportActivity) {
            // The tutorial is keyed by the tool's display name; opened over the editor, it uses the
            // editor's dark style.
            context.start(TutorialDetailFragment.newInstance(sign = getDisplayName(), ifBlackMode = true))
        }
    }

    /**
     * Vibrates only when the redo button is currently selected, then loads a state from the
     * history inside launchTask.
     */
    private fun onFirstActionClick(videoHeard: VideoHeardBinding,view: View) {
        if (videoHeard.redoView.isSelected) {
            Haptics.vibrate(100L)
        }
        launchTask {
            onStateLoaded(stateHolderInstance)
        }
    }

    /**
     * Vibrates only when the undo button is currently selected, then restores a state from the
     * history inside launchTask.
     */
    private fun onSecondActionClick(videoHeard: VideoHeardBinding,view: View) {
        if (videoHeard.undoView.isSelected) {
            Haptics.vibrate(100L)
        }
        launchTask {
            onStateRestored(stateHolderInstance)
        }
    }

    private fun setPlaySelected(videoHeard: VideoHeardBinding,it: Boolean) {
        videoHeard.redoView.isSelected = it
    }

    private fun setUndoSelected(videoHeard: VideoHeardBinding,it: Boolean) {
        videoHeard.undoView.isSelected = it
    }

    /**
     * Inverts the player's base matrix to go from view to video coordinates, then applies the
     * rotation. For 90, a point (x,y) becomes (height-y, x); for 180 it becomes (width-x,
     * height-y); for 270 it becomes (y, width-x). Any other rotation uses the inverse alone.
     */
    private fun mapRectForRotation(
        player: ViewportTransform,
        currentVideo: VideoInfo,
        matrix: Matrix,
        f1: RectF,
        f2: RectF
    ) {
        player.getBaseMatrix().invert(matrix)
        when (currentVideo.rotation) {
            90 -> {
                matrix.postRotate(90.0f, 0.0f, 0.0f)
                matrix.postTranslate(
                    currentVideo.height.toFloat(),
                    0.0f
                )
            }

            180 -> matrix.postRotate(
                180.0f,
                currentVideo.width / 2.0f,
                currentVideo.height / 2.0f
            )

            270 -> {
                matrix.postRotate(270.0f, 0.0f, 0.0f)
                matrix.postTranslate(
                    0.0f,
                    currentVideo.width.toFloat()
                )
            }
        }

        // Writes the bounding box of the mapped f1 into f2.
        matrix.mapRect(f2, f1)
    }

}
