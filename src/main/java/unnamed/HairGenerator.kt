/*
 * Holds the state of a hair-style screen: it decodes a chosen photo, runs style requests through a
 * Coil ImageLoader, and shows each result in an ImageTransformView session. A request goes from
 * generateAndShow to generate, then imageLoader.execute, then toResult, and finishGeneration
 * updates results, session.image and selectedResult. setImageUri sets imageSource and the
 * presenter's source; the export paths check whether imageSource was set. Failures reach the UI as
 * string resource ids through onError. An AiException with code -3 raises a flag that stops later
 * generations at checkNoError.
 */
package unnamed

import coil3.request.ImageRequest
import coil3.ImageLoader
import coil3.ComponentRegistry
import coil3.asDrawable
import coil3.disk.DiskCache
import coil3.network.NetworkFetcher
import coil3.network.okhttp.asNetworkClient
import coil3.request.ErrorResult
import coil3.request.Options
import coil3.request.SuccessResult
import coil3.request.transformations
import coil3.request.allowHardware
import okio.buffer
import okio.sink
import okhttp3.OkHttpClient
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.core.graphics.drawable.toBitmapOrNull
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.exporter.fragment.export.request.AigcInfo
import com.telsatec.aicore.exception.AiException
import com.telsatec.aihair.R
import com.telsatec.aihair.style.CustomizingData
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import okio.Path.Companion.toOkioPath

class HairGenerator(context: Context, onError: (Int) -> Unit) : ProgressSink {
    private val context: Context = context
    private val onError: (Int) -> Unit = onError
    /**
     * Set by an AiException with errorCode -3 from a generation or from setImageUri. Once true,
     * generateAndShow returns -1 before making any request.
     */
    private var hasDetectedError = false
    /**
     * Assigned only in setImageUri; exportSelectedImage and saveSelectedImage check isInitialized
     * before reading it.
     */
    lateinit var imageSource: ImageSource
        private set
    private var job: Job? = null

    /**
     * Generated results, newest at index 0. addResult keeps the list at resultLimit entries by
     * dropping the last one.
     */
    val results: SnapshotStateList<HairResult> = mutableStateListOf<HairResult>()
    /**
     * finishGeneration searches this list when a style is not in results, and numbers its entries
     * after the results.
     */
    val defaultResults: List<HairResult> = defaultHairStyles(context)
    var selectedResult: HairResult? by mutableStateOf<HairResult?>(null)
    var isLoading by mutableStateOf(false)
    val hasSelection by derivedStateOf { selectedResult != null }
    private var resultLimit = 10
    /**
     * Decremented when a placeholder (null style) is generated with forceNew. canGenerate with a
     * null item passes only when this is zero or less, so from 1, one such generation brings it to
     * 0.
     */
    var generationCount = 1
        private set
    /**
     * Computed once at construction. For non-VIP users it reads the stored freeTrial flag and
     * clears it if it was true, so the trial is consumed on this read. VIP users get false.
     */
    var isFreeTrialActive by mutableStateOf(
        if (VipManager.getInstance().isVip().not()) EffectSettings.freeTrial.also {
            if (it) EffectSettings.freeTrial = false
        } else false
    )
    val customizingData: CustomizingData by lazy { CustomizingData(context) }
    var isBusy by mutableStateOf(false)

    val session = ImageTransformView(context)
    val progressFlow: MutableStateFlow<TaskProgress> by lazy {
        MutableStateFlow(TaskProgress())
    }
    private val stylePresenter = FaceDetectProcessor(null)
    /**
     * Lazy, so the directory is resolved and the cache cleared on first use by imageLoader, which
     * drops entries from earlier runs.
     */
    private val imageCache: DiskCache by lazy {
        DiskCache.Builder()
            .directory(getCacheDirectory(context).resolve(CACHE_DIR_NAME).toOkioPath())
            .build()
            .also { it.clear() }
    }
    /**
     * Maps components to data types: HairResult, HairMakeBean and TimedIconSpec requests, plus a
     * network fetcher for coil3.Uri built on OkHttp with one-minute timeouts. The same
     * stylePresenter instance is registered here and used directly by setImageUri.
     */
    val imageLoader: ImageLoader = ImageLoader.Builder(context)
        .components(
            ComponentRegistry.Builder().apply {
                add(stylePresenter, HairResult::class)
                add(HairStyleKeyer(), HairResult::class)
                add(ProviderFactory(FaceDetectProcessor.createOptions()), HairMakeBean::class)
                add(StringResolver(), HairMakeBean::class)
                add(ColorBrushProvider(), TimedIconSpec::class)
                add(ItemLabelFormatter(), TimedIconSpec::class)
                add(
                    NetworkFetcher.Factory({
                        ServerSetting.apply(OkHttpClient.Builder())
                            .connectTimeout(1L, TimeUnit.MINUTES)
                            .writeTimeout(1L, TimeUnit.MINUTES)
                            .readTimeout(1L, TimeUnit.MINUTES)
                            .build()
                            .asNetworkClient()
                    }),
                    coil3.Uri::class
                )
            }.build()
        )
        .diskCache { imageCache }
        .build()
    val listState = LazyListState()
    /**
     * Supplies the number in result names; createPlaceholderResult reads it and addResult advances
     * it.
     */
    private var nextResultId: Int = 1

    /**
     * Receives progress from requests built in generate, which pass this instance to withProgress;
     * each update replaces the flow's value.
     */
    override fun updateProgress(state: TaskProgress) {
        progressFlow.value = state
    }

    /** Shows the original image in place of the selected result while comparing. */
    fun enableProxy() {
        // Does nothing when no result is selected.
        if (!hasSelection) {
            return
        }
        session.proxyEnabled = true
    }

    fun disableProxy() {
        // Does nothing when no result is selected, matching enableProxy.
        if (!hasSelection) {
            return
        }
        session.proxyEnabled = false
    }

    /**
     * Returns -1 when blocked by a detected error or on failure, otherwise the position from
     * finishGeneration. A null style creates a placeholder named from nextResultId. forceNew
     * copies the style under a new name, so the entry already in the list stays unchanged.
     */
    suspend fun generateAndShow(style: HairResult?, forceNew: Boolean): Int {
        if (!checkNoError()) return -1
        val requestStyle = if (style == null) {
            createPlaceholderResult()
        } else if (forceNew) {
            style.copy(name = StringResolver2.resolve(R.string.ai_hair_result_hairSty, nextResultId))
        } else {
            style
        }
        val isPlaceholder = style == null
        style?.isGenerating = false

        // Time of the request, used to keep the loading visible for at least two seconds on failure
        val startTime = if (style == null || !style.isCached()) System.currentTimeMillis() else null
        val result = runCatching { generate(requestStyle, requestStyle.color) }
        val throwable = result.exceptionOrNull()
        if (throwable == null) {
            // The return inside the inline onSuccess lambda exits generateAndShow with
            // finishGeneration's position.
            result.onSuccess { image ->
                return finishGeneration(requestStyle, forceNew, isPlaceholder, image)
            }
            return -1
        }
        Logger3.fail("generate failed", throwable)
        if (startTime != null) {
            val elapsed = System.currentTimeMillis() - startTime
            if (elapsed < 2000L) {
                delay(2000L - elapsed)
            }
        }
        if (throwable is AiException) {
            // Only code -3 sets the flag; any AiException whose message resource is non-null is
            // also reported.
            hasDetectedError = throwable.errorCode == -3
            throwable.getMessageRes()?.let { onError(it) }
        }
        return -1
    }

    /**
     * Computes the position to report, always offset by 3 unless not found. With forceNew the new
     * result goes to the front and 3 is returned. Otherwise it uses the index in results, or else
     * the default index plus results.size. For example, with 4 results and a default at index 1
     * this gives 5, returned as 8; a style found in neither list gives -1.
     */
    private fun finishGeneration(
        requestStyle: HairResult,
        forceNew: Boolean,
        isPlaceholder: Boolean,
        result: ImageWrapper
    ): Int {
        // canGenerate returns this flag for a non-null item that is not being generated.
        requestStyle.isBusyFlag = true
        val position = if (forceNew) {
            if (isPlaceholder) generationCount--
            addResult(requestStyle)
            3
        } else {
            var index = results.indexOf(requestStyle)
            if (index < 0) {
                val defaultIndex = defaultResults.indexOf(requestStyle)
                index = if (defaultIndex >= 0) defaultIndex + results.size else -1
            }
            Logger3.debug("index = $index")
            if (index != -1) index + 3 else index
        }
        session.image = result
        selectedResult = requestStyle
        return position
    }

    /**
     * Returns null on builds where AppFeatures.isGoogleCached is true, or when the image carries
     * no taskId tag.
     */
    private fun buildAigcInfoFrom(image: ImageWrapper): AigcInfo? {
        if (AppFeatures.isGoogleCached()) {
            logAigcInfo("google channel return null")
            return null
        }
        // The tag is the cache key set by toResult in generate.
        val taskId = (image as? DrawNode)?.tag as? String
        if (!taskId.isNullOrBlank()) {
            return AigcInfo(uniqueIdentifierId = taskId, interfaceName = "/api/sd/imgToImg_01")
        }
        logAigcInfo("taskId is null")
        return null
    }

    // Logs with the current stack settings and restores the previous ones afterwards
    private fun logAigcInfo(message: String) {
        // Reads the current values before the lock; they are written back before logging and
        // compared afterwards.
        val stackOffset = Logger3.settings.stackOffset
        val methodCount = Logger3.settings.methodCount
        if (!Logger3.settings.isEnabled) {
            return
        }
        var savedOffset: Int
        var savedCount: Int
        synchronized(Logger3.settings) {
            savedOffset = Logger3.settings.stackOffset
            savedCount = Logger3.settings.methodCount
        }
        Logger3.settings.stackOffset = stackOffset
        Logger3.settings.methodCount = methodCount
        try {
            Logger3.log("getAiGcInfo", message)
        } finally {
            synchronized(Logger3.settings) {
                // Restores the saved values only when no other caller has changed the settings
                // during the log call.
                if (Logger3.settings.stackOffset == stackOffset && Logger3.settings.methodCount == methodCount) {
                    Logger3.settings.stackOffset = savedOffset
                    Logger3.settings.methodCount = savedCount
                }
            }
        }
    }

    /**
     * taskId is null when the export returns the unchanged source image.
     */
    data class SaveResult(
        val uri: Uri,
        val taskId: String?
    )

    /**
     * Decodes the photo on the IO dispatcher, with 1024 passed to decode, and shows it with a
     * proxy. It then fetches the first default style through the presenter. A decode failure is
     * thrown to the caller; fetch failures go to handleSetImageError.
     */
    suspend fun setImageUri(uri: Uri) {
        imageSource = ImageSource.wrap(uri)
        /**
         * The presenter's source is set before create is called below.
         */
        stylePresenter.source = uri
        withContext(Dispatchers.IO) {
            val decoded = imageSource.decode(1024)
                ?: throw Exception("decode failed")
            session.setImageWithProxy(ImageWrapper.fromBitmap(decoded))
            try {
                stylePresenter.create(
                    defaultResults.first(),
                    Options(context),
                    imageLoader
                )?.fetch()
            } catch (ex: Exception) {
                handleSetImageError(ex)
            }
        }
    }

    /**
     * Exceptions that are not AiException are dropped silently. Unlike generateAndShow, this only
     * ever sets the flag to true.
     */
    private fun handleSetImageError(ex: Exception) {
        if (ex !is AiException) {
            return
        }
        if (ex.errorCode == -3) {
            hasDetectedError = true
        }
        val errorRes = ex.getMessageRes()
        if (errorRes != null) {
            onError(errorRes)
        }
    }

    /**
     * With nothing selected, returns the source uri with no taskId, or null if no source has been
     * set. Otherwise it writes the session image as a PNG temp file; any write exception or a null
     * uri gives null.
     */
    suspend fun exportSelectedImage(): SaveResult? {
        if (selectedResult == null) {
            if (this::imageSource.isInitialized) {
                val uri = imageSource.uri
                if (uri != null) {
                    return SaveResult(uri, null)
                }
            }
            return null
        }
        val image = session.image ?: return null
        val taskId = (image as? DrawNode)?.tag as? String
        return withContext(Dispatchers.IO) {
            val bitmap = getBitmap(image) ?: return@withContext null
            val tempFile = FileUtils.getTempFile(null, ".png")
            try {
                tempFile.sink().buffer().use {
                    // PNG is lossless, so the quality of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it.outputStream())
                    it.flush()
                }
            } catch (ex: Exception) {
                return@withContext null
            }
            UriUtils.fileToUri(tempFile)?.let { uri ->
                SaveResult(uri, taskId)
            }
        }
    }

    /**
     * With nothing selected, returns the source itself. Otherwise it saves the image to media,
     * with AIGC info when available. If that save throws, it falls back to a plain bitmap save. On
     * success it records the uri as recent and reports a success message through onError.
     */
    suspend fun saveSelectedImage(): ImageSource? {
        if (selectedResult == null) {
            return if (this::imageSource.isInitialized) imageSource else null
        }
        val image = session.image ?: return null
        return withContext(Dispatchers.IO) {
            val bitmap = getBitmap(image) ?: return@withContext null
            val aigcInfo = buildAigcInfoFrom(image)
            val uri = if (aigcInfo == null) {
                Media.saveBitmap(bitmap, ext = ".png")
            } else {
                try {
                    saveWithAigcInfo(context, bitmap, aigcInfo) { file: File ->
                        Media.saveImageFromSource(path = file.absolutePath, ext = ".png")
                    }
                } catch (ex: Exception) {
                    Logger3.fail("save aigc Result error", ex)
                    Media.saveBitmap(bitmap, ext = ".png")
                }
            }
            if (uri == null) {
                return@withContext null
            }
            RecentContentManager.importRecentUri(uri, false)
            // onError carries any message resource, including this success message.
            onError(com.telsatec.aicore.R.string.ai_core_save_success)
            ImageSource.wrap(uri)
        }
    }

    /**
     * An unspecified color skips StainTransformation. Hardware bitmaps are disabled so that
     * getBitmap and drawing can read the pixels in software.
     */
    private suspend fun generate(style: HairResult, color: Color = Color.Unspecified): ImageWrapper {
        val builder = ImageRequest.Builder(context)
            .data(style)
            .withProgress(this)
            .allowHardware(false)
        if (color.isSpecified) {
            builder.transformations(StainTransformation(imageLoader, context, style, color))
        }
        val request = builder.build()
        val result = imageLoader.execute(request)
        when (result) {
            is SuccessResult -> {
                var key: String? = result.diskCacheKey
                // The style's existing cacheKey takes priority. On the first success the loader's
                // disk cache key is stored in the style, so later recolorings keep tagging results
                // with that first key.
                if (!style.cacheKey.isNullOrBlank()) {
                    key = style.cacheKey
                } else {
                    style.cacheKey = key
                }
                return toResult(result.image.asDrawable(context.resources), key)
            }

            is ErrorResult -> throw result.throwable
            else -> throw Exception("generate failed")
        }
    }

    /**
     * mkdirs makes sure the cache directory exists before the disk cache resolves its
     * subdirectory.
     */
    private fun getCacheDirectory(context: Context): File = context.cacheDir.apply {
        mkdirs()
    }

    fun revertToOriginal() {
        // The selection is cleared only when applyProxyImage reports success.
        if (session.applyProxyImage()) {
            selectedResult = null
        }
    }

    companion object {
        const val CACHE_DIR_NAME = "ai_hair_cache"
    }

    /**
     * Returns false when nothing is selected or the color is unchanged. item.color is updated only
     * after the new image is shown, so a failure keeps the old color.
     */
    suspend fun setStainColor(color: Color): Boolean {
        val item = selectedResult ?: return false
        if (item.color == color) {
            return false
        }
        return try {
            val result = generate(item, color)
            session.image = result
            item.color = color
            true
        } catch (ex: Exception) {
            if (ex is AiException) {
                ex.getMessageRes()?.let { onError(it) }
            }
            Logger3.fail("setStainColor failed", ex)
            false
        }
    }

    fun showLoadingAfterDelay() {
        Haptics.delay(100L)
        // Unlike enableProxy, this sets the proxy without checking for a selection.
        session.proxyEnabled = true
    }

    /**
     * Stores the job for cancelJob. A cancelable task starts at TaskProgress(0, 1); otherwise the
     * default progress is used.
     */
    fun startProgress(job: Job?, isCancelable: Boolean) {
        this.job = job
        progressFlow.value = if (isCancelable) {
            TaskProgress(
                0,
                1
            )
        } else {
            TaskProgress()
        }
        isBusy = true
    }

    fun cancelProgress() {
        // Only drops the reference and clears the busy state; cancelJob is the call that cancels
        // the job.
        job = null
        isBusy = false
    }

    /**
     * A BitmapLayer gives its bitmap directly, and a drawable conversion may give null. Any other
     * image is drawn into a new ARGB_8888 bitmap of its own width and height.
     */
    private fun getBitmap(image: ImageWrapper): Bitmap? {
        return when (image) {
            is BitmapLayer -> image.bitmap
            is DrawableDrawProxy -> {
                image.drawable.toBitmapOrNull()
            }

            else -> {
                Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
                    .apply {
                        image.draw(Canvas(this), PaintHelper.newPaint())
                    }
            }
        }
    }

    private fun toResult(drawable: Drawable, s: String?): ImageWrapper {
        // A BitmapDrawable takes its size from its bitmap; the tag carries the cache key that
        // buildAigcInfoFrom later reads.
        val result: DrawNode = if (drawable is BitmapDrawable) {
            DrawableDrawProxy(
                drawable,
                drawable.bitmap.width,
                drawable.bitmap.height
            )
        } else {
            DrawableDrawProxy(drawable)
        }
        result.tag = s
        return result
    }

    private fun addResult(result: HairResult) {
        // At the limit the last entry is removed first. With 10 results, the tenth is dropped and
        // the new one is added at the front, leaving 10.
        if (results.size >= resultLimit) {
            results.removeAt(results.lastIndex)
        }
        result.isGenerating = false
        var candidate = result
        try {
            // Renumber the title until it no longer collides with an existing result
            while (results.any { item -> item.name == candidate.name }) {
                candidate = candidate.copy(
                    name = StringResolver2.resolve(R.string.ai_hair_result_hairSty, ++nextResultId)
                )
            }
        } catch (ex: Exception) {
            Logger3.fail("addResult", ex)
        }
        results.add(0, candidate)
        nextResultId++
    }

    suspend fun scrollToItem(index: Int) {
        try {
            scrollToCenter(listState, index)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * A visible item is scrolled by the distance between its center and the viewport's center. For
     * example, a viewport from 0 to 1000 has center 500, and an item at offset 700 with size 200
     * scrolls by 300. An item that is not visible is brought to the start of the list instead.
     */
    private suspend fun scrollToCenter(state: LazyListState, index: Int) {
        val info = state.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
        if (info != null) {
            val center = (state.layoutInfo.viewportStartOffset + state.layoutInfo.viewportEndOffset) / 2
            state.animateScrollBy((info.offset + info.size / 2 - center).toFloat())
            return
        }
        state.animateScrollToItem(index)
    }

    fun cancelJob() {
        job?.cancel()
    }

    /**
     * Reports the detected error again on every call while the flag is set.
     */
    fun checkNoError(): Boolean {
        return if (hasDetectedError) {
            onError(com.telsatec.aicore.R.string.ai_core_detected_error)
            false
        } else {
            true
        }
    }

    fun canGenerate(
        item: HairResult?,
        callback: () -> Boolean,
        ignoreGenerating: Boolean = false
    ): Boolean {
        // Because of operator precedence, this reads as (item non-null and generating) or the
        // callback fails; callback is not invoked when the item is already generating.
        if (item != null && item.isGenerating || !callback()) {
            return false
        }
        // ignoreGenerating skips both the isBusyFlag and generationCount checks.
        return if (ignoreGenerating) {
            true
        } else if (item != null) {
            item.isBusyFlag
        } else {
            generationCount <= 0
        }
    }

    fun isNetworkReady(item: HairResult?): Boolean {
        // Cached items pass without a network check. Otherwise, when the network is unavailable,
        // the message mapped from code -2 is reported.
        if (item != null && item.isCached()) return true
        if (NetworkUtils.isNetworkAvailable()) return true
        AiException.mapCodeToStringRes(-2)?.let(onError)
        return false
    }

    fun clearFreeTrial() {
        isFreeTrialActive = false
    }

    private fun createPlaceholderResult(): HairResult {
        // Reads nextResultId without advancing it; addResult advances it when the result is
        // stored.
        val title = StringResolver2.resolve(R.string.ai_hair_result_hairSty, nextResultId)
        return HairResult(title, null, emptyStyleOptions())
    }
}
