/*
 * Drives hair recoloring and hairstyle editing on a photo by switching between three slider
 * controllers (color at index 0, hairstyle at 1, applied mask at 2) that share one color config
 * and slider config. Before each edit, pushStack builds a HairStateInfo from all three controllers
 * and records it in the image cache model, so the record holds the state before the change;
 * restoreSnapshot feeds such a record back. detectFace runs ML Kit eye detection on a scaled copy,
 * segments the hair, picks a first color, looks up a pending hairstyle in the paged list, then
 * applies the mask. The Collect composables forward state flows to callbacks inside effects that
 * restart when their key changes.
 */
package com.ralbenex.bodybeautify.controller.hairstyle.state

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.paging.compose.LazyPagingItems
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.face.FaceLandmark
import com.ralbenex.body.stack.FloatArrayBean
import com.ralbenex.bodybeautify.BodyViewModel
import com.ralbenex.bodybeautify.controller.hairstyle.HairMaskException
import com.ralbenex.bodybeautify.controller.hairstyle.data.HairRemoteMediator
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.R
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.database.bean.HairBean
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withTimeout
import unnamed.BitmapCache
import unnamed.ColorChoice
import unnamed.ColorInput
import unnamed.DebugLog
import unnamed.EventBus
import unnamed.HairApplyPresenter
import unnamed.HairColorConfig
import unnamed.HairColorState
import unnamed.HairOperateData
import unnamed.HairSliderConfig
import unnamed.HairSliderSource
import unnamed.HairStateInfo
import unnamed.HairStyleEditor
import unnamed.HairStyleUpdater
import unnamed.HairstyleState
import unnamed.ImageCacheModel
import unnamed.ImageWrapper
import unnamed.LogUtils
import unnamed.SplitApi2
import unnamed.splitBitmaps
import unnamed.TimingLogger
import unnamed.ToastUtils

/**
 * Each mask key from the stack controller is passed on with the cache model's bitmap cache; a new
 * key cancels the old collector and starts another.
 */
@Composable
fun CollectMask(state: HairstyleColorState, key: Any?, onMask: suspend (BitmapCache, String) -> Unit) {
    LaunchedEffect(key) {
        state.stackController.maskUpdates().collect {
            onMask(state.cacheModel.bitmapCache, it)
        }
    }
}

@Composable
fun CollectColor(state: HairColorState, key: Any?, onInput: suspend (ColorInput) -> Unit) {
    LaunchedEffect(key) {
        state.colorInputFlow.collect {
            onInput(it)
        }
    }
}

/**
 * collectLatest cancels an onHair call still running when a newer selection arrives.
 */
@Composable
fun CollectHair(state: HairstyleState, key: Any?, onHair: suspend (HairBean?) -> Unit) {
    LaunchedEffect(key) {
        state.selectedHairStateFlow.collectLatest(onHair)
    }
}

/**
 * emitFlow is a shared flow with no replay, so values emitted before this effect starts are lost;
 * true comes from scheduleIdleFlow and false from emitIdleState, and each one reaches onNoFace on
 * the main dispatcher.
 */
@Composable
fun CollectNoFace(state: HairstyleColorState, key: Any?, onNoFace: suspend (Boolean) -> Unit) {
    LaunchedEffect(key) {
        state.emitFlow.collectLatest {
            withContext(Dispatchers.Main) {
                onNoFace(it)
            }
        }
    }
}

@Composable
fun CollectHorizontalMirroring(state: HairstyleColorState, key: Any?, onMirroring: suspend (Boolean) -> Unit) {
    LaunchedEffect(key) {
        state.hairController.pendingFlow.collect {
            onMirroring(it)
        }
    }
}

/**
 * Each mesh key is turned into its cached float array; a failed load becomes an empty array so
 * collection goes on, while cancellation is rethrown so the effect can still be cancelled.
 */
@Composable
fun CollectMeshData(state: HairstyleColorState, key: Any?, onMeshData: suspend (FloatArray) -> Unit) {
    LaunchedEffect(key) {
        state.hairController.tagFlow.map {
            try {
                state.loadFloatArray(it)
            } catch (e: Exception) {
                if (e is CancellationException) {
                    throw e
                }
                FloatArray(0)
            }
        }.collect(onMeshData)
    }
}

/**
 * A listener is registered only if a refresh is needed when the effect starts; it unregisters
 * itself once no refresh is needed, and disposal unregisters it as well.
 */
@Composable
fun RegisterNetworkListening(state: HairstyleState) {
    DisposableEffect(state) {
        DebugLog.log("test_", "RegisterNetworkListening")
        if (HairRemoteMediator.isAnyNeedsRefresh()) {
            DebugLog.log("test_", "RegisterNetworkListening needUpdate")
            // Refresh once the network comes back, as long as an update is still needed
            val listener = object : NetworkUtils.OnNetworkStatusChangedListener {
                override fun onConnected(networkType: NetworkUtils.NetworkType?) {
                    DebugLog.log("test_", "onConnected", networkType)
                    if (HairRemoteMediator.isAnyNeedsRefresh()) {
                        state.refresh()
                    } else {
                        NetworkUtils.unregisterListener(this)
                    }
                }

                override fun onDisconnected() {
                    if (!HairRemoteMediator.isAnyNeedsRefresh()) {
                        NetworkUtils.unregisterListener(this)
                    }
                }
            }
            NetworkUtils.registerListener(listener)
            onDispose {
                NetworkUtils.unregisterListener(listener)
            }
        } else {
            onDispose {}
        }
    }
}

/**
 * Values of stackIndex; index 2, the applied-mask controller, has no constant here.
 */
private const val COLOR_MODE = 0
private const val HAIR_MODE = 1

/**
 * Acts as the cache model's owner, so the mask and mesh callbacks land here and become recorded
 * snapshots plus state flow updates.
 */
class HairstyleColorState(
    model: BodyViewModel,
    private val scope: CoroutineScope,
    private val eventChannel: ImageCacheModel<HairStyleUpdater> = ImageCacheModel(),
    private var selectedHair: HairBean? = null
) : ImageCacheModel.ImageCacheModelOwner, ImageCacheModel.Owner {
    val context: Context = model.getApplication()
    val hairStore = HairColorConfig()
    private val hairSource = HairSliderConfig()
    /**
     * Compose state, so composables that read the active mode recompose when it changes.
     */
    private val stackIndex = mutableIntStateOf(0)
    /**
     * The hairstyle controller gets pushStack and getPushStackRequest as callbacks, so it can
     * record snapshots itself either at once or later.
     */
    val hairController = HairstyleState(
        model, scope, hairStore,
        ::pushStack,
        ::getPushStackRequest,
        hairSource,
        selectedHair,
    )
    val colorController =
        HairColorState(hairStore, ::pushStack, hairSource)

    val stackController = HairApplyPresenter(colorController)
    /**
     * Mode last written into the record, kept apart from stackIndex; buildSnapshot(true) reports
     * it instead of the live index.
     */
    private var stackMode = 0
    private val loading = mutableStateOf(false)

    val emitFlow by lazy { MutableSharedFlow<Boolean>() }
    private var pushCallback: (() -> Unit)? = null
    private var stackIndexListener: ((Int) -> Unit)? = null
    /**
     * started is set only once, by scheduleIdleFlow; flowPending stays true between an emitted
     * true and its matching false.
     */
    private var started = false
    private var flowPending = false
    /**
     * Set when showNetworkError starts loading while offline; setStackMode then retries detection
     * instead of only showing the error.
     */
    private var networkError = false
    private var currentImage: HairStyleEditor? = null

    /**
     * Returns null for a recycled bitmap; one at least 480 wide and 360 tall comes back unchanged
     * with factor 1. A 600x200 bitmap gets f = max(0.8, 1.8) = 1.8 and becomes 1080x360.
     */
    fun scaleBitmap(bitmap: Bitmap): Pair<Float, Bitmap>? {
        if (bitmap.isRecycled) return null
        val i = 360
        val j = 480
        if (bitmap.width >= j && bitmap.height >= i) return 1f to bitmap
        // The factor is the larger of the two ratios, so both sides reach the minimum and the
        // aspect ratio is kept. A 240x180
        // bitmap gets f = max(480/240, 360/180) = 2 and becomes 480x360; detectLandmarks divides
        // this factor out again.
        val f = (j.toFloat() / bitmap.width).coerceAtLeast(i.toFloat() / bitmap.height)
        return f to Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * f).roundToInt(),
            (bitmap.height * f).roundToInt(),
            true
        )
    }

    init {
        // stackIndex starts at 0, so the color controller is started first; switchStackMode keeps
        // start and stop paired after that.
        currentStackState().start()
        // Picking a color while the applied-mask controller is active and applied moves that
        // controller to state 1.
        colorController.onSelected = {
            if (stackIndex.intValue == 2 && stackController.isApplied) {
                stackController.setState(1)
            }
        }
    }

    /**
     * Any index other than 1 or 2 falls back to the color controller.
     */
    fun currentStackState(): HairSliderSource = when (stackIndex.intValue) {
        1 -> hairController
        2 -> stackController
        else -> colorController
    }

    fun currentMode(): Int = stackIndex.intValue

    /**
     * Custom color choices are rebuilt through the member copy below; other choices go into the
     * record as they are.
     */
    fun buildSnapshot(useStackMode: Boolean = false) = HairStateInfo(
        if (useStackMode) stackMode else stackIndex.intValue,
        colorController.getSliderValue(4),
        colorController.getSelectedStateFlow().value.copy(),
        colorController.getSliderValue(0),
        colorController.getSliderValue(1),
        colorController.getSliderValue(2),
        hairController.selectedHair,
        hairController.getSelectedStateFlow().value.copy(),
        hairController.getSliderValue(0),
        hairController.getSliderValue(1),
        hairController.getSliderValue(2),
        hairController.pendingFlow.value,
        hairController.tagFlow.value,
        stackController.stateFlow.value
    )

    /**
     * A null key, a missing cache entry or a null parcel all give an empty array.
     */
    fun loadFloatArray(meshKey: String?): FloatArray {
        if (meshKey == null) return FloatArray(0)
        return eventChannel.bitmapCache.getParcelable(meshKey, FloatArrayBean.CREATOR)?.array ?: FloatArray(0)
    }

    @Stable
    fun pickColor(selected: Boolean): Color = hairStore.pickColor(selected)

    /**
     * The snapshot is taken now but recorded only when the returned lambda runs. With isNew,
     * modeType becomes 0 before the first scheduleIdleFlow while nothing is loading, and 1
     * otherwise.
     */
    fun getPushStackRequest(isNew: Boolean): () -> Unit {
        var needLoad = buildSnapshot()
        if (isNew) {
            val newMode = if (!started && !isLoading()) 0 else 1
            needLoad = needLoad.copy(
                modeType = newMode
            )
        }
        val snapshot = needLoad
        return {
            emitIdleState()
            pushCallback?.invoke()
            updateStackMode(stackIndex.intValue)
            eventChannel.recordAction(HairStyleUpdater(snapshot))
        }
    }

    /**
     * A hairstyle chosen in hair mode makes this true; in every other case, hair mode with no
     * hairstyle included, it depends on the color choice not being NoneColor.
     */
    val isStackSelectable: Boolean
        get() = when {
            hairController.selectedHair != null && stackIndex.intValue == HAIR_MODE -> true
            else -> colorController.getSelectedStateFlow().value !is ColorChoice.NoneColor
        }

    /**
     * True while a mesh key is set; clearHairImage makes it false again.
     */
    val clearing: Boolean
        get() = hairController.tagFlow.value != null

    override val cacheModel: ImageCacheModel<*> get() = eventChannel

    /**
     * Only an actual change of mode is logged.
     */
    fun updateStackMode(mode: Int) {
        if (mode != stackMode) {
            val oldMode = stackMode
            stackMode = mode
            // Logs at level 5 with the current stack offset, then restores the previous logger settings
            val stackOffset = LogUtils.config.stackOffset
            if (LogUtils.config.enabled) {
                val (savedOffset, savedLevel) = synchronized(LogUtils.config) {
                    LogUtils.config.stackOffset to LogUtils.config.level
                }
                LogUtils.config.stackOffset = stackOffset
                LogUtils.config.level = 5
                try {
                    LogUtils.log("stackMode : $oldMode ---> $mode")
                } finally {
                    synchronized(LogUtils.config) {
                        if (LogUtils.config.stackOffset == stackOffset && LogUtils.config.level == 5) {
                            LogUtils.config.stackOffset = savedOffset
                            LogUtils.config.level = savedLevel
                        }
                    }
                }
            }
        }
    }

    /**
     * Emits false only if a true is still pending, so each true is followed by at most one false;
     * launching keeps the caller from suspending.
     */
    fun emitIdleState() {
        if (flowPending) {
            flowPending = false
            scope.launch { emitFlow.emit(false) }
        }
    }

    /**
     * The first call marks the editor as started and switches to hair mode. Emits true, then false
     * after 5000 ms unless pushStack or another path cleared the flag sooner; any timer that
     * expires clears whatever is pending at that moment.
     */
    fun scheduleIdleFlow() {
        if (!started) {
            started = true
            setStackMode(HAIR_MODE)
        }
        flowPending = true
        scope.launch {
            emitFlow.emit(true)
            delay(5000)
            emitIdleState()
        }
    }

    /**
     * Only the first call while not loading switches to hair mode, starts loading and records
     * whether the device is offline; the toast shows on every call.
     */
    fun showNetworkError() {
        if (!isLoading()) {
            setStackMode(HAIR_MODE)
            setLoading(true)
            networkError = !NetworkUtils.isConnected()
        }
        ToastUtils.show(
            AppUtils.getApplication(),
            R.string.not_network,
            Toast.LENGTH_SHORT
        )
    }

    /**
     * Returns true as soon as detection is launched, not when it succeeds; it returns false when
     * offline or when no editor was seen by detectFace.
     */
    fun tryDetectFace(): Boolean {
        if (NetworkUtils.isConnected()) {
            currentImage?.let {
                scope.launch {
                    val image = it.canvasView.getCurrentDrawable()
                    val success = detectFace(it, image)
                    if (success) {
                        setLoading(false)
                        setStackMode(COLOR_MODE)
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * A request for the current mode is ignored, so a controller is never started twice.
     */
    fun switchStackMode(mode: Int) {
        if (mode == stackIndex.intValue) return
        currentStackState().stop()
        setStackIndex(mode)
        currentStackState().start()
    }

    private fun setStackIndex(index: Int) {
        stackIndex.intValue = index
        // The listener gets the new index right after the state changes.
        stackIndexListener?.invoke(index)
    }

    /**
     * Prepares the hairstyle controller's composition state and returns this so the call can be
     * chained.
     */
    @Composable
    fun prepare(): HairstyleColorState {
        hairController.prepare()
        return this
    }

    fun setLoading(value: Boolean) {
        loading.value = value
    }

    fun isLoading(): Boolean = loading.value

    /**
     * isProcessing is cleared first, and a request for the current mode only reselects. Once
     * started or loading, a request for COLOR_MODE never switches here: while loading it retries
     * detection or shows the network toast, otherwise it restarts the no-face signal. Other modes
     * always switch.
     */
    fun setStackMode(index: Int) {
        hairController.isProcessing = false
        if (index == stackIndex.intValue) {
            currentStackState().reselect()
            return
        }
        if (started || isLoading()) {
            if (index == COLOR_MODE) {
                if (isLoading()) {
                    // 如果是网络错误，尝试再次检测
                    if (networkError && tryDetectFace()) return
                    showNetworkError()
                } else scheduleIdleFlow()
                return
            }
        }
        switchStackMode(index)
    }

    fun clearSnapshotState() {
        return
    }

    /**
     * The mode is switched and then stored as stackMode, so the next pushStack does not log a
     * change; then the color, hairstyle and mask controllers are restored in that order.
     */
    fun restoreSnapshot(info: HairStateInfo?) {
        if (info == null) return clearSnapshotState()
        // Logs the snapshot with the current logger settings, then restores the previous ones
        val stackOffset = LogUtils.config.stackOffset
        val level = LogUtils.config.level
        if (LogUtils.config.enabled) {
            val (savedOffset, savedLevel) = synchronized(LogUtils.config) {
                LogUtils.config.stackOffset to LogUtils.config.level
            }
            LogUtils.config.stackOffset = stackOffset
            LogUtils.config.level = level
            try {
                LogUtils.log(info)
            } finally {
                synchronized(LogUtils.config) {
                    if (LogUtils.config.stackOffset == stackOffset && LogUtils.config.level == level) {
                        LogUtils.config.stackOffset = savedOffset
                        LogUtils.config.level = savedLevel
                    }
                }
            }
        }
        switchStackMode(info.modeType)
        updateStackMode(info.modeType)
        colorController.setColorWithHsl(
            info.orgHairColor,
            info.orgHairIntensity,
            info.orgHairGamma,
            info.orgHairSaturation
        )
        hairController.applySelection(
            info.hair,
            info.hairColor,
            info.hairIntensity,
            info.hairGamma,
            info.hairSaturation,
            info.isHorizontalMirroring,
            info.meshDataKey
        )
        stackController.updateProgress(
            info.strokeWidth,
            info.maskKey
        )
    }

    /**
     * Chooses the first static color that is neither selected nor white or black, or NoneColor if
     * there is none; pushStack runs first so the record holds the color before this default.
     */
    suspend fun selectFirstColor() {
        val choice =
            hairStore.loadColorItems(context).firstOrNull {
                it is ColorChoice.StaticColor && !it.isSelected &&
                    it.staticColor != Color.White && it.staticColor != Color.Black
            } ?: ColorChoice.NoneColor()
        pushStack()
        colorController.setDefaultColor(choice)
    }

    /**
     * The listener is called at once with the current index, then on each later change.
     */
    fun setStackIndexListener(listener: (Int) -> Unit) {
        stackIndexListener = listener
        listener(stackIndex.intValue)
    }

    fun getPushCallback(): (() -> Unit)? = pushCallback

    fun setPushCallback(callback: (() -> Unit)?) {
        pushCallback = callback
    }

    /**
     * A pending no-face signal is closed first. The snapshot is built after the push callback and
     * before the mode is recorded, so it holds the state before the coming edit.
     */
    fun pushStack() {
        emitIdleState()
        pushCallback?.invoke()
        val needLoad = buildSnapshot()
        updateStackMode(stackIndex.intValue)
        eventChannel.recordAction(HairStyleUpdater(needLoad))
    }

    override fun onClearHair() {
        hairController.selectHair(null)
    }

    /**
     * The snapshot is recorded before the gesture flag changes, so the record keeps the old value.
     */
    override fun onPendingChanged(isGesture: Boolean) {
        pushStack()
        hairController.pendingFlow.value = isGesture
    }

    /**
     * The array is written on the IO dispatcher under a random key. The key is published even if
     * the write failed, and loadFloatArray then gives an empty array for it. The loader is hidden
     * when the job completes, including on failure or cancellation.
     */
    override fun onMeshData(array: FloatArray) {
        EventBus.showLoad(null, true)
        pushStack()
        scope.launch(Dispatchers.IO) {
            val key = "Array-${UUID.randomUUID()}"
            try {
                eventChannel.bitmapCache.putParcelable(key, FloatArrayBean(array))
            } catch (e: Exception) {
                // a failed save is ignored
            }
            hairController.tagFlow.value = key
        }.invokeOnCompletion {
            EventBus.hideLoad()
        }
    }

    /**
     * Colors are stored as ARGB ints, or null when the choice has no color; sliders 0, 1 and 2
     * fill intensity, gamma and saturation.
     */
    fun populateRecordState(data: HairOperateData) {
        with(data) {
            orgHairColor =
                colorController.getSelectedStateFlow().value.color?.toArgb()
            orgHairIntensity = colorController.getSliderValue(0)
            orgHairGamma = colorController.getSliderValue(1)
            orgHairSaturation = colorController.getSliderValue(2)

            hairUri = hairController.selectedHair?.big
            hairColor = hairController.getSelectedStateFlow().value.color?.toArgb()
            hairIntensity = hairController.getSliderValue(0)
            hairGamma = hairController.getSliderValue(1)
            hairSaturation = hairController.getSliderValue(2)
        }
    }

    /**
     * Shows the loader and records the state before the mask change.
     */
    override fun onMaskBitmap(bitmap: Bitmap): String {
        EventBus.showLoad(null, true)
        pushStack()
        // The key is returned before the write finishes; the state flow receives it only after the
        // write was attempted. showLoad and hideLoad stay paired because invokeOnCompletion
        // also runs on cancellation or failure.
        val key = "Bitmap-${UUID.randomUUID()}"
        scope.launch(Dispatchers.IO) {
            try {
                eventChannel.bitmapCache.putBitmap(key, bitmap)
            } catch (e: Exception) {
                // a failed save is ignored
            }
            stackController.stateFlow.value = key
        }.invokeOnCompletion {
            EventBus.hideLoad()
        }
        return key
    }

    /**
     * Clearing the key makes clearing false and sends CollectMeshData a null key, which loads as
     * an empty array.
     */
    fun clearHairImage() {
        hairController.tagFlow.value = null
    }

    /**
     * Only custom colors are rebuilt, so a recorded snapshot does not share that instance with the
     * live selection; other choices are returned as is.
     */
    fun ColorChoice.copy(): ColorChoice {
        if (this is ColorChoice.CustomColor) {
            return ColorChoice.CustomColor(color.copy())
        }
        return this
    }

    /**
     * The pending hairstyle is used only once, since it is cleared before the search. The method
     * switches to hair mode, sets the gender filter, waits up to 1000 ms for visible rows,
     * searches the paged list for up to 2000 ms, then selects and centers the match. runCatching
     * turns a timeout or a failed lookup into a failed Result.
     */
    suspend fun selectHairInList(): Result<Unit> = runCatching {
        val item = selectedHair
        if (item == null) {
            return@runCatching
        }
        selectedHair = null
        setStackMode(HAIR_MODE)
        hairController.setMan(item.isMan)
        waitForAdapterReady()
        val data = hairController.lazyPagingItems
        val res = findItemInPaging(data, 2000) { it.isMan == item.isMan && it.id == item.id }
        hairController.selectHair(res.second)
        hairController.lazyState.animateScrollToCenterItem2(res.first)
    }

    /**
     * Loaded items are scanned first, and a scan stops at the first null (an unloaded slot). If
     * nothing matches, snapshotFlow scans again whenever the count or the loaded items change, and
     * withTimeout cancels after the given time. Reading an index through LazyPagingItems can also
     * trigger loading of more pages.
     */
    suspend inline fun <T : Any> findItemInPaging(
        paging: LazyPagingItems<T>,
        timeout: Long,
        crossinline finder: (T) -> Boolean,
    ): Pair<Int, T> {
        for (index in 0..<paging.itemCount) {
            val item = paging[index] ?: break
            if (finder(item)) return index to item
        }
        return withTimeout(timeout) {
            snapshotFlow {
                var found: Pair<Int, T>? = null
                for (index in 0..<paging.itemCount) {
                    val item = paging[index] ?: break
                    if (finder(item)) {
                        found = index to item
                        break
                    }
                }
                found
            }.filterNotNull().first()
        }
    }

    /**
     * Returns at once if rows are visible; otherwise waits up to 1000 ms and throws a timeout if
     * none appear.
     */
    suspend fun waitForAdapterReady() {
        val state = hairController.lazyState
        if (state.hasVisibleItems()) return
        withTimeout(1000) {
            snapshotFlow { state.hasVisibleItems() }.first { it }
        }
    }

    /**
     * An empty or missing image only restarts the no-face signal. Otherwise a missing face or
     * failed step ends in the catch, which shows the network toast for segmentation failures or
     * when offline, and restarts the no-face signal for the rest. The hairstyle lookup, hiding the
     * loader and redrawing run in both cases; the mask is applied only on success.
     */
    suspend fun detectFace(editor: HairStyleEditor, image: ImageWrapper?): Boolean {
        currentImage = editor
        TimingLogger.startTiming("开始检测")
        if (image == null || image.isEmpty()) {
            scheduleIdleFlow()
            return false
        }
        var status = true
        try {
            MessageBus.INSTANCE.showLoad(null, true)
            val bitmap = image.bitmap
            val pointPair = detectLandmarks(bitmap)
            // The editor gets the eye pair even when it is null, before the throw below.
            editor.setPointPair(pointPair)
            if (pointPair == null) {
                TimingLogger.logStep("未检测到人脸", image, bitmap)
                throw NullPointerException("未检测到人脸")
            }
            TimingLogger.logStep("检测人脸成功")
            // Any segmentation failure is wrapped in HairMaskException so the catch routes it to
            // the network error path.
            val result = try {
                val instance = SplitApi2.createApi()
                splitBitmaps(instance, bitmap).getOrThrow().getBitmapList().first()
            } catch (e: Exception) {
                throw HairMaskException(e)
            }
            TimingLogger.logStep("分割发型成功")
            editor.segmentHairBitmap(result)
            TimingLogger.logStep("优化发型遮罩成功")
            selectFirstColor()
        } catch (e: Exception) {
            status = false
            TimingLogger.logStep("检测失败", e)
            if (e is HairMaskException || !NetworkUtils.isConnected())
                showNetworkError()
            else scheduleIdleFlow()
        }
        // Its Result is not checked, so a failed lookup does not change the returned status.
        selectHairInList()
        MessageBus.INSTANCE.hideLoad()
        // The canvas is redrawn on the main dispatcher after the background work.
        withContext(Dispatchers.Main) {
            editor.canvasView.invalidate()
        }
        if (status) {
            stackController.apply()
        }
        return status
    }

    /**
     * Runs on the Default dispatcher. It returns null for a recycled bitmap, no face, or a missing
     * eye landmark. Only the first detected face is used. The eye positions are changed in place
     * to undo the scale: with scale 2, an eye at (300, 200) becomes (150, 100).
     */
    suspend fun detectLandmarks(bitmap: Bitmap): Pair<PointF, PointF>? =
        withContext(Dispatchers.Default) {
            val (scale, bitmap) = scaleBitmap(bitmap) ?: return@withContext null
            val image = InputImage.fromBitmap(bitmap, 0)
            TimingLogger.logStep("获取检测图片", scale, bitmap)
            val result = suspendCancellableCoroutine<Face?> { continuation ->
                val performanceMode = FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE
                val options =
                    FaceDetectorOptions.Builder().setPerformanceMode(performanceMode)
                        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                        .build()
                // A detector is created for each call and closed when its task completes or the
                // coroutine is cancelled.
                val detector = FaceDetection.getClient(options)
                TimingLogger.logStep("创建检测器成功", detector)
                detector.process(image).addOnSuccessListener { data ->
                    continuation.resume(data?.firstOrNull())
                }.addOnFailureListener {
                    continuation.resumeWithException(it)
                }.addOnCompleteListener {
                    detector.close()
                }
                continuation.invokeOnCancellation { detector.close() }
            }
            val leftEye = result?.getLandmark(FaceLandmark.LEFT_EYE)
                ?: return@withContext null
            val rightEye = result.getLandmark(FaceLandmark.RIGHT_EYE)
                ?: return@withContext null
            if (scale != 1f) {
                val matrix = Matrix()
                val factor = 1f / scale
                matrix.postScale(factor, factor)
                val array = floatArrayOf(leftEye.position.x, leftEye.position.y)
                matrix.mapPoints(array)
                leftEye.position.x = array[0]
                leftEye.position.y = array[1]

                array[0] = rightEye.position.x
                array[1] = rightEye.position.y
                matrix.mapPoints(array)
                rightEye.position.x = array[0]
                rightEye.position.y = array[1]
            }
            leftEye.position to rightEye.position
        }
}
