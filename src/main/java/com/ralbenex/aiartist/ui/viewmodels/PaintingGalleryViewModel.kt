/*
 * Runs one AI image generation at a time through Coil and holds its outcome for a Compose screen.
 * The current GenerateParams become the data of an ImageRequest, and its fetcher factory produces
 * the image while progress is pushed into progressFlow. A success stores the image, watermarked
 * when required, in resultBitmap and keeps the request's taskId. A failure becomes a TaskState
 * code in resultCode. Saving, sharing and AIGC metadata all read resultBitmap and taskId, so they
 * have nothing to work with until a run has succeeded.
 */
package com.ralbenex.aiartist.ui.viewmodels

import coil3.SingletonImageLoader
import coil3.request.ErrorResult
import coil3.request.SuccessResult
import coil3.request.ImageRequest
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralbenex.aiartist.data.ArtistFetcherException
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.exporter.fragment.export.request.AigcInfo
import com.telsatec.aicore.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AiProcessorFactory
import unnamed.AppFeatures
import unnamed.BitmapCache
import unnamed.GenerateParams
import unnamed.LogUtils2
import unnamed.Media
import unnamed.ProgressReporter
import unnamed.RecentContentManager
import unnamed.Router
import unnamed.TaskProgress
import unnamed.ToastUtils
import unnamed.UriUtils
import unnamed.VipManager
import unnamed.WatermarkDrawHelper
import coil3.request.allowHardware
import coil3.request.bitmapConfig
import unnamed.reportProgress
import unnamed.saveWithAigcInfo
import unnamed.taskIdOf
import unnamed.toBitmapArgb
import unnamed.withTaskId

class PaintingGalleryViewModel : ViewModel() {
    /**
     * The one run in flight. It is replaced on each start, and its completion handler compares it
     * by identity so that only the latest run can set failed.
     */
    private var job: Job? = null
    var failed by mutableStateOf(false)
    val paramsState = mutableStateOf(GenerateParams())
    val isProcessing = mutableStateOf(false)
    val progressFlow by lazy { MutableStateFlow(TaskProgress()) }
    private val progressReporter by lazy { ProgressReporter(progressFlow) }
    val aiProcessorFactory by lazy { AiProcessorFactory() }
    val watermarkHelper by lazy { WatermarkDrawHelper(AppUtils.getApplication()) }
    private var taskId: String? = null
    /**
     * Holds a TaskState value. NONE (-1) means no outcome yet, and each new run resets it to that.
     */
    var resultCode by mutableIntStateOf(-1)
    /**
     * True only for the failure codes 1 to 4, because both NONE and SUCCESS are excluded. For
     * example, fetcher error -3 maps to 4 and makes this true, while a success (0) leaves it
     * false.
     */
    val hasResult by derivedStateOf { resultCode != -1 && resultCode != 0 }
    var params = GenerateParams()
        private set
    var resultBitmap by mutableStateOf<Bitmap?>(null)
        private set
    /**
     * An unwatermarked mutable copy taken before any watermark is drawn on the displayed result.
     */
    private var processedBitmap: Bitmap? = null

    /**
     * Integer codes stored in resultCode. Source retention means the annotation is not present at
     * runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class TaskState {
        // Error states are named after the ArtistFetcherException code they come from
        companion object {
            const val NONE = -1
            const val SUCCESS = 0
            const val FAILED_CODE_4 = 1
            const val FAILED = 2
            const val FAILED_CODE_2 = 3
            const val FAILED_CODE_3 = 4
        }
    }

    /**
     * Replacing the params always starts a fresh run with the application context, which cancels
     * any earlier one.
     */
    fun updateParams(newParams: GenerateParams) {
        failed = false
        params = newParams
        startProcessing(AppUtils.getApplication())
    }

    fun startProcessing(context: Context) {
        failed = false
        resultCode = -1
        // The previous run is cancelled before the new launch, so a stale run cannot overwrite the
        // result or taskId of the new one.
        job?.cancel()
        val current = viewModelScope.launch(Dispatchers.IO) {
            val requestBuilder = createRequest(context)
            val loader = SingletonImageLoader.get(context)
            // Suspends until the AI fetcher finishes or fails. Cancelling the job ends it through
            // coroutine cancellation instead of returning an ErrorResult.
            val result = loader.execute(requestBuilder)

            LogUtils2.d("startProcessing", result)
            when (result) {
                is ErrorResult -> {
                    if (AppFeatures.isDebugBuildCached()) {
                        ToastUtils.showText("AI failed: ${errorCodeOf(result)} , ${result.throwable.message}", Toast.LENGTH_LONG)
                    }
                    // Some fetcher codes map to NONE, so an error can leave resultCode at -1 just
                    // like "no result".
                    resultCode = errorCodeOf(result)
                    isProcessing.value = false
                }

                is SuccessResult -> {
                    UnlockHelper.recordUnlock(8)

                    UnlockHelper.recordUnlock(11)

                    val bitmap = result.toBitmapArgb()
                    // The copy is taken before watermarking, so it stays free of the mark even
                    // though the displayed bitmap may carry one.
                    processedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                    
                    // 只有水印开关打开时才显示水印，并将带水印的预览结果显示在UI中
                    // 如果用户是VIP用户，不显示水印
                    val shouldShowWatermark = UnlockHelper.isEnabled && !VipManager.getInstance().isVip()
                    // If drawing the watermark throws, applyWatermark returns the original bitmap,
                    // so a success still shows an image.
                    val displayBitmap = if (shouldShowWatermark) applyWatermark(bitmap) else bitmap
                    setResult(displayBitmap)

                    // The id is read back from the tag that withTaskId put on the request.
                    // getAigcInfo and sendSaveEvent use it later.
                    taskId = taskIdOf(result.request)
                    resultCode = TaskState.SUCCESS

                    LogUtils2.d("startProcessing", "isWatermark = ${UnlockHelper.isEnabled}", resultBitmap, bitmap, taskId)

                    // This runs after the watermark decision and the log that reads
                    // UnlockHelper.isEnabled, so it cannot change this run's result.
                    UnlockHelper.setEnabledStatic(true)
                }
            }
        }
        job = current
        // failed means "this run is over" (AIRouter then leaves the loading screen), after success
        // too. A run replaced by a newer one no longer sets it.
        current.invokeOnCompletion { if (job === current) failed = true }
    }

    /**
     * Registering the factory for GenerateParams makes Coil send this request's params to the AI
     * processor instead of a normal loader. Hardware bitmaps are off and ARGB_8888 is forced, so
     * the result can be copied and drawn into.
     */
    fun createRequest(context: Context): ImageRequest {
        return ImageRequest.Builder(context).data(params)
            .allowHardware(false)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .reportProgress(progressReporter)
            .withTaskId()
            .fetcherFactory(aiProcessorFactory, GenerateParams::class)
            .build()
    }

    /**
     * Draws into a new blank ARGB_8888 bitmap of the same size. Any exception is reported, and the
     * untouched input is returned instead.
     */
    fun applyWatermark(originBitmap: Bitmap): Bitmap {
        return try {
            val helper = watermarkHelper
            val resultBitmap = Bitmap.createBitmap(
                originBitmap.width,
                originBitmap.height,
                Bitmap.Config.ARGB_8888
            )
            helper.applyWatermark(originBitmap, resultBitmap)
        } catch (e: Exception) {
            AppFeatures.reportException(e)
            originBitmap
        }
    }

    fun cancelJob() {
        // Logs with a temporary method count of 10, then restores the logger settings
        val offset = LogUtils2.config().methodOffset()
        if (LogUtils2.config().isEnabled()) {
            val savedOffset: Int
            val savedCount: Int
            synchronized(LogUtils2.config()) {
                savedOffset = LogUtils2.config().methodOffset()
                savedCount = LogUtils2.config().methodCount()
            }
            LogUtils2.config().setMethodOffset(offset)
            LogUtils2.config().setMethodCount(10)
            try {
                LogUtils2.d("cancelJob")
            } finally {
                synchronized(LogUtils2.config()) {
                    // Settings are restored only if they still hold the temporary values, so
                    // changes made meanwhile by another thread are kept.
                    if (LogUtils2.config().methodOffset() == offset && LogUtils2.config().methodCount() == 10) {
                        LogUtils2.config().setMethodOffset(savedOffset)
                        LogUtils2.config().setMethodCount(savedCount)
                    }
                }
            }
        }
        job?.cancel()
        // Clearing the job makes the cancelled run's completion handler see a different job, so it
        // does not set failed. isProcessing is then cleared here directly.
        job = null
        isProcessing.value = false
    }

    /**
     * Saves the displayed bitmap, which may carry the watermark. The local name shadows the field
     * of the same name. Returns null when there is no result or the save yields no Uri.
     */
    suspend fun saveResult(): ImageSource? = withContext(Dispatchers.IO) {
        val processedBitmap = resultBitmap ?: return@withContext null
        val aigcInfo = getAigcInfo()
        val saveUri = if (aigcInfo == null) {
            Media.saveBitmap(processedBitmap, ext = ".png")
        } else {
            try {
                // Metadata is embedded through a temporary file that is then imported. Any
                // exception falls back to a plain PNG save without the metadata.
                saveWithAigcInfo(AppUtils.getApplication(), processedBitmap, aigcInfo) { file ->
                    Media.saveImageFromSource(path = file.absolutePath, ext = ".png")
                }
            } catch (e: Exception) {
                LogUtils2.e("getSaveResult", "saveAiGcInfo error", e)
                Media.saveBitmap(processedBitmap, ext = ".png")
            }
        }

        // Only a saved Uri is added to recent content, triggers the success toast and is wrapped
        // for the caller.
        saveUri?.let {
            RecentContentManager.importRecentUri(it, false)
            ToastUtils.showResource(R.string.ai_core_save_success)
            ImageSource.wrap(it)
        }
    }

    /**
     * A non-empty prompt selects the text-to-image endpoint name, and anything else selects
     * image-to-image.
     */
    fun isTextToImage(): Boolean {
        return params.prompt().isNotEmpty()
    }

    /**
     * Returns metadata only outside the Google channel and only when a non-blank taskId exists.
     * Every other case logs a message and returns null.
     */
    fun getAigcInfo(): AigcInfo? {
        // Google 渠道没有 AIGC 信息
        if (AppFeatures.isGoogleCached()) {
            // Here the saved offset and count are the current ones, so the temporary settings
            // match the existing settings and only the log call happens.
            val offset = LogUtils2.config().methodOffset()
            val count = LogUtils2.config().methodCount()
            if (LogUtils2.config().isEnabled()) {
                val savedOffset: Int
                val savedCount: Int
                synchronized(LogUtils2.config()) {
                    savedOffset = LogUtils2.config().methodOffset()
                    savedCount = LogUtils2.config().methodCount()
                }
                LogUtils2.config().setMethodOffset(offset)
                LogUtils2.config().setMethodCount(count)
                try {
                    LogUtils2.i("getAiGcInfo", "Google channel, no AIGC info")
                } finally {
                    synchronized(LogUtils2.config()) {
                        if (LogUtils2.config().methodOffset() == offset && LogUtils2.config().methodCount() == count) {
                            LogUtils2.config().setMethodOffset(savedOffset)
                            LogUtils2.config().setMethodCount(savedCount)
                        }
                    }
                }
            }
            return null
        }
        
        if (!taskId.isNullOrBlank()) {
            val url = if (isTextToImage()) {
                "/api/sd/txtToImg"
            } else {
                "/api/sd/imgToImg"
            }

            // The non-null assertion relies on the non-blank check just above.
            return AigcInfo(uniqueIdentifierId = taskId!!, interfaceName = url)
        } else {
            val offset = LogUtils2.config().methodOffset()
            val count = LogUtils2.config().methodCount()
            if (LogUtils2.config().isEnabled()) {
                val savedOffset: Int
                val savedCount: Int
                synchronized(LogUtils2.config()) {
                    savedOffset = LogUtils2.config().methodOffset()
                    savedCount = LogUtils2.config().methodCount()
                }
                LogUtils2.config().setMethodOffset(offset)
                LogUtils2.config().setMethodCount(count)
                try {
                    LogUtils2.i("getAiGcInfo", "taskId is null or blank")
                } finally {
                    synchronized(LogUtils2.config()) {
                        if (LogUtils2.config().methodOffset() == offset && LogUtils2.config().methodCount() == count) {
                            LogUtils2.config().setMethodOffset(savedOffset)
                            LogUtils2.config().setMethodCount(savedCount)
                        }
                    }
                }
            }
            return null
        }
    }

    /**
     * Writes resultBitmap into the "tem" cache under a name based on the current time and returns
     * a file Uri for it. With no result, or on any exception, such as a missing cache path, it
     * returns null.
     */
    fun getRenderedUri(): Uri? {
        return try {
            resultBitmap?.let { bitmap ->
                val name = "ai-${System.currentTimeMillis()}"
                val cache = BitmapCache.create("tem").apply {
                    put(name, bitmap)
                }
                UriUtils.fromFile(File(cache.getPath(name)!!))
            }
        } catch (e: Exception) {
            AppFeatures.reportException(e)
            null
        }
    }

    /**
     * Sends the Uri to the save module with format 0. AIGC metadata is attached only under the
     * same conditions getAigcInfo applies.
     */
    fun sendSaveEvent(uri: Uri) {
        Router.builder().module("Save")
            .action("SaveAction")
            .param("UriParcelableParameter", uri)
            .param("FormatParameter", 0)
            .param("ORIGiN_URI", uri)
            .apply {
                if (!taskId.isNullOrBlank() && !AppFeatures.isGoogleCached()) {
                    val url = if (isTextToImage()) "/api/sd/txtToImg" else "/api/sd/imgToImg"
                    param("AIGCParameter", AigcInfo(uniqueIdentifierId = taskId!!, interfaceName = url))
                }
            }.build().navigate()
    }

    fun setResult(bitmap: Bitmap?) {
        resultBitmap = bitmap
    }

    fun promptText(): String {
        return params.prompt()
    }

    /**
     * Maps fetcher error codes to TaskState values. For example, -2 becomes FAILED_CODE_2 (3) and
     * -5 becomes NONE (-1). Unlisted codes and non-fetcher throwables become FAILED (2).
     */
    fun errorCodeOf(result: ErrorResult): Int {
        val throwable = result.throwable
        LogUtils2.d("getErrorCode", throwable)

        return if (throwable is ArtistFetcherException) {
            when (throwable.errorCode) {
                -5 -> TaskState.NONE
                -4 -> TaskState.FAILED_CODE_4
                -3 -> TaskState.FAILED_CODE_3
                -2 -> TaskState.FAILED_CODE_2
                else -> TaskState.FAILED
            }
        } else {
            TaskState.FAILED
        }
    }
}
