/*
 * Reads a video's pixel size, rotation, frame rate and length through Android's
 * MediaMetadataRetriever and MediaExtractor, and holds the editor's state for that video. The
 * companion load runs the secondary constructor and readDuration on the IO dispatcher and sets
 * videoSource. checkHasAudioTrack and loadFileSource both need videoSource to be set first. The
 * audio flag and the local file are each looked up once and kept in private fields, and
 * clearCachedSource drops the local file again. Copies made by withVideoSource keep size, length
 * and crop but start without those two cached values.
 */
package com.ralbenex.exporter.fragment.video

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.util.Size
import com.ralbenex.commont.source.FileSource
import com.ralbenex.commont.source.UriSource
import com.ralbenex.commont.source.VideoSource
import com.telsatec.video.utils.FFmpegUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.FileUtils
import unnamed.DensityUtils2

/**
 * Only the four constructor values take part in equals, hashCode and copy; the fields declared in
 * the body are left out of them.
 */
data class VideoInfo(var width: Int = 0, var height: Int = 0, var rotation: Int = 0, var frameRate: Float = 0f) {
    fun isEmpty(): Boolean {
        // True when either side is zero or negative, which is what the secondary constructor
        // leaves when width or height metadata is missing.
        return width <= 0 || height <= 0
    }

    fun isRotated(): Boolean {
        // Only exact quarter turns of 90 or 270 count; 0, 180 or any other value gives false.
        return rotation == 90 || rotation == 270
    }


    // Scaled size, rounded up to even dimensions
    fun getSize(limit: Int): Size {
        val size = DensityUtils2.scaleSize(width, height, limit)
        var w = size.width
        var h = size.height
        // Each odd side is raised by one, so a scaled size of 101x57 comes back as 102x58.
        if (w % 2 != 0) {
            w += 1
        }
        if (h % 2 != 0) {
            h += 1
        }
        return Size(w, h)
    }

    /**
     * Blocks while the retriever reads the source; load wraps this constructor on the IO
     * dispatcher.
     */
    constructor(context: Context, source: VideoSource, frameRate: Float = 0f) : this() {
        val mmr = MediaMetadataRetriever()
        try {
            // Only Uri and file bases are handled; any other base throws NotImplementedError.
            when (val base = source.base) {
                is UriSource -> mmr.setDataSource(context, base.uri)
                is FileSource -> mmr.setDataSource(base.path)
                else -> throw NotImplementedError()
            }
        } catch (e: Exception) {
            // The retriever is released before the setDataSource failure is rethrown, and errors
            // from release itself are ignored.
            try {
                mmr.release()
            } catch (e: Exception) {
            }
            throw e
        }
        try {
            // A missing key gives 0; a value that is not a whole number throws
            // NumberFormatException out of the constructor after the finally block has released
            // the retriever.
            val wstr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            width = wstr?.toInt() ?: 0
            val hstr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            height = hstr?.toInt() ?: 0
            val rotstr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            rotation = rotstr?.toInt() ?: 0
        } finally {
            try {
                mmr.release()
            } catch (e: Exception) {
            }
        }
        // extractFrameRate returns an Int, so a rate read from the file is whole, and it is 0 when
        // no video track declares a rate.
        this.frameRate =
            if (frameRate > 0)
                frameRate
            else
                extractFrameRate(context, source).toFloat()
    }

    // The video editor's view of a video: its source, length, crop and a local copy for FFmpeg.

    /** The video these values were read from (set by [load]). */
    lateinit var videoSource: VideoSource

    /**
     * Length in milliseconds; 0 until load sets it, and -1 when the duration could not be read.
     */
    var durationMillis: Long = 0

    /** Crop of the frame in 0..1 of its width and height; null shows the whole frame. */
    var cropRect: RectF? = null

    /**
     * Null until checked; once checkHasAudioTrack or withHasAudioTrack sets it, later checks
     * return it without opening the source.
     */
    private var hasAudioTrack: Boolean? = null

    /**
     * Result of loadFileSource, kept so the conversion runs once per VideoInfo while it succeeds.
     */
    private var localSource: FileSource? = null

    /** A copy of this info that shows [source] instead, keeping size, length and crop. */
    fun withVideoSource(source: VideoSource): VideoInfo = copy().also {
        it.videoSource = source
        it.durationMillis = durationMillis
        it.cropRect = cropRect
    }

    /**
     * Sets the flag on this same instance and returns it, so checkHasAudioTrack then skips reading
     * the source.
     */
    fun withHasAudioTrack(hasAudio: Boolean): VideoInfo = also { hasAudioTrack = hasAudio }

    /** Whether the video has an audio track; read from the source once, then remembered. */
    suspend fun checkHasAudioTrack(context: Context): Boolean {
        // A cached answer, false included, is returned without touching the source.
        hasAudioTrack?.let { return it }
        // videoSource must already be set, or reading it throws
        // UninitializedPropertyAccessException; a base that is neither file nor Uri counts as
        // having no audio.
        val has = withContext(Dispatchers.IO) {
            val extractor = MediaExtractor()
            try {
                when (val base = videoSource.base) {
                    is FileSource -> extractor.setDataSource(base.path)
                    is UriSource -> extractor.setDataSource(context, base.uri, null)
                    else -> return@withContext false
                }
                (0 until extractor.trackCount).any {
                    // A track counts as audio when its MIME type starts with audio/, such as
                    // audio/mp4a-latm; tracks without a MIME type do not count.
                    extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
                }
            } catch (e: IOException) {
                // An IOException on opening yields false, and that false is cached like a real
                // answer, so the source is not opened again.
                false
            } finally {
                extractor.release()
            }
        }
        hasAudioTrack = has
        return has
    }

    /** The video as a local file FFmpeg can read (a content Uri is copied once); null when that fails. */
    suspend fun loadFileSource(): FileSource? {
        // Only a non-null result is reused; after a null result the next call tries the conversion
        // again.
        localSource?.let { return it }
        val source = FFmpegUtils.getInstance().run { videoSource.base.toLocalSource() }
        localSource = source
        return source
    }

    /** Deletes the local copy that [loadFileSource] made, if it is a temporary one. */
    fun clearCachedSource() {
        val source = localSource ?: return
        // The cache is cleared before deleting, so a later loadFileSource converts the source
        // again.
        localSource = null
        // The file is deleted only when it is a different object from the video's own base and
        // lies directly in FFmpeg's temp directory, so the video's own file source is left in
        // place.
        if (source !== videoSource.base && java.io.File(source.path).parentFile == FFmpegUtils.getInstance().getTempDirectory()) {
            FileUtils.delete(java.io.File(source.path))
        }
    }

    /**
     * Lists only the four constructor values, not source, duration or crop.
     */
    override fun toString(): String {
        return "VideoInfo(width=$width, height=$height, rotate=$rotation, frameRate=$frameRate)"
    }

    companion object {
        /** Reads size, rotation, frame rate and length of [source] off the main thread. */
        suspend fun load(context: Context, source: VideoSource): VideoInfo = withContext(Dispatchers.IO) {
            // No frame rate is passed, so the constructor reads it from the file; the duration
            // then needs a second retriever pass.
            VideoInfo(context, source).also {
                it.videoSource = source
                it.durationMillis = readDuration(context, source)
            }
        }

        /**
         * Returns the rate a video track declares, or 0 when none does, the base is neither file
         * nor Uri, or opening fails with IOException.
         */
        fun extractFrameRate(context: Context, source: VideoSource): Int {
            val videoExtractor = MediaExtractor()
            var frameRate = 0
            try {
                when (val base = source.base) {
                    is FileSource -> videoExtractor.setDataSource(base.path)
                    is UriSource -> videoExtractor.setDataSource(context, base.uri, null)
                    else -> return 0
                }
                val trackCount = videoExtractor.getTrackCount()
                // Every track is checked, so when several video tracks declare a rate, the last
                // one wins.
                for (i in 0 until trackCount) {
                    val mediaFormat = videoExtractor.getTrackFormat(i)
                    val mime = mediaFormat.getString(MediaFormat.KEY_MIME)
                    if (mime != null && mime.startsWith("video/")) {
                        if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE)
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                videoExtractor.release()
            }
            return frameRate
        }

        /**
         * Gives milliseconds, or -1 when the key is missing, its text is not a number, or any step
         * throws, since the outer catch takes every exception.
         */
        fun readDuration(context: Context, source: VideoSource): Long {
            var duration: Long = -1
            try {
                val mmr = MediaMetadataRetriever()

                try {
                    when (val base = source.base) {
                        is UriSource -> mmr.setDataSource(context, base.uri)
                        is FileSource -> mmr.setDataSource(base.path)
                        else -> throw UnsupportedOperationException()
                    }
                } catch (e: Exception) {
                    try {
                        mmr.release()
                    } catch (e: Exception) {
                    }
                    // Rethrown only to reach the outer catch, which leaves the result at -1 once
                    // the retriever is released.
                    throw e
                }
                try {
                    val durationStr =
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    duration = durationStr?.toLong() ?: -1
                } finally {
                    try {
                        mmr.release()
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return duration
        }
    }
}
