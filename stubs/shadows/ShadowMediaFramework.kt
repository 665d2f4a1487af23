// Stand-in for the device's media framework (MediaMetadataRetriever, MediaExtractor), read with ffprobe.
package shadows

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the device's media framework behind [MediaMetadataRetriever] (the host has none), registered for every
 * Robolectric run in robolectric.properties: the size, rotation and length of a real video file, read with the
 * ffprobe program of bytedeco's FFmpeg build (the one whose ffmpeg the ffmpeg-kit stand-in runs). Other keys answer
 * null, as the framework does for a key the file lacks; a file ffprobe cannot read is refused, as the framework does.
 */
@Implements(MediaMetadataRetriever::class)
class ShadowMediaMetadataRetriever {
    private var values: Map<String, String> = emptyMap()

    @Implementation
    protected fun __constructor__() {
    }

    @Implementation
    fun setDataSource(path: String) {
        values = MediaProbe.video(File(path))
    }

    @Implementation
    fun setDataSource(context: Context, uri: Uri) {
        values = MediaProbe.withFile(context, uri) { MediaProbe.video(it) }
    }

    @Implementation
    fun extractMetadata(keyCode: Int): String? = when (keyCode) {
        MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH -> values["width"]
        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT -> values["height"]
        // ffprobe gives the display matrix's turn, counter-clockwise; the framework the clockwise one, 0 to 270.
        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION ->
            ((-(values["rotation"]?.toDoubleOrNull() ?: 0.0).toInt() % 360 + 360) % 360).toString()
        MediaMetadataRetriever.METADATA_KEY_DURATION -> values["duration"]?.toDoubleOrNull()?.let { (it * 1000).toLong().toString() }
        else -> null
    }

    @Implementation
    fun release() {
    }
}

/**
 * Stand-in for the device's media framework behind [MediaExtractor], likewise: the tracks of a real file as ffprobe
 * reads them, each with its MIME kind ("video/…" or "audio/…") and, for video, its frame rate.
 */
@Implements(MediaExtractor::class)
class ShadowMediaExtractor {
    private var tracks: List<MediaFormat> = emptyList()

    @Implementation
    protected fun __constructor__() {
    }

    @Implementation
    fun setDataSource(path: String) {
        tracks = MediaProbe.tracks(File(path))
    }

    @Implementation
    fun setDataSource(context: Context, uri: Uri, headers: Map<String, String>?) {
        tracks = MediaProbe.withFile(context, uri) { MediaProbe.tracks(it) }
    }

    @Implementation
    fun getTrackCount(): Int = tracks.size

    @Implementation
    fun getTrackFormat(index: Int): MediaFormat = tracks[index]

    @Implementation
    fun release() {
    }
}

/** ffprobe of bytedeco's FFmpeg build, run on a file. */
private object MediaProbe {
    private val program: String by lazy {
        com.arthenica.ffmpegkit.FFmpegKitConfig.loadGplProgram(org.bytedeco.ffmpeg.ffprobe::class.java)
    }

    /** [read] on the content of [uri]: the file itself for a file Uri, else a copy of the content. */
    fun <T> withFile(context: Context, uri: Uri, read: (File) -> T): T {
        if (uri.scheme == null || uri.scheme == "file") return read(File(uri.path!!))
        val copy = File.createTempFile("media", null)
        try {
            context.contentResolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
            return read(copy)
        } finally {
            copy.delete()
        }
    }

    /** The first video stream's width, height and rotation and the file's duration (seconds), as ffprobe prints them. */
    fun video(file: File): Map<String, String> =
        run(file, "-select_streams", "v:0", "-show_entries", "stream=width,height:stream_side_data=rotation:format=duration")
            .mapNotNull { line -> line.split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0] to it[1] } }.toMap()

    /** One format a stream: the kind as the MIME's first part, and a video stream's frame rate. */
    fun tracks(file: File): List<MediaFormat> =
        run(file, "-show_entries", "stream=codec_type,codec_name,avg_frame_rate", "-of", "csv=p=0")
            .map { it.split(',') }.filter { it.size >= 2 && (it[1] == "video" || it[1] == "audio") }.map { (codec, kind, rate) ->
                MediaFormat().apply {
                    setString(MediaFormat.KEY_MIME, "$kind/$codec")
                    val (n, d) = rate.split('/').map { it.toIntOrNull() ?: 0 } + listOf(0, 0)
                    if (kind == "video" && n > 0 && d > 0) setInteger(MediaFormat.KEY_FRAME_RATE, (n + d / 2) / d)
                }
            }

    private fun run(file: File, vararg args: String): List<String> {
        if (!file.isFile) throw java.io.IOException("no file: $file")
        val format = if ("-of" in args) emptyList() else listOf("-of", "default=nw=1")
        val process = ProcessBuilder(listOf(program, "-v", "error") + args + format + file.path)
            .redirectErrorStream(true)
            .apply { environment()["LD_LIBRARY_PATH"] = File(program).parent }
            .start()
        val lines = process.inputStream.bufferedReader().readLines()
        if (process.waitFor() != 0) throw java.io.IOException("not a media file: $file")
        return lines
    }
}
