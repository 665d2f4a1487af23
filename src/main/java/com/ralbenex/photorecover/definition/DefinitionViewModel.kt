/*
 * Enhances one picked image in one of two modes: mode 0 runs ImgProc.superResolve at scale 2 on
 * the device, and any other mode calls ImageEnhance.superResolveExternal, which needs a network
 * connection. onActivityCreated reads the starting mode and the image uri from the intent.
 * loadImage then sets imageUri, which feeds sourceFlow and targetSizeFlow into imageFlow, and the
 * decoded bitmap passes through checkUnlock, checkImageSize and enhance in that order. Each mode's
 * result is kept in resultCache and written as a PNG to a Coil disk cache, which is cleared when
 * the view model closes. getResult mixes the original and enhanced images using the current mode's
 * slider progress.
 */
package com.ralbenex.photorecover.definition

import coil3.request.SuccessResult
import coil3.request.ImageResult
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.Uri
import android.os.Parcelable
import android.util.Size
import androidx.activity.ComponentActivity
import androidx.annotation.FloatRange
import androidx.annotation.StringRes
import androidx.collection.mutableIntObjectMapOf
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.core.content.IntentCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.exception.StateException
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.imgproc.ImgProc
import com.ralbenex.photorecover.DefinitionActivity
import com.ralbenex.photorecover.aliyun.ImageEnhance
import com.ralbenex.photorecover.definition.ui.preview.DefinitionPreviewState
import com.google.android.renderscript.Toolkit
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.Path.Companion.toOkioPath
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import coil3.request.ImageRequest
import okio.buffer
import unnamed.ActionItem
import unnamed.ActivityStack
import unnamed.AppLog
import unnamed.AppStorage
import unnamed.CanvasPool
import unnamed.DialogFactory
import unnamed.DialogRequest
import unnamed.EnhanceResult
import unnamed.HomeFeatureTracker
import unnamed.MemoryInfo
import unnamed.PainterSliderState
import unnamed.TipPreferences
import unnamed.ToastUtils
import unnamed.VipManager
import unnamed.buildRequest
import unnamed.createSliderState
import unnamed.execute
import unnamed.toBitmapArgb
import unnamed.unwrapSuccess

/**
 * Mode, uri, VIP flag, pending flag and results are Compose snapshot state, so the
 * snapshotFlow-based flows below re-emit whenever those values change.
 */
class DefinitionViewModel(application: Application) : AndroidViewModel(application) {
    private val mode = mutableIntStateOf(0) // 当前模式：0=放大 1=增强

    /**
     * Not snapshot state. getProgressHolder creates each mode's holder once and then hands back
     * that same object.
     */
    private val progressMap = mutableIntObjectMapOf<PainterSliderState>() // 进度条

    /**
     * Every dialog in this class is sent through findHandle: confirm dialogs use DialogRequest
     * type 0, and the one-time guide after an enhance uses type 1.
     */
    val dialogQueue by lazy { DialogFactory() }

    /**
     * Read once at construction. It is refreshed by needsPayment, updateVip and requestUnlock, so
     * it can lag behind VipManager between those calls.
     */
    private val isVip: MutableState<Boolean> = mutableStateOf(VipManager.getInstance().isVip())

    /**
     * Holds the mode a switch is heading toward while that switch is in progress. switchMode sets
     * it before asking for payment, and resets it to the current mode on refusal or completion, so
     * repeated taps on the same target are ignored.
     */
    private val lastMode = mutableIntStateOf(0)

    /**
     * Set by loadFromIntent to the mode opposite the starting one. consumeGuide skips this index,
     * and clearSelection acts only on it.
     */
    private var selectedIndex = 0

    /**
     * Whether the tip for selectedIndex is still due. It is read from TipPreferences under the key
     * "$TAG$selectedIndex" in loadFromIntent and cleared by clearSelection.
     */
    private val pending: MutableState<Boolean> = mutableStateOf(false)

    val previewState by lazy { DefinitionPreviewState() }

    /**
     * True while loadImage or switchMode's enhance job runs; switchMode ignores requests while it
     * is set.
     */
    val loadingFlow = MutableStateFlow(false) // 是否正在加载

    /**
     * Once set, a later onActivityCreated (a new activity while this view model lives on) only
     * refreshes activityRef and does not reload the image.
     */
    private var initialized = false

    private val imageUri = mutableStateOf<Uri?>(null) // 原图

    /**
     * The shared Coil ImageLoader; every decode in this class goes through it.
     */
    internal val imageSource: ImageLoader by lazy {
        SingletonImageLoader.get(application)
    }

    val resultCache by lazy { mutableStateMapOf<Int, EnhanceResult>() } // 结果缓存

    /**
     * Built on first use; createDiskCache also registers it to be cleared when the view model
     * closes.
     */
    internal val diskCache by lazy { createDiskCache() } // 磁盘缓存

    /**
     * Weak, so this longer-lived view model does not hold a finished activity. It is the last
     * fallback for dialog hosts and load callbacks.
     */
    private var activityRef: WeakReference<DefinitionActivity>? = null

    /**
     * Memory size in MB from MemoryInfo. If that is null, 2000 is used, which picks the 800 cap in
     * computeTargetSize for mode 0.
     */
    private val memoryBudget by lazy { MemoryInfo.totalMemoryMb() ?: 2000L } // 内存预算

    /**
     * Re-runs when imageUri changes and emits null while no uri is set.
     */
    val sourceFlow: Flow<ImageRequest?> by lazy {
        snapshotFlow {
            getImageUri()?.let {
                imageSource.buildRequest(application, it)
            }
        }
    }

    /**
     * computeTargetSize reads mode by default, so this re-emits when the mode changes, e.g. 1200
     * to 2000 after switching from mode 0 to 1 with a 5000 MB budget.
     */
    val targetSizeFlow: Flow<Int> by lazy { snapshotFlow { computeTargetSize() } }

    /**
     * Executes the request again at the new size whenever either input changes. A null request
     * produces a null result.
     */
    val imageFlow: Flow<ImageResult?> by lazy {
        combine(sourceFlow, targetSizeFlow) { request, size ->
            request?.execute(size)
        }
    }

    /**
     * Built eagerly, unlike the lazy flows above; mapNotNull drops the null results that come
     * before a uri is set.
     */
    val previewFlow: Flow<ImageBitmap> = imageFlow.mapNotNull { image ->
        image?.let { it.unwrapSuccess().toBitmapArgb().asImageBitmap() }
    }

    /**
     * Emits null until the current mode has a cached result, and re-emits when the mode or the map
     * changes.
     */
    val resultFlow: Flow<EnhanceResult?> by lazy { snapshotFlow { resultCache[getCurrentMode()] } }

    /**
     * lastUri and imageSize memoize loadImageSize for the most recent uri.
     */
    private var lastUri: Uri? = null

    private var imageSize: IntSize = IntSize.Zero

    /**
     * Remaining free unlocks per mode. cacheFreeCount fills an entry the first time it is read,
     * and consumeFreeCount overwrites it after a paid use.
     */
    val freeCounts by lazy { mutableStateMapOf<Int, Int>() }

    /**
     * The cache lives in AppStorage.cacheDir("definition"). Because of addCloseable, entries
     * written by saveBitmapToCache, and the file uris handed out for them, are removed when the
     * view model is cleared.
     */
    private fun createDiskCache(): DiskCache = run {
        DiskCache.Builder()
            .directory(AppStorage.cacheDir("definition").toOkioPath())
            .build()
    }.also {
        addCloseable { clearDiskCache(it) }
    }

    /**
     * Any exception from clear is swallowed, so closing the view model does not throw from here.
     */
    private fun clearDiskCache(cache: DiskCache) {
        try {
            cache.clear()
        } catch (e: Exception) {
        }
    }

    private fun clearActivityRef() {
        activityRef?.clear()
        activityRef = null
    }

    /**
     * Handles a failed initial load: logs the error, shows it as a toast and finishes the given
     * activity, so the screen closes.
     */
    private fun onLoadError(activity: DefinitionActivity, error: Throwable) {
        // 按当前的调用栈设置输出日志，输出后恢复原设置
        val settings = AppLog.settings
        val offset = settings.methodOffset
        val count = settings.methodCount
        if (settings.enabled) {
            val (previousOffset, previousCount) = synchronized(settings) {
                settings.methodOffset to settings.methodCount
            }
            settings.methodOffset = offset
            settings.methodCount = count
            try {
                AppLog.log("dev", "load image error", error)
            } finally {
                synchronized(settings) {
                    if (settings.methodOffset == offset && settings.methodCount == count) {
                        settings.methodOffset = previousOffset
                        settings.methodCount = previousCount
                    }
                }
            }
        }
        ToastUtils.showError(error)
        activity.finish()
    }

    private fun onImageMissing(activity: DefinitionActivity) {
        activity.launchImagePicker()
    }

    /**
     * Maps 0 to 1 and every other value to 0, e.g. invert(5) = 0; used to derive selectedIndex
     * from the starting mode.
     */
    fun invert(preferredMode: Int): Int {
        return if (preferredMode == 0) {
            1
        } else {
            0
        }
    }

    fun memoryBudgetValue(): Long = memoryBudget

    /**
     * 目标尺寸上限
     */
    fun computeTargetSize(preferredMode: Int = getCurrentMode()): Int {
        // Mode 0 caps the longest side by memory. With a budget of 5000 MB the value is above
        // 4500, giving 1200; exactly 4500 gives 1000 because every comparison is strict. Any other
        // mode is always 2000.
        return when (preferredMode) {
            0 -> when {
                memoryBudgetValue() > 8000L -> 2000
                memoryBudgetValue() > 6500L -> 1800
                memoryBudgetValue() > 4500L -> 1200
                memoryBudgetValue() > 3500L -> 1000
                else -> 800
            }

            else -> 2000
        }
    }

    /**
     * The cost handed to UnlockHelper when checking and recording free unlocks: 18 for mode 0 and
     * 6 for any other value.
     */
    fun getUnlockCost(preferredMode: Int): Int = if (preferredMode == 0) 18 else 6

    fun isVip(): Boolean = isVip.value

    fun hasResult(key: Int): Boolean = resultCache[key] != null

    fun hasAnyResult(): Boolean = resultCache.isNotEmpty()

    /**
     * selectMode sets both mode and lastMode before loadFromIntent runs, because loadFromIntent
     * derives selectedIndex from the current mode.
     */
    fun onActivityCreated(activity: DefinitionActivity) {
        activityRef = WeakReference(activity)
        if (initialized) return
        selectMode(activity.intent.getIntExtra("extra_definition_mode", 0))
        initialized = true
        loadFromIntent(activity)
    }

    fun isDownloading(): Boolean = false

    /**
     * True only for the opposite-of-start mode while its tip is pending and the other mode already
     * has a result. E.g. starting in mode 0 gives selectedIndex 1, and after mode 0 finishes,
     * isSelectedReady(1) is true.
     */
    fun isSelectedReady(key: Int): Boolean =
        key == selectedIndex && isPending() && resultCache.containsKey(invert(key))

    /**
     * Only when both width and height are given is the request sized to them and the output made
     * at that size. If just one is given, both are ignored and the default request size is used.
     */
    suspend fun decodeBitmap(uri: Uri, width: Int? = null, height: Int? = null): Bitmap =
        withContext(Dispatchers.IO) {
            val request = imageSource.buildRequest(getApplication<Application>(), uri)
            val decoded = if (width != null && height != null) {
                imageSource.execute(request.newBuilder().size(width, height).build()).unwrapSuccess()
            } else {
                imageSource.execute(request).unwrapSuccess()
            }
            decoded.toBitmapArgb(width, height)
        }

    /**
     * E.g. "DefinitionViewModelguide1". This differs from the "$TAG$key" form
     * ("DefinitionViewModel1") that loadFromIntent and clearSelection use.
     */
    fun getGuideKey(key: Int): String = "${TAG}guide$key"

    private fun isPending(): Boolean = pending.value

    private fun isLoading(): Boolean = loadingFlow.value

    /**
     * Refreshes the VIP flag first. Payment is needed only when the user is not VIP, the mode has
     * no cached result, and the cached free count is 0 or less.
     */
    private fun needsPayment(preferredMode: Int): Boolean {
        setVip(VipManager.getInstance().isVip())
        return !isVip() && !hasResult(preferredMode) && cacheFreeCount(preferredMode) <= 0
    }

    /**
     * Returns false for selectedIndex. For any other key it reads the tip state and then disables
     * the tip, so the value returned is the state before this call.
     */
    fun consumeGuide(key: Int): Boolean {
        if (key == selectedIndex) return false
        val guideKey = getGuideKey(key)
        val guider = TipPreferences
        val shouldShow = guider.shouldShowTip(guideKey)
        guider.disableTip(guideKey)
        return shouldShow
    }

    /**
     * getOrPut calls UnlockHelper only the first time for each mode. If UnlockHelper is not
     * initialized, 0 is stored and stays until consumeFreeCount overwrites the entry.
     */
    fun cacheFreeCount(preferredMode: Int): Int {
        return freeCounts.getOrPut(preferredMode) {
            val cost = getUnlockCost(preferredMode)
            var count = 0
            try {
                count = UnlockHelper.remainingFreeCount(cost)
            } catch (e: UninitializedPropertyAccessException) {
            }
            count
        }
    }

    /**
     * Called only from enhance, for non-VIP users, after a new result has been cached.
     */
    private fun consumeFreeCount(preferredMode: Int) {
        val cost = getUnlockCost(preferredMode)
        // recordUnlock saves the counts; they are re-read so the next needsPayment sees the new balance.
        UnlockHelper.recordUnlock(cost)
        freeCounts[preferredMode] = UnlockHelper.remainingFreeCount(cost)
    }

    private fun getStringRes(@StringRes resId: Int): String =
        getApplication<Application>().getString(resId)

    /**
     * Clamped to 0..1 so that getResult's full and original branches trigger only at the ends of
     * the slider.
     */
    @FloatRange(from = 0.0, to = 1.0)
    fun getProgress(preferredMode: Int): Float =
        getProgressHolder(preferredMode).value.coerceIn(0f, 1f)

    @Stable
    fun getProgressHolder(preferredMode: Int): PainterSliderState {
        return progressMap.getOrPut(preferredMode) {
            createSliderState(0f..1f, 0f..100f)
                .withLinearValue(if (preferredMode == 0) 40f else 80f)
        }
    }

    fun setImageUri(uri: Uri) {
        this.imageUri.value = uri
    }

    fun getImageUri(): Uri? = imageUri.value

    fun getCurrentMode(): Int = mode.intValue

    fun getLastMode(): Int = lastMode.intValue

    fun setLoadingFlag(flag: Boolean) {
        this.loadingFlow.value = flag
    }

    private fun setPending(pending: Boolean) {
        this.pending.value = pending
    }

    fun setVip(vip: Boolean) {
        this.isVip.value = vip
    }

    /**
     * 更新vip状态
     */
    fun updateVip(vip: Boolean = VipManager.getInstance().isVip()) {
        this.setVip(vip)
    }

    /**
     * Sets both fields so that any pending switch counts as finished.
     */
    fun selectMode(preferredMode: Int) {
        mode.intValue = preferredMode
        lastMode(preferredMode)
    }

    /**
     * When no payment is needed, onVipOk runs at once. Otherwise a dialog is queued: its secondary
     * action sets confirmed and asks for an unlock, and a dismiss reports onNeedVip only if
     * confirmed is still false. Each path therefore reports a single outcome, which checkUnlock
     * relies on because a continuation may be resumed only once.
     */
    fun requireVip(
        activity: ComponentActivity? = null,
        preferredMode: Int,
        onNeedVip: () -> Unit,
        onVipOk: () -> Unit,
    ) {
        if (!needsPayment(preferredMode)) {
            onVipOk()
            return
        }
        var confirmed = false
        val event = ActionItem.Builder()
            .setSubtitle(getStringRes(com.ralbenex.photorecover.R.string.no_free_frequency))
            .setDescription(getStringRes(com.ralbenex.commont.R.string.dialog_ie_vip_conform))
            .setBadge(getStringRes(com.ralbenex.commont.R.string.dialog_ie_vip_cancel))
            .setOnSecondary {
                confirmed = true
                viewModelScope.launch {
                    if (requestUnlock(activity)) onVipOk() else onNeedVip()
                }
            }
            .setOnDismiss {
                if (!confirmed) onNeedVip()
            }
            .build()
            .let { DialogRequest(0, it) }
        dialogQueue.findHandle(event)
    }

    fun lastMode(preferredMode: Int) {
        lastMode.intValue = preferredMode
    }

    /**
     * Clears the tip for this key and disables it in TipPreferences.
     */
    fun dismissTip(key: Int) {
        clearSelection(key, true)
    }

    /**
     * Does nothing unless key is selectedIndex and the tip is pending. With removeGuide set, the
     * stored tip for "$TAG$key" is turned off, so loadFromIntent will not mark it pending again.
     */
    fun clearSelection(key: Int, removeGuide: Boolean = true) {
        if (key != selectedIndex || !isPending()) return
        setPending(false)
        if (removeGuide) {
            TipPreferences.disableTip("$TAG$key")
        }
    }

    /**
     * Ignored when the target is already shown, already being switched to, or a load is running. A
     * cached result is selected at once; otherwise the image is decoded at the target mode's size,
     * checked and enhanced, and only then selected. On completion the loading flag is cleared and
     * lastMode is set to the current mode, which equals the target after a success.
     */
    fun switchMode(preferredMode: Int) {
        if (getCurrentMode() == preferredMode || getLastMode() == preferredMode || isLoading()) return
        dismissTip(preferredMode)
        lastMode(preferredMode)
        requireVip(
            activity = null,
            preferredMode = preferredMode,
            onNeedVip = {
                lastMode(getCurrentMode())
            },
            onVipOk = {
                if (hasResult(preferredMode)) {
                    selectMode(preferredMode)
                } else {
                    setLoadingFlag(true)
                    viewModelScope.launch {
                        try {
                            // Returning early still runs invokeOnCompletion, so the flags are
                            // reset.
                            val uri = getImageUri() ?: return@launch
                            checkImageSize(uri, preferredMode)
                            val bitmap = withContext(Dispatchers.IO) {
                                imageSource.buildRequest(getApplication<Application>(), uri)
                                    .execute(computeTargetSize(preferredMode))
                                    .unwrapSuccess()
                                    .toBitmapArgb()
                            }
                            enhance(bitmap, preferredMode)
                            selectMode(preferredMode)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            ToastUtils.showError(e)
                        }
                    }.invokeOnCompletion {
                        setLoadingFlag(false)
                        lastMode(getCurrentMode())
                    }
                }
            }
        )
    }

    /**
     * The output takes bitmap1's size. The first bitmap is stretched to fill it, and bitmap1 is
     * drawn on top at its own size with the given opacity, e.g. alpha 0.4 gives paint alpha 102.
     * Neither input is recycled, and the pooled canvas is returned.
     */
    fun blendBitmaps(bitmap: Bitmap, bitmap1: Bitmap, alpha: Float): Bitmap {
        val output = bitmap1.width to bitmap1.height
        val result = Bitmap.createBitmap(output.first, output.second, Bitmap.Config.ARGB_8888)
        val canvas = CanvasPool.obtainCanvas()
        canvas.setBitmap(result)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        // 绘制第一张（底图）
        canvas.drawBitmap(bitmap, null, Rect(0, 0, output.first, output.second), paint)

        // 绘制第二张（前图），带 alpha 混合
        paint.alpha = (alpha * 255).roundToInt().coerceIn(0, 255)
        canvas.drawBitmap(bitmap1, 0f, 0f, paint)

        CanvasPool.recycleCanvas(canvas)
        return result
    }

    /**
     * 原图有透明像素时，按原图的透明度裁剪结果图
     */
    fun applyMask(bitmap: Bitmap, bitmap1: Bitmap): Bitmap {
        // An opaque original returns bitmap1 untouched. Otherwise DST_IN scales each result pixel
        // by the original's alpha, with the original stretched to the result's size (twice its
        // size after mode 0). An immutable bitmap1 is copied and then recycled, so callers must
        // use only the returned bitmap.
        if (!Toolkit.hasTransparentPixels(bitmap)) {
            return bitmap1
        }

        val result = if (bitmap1.isMutable) bitmap1 else bitmap1.copy(bitmap1.config ?: Bitmap.Config.ARGB_8888, true)

        val canvas = CanvasPool.obtainCanvas()
        canvas.setBitmap(result)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvas.drawBitmap(bitmap, null, Rect(0, 0, result.width, result.height), paint)
        paint.xfermode = null

        CanvasPool.recycleCanvas(canvas)

        if (!bitmap1.isMutable) bitmap1.recycle()

        return result
    }

    /**
     * Reads the image from the "extra_image_uri" parcelable, wrapped by ImageSource.wrapSafely;
     * with no uri the picker opens and nothing loads. The callbacks look up activityRef when they
     * fire, so a newer activity receives the error or the picker, with the original as fallback.
     */
    fun loadFromIntent(activity: DefinitionActivity) {
        addCloseable { clearActivityRef() }
        selectedIndex = invert(getCurrentMode())
        val pending = TipPreferences.shouldShowTip("$TAG$selectedIndex")
        setPending(pending)
        val source = activity.intent?.let {
            IntentCompat.getParcelableExtra(it, "extra_image_uri", Parcelable::class.java)
        }?.let { ImageSource.wrapSafely(it) }
        val uri = source?.uri
        if (uri == null) {
            activity.launchImagePicker()
            return
        }
        loadImage(
            activity = activity,
            uri = uri,
            onError = { onLoadError(activityRef?.get() ?: activity, it) },
            onImageMissing = { onImageMissing(activityRef?.get() ?: activity) }
        )
    }

    /**
     * The uri is set inside the coroutine, and imageFlow then decodes it at computeTargetSize for
     * the current mode. Payment is settled before the size dialogs and enhance, and a refused
     * unlock reaches onError as a RuntimeException.
     */
    fun loadImage(
        activity: DefinitionActivity,
        uri: Uri,
        onLoaded: ((EnhanceResult) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
        onImageMissing: (() -> Unit)? = null,
    ) {
        setLoadingFlag(true)
        viewModelScope.launch {
            try {
                setImageUri(uri)
                // first waits for the first non-null result, so the !! cannot fail.
                val image = imageFlow.first { it != null }!!
                val bitmap = withContext(Dispatchers.Default) {
                    image.unwrapSuccess().toBitmapArgb()
                }
                val unlocked = checkUnlock(activity, getCurrentMode())
                if (!unlocked) {
                    throw RuntimeException("is lock")
                }
                checkImageSize(uri)
                val result = enhance(bitmap, getCurrentMode())
                onLoaded?.invoke(result)
            } catch (e: Throwable) {
                // Choosing reselect in the too-small dialog opens the picker instead of the error
                // path.
                // checkImageSize ends a refused size dialog with CancellationException on purpose;
                // only a cancelled job rethrows, the refusal still goes to onError.
                if (e is CancellationException && !isActive) {
                    throw e
                } else if (e is ReselectException) {
                    onImageMissing?.invoke()
                } else {
                    onError?.invoke(e)
                }
            }
        }.invokeOnCompletion {
            setLoadingFlag(false)
        }
    }

    /**
     * Suspends until requireVip calls one of its callbacks. If no payment is needed it resumes at
     * once with true.
     */
    suspend fun checkUnlock(activity: ComponentActivity? = null, preferredMode: Int): Boolean =
        suspendCoroutine { continuation ->
            requireVip(
                activity = activity,
                preferredMode = preferredMode,
                onNeedVip = { continuation.resume(false) },
                onVipOk = { continuation.resume(true) }
            )
        }

    /**
     * Uses the given activity, else the top ComponentActivity from ActivityStack, else
     * activityRef. With none of these it returns false without showing a dialog. The unlock
     * outcome is also written to the VIP flag.
     */
    suspend fun requestUnlock(activity: ComponentActivity?): Boolean {
        val target = activity
            ?: (ActivityStack.getTopActivity() as? ComponentActivity)
            ?: activityRef?.get()
            ?: return false
        val unlocked = UnlockHelper.getInstance().awaitUnlockDialog(target)
        setVip(unlocked)
        return unlocked
    }

    /**
     * Resumes only from the dismiss callback, with true if the secondary action was pressed first;
     * any earlier setOnSecondary or setOnDismiss on the builder is replaced.
     */
    suspend fun showDialog(builder: ActionItem.Builder): Boolean = suspendCoroutine { continuation ->
        var confirmed = false
        builder.setOnSecondary { confirmed = true }
            .setOnDismiss { continuation.resume(confirmed) }
        dialogQueue.findHandle(DialogRequest(0, builder.build()))
    }

    /**
     * The too-small case needs both sides under MIN_SIZE, e.g. 150x300 passes. An unreadable uri
     * leaves the bounds at 0 or -1 and lands in that case. Choosing reselect throws
     * ReselectException; the other choice throws CancellationException.
     */
    suspend fun checkImageSize(
        uri: Uri,
        preferredMode: Int = getCurrentMode(),
    ) {
        val size = loadImageSize(uri)
        val width = size.width
        val height = size.height
        if (width < MIN_SIZE && height < MIN_SIZE) {
            val reselect = showDialog(
                ActionItem.Builder()
                    .setSubtitle(getStringRes(com.ralbenex.photorecover.R.string.label_picture_too_small))
                    .setDescription(getStringRes(com.ralbenex.photorecover.R.string.reselect))
                    .setBadge(getStringRes(com.ralbenex.commont.R.string.dialog_cancel))
                    .setSpan(2)
            )
            if (reselect) {
                throw ReselectException()
            }
            throw CancellationException("Image is too small")
        }
        val target = computeTargetSize(preferredMode)
        // Either side above the cap triggers this, e.g. with a 1200 cap a 1500x800 image asks to
        // compress. The "2000" in the message is replaced by the actual cap, and agreeing skips
        // the confirmation below.
        if (width > target || height > target) {
            val tip = getStringRes(com.ralbenex.photorecover.R.string.resolution_enhance_tip2)
            val message = tip + getStringRes(com.ralbenex.photorecover.R.string.label_picture_too_large)
                .replace("2000", target.toString())
            val compress = showDialog(
                ActionItem.Builder()
                    .setSubtitle(message)
                    .setDescription(getStringRes(com.ralbenex.photorecover.R.string.label_continue_after_compressing))
                    .setBadge(getStringRes(com.ralbenex.commont.R.string.dialog_cancel))
                    .setSpan(2)
            )
            if (!compress) {
                throw CancellationException("Image is too large")
            }
            return
        }
        val storage = TipPreferences
        val key = "${TAG}image_size"
        // Shown while the tip is enabled. The checkbox disables it even when the user cancels.
        if (storage.shouldShowTip(key)) {
            var dontShowAgain = false
            val confirmed = showDialog(
                ActionItem.Builder()
                    .setSubtitle(getStringRes(com.ralbenex.photorecover.R.string.label_picture_size_confirm))
                    .setDescription(getStringRes(com.ralbenex.photorecover.R.string.resolution_enhance_continue))
                    .setBadge(getStringRes(com.ralbenex.commont.R.string.dialog_cancel))
                    .setSpan(2)
                    .setLabel(getStringRes(com.ralbenex.photorecover.R.string.resolution_enhance_not_tip))
                    .setOnCheckedChange { dontShowAgain = it }
            )
            if (dontShowAgain) {
                storage.disableTip(key)
            }
            if (!confirmed) {
                throw CancellationException("User cancel")
            }
        }
    }

    /**
     * The memo is used only for the same uri with a non-zero size. inJustDecodeBounds reads just
     * the header, so no pixels are allocated.
     */
    suspend fun loadImageSize(uri: Uri): IntSize {
        if (imageSize != IntSize.Zero && uri == lastUri) {
            return imageSize
        }
        val size = withContext(Dispatchers.IO) {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            getApplication<Application>().contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, options)
            }
            Size(options.outWidth, options.outHeight)
        }
        lastUri = uri
        imageSize = IntSize(size.width, size.height)
        return imageSize
    }

    /**
     * A cached result is returned before any tracking, network check or free-count use, so each
     * mode is processed and charged once per view model. After a new result is stored, the guide
     * dialog may be queued and a non-VIP free unlock is recorded.
     */
    suspend fun enhance(bitmap: Bitmap, preferredMode: Int): EnhanceResult = withContext(Dispatchers.Default) {
        resultCache[preferredMode]?.let { return@withContext it }

        var output: Bitmap = if (preferredMode == 0) {
            HomeFeatureTracker.reportAction("调用无损放大")
            try {
                val enlarged = ImgProc.superResolve(bitmap, 2, null)
                    ?: throw StateException(-1, com.ralbenex.photorecover.R.string.fix_fail, true)
                HomeFeatureTracker.reportAction("无损放大成功")
                enlarged
            } catch (e: Exception) {
                HomeFeatureTracker.reportAction("无损放大失败")
                throw e
            }
        } else {
            if (!NetworkUtils.isConnected()) {
                throw StateException(0, com.ralbenex.commont.R.string.not_network, true, null)
            }
            // A null result from either path becomes a StateException with fix_fail.
            ImageEnhance.superResolveExternal(bitmap)
                ?: throw StateException(-1, com.ralbenex.photorecover.R.string.fix_fail, true)
        }
        output = applyMask(bitmap, output)
        val result = withContext(Dispatchers.IO) {
            // The cache uri may be null if saving fails; the result still holds the bitmap.
            EnhanceResult(output.asImageBitmap(), saveBitmapToCache(output))
        }
        AppLog.log(TAG, "handle $preferredMode $result", result.imageBitmap().asAndroidBitmap())
        resultCache[preferredMode] = result
        if (consumeGuide(preferredMode)) {
            dialogQueue.findHandle(DialogRequest(1, Unit))
        }
        if (!isVip()) {
            consumeFreeCount(preferredMode)
        }
        result
    }

    /**
     * Each call writes a new entry under a random UUID key. A null editor gives null, and PNG
     * output ignores the quality value. The returned file uri points into the disk cache, so it
     * stays valid only until the cache is cleared.
     */
    suspend fun saveBitmapToCache(bitmap: Bitmap): Uri? = withContext(Dispatchers.IO) {
        val cache = diskCache
        val editor = cache.openEditor(UUID.randomUUID().toString()) ?: return@withContext null
        try {
            cache.fileSystem.sink(editor.data).buffer().use { sink ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, sink.outputStream())
                sink.flush()
            }
            val file = editor.commitAndOpenSnapshot()?.use { it.data.toFile() }
            if (file != null && file.exists()) {
                Uri.fromFile(file)
            } else {
                null
            }
        } catch (e: Exception) {
            AppLog.log(TAG, "saveBitmapToCache error", e)
            editor.abort()
            null
        }
    }

    /**
     * The slider picks the output: at 1 the enhanced bitmap is saved again, at 0 the original uri
     * is returned as is, and in between, e.g. 0.4, the two are blended. An OutOfMemoryError
     * retries through getSmallResult; other failures are logged and give null.
     */
    suspend fun getResult(): Uri? {
        val preferredMode = getCurrentMode()
        val scale = getProgress(preferredMode)
        val result = resultCache[preferredMode] ?: return null
        return try {
            if (scale >= 1f) {
                getFullResult(result)
            } else if (scale <= 0f) {
                getImageUri()
            } else {
                getBlendedResult(result, scale)
            }
        } catch (e: OutOfMemoryError) {
            AppLog.log(TAG, "getResult oom", e)
            getSmallResult(preferredMode, scale, result)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.log(TAG, e)
            null
        }
    }

    /**
     * Each call adds a new cache entry and does not reuse the file saved by enhance.
     */
    suspend fun getFullResult(result: EnhanceResult): Uri? = withContext(Dispatchers.IO) {
        result.loadBitmap()?.let { saveBitmapToCache(it) }
    }

    /**
     * Same split as getResult, but the blend decodes the original at the mode's target size
     * instead of the enhanced size, and it cannot fall back again.
     */
    suspend fun getSmallResult(key: Int, scale: Float, cached: EnhanceResult): Uri? {
        return try {
            if (scale >= 1f) {
                getFullResult(cached)
            } else if (scale <= 0f) {
                getImageUri()
            } else {
                blendSmallResult(key, cached, scale)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.log(TAG, "getSmallResult error", e)
            null
        }
    }

    /**
     * The original is decoded at the enhanced bitmap's width and height, so blendBitmaps draws
     * both at the same size.
     */
    suspend fun getBlendedResult(result: EnhanceResult, scale: Float): Uri? {
        val uri = getImageUri() ?: return null
        val enhanced = result.loadBitmap() ?: return null
        val original = decodeBitmap(uri, enhanced.width, enhanced.height)
        return blendAndSave(original, enhanced, scale)
    }

    /**
     * The original is decoded at computeTargetSize(key), and the enhanced image comes from the
     * in-memory result. blendBitmaps still stretches the original to the enhanced size.
     */
    suspend fun blendSmallResult(key: Int, cached: EnhanceResult, scale: Float): Uri? {
        val uri = getImageUri() ?: return null
        val original = withContext(Dispatchers.IO) {
            imageSource.buildRequest(getApplication<Application>(), uri)
                .execute(computeTargetSize(key))
                .unwrapSuccess()
                .toBitmapArgb()
        }
        val enhanced = cached.imageBitmap().asAndroidBitmap()
        return blendAndSave(original, enhanced, scale)
    }

    /**
     * The blended bitmap is recycled after saving, whether or not saving succeeds; the two inputs
     * are left to the caller.
     */
    suspend fun blendAndSave(bitmap: Bitmap, bitmap1: Bitmap, alpha: Float): Uri? {
        val blended = withContext(Dispatchers.Default) { blendBitmaps(bitmap, bitmap1, alpha) }
        try {
            return saveBitmapToCache(blended)
        } finally {
            blended.recycle()
        }
    }

    /**
     * Reads the mode state, so the title recomposes when the mode changes.
     */
    @Composable
    fun getTitle(): String {
        return if (getCurrentMode() == 0) {
            stringResource(com.ralbenex.commont.R.string.function_image_enlargement)
        } else {
            stringResource(com.ralbenex.commont.R.string.function_photo_upgrade_resolution)
        }
    }

    /**
     * A dismiss callback that resumes with false unless the shared flag was set, like requireVip's
     * confirmed check.
     */
    internal class ResumeFalseIfUnflagged(
        private val flag: BooleanRef,
        private val continuation: Continuation<Boolean>,
    ) : () -> Unit {
        override fun invoke() {
            if (!flag.element) {
                continuation.resume(false)
            }
        }
    }

    /**
     * Resumes with the flag's value, like showDialog's dismiss.
     */
    internal class BooleanResumeCallback(
        private val continuation: Continuation<Boolean>,
        private val flag: BooleanRef,
    ) : () -> Unit {
        override fun invoke() {
            continuation.resume(flag.element)
        }
    }

    /**
     * Runs the action only while the flag is unset.
     */
    internal class RunIfUnflagged(
        private val flag: BooleanRef,
        private val action: () -> Unit,
    ) : () -> Unit {
        override fun invoke() {
            if (!flag.element) {
                action()
            }
        }
    }

    /**
     * Sets the flag before launching, so a later dismiss that checks it will not report a second
     * outcome; the unlock dialog runs on Main.
     */
    internal class LaunchBranchAction(
        private val flag: BooleanRef,
        private val viewModel: DefinitionViewModel,
        private val activity: ComponentActivity,
        private val onVip: () -> Unit,
        private val onNotVip: () -> Unit,
    ) : () -> Unit {
        override fun invoke() {
            flag.element = true
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                if (viewModel.requestUnlock(activity)) onVip() else onNotVip()
            }
        }
    }

    /**
     * Resets lastMode to the current mode unless the flag was set, like switchMode's onNeedVip.
     */
    internal class RetryIfUnflagged(
        private val flag: BooleanRef,
        private val viewModel: DefinitionViewModel,
    ) : () -> Unit {
        override fun invoke() {
            if (!flag.element) {
                viewModel.lastMode(viewModel.getCurrentMode())
            }
        }
    }

    /**
     * Asks for the unlock through viewModel and applies the result to targetModel: it selects an
     * existing result for targetMode, starts a load with the loading flag set, or resets lastMode
     * on refusal.
     */
    internal class LaunchProcessResult(
        private val flag: BooleanRef,
        private val viewModel: DefinitionViewModel,
        private val activity: ComponentActivity,
        private val targetModel: DefinitionViewModel,
        private val targetMode: Int,
    ) : () -> Unit {
        override fun invoke() {
            flag.element = true
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                if (viewModel.requestUnlock(activity)) {
                    // Reuse an existing result for this mode, otherwise load it
                    if (targetModel.hasResult(targetMode)) {
                        targetModel.selectMode(targetMode)
                    } else {
                        targetModel.setLoadingFlag(true)
                        targetModel.viewModelScope
                            .launch { PreviewLoader(targetModel, targetMode)() }
                            .invokeOnCompletion(ErrorHandler(targetModel)::onError)
                    }
                } else {
                    targetModel.lastMode(targetModel.getCurrentMode())
                }
            }
        }
    }

    /** Maps each image result to a bitmap; results that are not a success emit null. */
    internal class ImageBitmapFlow(
        private val source: Flow<ImageResult?>,
    ) : Flow<ImageBitmap?> {
        override suspend fun collect(collector: FlowCollector<ImageBitmap?>) {
            source.collect(ImageBitmapCollector(collector))
        }

        /**
         * The value is cast to ImageResult? without a check, so this collector fits only flows of
         * image results.
         */
        class ImageBitmapCollector<T>(
            private val collector: FlowCollector<ImageBitmap?>,
        ) : FlowCollector<T> {
            override suspend fun emit(value: T) {
                val it = value as ImageResult?
                val bitmap = (it as? SuccessResult)?.toBitmapArgb()?.asImageBitmap()
                collector.emit(bitmap)
            }
        }
    }

    /**
     * Sets the flag first, then resumes trueContinuation on unlock and falseContinuation
     * otherwise, each with its matching value.
     */
    internal class LaunchResumeBranch(
        private val flag: BooleanRef,
        private val viewModel: DefinitionViewModel,
        private val activity: ComponentActivity,
        private val trueContinuation: Continuation<Boolean>,
        private val falseContinuation: Continuation<Boolean>,
    ) : () -> Unit {
        override fun invoke() {
            flag.element = true
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                if (viewModel.requestUnlock(activity)) {
                    trueContinuation.resume(true)
                } else {
                    falseContinuation.resume(false)
                }
            }
        }
    }

    /**
     * Thrown by checkImageSize when the user picks reselect; loadImage turns it into
     * onImageMissing.
     */
    class ReselectException : RuntimeException()

    companion object {
        /**
         * Also the prefix of every TipPreferences key and log tag here, so renaming it changes
         * which stored tip states are read.
         */
        const val TAG = "DefinitionViewModel"

        /*最小像素（宽或高）*/
        const val MIN_SIZE = 200
    }
}
