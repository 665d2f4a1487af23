/*
 * Holds the state of an AI image-extension screen: it decodes a source image, lets the user pick
 * an aspect-ratio preset or an earlier result, runs a generation request through a Coil
 * ImageLoader and keeps the newest results in a capped history. Compose snapshot values (selected,
 * busy, bitmapState, vipState) feed the derived ratioState, painterState and selectionActive, so
 * the UI recomposes when any of them changes. A run goes runGo → launchGuarded → network and
 * unlock checks → request execution → blank-image check → history insert and selection. loadSource
 * must succeed before anything reads the lateinit imageSource, and scroll calls do nothing until
 * setScope supplies a scope.
 */
package com.telsatec.aiextension

import coil3.request.SuccessResult
import coil3.request.ImageResult
import coil3.request.ImageRequest
import coil3.request.ErrorResult
import coil3.ImageLoader
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.StringRes
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.IntOffset
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.base.windowadapter.AdapterLazyState
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.exporter.fragment.export.request.AigcInfo
import com.telsatec.aiextension.bean.ExtensionPainter
import com.telsatec.aiextension.exception.AiExtensionException
import com.telsatec.aiextension.utils.AiExtensionUtils
import java.util.ConcurrentModificationException
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AiConfig
import unnamed.AppFeatures
import unnamed.AspectRatio
import unnamed.ActivityStack
import unnamed.AiExtensionProvider
import unnamed.IdPacker
import unnamed.Media
import unnamed.PraiseDialog
import unnamed.WatermarkDrawHelper
import unnamed.saveWithAigcInfo
import unnamed.requestAi
import unnamed.reportProgress
import unnamed.withTaskId
import unnamed.taskIdOf
import unnamed.toBitmapArgb
import coil3.request.transformations
import okio.buffer
import okio.sink
import unnamed.ExtensionProportionResult
import unnamed.FileUtils
import unnamed.Haptics
import coil3.transform.Transformation
import unnamed.Logger3
import unnamed.ProgressReporter
import unnamed.TaskProgress
import unnamed.SerialJobRunner
import unnamed.InAppPurchaseTracker
import unnamed.UriUtils
import unnamed.VipManager
import coil3.request.allowHardware
import coil3.request.bitmapConfig
import unnamed.taskId

class AiExtensionViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Undo action returned by installFor; registerListener runs it before binding again, so only
     * one navigator binding stays live.
     */
    private var unregisterCallback: (() -> Unit)? = null

    /**
     * Source bitmap decoded from imageSource; it is null until loadSource succeeds and is reset to
     * null when decoding fails.
     */
    private var bitmap: ImageBitmap? = null

    /**
     * Last painter built for results; buildOriginalPainter and buildResultPainter reuse it through
     * withBitmapAndSize instead of always creating a new one.
     */
    private var resultPainter: ExtensionPainter? = null

    private var originalPainter: ExtensionPainter? = null

    /**
     * Set and cleared by the lifecycle callbacks in registerListener; every forwarding method is a
     * no-op while it is null.
     */
    private var listener: AiNavigator? = null

    lateinit var imageSource: ImageSource

    /**
     * UI-provided scope used only for grid scrolling; while it is null, scrollToLevel and
     * scrollToItemInGrid launch nothing.
     */
    private var scope: CoroutineScope? = null

    /**
     * Job of the latest launchGuarded run; an active job makes further launchGuarded calls return
     * without starting anything.
     */
    private var job: Job? = null

    /**
     * Progress of the current run; runGo resets it at the start of each run, and ProgressReporter
     * writes into the same flow.
     */
    val pageSizeFlow: MutableStateFlow<TaskProgress> = MutableStateFlow(TaskProgress())

    // 1 means the items are laid out in a grid
    var index: Int = -1

    private val showTip = mutableStateOf(isTipShown())

    private val flowStateLazy by lazy { ProgressReporter(pageSizeFlow) }

    /**
     * Starts from VipManager's value at construction; later changes go through setVip.
     */
    private val vipState = mutableStateOf(VipManager.getInstance().isVip())

    /**
     * Bitmap currently displayed; it differs from the source bitmap while a history result is
     * shown and is null while that result's preview is being rendered.
     */
    private val bitmapState = mutableStateOf<ImageBitmap?>(null)

    /**
     * Ratio packed from 0 by 0, used as the fallback whenever the selection is not an AspectRatio.
     */
    private val emptySize: AspectRatio = AspectRatio(IdPacker.pack(0, 0))

    /**
     * Built on first use with whatever source bitmap exists then; setBitmap pushes later bitmaps
     * into the loader's provider.
     */
    private val imageLoaderLazy: Lazy<ImageLoader> = lazy {
        requestAi(getApplication<Application>(), bitmap?.asAndroidBitmap())
    }

    private val levels: List<AspectRatio> = AspectRatio.presets()

    /**
     * Newest result sits at index 0; runGo keeps the size at or below MAX_HISTORY_SIZE.
     */
    private val history: SnapshotStateList<ExtensionProportionResult> = mutableStateListOf()

    private val gridStateLazy by lazy { AdapterLazyState() }

    private val pipelineLazy by lazy { WatermarkDrawHelper(getApplication<Application>()).create() }

    /**
     * Holds either an AspectRatio preset or an ExtensionProportionResult from history, which is
     * why its type is Any.
     */
    private val selected: MutableState<Any> = mutableStateOf<Any>(levels.first())

    private val ratioState: State<AspectRatio> = derivedStateOf {
        (getSelected() as? AspectRatio) ?: emptySize
    }

    /**
     * Evaluating this state also stores the built painter in originalPainter or resultPainter, so
     * a switch between busy and idle reuses the painter built in the other mode.
     */
    private val painterState: State<ExtensionPainter> = derivedStateOf {
        if (getBusy()) {
            createOriginalPainter()
        } else {
            createResultPainter()
        }
    }

    private val selectionActive: State<Boolean> = derivedStateOf { getSelected() is ExtensionProportionResult }

    private val busy = mutableStateOf(false)

    /**
     * Runs the preview renders started by applySelection; selectLevel cancels it so a pending
     * render cannot replace the preset view.
     */
    private val jobRunnerLazy by lazy { SerialJobRunner() }

    /**
     * Raised by runGo only after its checks pass and lowered by launchGuarded's completion
     * handler.
     */
    private val processing = mutableStateOf(false)

    /**
     * Carries the message text, an optional alignment and an offset; with no replay, a message
     * emitted while nothing collects is dropped.
     */
    private val messageFlowLazy by lazy { MutableSharedFlow<Triple<String, Alignment?, IntOffset>>() }

    interface AiNavigator {
        fun onCancel()

        fun observeVip(callback: (Boolean) -> Unit)

        fun next()

        fun onPrevious()
    }

    /**
     * taskId is null when the source image's own uri is returned because no result exists.
     */
    data class SaveResult(val uri: Uri, val taskId: String?)

    companion object {
        const val MAX_HISTORY_SIZE = 10
    }

    fun setProcessing(bl: Boolean) {
        processing.value = bl
    }

    /**
     * Launched in viewModelScope so non-suspending callers can use it; the string is resolved
     * inside that coroutine.
     */
    fun showMessage(
        @StringRes resId: Int,
        alignment: Alignment? = null,
        offset: IntOffset = IntOffset.Zero
    ) {
        viewModelScope.launch {
            val text = getApplication<Application>().getString(resId)
            getMessageFlow().emit(Triple(text, alignment, offset))
        }
    }

    /**
     * Records source code 17 first; runGo continues only when checkUnlockSuspend(16) returns
     * false.
     */
    suspend fun checkFlow(): Boolean {
        InAppPurchaseTracker.setSourceCode(17)
        return !UnlockHelper.checkUnlockSuspend(16)
    }

    fun next() {
        listener?.next()
    }

    fun onCancel() {
        listener?.onCancel()
    }

    /**
     * Returns the result unchanged so it can be chained in a request listener; block runs only for
     * a success.
     */
    fun onSuccess(result: ImageResult, block: (SuccessResult) -> Unit): ImageResult {
        if (result is SuccessResult) {
            block(result)
        }
        return result
    }

    /**
     * With no selected or history item it returns the source uri; otherwise it renders the item's
     * preview, writes it as PNG to a new cache file and tags it with the item's label, and any
     * exception gives null.
     */
    suspend fun saveToCache(): SaveResult? {
        return try {
            withContext(Dispatchers.IO) {
                val item = getSelectedItem()
                if (item == null) {
                    val uri = imageSource.uri
                    return@withContext if (uri != null) SaveResult(uri, null) else null
                }
                val result = item.loadPreview(getApplication<Application>(), !isVip(), Bitmap.Config.ARGB_8888)
                val cached = (result as? SuccessResult)?.toBitmapArgb()
                    ?: return@withContext null
                val file = FileUtils.createCacheFile(null, ".png")
                file.sink().buffer().use { sink ->
                    cached.compress(Bitmap.CompressFormat.PNG, 100, sink.outputStream())
                    sink.flush()
                }
                val uri = UriUtils.fromFile(file)
                val taskId = item.label
                if (uri != null) SaveResult(uri, taskId) else null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun scrollToLevel(ratio: AspectRatio) {
        // For example, with 3 history items the second preset lands at grid index 3 + 1 = 4.
        val position = levels.indexOf(ratio)
        if (position != -1) {
            scope?.launch {
                // the ratio entries follow the history entries
                getGridState().scrollToItem(history.size + position)
            }
        }
    }

    /**
     * Without AIGC info the bitmap is saved as a plain PNG; with info it is written through
     * saveWithAigcInfo, and a failure there is logged and falls back to the plain save.
     */
    suspend fun saveAigcInfo(bitmap: Bitmap, item: ExtensionProportionResult): Uri? {
        val info = buildAigcInfo(item) ?: return FileUtils.saveBitmap(bitmap, suffix = ".png")
        return try {
            saveWithAigcInfo(getApplication<Application>(), bitmap, info) { file ->
                Media.saveImageFromSource(path = file.absolutePath, ext = ".png")
            }
        } catch (e: Exception) {
            Logger3.e2("saveAiGcInfo failed", e)
            FileUtils.saveBitmap(bitmap, suffix = ".png")
        }
    }

    fun scrollToItemInGrid(item: ExtensionProportionResult) {
        // A history index equals its grid index because history entries come first in the grid.
        val position = history.indexOf(item)
        if (position != -1) {
            scope?.launch {
                // the state scrolls whichever of its list or grid is in use
                getGridState().animateScrollToItem(position)
            }
        }
    }

    /**
     * Re-renders the selected result without scrolling and turns watermarkEnabled off on every
     * history entry; if the list changes during the loop, the exception is swallowed and the
     * remaining entries keep their flag.
     */
    fun clearSelection() {
        (getSelected() as? ExtensionProportionResult)?.let {
            applySelection(it, false)
        }
        try {
            history.forEach {
                it.watermarkEnabled.value = false
            }
        } catch (_: ConcurrentModificationException) {
        }
    }

    fun setBusy(bl: Boolean) {
        busy.value = bl
    }

    /**
     * imageSource is assigned before decoding because decodeBitmap reads it; any exception leaves
     * the bitmap null, and the return value says whether a bitmap is present.
     */
    suspend fun loadSource(source: ImageSource): Boolean = withContext(Dispatchers.IO) {
        try {
            imageSource = source
            setBitmap(decodeBitmap())
        } catch (e: Exception) {
            setBitmap(null)
        }
        bitmap != null
    }

    suspend fun loadAny(data: Any) {
        // A MediaFile is unwrapped to its source before wrapping; any other value is wrapped as
        // is.
        if (data is MediaFile) {
            loadSource(ImageSource.wrap(data.source))
        } else {
            loadSource(ImageSource.wrap(data))
        }
    }

    fun getImageLoader(): ImageLoader = imageLoaderLazy.value

    fun setBitmapState(bitmap: ImageBitmap?) {
        bitmapState.value = bitmap
    }

    /**
     * Returns null when AppFeatures.isGoogleCached() is true or the item's label is null or blank,
     * and saveAigcInfo then saves without the info.
     */
    fun buildAigcInfo(item: ExtensionProportionResult): AigcInfo? {
        if (AppFeatures.isGoogleCached()) {
            return null
        }
        val taskId = item.label
        if (taskId != null && !taskId.isBlank()) {
            return AigcInfo(uniqueIdentifierId = taskId, interfaceName = "/api/sd/imgToImg_01")
        }
        return null
    }

    fun registerListener(lifecycleOwner: LifecycleOwner, listener: AiNavigator) {
        unregisterCallback?.invoke()
        unregisterCallback = AiExtensionUtils.INSTANCE.installFor(
            lifecycleOwner,
            { this.listener = listener },
            { this.listener = null }
        )
    }

    /**
     * Renders at ARGB_8888, passing !isVip() to loadPreview; anything but a SuccessResult gives
     * null.
     */
    suspend fun renderBitmap(item: ExtensionProportionResult): Bitmap? {
        val result = item.loadPreview(getApplication<Application>(), !isVip(), Bitmap.Config.ARGB_8888)
        return (result as? SuccessResult)?.toBitmapArgb()
    }

    /**
     * Hides the brush and keeps the painter so the next build can reuse it.
     */
    fun createOriginalPainter(): ExtensionPainter {
        return buildOriginalPainter().also {
            it.setBrushVisible(false)
            originalPainter = it
        }
    }

    /**
     * Only a real change is applied; going from false to true also runs clearSelection, while true
     * to false only updates the state.
     */
    fun setVip(bl: Boolean) {
        val wasVip = vipState.value
        if (wasVip != bl) {
            vipState.value = bl
            if (!wasVip) {
                clearSelection()
            }
        }
    }

    fun isSelectionActive(): Boolean = selectionActive.value

    /**
     * When the loader already exists, the bitmap is handed to its AiExtensionProvider fetcher
     * factory; before that, the lazy initializer reads this field.
     */
    fun setBitmap(bitmap: ImageBitmap?) {
        this.bitmap = bitmap
        setBitmapState(bitmap)
        if (imageLoaderLazy.isInitialized()) {
            // keep the loader's source bitmap in step with the new one
            val factory = getImageLoader().components.fetcherFactories
                .firstOrNull { it.first is AiExtensionProvider }?.first
            (factory!! as AiExtensionProvider).setBitmap(bitmap?.asAndroidBitmap())
        }
    }

    fun getSelectedItem(): ExtensionProportionResult? {
        // When a preset is selected, this falls back to the newest history result, so saving then
        // uses the latest result if one exists.
        return (getSelected() as? ExtensionProportionResult) ?: history.firstOrNull()
    }

    fun setSelected(bl: Any) {
        selected.value = bl
    }

    fun getPainter(): ExtensionPainter = painterState.value

    fun setShowTip(bl: Boolean) {
        showTip.value = bl
    }

    fun getRatio(): AspectRatio = ratioState.value

    fun createResultPainter(): ExtensionPainter {
        return buildResultPainter().also {
            it.setBrushVisible(true)
            resultPainter = it
        }
    }

    fun getProgressReporter(): ProgressReporter = flowStateLazy

    fun getBitmapState(): ImageBitmap? = bitmapState.value

    fun buildOriginalPainter(): ExtensionPainter {
        // The size comes from the selected result's maxSize, or the empty ratio when a preset is
        // selected; an existing original painter is reused first, then the result painter, and
        // only then is a new one created.
        val ratio = (getSelected() as? ExtensionProportionResult)?.let { AspectRatio(it.maxSize) } ?: emptySize
        return originalPainter?.withBitmapAndSize(bitmap, ratio)
            ?: resultPainter?.withBitmapAndSize(bitmap, ratio)
            ?: ExtensionPainter(bitmap, ratio)
    }

    /**
     * When a result is selected but its preview is not rendered yet (bitmapState null), the
     * previous result painter is returned as is, so the old image stays on screen until rendering
     * finishes.
     */
    fun buildResultPainter(): ExtensionPainter {
        if ((getSelected() as? ExtensionProportionResult) == null) {
            return resultPainter?.withBitmapAndSize(getBitmapState(), getRatio())
                ?: ExtensionPainter(getBitmapState(), getRatio())
        }
        val displayed = getBitmapState()
        if (displayed == null) {
            return resultPainter ?: ExtensionPainter(bitmap, getRatio())
        }
        return resultPainter?.withBitmapAndSize(getBitmapState(), getRatio())
            ?: ExtensionPainter(getBitmapState(), getRatio())
    }

    // Decodes at roughly one megapixel; images smaller than that use a fixed limit of 2048
    fun decodeBitmap(): ImageBitmap {
        // Worked example: 4000×3000 gives scale √(1e6/12e6) ≈ 0.289 and a longest side of about
        // 1155; 800×600 gives scale above 1 and so the limit 2048. A missing size or a failed
        // decode throws, which loadSource catches.
        val size = imageSource.size ?: error("imageSource size is null")
        val scale = sqrt(1E06 / (size.width * size.height))
        val maxSize = if (scale > 1.0) {
            2048
        } else {
            (size.width.coerceAtLeast(size.height) * scale).roundToInt()
        }
        val decoded = imageSource.decode(maxSize) ?: error("imageSource decode is null")
        return decoded.asImageBitmap()
    }

    fun launchGuarded(
        context: Context,
        coroutineContext: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit
    ) {
        // Refuses to start while a run is processing or the previous job is still active.
        if (getProcessing()) return
        // Processing is raised only once the checks in block pass, so a run still in those checks
        // is caught by its job instead.
        if (job?.isActive == true) return

        val launched = viewModelScope.launch(coroutineContext) {
            val allowed = withContext(Dispatchers.Main) { true }
            if (!allowed) return@launch
            block()
        }
        job = launched
        // Runs on any completion, including cancellation and errors, so processing never stays
        // raised after a run ends.
        launched.invokeOnCompletion { setProcessing(false) }
    }

    fun isVip(): Boolean = vipState.value

    fun getGridState(): AdapterLazyState = gridStateLazy

    fun getLevels(): List<AspectRatio> = levels

    fun getHistory(): SnapshotStateList<ExtensionProportionResult> = history

    fun getSelected(): Any = selected.value

    fun getShowTip(): Boolean = showTip.value

    fun getJobRunner(): SerialJobRunner = jobRunnerLazy

    fun getMessageFlow(): MutableSharedFlow<Triple<String, Alignment?, IntOffset>> = messageFlowLazy

    fun getTransformation(): Transformation = pipelineLazy

    fun hasHistory(): Boolean = history.isNotEmpty()

    fun getBusy(): Boolean = busy.value

    fun getProcessing(): Boolean = processing.value

    /**
     * A NoClassDefFoundError while reading the config is treated as the tip not being shown.
     */
    fun isTipShown(): Boolean {
        return try {
            AiConfig.isNewFunction("tip")
        } catch (_: NoClassDefFoundError) {
            false
        }
    }

    fun applySelection(item: ExtensionProportionResult, scroll: Boolean = true) {
        // The rendered bitmap is applied only if the item is still selected when rendering
        // finishes, so a slow render cannot overwrite a later choice.
        getJobRunner().launch(viewModelScope) {
            val rendered = renderBitmap(item)
            if (getSelected() == item) {
                setBitmapState(rendered?.asImageBitmap())
            }
            if (scroll) {
                scrollToItemInGrid(item)
            }
        }
    }

    /**
     * A null from saveItem means the current imageSource is returned unchanged; an exception is
     * logged and gives null.
     */
    suspend fun loadImageSource(): ImageSource? {
        return try {
            val result = saveItem() ?: return imageSource
            withContext(Dispatchers.Main) { }
            ImageSource.wrap(result.uri)
        } catch (e: Exception) {
            Logger3.e2("next() failed", e)
            null
        }
    }

    /**
     * Unlike saveToCache, this saves the rendered result through saveAigcInfo instead of a cache
     * file, and any exception is logged and gives null.
     */
    suspend fun saveItem(): SaveResult? = withContext(Dispatchers.IO) {
        try {
            val item = getSelectedItem()
            if (item == null) {
                val uri = imageSource.uri
                return@withContext if (uri != null) SaveResult(uri, null) else null
            }
            val rendered = renderBitmap(item) ?: return@withContext null
            val uri = saveAigcInfo(rendered, item) ?: return@withContext null
            SaveResult(uri, item.label)
        } catch (e: Exception) {
            Logger3.e2("save() failed", e)
            null
        }
    }

    fun onPrevious() {
        listener?.onPrevious()
    }

    fun notifyVipRequested() {
        // Asks the navigator to report VIP status, and each reported value goes through setVip.
        listener?.observeVip { setVip(it) }
    }

    fun cancelJob() {
        // Cancelling triggers the completion handler from launchGuarded, which lowers processing.
        job?.cancel()
    }

    fun setJob(job: Job?) {
        this.job = job
    }

    fun selectLevel(ratio: AspectRatio) {
        // Stops any pending preview render, then shows the source bitmap under the chosen preset.
        getJobRunner().cancel()
        setBitmapState(bitmap)
        setSelected(ratio)
        scrollToLevel(ratio)
    }

    fun selectItem(item: ExtensionProportionResult) {
        setSelected(item)
        // Clearing the displayed bitmap makes buildResultPainter keep the previous painter until
        // applySelection delivers the new preview.
        setBitmapState(null)
        applySelection(item)
    }

    fun setBusyDelayed(bl: Boolean) {
        setBusy(bl)
        if (bl) {
            // Gives a 100 ms vibration only when becoming busy.
            Haptics.vibrate(100L)
        }
    }

    fun dismissTip() {
        setShowTip(false)
        // Clears the persisted "tip" flag so isTipShown reports false afterwards.
        AiConfig.clearNewFunction("tip")
    }

    fun clearScope() {
        scope = null
    }

    fun onError(result: ImageResult, block: (ErrorResult) -> Unit): ImageResult {
        if (result is ErrorResult) {
            block(result)
        }
        return result
    }

    /**
     * The run stops early with a message when offline, and silently when checkFlow fails; a
     * re-check of VIP status follows before the request is built with the selected ratio, a random
     * request id and progress reporting.
     */
    fun runGo(context: Context) {
        launchGuarded(context) {
            if (!NetworkUtils.isConnected()) {
                showMessage(com.ralbenex.commont.R.string.network_fail_retry)
                return@launchGuarded
            }
            // VIP runs start progress at TaskProgress(0, 1); other runs start from the default
            // state.
            pageSizeFlow.value = if (isVip()) TaskProgress(0, 1) else TaskProgress()
            if (!checkFlow()) {
                return@launchGuarded
            }
            if (!isVip()) {
                setVip(VipManager.getInstance().isVip())
            }
            setProcessing(true)

            val ratio = getRatio()
            val requestId = UUID.randomUUID()
            val builder = ImageRequest.Builder(getApplication<Application>())
                .data(ratio)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .allowHardware(false)
                .withTaskId()
                .reportProgress(getProgressReporter())
                .taskId(requestId)
            // free users get the transformation applied to the result
            val request = (if (!isVip()) builder.transformations(getTransformation()) else builder).build()

            when (val result = getImageLoader().execute(request)) {
                is SuccessResult -> {
                    val resultBitmap = result.toBitmapArgb()
                    // An output whose pixels all share one colour, such as a fully black image, is
                    // treated as a failed generation and reported like a network failure.
                    val blank = withContext(Dispatchers.Default) {
                        val pixels = IntArray(resultBitmap.width * resultBitmap.height)
                        resultBitmap.getPixels(
                            pixels, 0, resultBitmap.width, 0, 0, resultBitmap.width, resultBitmap.height
                        )
                        pixels.isEmpty() || pixels.all { it == pixels[0] }
                    }
                    if (blank) {
                        showMessage(com.ralbenex.commont.R.string.network_fail_retry)
                        return@launchGuarded
                    }
                    val item = ExtensionProportionResult(
                        getImageLoader(),
                        getTransformation(),
                        ratio.packed,
                        requestId,
                        taskIdOf(result.request)
                    )
                    // With 10 entries, the oldest (last) one is removed before the new result goes
                    // in at index 0, so the size stays at 10.
                    if (history.size >= MAX_HISTORY_SIZE) {
                        history.removeAt(history.lastIndex)
                    }
                    history.add(0, item)
                    setSelected(item)
                    setBitmapState(resultBitmap.asImageBitmap())
                    scrollToItemInGrid(item)
                    // Unlock usage is recorded only after a non-blank result has been stored.
                    UnlockHelper.recordUnlock(16)
                    val activity = ActivityStack.getTopActivity()
                    if (activity != null) {
                        // The rating prompt is shown on the main thread, over the page on top.
                        withContext(Dispatchers.Main) { PraiseDialog.showIfNeeded(activity) {} }
                    }
                }

                is ErrorResult -> {
                    Logger3.e2("onGo", result.throwable)
                    // Failures that are not AiExtensionException map to -1; -3 shows a timeout
                    // message, -10 a core error, -5 shows nothing, and every other code shows the
                    // retry message.
                    val code = (result.throwable as? AiExtensionException)?.errorCode ?: -1
                    when (code) {
                        -3 -> showMessage(com.ralbenex.commont.R.string.network_timeout)
                        -10 -> showMessage(com.telsatec.aicore.R.string.ai_core_error)
                        -5 -> {}
                        else -> showMessage(com.ralbenex.commont.R.string.network_fail_retry)
                    }
                }
            }
        }
    }

    /**
     * Scroll requests use this scope until clearScope sets it back to null.
     */
    fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }
}
