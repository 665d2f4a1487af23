package unnamed

import com.arthenica.ffmpegkit.ReturnCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Speed and direction changes of a video file, run through FFmpeg into a new file. */
object VideoProcessor {

    /** Which streams a change applies to; the others are copied as they are. */
    enum class StreamType { VIDEO, AUDIO, ALL }

    /**
     * Writes [input] played [speed] times as fast to [output]. Returns whether FFmpeg succeeded.
     */
    suspend fun changeSpeed(input: String, output: String, speed: Float, type: StreamType): Boolean {
        val args = mutableListOf("-y", "-i", input)
        if (type != StreamType.AUDIO) {
            args += listOf("-filter:v", "setpts=PTS/$speed")
        }
        if (type != StreamType.VIDEO) {
            args += listOf("-filter:a", atempoChain(speed))
        }
        args += output
        return run(args)
    }

    /**
     * Writes [input] played backwards to [output]: the video when [video], the sound when [audio].
     */
    suspend fun reverse(input: String, output: String, video: Boolean, audio: Boolean): Boolean {
        val args = mutableListOf("-y", "-i", input)
        if (video) args += listOf("-vf", "reverse")
        if (audio) args += listOf("-af", "areverse")
        args += output
        return run(args)
    }

    // atempo takes 0.5..2.0 in one step, so larger or smaller factors are chained.
    private fun atempoChain(speed: Float): String {
        val steps = mutableListOf<Float>()
        var rest = speed
        while (rest > 2f) {
            steps += 2f
            rest /= 2f
        }
        while (rest < 0.5f) {
            steps += 0.5f
            rest /= 0.5f
        }
        steps += rest
        return steps.joinToString(",") { "atempo=$it" }
    }

    private suspend fun run(args: List<String>): Boolean = withContext(Dispatchers.IO) {
        val session = FFmpegCommands.executeArgs(args.toTypedArray())
        ReturnCode.isSuccess(session.returnCode)
    }
}
