/*
 * Builds FFmpeg command strings that combine a video file with audio sources, runs them, and
 * writes each result to a freshly named file in a temp directory. A lazily created singleton owns
 * that directory and one CommandBuilder. mergeSources and mixSources clear the builder, append
 * inputs and filter arguments, then suspend in probeSuspend until the session reports. Audio
 * sources are resolved to local paths through FFmpegSource.getPath, which calls toLocalSource and
 * caches the outcome. release clears the temp directory and drops the singleton, so the next
 * getInstance builds a new one.
 */
package com.telsatec.video.utils

import androidx.annotation.Keep
import com.arthenica.ffmpegkit.FFmpegSession
import com.ralbenex.commont.source.FileSource
import com.ralbenex.commont.source.MediaSource
import com.ralbenex.commont.source.MediaSourceWrapper
import com.ralbenex.commont.source.UriSource
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.suspendCoroutine
import unnamed.AppFeatures
import unnamed.FFmpegCommands
import unnamed.FileUtils
import unnamed.LogUtils
import unnamed.ProcessCoroutineScope
import unnamed.UriUtils

class FFmpegUtils {
    private val tempDir = FileUtils.getDirectory("ffmpegTem")
    private val commandBuilder = CommandBuilder()

    companion object {
        private var instance: FFmpegUtils? = null
        // The counter lives in the companion rather than the instance, so names made in the same
        // millisecond stay distinct even across a release and a new instance.
        private val tempCounter = AtomicInteger()

        // This returns an existing instance without locking. Otherwise it checks again inside the
        // lock, so two callers racing here end up with the same instance.
        fun getInstance(): FFmpegUtils = instance ?: synchronized(this) {
            instance ?: FFmpegUtils().also { instance = it }
        }


        fun release() = synchronized(this) {
            instance?.clearCache()
            instance = null
        }
    }

    /**
     * Suspends until FFmpegCommands reports a result, then resumes with whether
     * its return code counts as a success.
     */
    suspend fun probeSuspend(cmd: String): Boolean = suspendCoroutine {
        FFmpegCommands.executeWithCallback(cmd, ContinuationCallback(it))
    }

    /**
     * The deferred completes with the session whatever its return code was, so the caller must
     * check ReturnCode itself.
     */
    fun probeBatch(cmdList: Array<String>): Deferred<FFmpegSession> {
        val defer = CompletableDeferred<FFmpegSession>()
        FFmpegCommands.executeArgsWithCallback(cmdList) { defer.complete(it) }
        return defer
    }

    /**
     * 转换为可被FFMPEG使用的资源类型
     */
    suspend fun MediaSource.toLocalSource(): FileSource? = withContext(Dispatchers.IO) {
        // On Android Q or later the uri's content is copied into a new temp file with the source's
        // media type. Earlier versions resolve the uri to an existing path and make no copy. Any
        // source that is not a FileSource must be a UriSource, or the cast fails.
        if (AppFeatures.isAndroidQOrLater()) {
            when (this@toLocalSource) {
                is FileSource -> this@toLocalSource
                else -> {
                    val uriSource = this@toLocalSource as UriSource
                    val path = UriUtils.copyUriToFile(
                        uriSource.uri,
                        File(FFmpegUtils.getInstance().newTempPath(uriSource.mediaType))
                    ) ?: return@withContext null
                    LogUtils.log("test_", path)
                    // The result is null when create does not give back a FileSource.
                    MediaSource.create(uriSource.mediaType, path) as? FileSource
                }
            }
        } else {
            when (this@toLocalSource) {
                is FileSource -> this@toLocalSource
                else -> {
                    val uriSource = this@toLocalSource as UriSource
                    val path = UriUtils.uriToFile(uriSource.uri) ?: return@withContext null
                    MediaSource.create(uriSource.mediaType, path) as? FileSource
                }
            }
        }
    }

    /**
     * 新建一个临时存放的文件
     */
    fun newTempPath(mediaType: Int = 2): String {
        // The name is the current time in milliseconds, a running counter and an extension, e.g.
        // mediaType 2 gives "<millis>_<n>.mp4".
        val file = File(
            tempDir,
            System.currentTimeMillis().toString() + "_" + tempCounter.incrementAndGet() + extensionFor(mediaType)
        )
        // The directory may be missing after clearCache has renamed it away, so it is created
        // again on demand.
        val parentFile = file.parentFile
        if (parentFile?.exists() == false) parentFile.mkdirs()
        return file.absolutePath
    }

    /**
     * For example, 3 gives ".mp3" and any other value gives no extension.
     */
    private fun extensionFor(mediaType: Int): String {
        return when (mediaType) {
            2 -> ".mp4"
            3 -> ".mp3"
            else -> ""
        }
    }

    fun getTempDirectory(): File = tempDir

    //将视频和音频合并
    suspend fun mergeSources(
        video: FileSource,
        audioDuration: Long,
        keepOriginAudio: Boolean,
        sources: Array<FFmpegSource>
    ): File? {
        // The default media type makes every output an .mp4.
        val tempPath = newTempPath()
        LogUtils.log("test_", tempPath)
        val files = sources.mapNotNull { it.getPath() }
        // If any source fails to resolve, nothing runs and the result is null.
        if (files.size != sources.size) return null
        commandBuilder.clear()
            .appendArg("-y")
            .input(video.path)
        files.forEach { commandBuilder.input(it) }
        if (files.isNotEmpty()) {
            // For example, two audio files with keepOriginAudio give count 3 and the filter
            // "[0:a][1:a][2:a]amerge=inputs=3[aout]" with -ac 3.
            val count = if (keepOriginAudio) files.size + 1 else files.size
            commandBuilder.appendArg("-c:v copy -map 0:v:0 -filter_complex")
            if (keepOriginAudio) {
                // append2 adds no space, so the opening quote and the stream labels join into one
                // filter string.
                commandBuilder.append2("\"[0:a]")
            } else {
                commandBuilder.append2("\"")
            }

            // Labels start at 1 because input 0 is the video.
            files.forEachIndexed { index, _ ->
                commandBuilder.append2("[${index + 1}:a]")
            }

            commandBuilder.appendArg("amerge=inputs=${count}[aout]\" -map \"[aout]\" -ac $count")
        } else {
            // With no extra audio, keeping the original sound needs no encode, so the video file
            // itself is returned. Otherwise the video stream is copied and audio is dropped with
            // -an.
            if (keepOriginAudio) {
                return File(video.path)
            }
            commandBuilder.appendArg("-c:v copy -an")
        }
        // The output path goes last, unquoted, after the trailing space left by appendArg.
        val log =
            commandBuilder.appendRaw(tempPath)
                .toString()
        LogUtils.log("test_", log)
        val result = probeSuspend(log)
        LogUtils.log("test_", result)
        return if (result)
            File(tempPath)
        else
            null
    }

    suspend fun mixSources(
        video: FileSource,
        sound: FFmpegSource

    ): File? {
        // The built command has the form -i "video" -i "sound" -c:v copy ... -ac 2 followed by the
        // output path, with the first audio streams of both inputs merged into two channels.
        val tempPath = newTempPath()
        LogUtils.log("test_", tempPath)
        LogUtils.log("test_", sound)

        val path = sound.getPath() ?: return null
        LogUtils.log("test_", path)

        val log =
            commandBuilder.clear()
                .input(video.path)
                .input(path)
                .appendArg("-c:v copy -map 0:v:0 -filter_complex \"[0:a][1:a]amerge=inputs=2[aout]\" -map \"[aout]\" -ac 2")
                .appendRaw(tempPath)
                .toString()
        LogUtils.log("test_", log)
        val result = probeSuspend(log)
        LogUtils.log("test_", result)
        return if (result)
            File(tempPath)
        else
            null
    }

    fun clearCache() {
        // The directory is moved aside first, so new temp files go to a fresh one; deletion runs
        // in the background and this returns before the old directory is gone.
        val trash = File(tempDir.parentFile, tempDir.name + "_" + System.nanoTime())
        // If the rename fails, the live directory itself is deleted in the background.
        val target = if (tempDir.renameTo(trash)) trash else tempDir
        ProcessCoroutineScope.launch(Dispatchers.IO) {
            FileUtils.deleteDirectory(target)
        }
    }

    /**
     * FFMPEG的模式会有一部分的目录，专门建立一个数据类，来专做这一部分功能
     * 这部分主要用来获取数据文件的目录
     */
    @Keep
    @Parcelize
    class FFmpegSource(
        val base: MediaSource
    ) : MediaSourceWrapper() {

        override fun getBaseSource(): MediaSource = base
        override val mediaType: Int get() = base.mediaType

        /**
         * The cached path is not parceled, so a restored copy resolves again on its next getPath.
         */
        @IgnoredOnParcel
        private var path: String? = null

        /**
         * 仅缓存的临时文件需要手动释放
         */
        fun deleteCache() {
            val path = path
            if (path.isNullOrBlank()) return
            val file = File(path)
            // Only files whose parent is the temp directory are deleted, so paths owned by the
            // caller or found through uriToFile are left alone.
            if (file.parentFile == FFmpegUtils.getInstance().tempDir) {
                FileUtils.delete(file)
            }
        }

        suspend fun getPath(): String? {
            // An empty string marks an earlier failure and returns null without retrying. A cached
            // non-empty path does not skip resolution, so on Android Q or later each call copies
            // the uri again.
            if (path != null && path!!.isEmpty()) return null
            val source = FFmpegUtils.getInstance().run { base.toLocalSource() }
            if (source == null) {
                path = ""
                return null
            }
            path = source.path
            return path
        }
    }

    /**
     * appendArg adds a trailing space, while append2 and appendRaw add none. input quotes its
     * path.
     */
    private class CommandBuilder {
        private val buffer by lazy { StringBuilder() }

        fun clear(): CommandBuilder {
            buffer.clear()
            return this
        }

        fun appendArg(arg: String): CommandBuilder {
            buffer.append(arg).append(" ")
            return this
        }

        fun append2(value: String): CommandBuilder {
            buffer.append(value)
            return this
        }

        fun appendRaw(value: String): CommandBuilder {
            buffer.append(value)
            return this
        }

        fun input(input: String) = appendArg("-i").appendArg("\"$input\"")

        override fun toString() = buffer.toString()
    }
}
