// Stand-in for the device's microphone: records silence.
package shadows

import android.media.MediaRecorder
import android.os.SystemClock
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the device's microphone behind [MediaRecorder] (the host has none), registered for every Robolectric
 * run in robolectric.properties. Robolectric's own shadow, which this extends, keeps the recorder's state and settings
 * but writes no file; on stop this one writes what the host's microphone hears, silence, for as long as the recorder
 * ran (pauses left out) into the output file as MPEG-4 AAC sound, with the ffmpeg program the ffmpeg-kit stand-in runs.
 * A stop with nothing recorded throws, as the framework does.
 */
@Implements(MediaRecorder::class)
class ShadowMediaRecorder : org.robolectric.shadows.ShadowMediaRecorder() {
    private var recordedMillis = 0L
    private var resumedAt = -1L

    @Implementation
    override fun start() {
        super.start()
        recordedMillis = 0L
        resumedAt = SystemClock.elapsedRealtime()
    }

    @Implementation
    protected fun pause() {
        if (resumedAt >= 0) recordedMillis += SystemClock.elapsedRealtime() - resumedAt
        resumedAt = -1L
    }

    @Implementation
    protected fun resume() {
        if (resumedAt < 0) resumedAt = SystemClock.elapsedRealtime()
    }

    @Implementation
    override fun stop() {
        super.stop()
        pause()
        val path = outputPath ?: return
        if (recordedMillis <= 0) throw RuntimeException("stop failed: nothing recorded")
        val program = com.arthenica.ffmpegkit.FFmpegKitConfig.loadGplProgram(org.bytedeco.ffmpeg.ffmpeg::class.java)
        val rate = audioSamplingRate.takeIf { it > 0 } ?: 44100
        val process = ProcessBuilder(program, "-nostdin", "-v", "error", "-y", "-f", "lavfi", "-i", "anullsrc=r=$rate:cl=mono",
            "-t", "%.3f".format(java.util.Locale.ROOT, recordedMillis / 1000.0), "-c:a", "aac", "-f", "mp4", path)
            .redirectErrorStream(true)
            .apply { environment()["LD_LIBRARY_PATH"] = File(program).parent }
            .start()
        val output = process.inputStream.bufferedReader().readText()
        if (process.waitFor() != 0) throw RuntimeException("stop failed: $output")
    }
}
