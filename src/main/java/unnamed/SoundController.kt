/*
 * Runs the sound panel of a video editor, where the user can drop the original audio, import an
 * audio file or hold a button to record voice, and FFmpegUtils merges the chosen sources into a
 * new video for the player. The original-sound toggle, import, cancel and finished recording all
 * go through applyToSources into launchSoundJob. launchSoundJob merges in the lifecycle scope and
 * reports success to a callback on the main thread. The imported source, the recorded source and
 * the saved track are shared state, and onEditorShown must run first because launchSoundJob
 * returns at once while track is null.
 */
package unnamed

import com.ralbenex.exporter.fragment.video.VideoInfo
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.arch.core.util.Function
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.source.MediaSource
import com.telsatec.video.R
import com.telsatec.video.databinding.ControllerSoundBinding
import com.telsatec.video.databinding.FragmentVideoEditBinding
import com.telsatec.video.utils.FFmpegUtils
import com.telsatec.video.utils.FFmpegUtils.FFmpegSource
import com.telsatec.video.widget.edit.controller.sound.RecordingSoundDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * It is also the touch listener of the recording button, so drags during a long-press recording
 * can pause or resume it.
 */
class SoundController(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    binding: FragmentVideoEditBinding
) : BaseVideoEditor<ControllerSoundBinding>(context, lifecycleOwner, binding), View.OnTouchListener {

    /**
     * The imported and the recorded source are merged together, and their cached files are deleted
     * when the panel hides.
     */
    private var importedSource: FFmpegSource? = null
    private var recordedSource: FFmpegSource? = null

    /**
     * Every merge starts from this saved video, not from the last merged result, so a new merge
     * replaces the earlier one instead of stacking on it.
     */
    private var track: VideoInfo? = null

    private var recordingDialog: RecordingSoundDialog? = null

    /**
     * Set only after a long press has started recording; each ACTION_DOWN clears it, so a tap or
     * drag without a long press never touches the dialog.
     */
    private var recording = false

    /**
     * Y of the last ACTION_DOWN inside the button, or -1 before any touch.
     */
    private var touchStartY = -1
    /**
     * Reused on every move event.
     */
    private val hitRect = Rect()

    override fun getMessageRes(): Int = R.string.label_video_sound

    override fun getStubId(): Int = R.id.ctl_sound_stub

    override fun getFallbackViewId(): Int = R.id.ctl_sound

    override fun getContainerView(): View = binding.controllerLayout

    override fun getDisplayName(): String = "声音"

    /**
     * Resets both buttons and drops the imported source, but keeps recordedSource, which only
     * onEditorHidden clears.
     */
    override fun onEditorShown() {
        getPanelBinding()?.apply {
            firstButton.isSelected = false
            secondButton.isSelected = false
            firstButton.setText(R.string.label_eliminate_original_sound)
        }
        importedSource = null

        track = getPlayer().getVideoInfo()
    }

    /**
     * The player goes back to the saved track first; base closing then runs in the same coroutine,
     * after the switch.
     */
    override fun closeEdit() {
        lifecycleOwner.lifecycleScope.launch {
            track?.let { getPlayer().switchVideo(it) }
            super.closeEdit()
        }
    }

    /**
     * Clearing the references makes the next merge run without these sources.
     */
    override fun onEditorHidden() {
        importedSource?.deleteCache()
        recordedSource?.deleteCache()
        importedSource = null
        recordedSource = null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewInflated() {
        getPanelBinding()?.handler = this
        getPanelBinding()?.recordingView?.setOnTouchListener(this)
        // Without RECORD_AUDIO, permission is requested with an empty callback, so the user must
        // long press again; returning false leaves the long click unconsumed.
        getPanelBinding()?.recordingView?.setOnLongClickListener {
            val activity = getActivity() ?: return@setOnLongClickListener false
            if (PermissionUtils.arePermissionsGranted(activity, Manifest.permission.RECORD_AUDIO)) {
                recordingDialog().startRecording()
                VideoEraseAction.INSTANCE.triggerLongPressRecord()
                recording = true
            } else {
                PermissionHelper.request(activity, {
                }, Manifest.permission.RECORD_AUDIO)
            }
            false
        }
    }

    /**
     * Creates the dialog once and reuses it afterwards.
     */
    fun recordingDialog(): RecordingSoundDialog {
        return recordingDialog ?: run {
            val dialog = RecordingSoundDialog(context).also { recordingDialog = it }
            return@run dialog
        }
    }

    /**
     * removeSound is the button state before the flip, which is the negation of the state after
     * it, the same rule runWhenImportable uses; state and label flip only if the job reports
     * success.
     */
    fun onOriginalSoundToggle(view: View) {
        if (BaseActivity.isFastClick()) return

        VideoEraseAction.INSTANCE.setRemoveOriginalSound(!view.isSelected)

        applyToSources(view.isSelected) {
            DebugLog.log("test_", it)
            if (it) {
                view.isSelected = !view.isSelected
                if (view.isSelected) {
                    (view as? TextView)?.apply {
                        setText(R.string.label_reserve_original_sound)
                    }
                } else {
                    (view as? TextView)?.apply {
                        setText(R.string.label_eliminate_original_sound)
                    }
                }
            }
        }
    }

    /**
     * A picked audio URI becomes the imported source and is merged at once; on failure it is
     * dropped again, and on success the import button turns into a cancel button.
     */
    fun requestAudioPermission() {
        VideoEraseAction.INSTANCE.setImportSound(true)

        val activity = getActivity() ?: return
        PermissionRequester2.request(activity, false, false, true) {
            if (it) {
                try {
                    this@SoundController.getActivity()
                        ?.requestUri("audio/*") { uri ->
                            if (uri != null) {
                                importedSource = FFmpegSource(MediaSource.create(3, uri))
                                runWhenImportable {
                                    if (it) {
                                        getPanelBinding()?.secondButton?.apply {
                                            isSelected = true
                                            setText(R.string.label_cancel_import_sound)
                                        }
                                    } else {
                                        importedSource = null
                                    }
                                }
                            }
                        }
                } catch (e: Exception) {
                    ToastUtils.show("import sound error")
                }

            }
        }
    }

    fun onImportClick(importButton: View) {
        if (BaseActivity.isFastClick()) return

        // A selected import button means an import is active, so a click cancels it.
        if (!importButton.isSelected) {
            requestAudioPermission()
        } else {
            cancelImport()
        }
    }

    /**
     * The source is removed before merging so the job runs without it; if the merge fails it is
     * put back and the button stays selected.
     */
    fun cancelImport() {
        VideoEraseAction.INSTANCE.setImportSound(false)
        val source = importedSource
        importedSource = null
        runWhenImportable {
            if (it) {
                getPanelBinding()?.secondButton?.apply {
                    isSelected = false
                    setText(R.string.label_import_sound)
                }
            } else {
                importedSource = source
            }
        }
    }

    fun runWhenImportable(function: Function<Boolean, Unit>) {
        // An unselected first button gives true, as right after onEditorShown; a missing panel
        // gives false.
        val shouldReserveOriginalSound = getPanelBinding()?.firstButton?.isSelected?.not() ?: false
        applyToSources(shouldReserveOriginalSound, function)
    }

    fun applyToSources(removeSound: Boolean, function: Function<Boolean, Unit>) {
        // Null sources are skipped; the imported one comes first.
        val sources = listOf(importedSource, recordedSource).filterNotNull().toTypedArray()
        launchSoundJob(
            removeOriginalSound = removeSound,
            sources = *sources,
            finished = function
        )
    }

    fun launchSoundJob(
        removeOriginalSound: Boolean,
        vararg sources: FFmpegSource,
        finished: Function<Boolean, Unit>
    ) {
        // Without a saved track, nothing runs and the callback is never called.
        val video = track ?: return

        showLoading(false)
        lifecycleOwner.lifecycleScope.launch {
            val hasAudioTrack = video.checkHasAudioTrack(context)
            DebugLog.log("test_====", sources.isEmpty())
            // Nothing to merge and the original sound is dropped: the video is applied as it is
            val originalSource = if (sources.isNotEmpty() || (hasAudioTrack && !removeOriginalSound)) {
                val fileSource = video.loadFileSource()
                DebugLog.log("test_", fileSource)
                // A missing file is reported to the callback as false, the same as a failed merge.
                if (fileSource == null) {
                    withContext(Dispatchers.Main) {
                        finished.apply(false)
                    }
                    hideLoading()
                    return@launch
                }
                fileSource
            } else {
                getPlayer().switchVideo(video)
                withContext(Dispatchers.Main) {
                    finished.apply(true)
                }
                hideLoading()
                return@launch
            }
            // The duration is passed in whole seconds by integer division, so 61500 ms becomes 61;
            // removal is asked for only when the video has an audio track.
            val path = FFmpegUtils.getInstance().mergeSources(
                originalSource,
                video.durationMillis / 1000,
                removeOriginalSound && hasAudioTrack,
                arrayOf(*sources)
            )

            // On a failed merge the player keeps its current video and the callback gets false.
            if (path == null) {
                MessageBus.INSTANCE.postToastRes(R.string.label_ffmpeg_error, 0, null)
            } else {
                // The new track takes the merged file and is marked as having audio; its crop rect
                // is replaced by a RectF copy so it no longer shares that object with the saved
                // track.
                video.let {
                    it.withVideoSource(
                        MediaSourceConverter.toVideoSource(
                            MediaSource.create(
                                2, path
                            )
                        )
                    )
                }
                    .withHasAudioTrack(true)
                    .also { nextTrack ->
                        nextTrack.cropRect = nextTrack.cropRect?.let(::RectF)
                        getPlayer().switchVideo(nextTrack)
                    }
            }

            // Every path calls the callback on the main thread and then hides loading.
            withContext(Dispatchers.Main) {
                finished.apply(path != null)
            }
            hideLoading()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, e: MotionEvent?): Boolean {
        when (e?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                recording = false
                touchStartY = e.y.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                if (recording) {
                    view.getHitRect(hitRect)
                    val x = e.x.toInt()
                    val y = e.y.toInt()
                    // The hit rect is reset to the view's own size because event coordinates are
                    // relative to the view.
                    hitRect.set(0, 0, view.width, view.height)
                    recordingDialog?.apply {
                        // Outside the button and above the start point
                        if (!hitRect.contains(x, y) && y <= touchStartY) {
                            if (touchStartY - y >= 20)
                                pause()
                            return false
                        }
                        resume()
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                if (recording) {
                    recordingDialog?.stopRecording()
                    // With a file path from the dialog, the recording becomes recordedSource and
                    // replaces any earlier one.
                    recordingDialog?.filePath?.apply {
                        recordedSource = FFmpegSource(MediaSource.create(3, this))
                    }
                    // The merge result is ignored here, so no button changes after a recording.
                    runWhenImportable {
                    }
                }
            }
        }
        return false
    }
}
