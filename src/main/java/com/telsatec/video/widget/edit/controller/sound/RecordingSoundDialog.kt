package com.telsatec.video.widget.edit.controller.sound

import android.content.Context
import android.media.MediaRecorder
import android.os.SystemClock
import com.ralbenex.commont.base.dialog.BaseDialog
import com.telsatec.video.R
import com.telsatec.video.databinding.DialogVoiceBinding
import com.telsatec.video.utils.FFmpegUtils
import java.io.File
import unnamed.LogUtils2
import unnamed.ToastUtils

/**
 * Shown while the user holds the record button of the sound tool: records the microphone into a
 * temporary file; pause and resume follow the finger leaving and coming back to the button.
 */
class RecordingSoundDialog(context: Context) : BaseDialog<DialogVoiceBinding>(context) {

    /** The last recording, or null when none was kept (too short or failed). */
    var filePath: String? = null
        private set

    private var recorder: MediaRecorder? = null
    private var recordedMillis = 0L
    private var resumedAt = 0L
    private var paused = false

    override fun getLayoutId(): Int = R.layout.dialog_voice

    override fun initView() {
        binding.tvTips.setText(R.string.label_recording)
        binding.ivVoice.setImageResource(R.drawable.ic_recording)
    }

    fun startRecording() {
        stopRecorder()
        val path = FFmpegUtils.getInstance().newTempPath(3)
        filePath = null
        try {
            newRecorder().also { recorder = it }.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(path)
                prepare()
                start()
            }
            filePath = path
            recordedMillis = 0L
            resumedAt = SystemClock.elapsedRealtime()
            paused = false
            show()
        } catch (e: Exception) {
            LogUtils2.logError(e)
            stopRecorder()
        }
    }

    fun pause() {
        val recorder = recorder ?: return
        if (paused) return
        recorder.pause()
        recordedMillis += SystemClock.elapsedRealtime() - resumedAt
        paused = true
        binding.ivVoice.setImageResource(R.drawable.ic_record_volume)
    }

    fun resume() {
        val recorder = recorder ?: return
        if (!paused) return
        recorder.resume()
        resumedAt = SystemClock.elapsedRealtime()
        paused = false
        binding.ivVoice.setImageResource(R.drawable.ic_recording)
    }

    /** Ends the recording; one shorter than a second is dropped and the user told so. */
    fun stopRecording() {
        if (recorder == null) return
        if (!paused) recordedMillis += SystemClock.elapsedRealtime() - resumedAt
        stopRecorder()
        dismiss()
        if (recordedMillis < MIN_RECORDING_MILLIS) {
            filePath?.let { File(it).delete() }
            filePath = null
            ToastUtils.show(R.string.label_video_recording_time_is_too_short)
        }
    }

    private fun stopRecorder() {
        val recorder = recorder ?: return
        this.recorder = null
        try {
            recorder.stop()
        } catch (e: RuntimeException) {
            // stop throws when nothing was recorded; the file is then unusable
            filePath?.let { File(it).delete() }
            filePath = null
        } finally {
            recorder.release()
        }
    }

    @Suppress("DEPRECATION")
    private fun newRecorder(): MediaRecorder =
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()

    private companion object {
        const val MIN_RECORDING_MILLIS = 1000L
    }
}
