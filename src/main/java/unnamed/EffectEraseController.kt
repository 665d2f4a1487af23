/*
 * Drives the smear-erase effect list: it builds an EffectStateManager session and, once a
 * BrushMaskRenderer is attached, a FilterRegistry, then runs the chosen filter on the user's
 * bitmap and stroke mask. processImage is the entry point. It resets the session, copies the
 * current strokes into resultCache, renders and measures the mask to set lowCoverage, and then
 * auto-runs the default effect. Later choices from selectEffect or nextEffect go through
 * invokeProcessCallback, which hands a suspend block to the externally registered callback. Locked
 * effects pass through one of three unlock flows before processEffect runs the filter, and its
 * failures lock the item and show a toast.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.fragment.app.Fragment
import com.sydetro.touchretouch.effect.LocalEffectException
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.dialog.ComposeResultDialog
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.photoeraser.R as PeR
import com.ralbenex.photoeraser.controller.deleteobject.IgnoreErrorException
import com.ralbenex.photoeraser.controller.deleteobject.ai.AiDeleteUnlockDialog
import com.ralbenex.photoeraser.controller.deleteobject.superresolution.GoogleSuperResolutionDialog
import com.ralbenex.photoeraser.controller.deleteobject.superresolution.SuperResolutionDialog
import com.ralbenex.photoeraser.controller.deleteobject.superresolution.SuperResolutionState
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 涂抹消除特效的控制器
 */
class EffectEraseController(
    private val context: Context,
    private val imageHolder: OrgDrawProxyView,
    private val fragment: Fragment? = null
) {

    // 切换引导是否显示
    val isSwitchGuideShowing: Boolean
        get() = guideState.value

    /**
     * This state object is also assigned to the session, so the session and hint read and write
     * the same value. It starts from a persisted new-function flag that dismissSwitchGuide clears.
     */
    private var guideState = mutableStateOf(AiConfig.isNewFunction("showSwitchGuideState"))
    // 特性开关（布尔值属性）
    val isFeatureSecondary: Boolean by lazy {
        // Because the property is lazy, the setting is read once per controller, and later changes
        // to EffectSettings are not seen.
        EffectSettings.isOpenAiEffectTwo
    }
    val isFeaturePrimary: Boolean by lazy {
        EffectSettings.isOpenPicubErase
    }

    /**
     * The init block below reads this property, so the session is created during construction.
     * begin() runs before the shared guide state is assigned.
     */
    val session: EffectStateManager by lazy {
        EffectStateManager.createEffects(context, isFeaturePrimary, isFeatureSecondary).also {
            it.begin()
            it.guideState = guideState
        }
    }

    /**
     * This stays null until attachEngine is called, and until then getOrCreateProcessor returns
     * null and processing yields null or false.
     */
    private var engine: BrushMaskRenderer? = null

    /**
     * The registry is cached on first successful creation, so a later attachEngine call does not
     * rebuild it with the new engine.
     */
    private var processor: FilterRegistry? = null

    // 外部提供的协程作用域（可空类型）
    var scope: CoroutineScope? = null

    /**
     * nextEffect sets isProcessing to false, and processImage sets isEnabled back to true on each
     * new image.
     */
    var isProcessing by mutableStateOf(true)
    var isEnabled by mutableStateOf(true)
    var selectedIndex by mutableIntStateOf(0)

    // 预览涂抹比例
    val previewPercent: Float
        get() = previewController.getSmearRange()

    val sliderConfig: PainterSliderState by lazy {
        // The slider is built from the two ranges and starts at linear value 25.
        createSliderState(40f..300f, 1f..100f).withLinearValue(25f)
    }

    // 选择结果缓存（线程安全列表）
    private val resultCache = PathSegmentList(CopyOnWriteArrayList())

    init {
        // Dismissal runs once at construction, and this access is what forces the lazy session to
        // be created.
        session.dismissGuide()
    }

    /**
     * This is declared after the init block, but that block only touches the session, so it is
     * already initialized before any method reads previewPercent.
     */
    val previewController = SmearState()

    // 解锁弹窗使用的数据（懒初始化）
    private val unlockInfo by lazy { VipCommodityRepository() }

    // 标志位：低覆盖率
    private var lowCoverage = false

    /**
     * 处理更新回调函数（可空Lambda）
     */
    private var processCallback:
        ((suspend (CancellationState, Bitmap) -> Pair<Boolean, Bitmap>?) -> Boolean)? = null

    /**
     * 提示文本，引导显示中或当前特效不需要提示时为 null
     */
    val hint: String?
        get() {
            // The checks run in order: the switch guide showing, the session guide already shown,
            // then whether the selected item is allowed. Only a selected item that is not allowed
            // yields its name.
            if (guideState.value) {
                return null
            }
            if (session.isGuideShown()) {
                return null
            }
            val i = session.getSelectedId()
            if (session.isAllowed(i)) return null
            return session.getItemName(i)
        }

    fun attachEngine(engine: BrushMaskRenderer) {
        this.engine = engine
    }

    fun registerProcessCallback(
        callback: ((suspend (CancellationState, Bitmap) -> Pair<Boolean, Bitmap>?) -> Boolean)?
    ) {
        this.processCallback = callback
    }

    fun isEffectAvailable(i: Int): Boolean {
        if (i == -1) return false
        // Without an attached engine there is no registry, so no effect counts as available.
        val registry = getOrCreateProcessor() ?: return false
        val filter = registry.getFilter(i) ?: return false
        // Cacheable filters need a connection, which matches the network check in processEffect.
        if (filter.isCacheable() && !NetworkUtils.isConnected()) return false
        LogUtils2.log(i, lowCoverage)
        // This is the same condition that sends processEffect into an unlock flow. Here only id 1
        // can still count as available, and lowCoverage picks which check decides.
        if (session.isEffectEnabled(i)) {
            return i == 1 &&
                if (lowCoverage) VipManager.getInstance().isVip() else !UnlockHelper.checkUnlockByTypeNoActivity(12, false)
        }
        if (filter is MaskedEffect) {
            val percent = previewPercent
            LogUtils2.log("test_", "percent = $percent")
            // For example, a coverage of 0.95 or 0.0001 rejects a masked effect, while 0.3 passes.
            // This is the same bound that processEffect enforces.
            if (percent < 0.0002f || percent > 0.9f) return false
        }
        return true
    }

    private fun getOrCreateProcessor(): FilterRegistry? {
        // fragment?.activity may be null, and the registry is still created with it.
        return processor ?: engine?.let { eng ->
            FilterRegistry(eng, true, fragment?.activity).also { processor = it }
        }
    }

    /**
     * 在后台渲染掩码交给预览控制器分析，再回到主线程更新预览
     */
    private suspend fun processBitmap(bitmap: Bitmap, maskList: PathSegmentList = resultCache) {
        withContext(Dispatchers.Default) {
            // If no engine is attached, the render and analysis are skipped, but the main-thread
            // offset update below still runs.
            val currentEngine = engine ?: return@withContext
            val fullBitmap = currentEngine.renderMask(bitmap, false, maskList)
            previewController.analyzeBitmap(fullBitmap)
            // The cached mask is cleared only after analyzeBitmap has consumed the rendered
            // bitmap.
            currentEngine.clearCachedMask()
        }
        withContext(Dispatchers.Main) {
            // The offset is applied on Main because it updates imageHolder, a view.
            updateWindowOffset(previewController, imageHolder)
        }
    }

    /**
     * 结束当前流程
     */
    fun endSession() { session.end() }

    fun disableIfFirstSelected() {
        if (selectedIndex == 1) {
            isEnabled = false
        }
    }

    fun nextEffect() {
        // An id of -1 means nothing is selected, so there is no starting point to cycle from.
        val currentId = session.getSelectedId()
        if (currentId == -1) {
            return
        }
        LogUtils2.log("test_", "nextEffect")
        // This is set before the search, so it stays false even when no other effect is found.
        isProcessing = false
        var nextId = currentId
        do {
            nextId = session.nextEffectId(nextId)
            LogUtils2.log(nextId, session.effects.size, currentId)
        } while (nextId != -1 && nextId != currentId && !isEffectAvailable(nextId))
        if (nextId != -1 && nextId != currentId) {
            session.triggerEffect(nextId)
            invokeProcessCallback(nextId)
        }
    }
    /**
     * 关闭切换的引导视图
     */
    fun dismissSwitchGuide() {
        guideState.value = false
        // This clears the persisted flag as well, so the guide stays hidden for later controllers.
        AiConfig.clearNewFunction("showSwitchGuideState")
    }

    /**
     * 在主线程启动协程，交给预览控制器执行
     */
    fun launchPreview(scope: CoroutineScope,
                      cancellable: Boolean,
                      block: suspend CancellationState.() -> Unit) {
        scope.launch(Dispatchers.Main) {
            // The block runs on Main under the preview controller's cancellation handling, and
            // cancellable is passed through unchanged.
            previewController.runWithCancellation(cancellable, block)
        }
    }

    suspend fun processImage(bitmap: Bitmap, cancellationState: CancellationState): Bitmap? {
        val registry = getOrCreateProcessor() ?: return null
        isEnabled = true
        // Filters are stopped before the reset, and the default id is read after it, so it
        // reflects the reset session.
        registry.stopAll()
        session.reset()
        val defaultEffectId = session.getCurrentEffectId()
        // The strokes must be copied first, because processBitmap and processEffect both read
        // resultCache.
        resultCache.copyFrom(registry.getRepository().strokesValue)
        processBitmap(bitmap)
        // For example, with the primary feature on, a non-VIP user and coverage of 0.03,
        // lowCoverage is true and item 1 is locked. VIP users never get lowCoverage.
        lowCoverage = isFeaturePrimary && VipManager.getInstance().isVip().not() && previewPercent < 0.05f
        if (isFeaturePrimary && lowCoverage) {
            session.setItemLocked(1, true)
        }
        scope?.launch {
            try {
                // Scroll failures are swallowed, and nothing scrolls when no scope was provided.
                session.listState.scrollToItem(0)
            } catch (ignored: Exception) {
            }
        }
        // autoSelection keeps the default item unchecked and allows the fallback retry. The cache
        // flag is dropped, and only the bitmap is returned.
        val result = processEffect(cancellationState, bitmap, resultCache, registry, defaultEffectId, true)?.second
        return result
    }

    fun selectEffect(position: Int, item: BadgeItem): Boolean {
        val effectId = item.badgeId()
        // Only the badge id decides which effect runs.
        return invokeProcessCallback(effectId)
    }

    fun invokeProcessCallback(effectId: Int): Boolean {
        val callback = processCallback
        return if (callback != null) {
            callback process@{ cancel, b ->
                val registry = getOrCreateProcessor() ?: return@process null
                processEffect(cancel, b, resultCache, registry, effectId)
            }
        } else {
            false
        }
    }


    /**
     * The first value of the returned Pair is true for a cached result and false for a freshly
     * processed one. A null return means the run was rejected, cancelled in an unlock flow, or
     * failed.
     */
    private suspend fun processEffect(
        cancellationState: CancellationState,
        bitmap: Bitmap,
        maskList: PathSegmentList,
        registry: FilterRegistry,
        effectId: Int,
        autoSelection: Boolean = false
    ): Pair<Boolean, Bitmap>? {
        var currentId = effectId
        var filter = registry.getFilter(effectId)
        // A cache hit returns before the coverage, network and unlock checks.
        val cacheResult = filter.getCacheResult(bitmap, maskList)
        if (cacheResult != null) {
            session.scrollToEffect(effectId)
            session.onItemDeselected(effectId, true)
            return Pair(true, cacheResult)
        }
        if (filter is MaskedEffect) {
            val percent = previewPercent
            LogUtils2.log("test_", "percent = $percent")
            if (percent < 0.0002f || percent > 0.9f) {
                showError(session, effectId, null)
                return null
            }
        }
        if (filter.isCacheable() && !NetworkUtils.isConnected()) {
            val fmt = StringResolver2.formatString(PeR.string.erase_effect_fail, session.getItemName(effectId))
            MessageBus.INSTANCE.postToastText(fmt, 2000, PhotoEraserActivity::class.java)
            // The item is locked when offline, and this lock later triggers the retry toast after
            // a successful unlock.
            session.setItemLocked(effectId, true)
            return null
        }
        var needReset = true
        // needReset stays true only when an unlock flow was passed, and a successful run then
        // consumes one type-12 unlock.
        if (!session.isEffectEnabled(effectId)) {
            needReset = false
        } else {
            // The cancellation state is switched off while unlock dialogs are shown and switched
            // back on afterwards.
            cancellationState.onStateChanged(false)
            // Ids 6 and 8 use the AI dialog, allowed items use the super-resolution flow, and all
            // others use the range or reward flow.
            if (effectId == 6 || effectId == 8) {
                val unlockResult = unlockAiEffect(session)
                if (!unlockResult) {
                    return null
                }
            } else {
                if (session.isAllowed(effectId)) {
                    val unlockResult = unlockSuperResolution(effectId)
                    if (!unlockResult) {
                        return null
                    }
                    session.resumeAiEffects()
                } else {
                    val isVip = VipManager.getInstance().isVip()
                    val unlocked = unlockRangeEffect(session.getItemName(effectId))
                    if (!unlocked) {
                        return null
                    }
                    if (!isVip) {
                        session.resumeAiEffects()
                    }
                }
            }
        }
        cancellationState.onStateChanged(true)
        if (filter.isCacheable() && session.isItemLocked(effectId)) {
            val retryText = StringResolver2.formatString(PeR.string.erase_effect_retry, session.getItemName(effectId))
            MessageBus.INSTANCE.postToastText(retryText, 2000, PhotoEraserActivity::class.java)
        }
        if (!autoSelection) {
            session.setItemChecked(effectId, true)
        }
        // The handler reads currentId when it runs, so after a fallback a cancellation locks the
        // fallback effect rather than the requested one.
        val handler: (Throwable?) -> Unit = { session.setItemLocked(currentId, true) }
        cancellationState.invokeOnCancellation(handler)
        val result = try {
            var outcome = runCatching { filter.coroutineProcess(bitmap, maskList) }
            // 自动选择或当前为默认特效失败时，回退到默认特效再试一次
            if (outcome.getOrNull() == null &&
                (autoSelection || effectId == session.getCurrentEffectId()) &&
                session.swapEffects()
            ) {
                currentId = session.getCurrentEffectId()
                filter = registry.getFilter(currentId)
                outcome = runCatching { filter.coroutineProcess(bitmap, maskList) }
            }
            val exception = outcome.exceptionOrNull()
            if (exception != null) {
                LogUtils2.log("test_", "process fail", exception)
                // The failing item is locked before getOrThrow rethrows, so exceptions leave
                // processEffect without reaching showError.
                session.setItemLocked(currentId, true)
            }
            outcome.getOrThrow()
        } finally {
            // The handler is removed even on an exception, so a later cancellation cannot lock
            // this item.
            cancellationState.removeCancellationHandler(handler)
        }
        LogUtils2.log("test_", "process result = $result")
        if (result != null) {
            session.scrollToEffect(currentId)
            session.onItemDeselected(currentId, false)
            if (needReset) {
                // This runs only when an unlock flow was passed.
                UnlockHelper.recordUnlock(12)
                UnlockHelper.getInstance().unlockData.consumeRewardAndSave()
                UnlockHelper.refresh()
            }
            return Pair(false, result)
        }
        // This is reached only for a null result without an exception, so the message comes from
        // filter.error.
        showError(session, currentId, filter.error)
        // The session is told about the failed effect after the toast is shown.
        session.onEffectChanged(currentId)
        return null
    }


    fun showError(
        controller: EffectStateController,
        effectId: Int = controller.getSelectedId(),
        error: Throwable? = null
    ) {
        // Errors of this type produce no toast at all.
        if (error is IgnoreErrorException) {
            return
        }
        val str = when (error) {
            is OutOfMemoryError -> StringResolver2.getString(PeR.string.erase_effect_out_of_memory_error)
            is LocalEffectException -> StringResolver2.getString(PeR.string.erase_effect_local_fail)
            else -> if (effectId == 0 || effectId == 7) {
                String.format(
                    "%s\n%s",
                    StringResolver2.formatString(PeR.string.erase_effect_unable_to_load, controller.getItemName(effectId)),
                    StringResolver2.getString(PeR.string.erase_effect_load_fail)
                )
            } else {
                StringResolver2.formatString(PeR.string.erase_effect_fail, controller.getItemName(effectId))
            }
        }
        MessageBus.INSTANCE.postToastText(str, 2000, PhotoEraserActivity::class.java)
    }

    private suspend fun unlockAiEffect(controller: EffectStateController): Boolean {
        // This returns false when there is no fragment or the activity is not a BaseActivity.
        val activity = fragment?.activity as? BaseActivity<*> ?: return false
        InAppPurchaseTracker.setDetail("AI效果")
        val result = AiDeleteUnlockDialog(activity).showForResult(unlockInfo)
        if (result.isFailure) {
            return false
        }
        val code = result.getOrThrow()
        // This runs for any successful dialog result. Only a positive code unlocks. For example,
        // -1 shows a toast and returns false, and 0 resumes effects again and returns false.
        controller.resumeAiEffects()
        if (code == -1) {
            val msg = StringResolver2.getString(R.string.load_fail) + ",\n" +
                StringResolver2.getString(R.string.try_again_later)
            MessageBus.INSTANCE.postToastText(msg, 2000, PhotoEraserActivity::class.java)
        }
        if (code == 0) controller.resumeAiEffects()
        return code > 0
    }

    private suspend fun unlockSuperResolution(effectId: Int): Boolean {
        // The guide flag is consumed here, so the next call sees it reset. When the flag is not
        // shown, id 16 unlocks immediately, even before the tracker detail is set.
        val shown = SuperResolutionState.consumeGuideShown()
        if (!shown && effectId == 16) return true
        InAppPurchaseTracker.setDetail("高清效果")
        // A VIP user skips the dialog when the guide was not shown.
        if (!shown && VipManager.getInstance().isVip()) return true
        val result = withContext(Dispatchers.Main) {
            val activity = ActivityStack.getTopActivity() as? AppCompatActivity ?: return@withContext false
            if (activity is PhotoEraserActivity) activity.prepareForDialog()
            val state = SuperResolutionState(effectId == 16)
            val dialog: ComposeResultDialog<Boolean, SuperResolutionState> =
                if (VipManager.getInstance().isVip()) {
                    SuperResolutionDialog(activity)
                } else {
                    GoogleSuperResolutionDialog(activity)
                }
            // A failed dialog result counts as not unlocked.
            val unlocked = dialog.showForResult(state).getOrDefault(false)
            fun errorOf(target: ComposeResultDialog<Boolean, SuperResolutionState>): Throwable? = when (target) {
                is SuperResolutionDialog -> target.error
                is GoogleSuperResolutionDialog -> target.error
                else -> null
            }
            // The unlock-failed toast appears only when the dialog also recorded an error.
            if (!unlocked && errorOf(dialog) != null) {
                LogUtils2.log(unlocked, errorOf(dialog))
                MessageBus.INSTANCE.postToastRes(PeR.string.pe_effect_super_resolution_unlock_fail, 2000, PhotoEraserActivity::class.java)
            }
            unlocked
        }
        return result
    }


    private suspend fun unlockRangeEffect(effectName: String?): Boolean {
        // A VIP user passes without any prompt.
        return if (VipManager.getInstance().isVip()) {
            true
        } else if (lowCoverage) {
            InAppPurchaseTracker.setDetail("涂抹区域过小")
            withContext(Dispatchers.Main) {
                val activity = ActivityStack.getTopActivity() as? AppCompatActivity ?: return@withContext false
                if (activity is PhotoEraserActivity) activity.prepareForDialog()
                // The dialog's third-button callback is the only place that sets confirmed, and it
                // is read after dismissal.
                var confirmed = false
                val builder = DialogBuildFactory(activity).newTextDialogBuilder()
                val msg = StringResolver2.formatString(PeR.string.erase_effect_range_to_small, effectName)
                val dialog = builder
                    .setActionTextOnly(msg)
                    .setCancelButtonRes(R.string.dialog_cancel)
                    .setConfirmButtonRes(R.string.dialog_ie_vip_subscribe)
                    .build()
                    .bindVisibility()
                    .setOnThirdButton { shown, _ ->
                        confirmed = true
                        shown.initView()
                        LogUtils2.log("test_", shown.builder.messageView.visibility == View.VISIBLE)
                    }
                // Execution suspends here until the dialog closes.
                dialog.awaitDismiss()
                LogUtils2.log("test_", confirmed)
                if (!confirmed) {
                    return@withContext false
                }
                // A null result from this call becomes false through the elvis operator below.
                UnlockHelper.getInstance().awaitUnlockFromCurrentActivity()
            } ?: false
        } else {
            InAppPurchaseTracker.setDetail("皮卡效果次数")
            // The result is the negation of the type-12 check, the same check that
            // isEffectAvailable makes without an activity.
            !UnlockHelper.checkUnlockSuspend(12)
        }
    }

}
