/*
 * Runs an automatic region-selection flow in which a status code moves through preparing, active,
 * completed and analyzed values, while a list of detection outlines mirrors the selection held by
 * an attached OutlineLayer. prepareAutoSelect asks the delegate for a result, which
 * startCallbackResult turns into ACTIVE or PREPARING. exitSelection ends any active selection,
 * then dispatchAutoSelect gives the delegate a callback that lands in applyState; applyState
 * refreshes the outlines and picks the next status. Selection changes arrive from toggleOutline or
 * from the layer listener installed by attachLayer. Status, mode, outlines and flags are Compose
 * state, so UI reading them recomposes.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.ralbenex.commont.base.windowadapter.AdapterLazyState
import com.ralbenex.commont.detection.DetectionOutline
import kotlinx.coroutines.launch

open class AutoRegionController(
    val host: EffectStateManager,
    private val delegate: AutoSelectStrategy.AutoSelectCallbacks,
) : AutoSelectStrategy {

    /**
     * Wraps a replaceable callback, so a reference to accept stays valid while setCallback changes
     * where it forwards.
     */
    class CallbackHolder<T>(private var callback: (T) -> Unit) {
        fun accept(value: T) {
            callback(value)
        }

        fun getCallback(): (T) -> Unit = callback

        fun setCallback(value: (T) -> Unit) {
            callback = value
        }
    }

    open val label = "自动选区"

    private companion object {
        const val IDLE = 0
        const val PREPARING = 1
        const val ACTIVE = 2
        const val COMPLETED = 3

        private const val UNSELECTED = -1
        const val ANALYZED = 5
    }

    /**
     * Holds one of the companion status codes and starts at IDLE (0).
     */
    private val status = mutableIntStateOf(0)
    private val mode = mutableIntStateOf(0)
    private val outlines = mutableStateOf(emptyList<DetectionOutline>())
    private var outlineLayer: OutlineLayer? = null
    /**
     * Set when the delegate reports a positive result, and cleared by confirmSelection or onStart;
     * confirmSelection does nothing while it is false.
     */
    private var started = false
    private var pendingOutline: DetectionOutline? = null
    private val visible = mutableStateOf(false)
    private val autoSelecting = mutableStateOf(false)
    /**
     * Chooses which branch applyState takes on success and on failure.
     */
    private var selectable = true
    /**
     * Cleared on the first ACTIVE transition, so updatePendingOnce queries the config once per
     * instance; onStart does not reset it.
     */
    private var autoStartPending = true
    private val pending = mutableStateOf(false)
    val isVisible: Boolean get() = visible.value
    val isStarted: Boolean get() = started
    fun setStarted(value: Boolean) { started = value }
    val isPending: Boolean get() = pending.value
    fun getStatus(): Int = status.intValue
    fun getMode(): Int = mode.intValue
    fun getOutlines(): MutableState<List<DetectionOutline>> = outlines

    fun setStatus(value: Int) {
        status.intValue = value
    }

    fun setMode(value: Int) {
        mode.intValue = value
    }

    fun setSelectable(value: Boolean) {
        selectable = value
    }

    fun setPendingOutline(outline: DetectionOutline?) {
        pendingOutline = outline
    }

    fun setPending(value: Boolean) {
        pending.value = value
    }

    fun isAutoSelecting(): Boolean = autoSelecting.value

    fun setAutoSelecting(value: Boolean) {
        autoSelecting.value = value
    }

    fun resetAutoSelecting() {
        setAutoSelecting(false)
    }

    override fun resume() {
        setVisible(true)
    }

    override fun pause() {
        setVisible(false)
    }

    override fun destroy() {
    }

    override fun inheritFrom(previous: AutoSelectStrategy) {
        super.inheritFrom(previous)
    }

    // 生命周期：重置内部状态与大纲清单。
    override fun onStart() {
        InAppPurchaseTracker.setDetail(null)
        // Resets status, mode and the list, but keeps visibility, autoSelecting, pendingOutline
        // and the bound layer.
        started = false
        status.intValue = 0
        mode.intValue = 0
        outlines.value = emptyList()
    }

    // 生命周期：解除大纲图层的监听。
    override fun onStop() {
        attachLayer(null)
    }

    override fun stop() {
        confirmSelection()
    }

    // 切换某个大纲的选中状态，并同步是否仍有选中的大纲。
    fun toggleOutline(outline: DetectionOutline) {
        // With no layer bound this call is skipped, so the checks below read the unchanged flag.
        outlineLayer?.setSelected(outline, !outline.isSelected)
        // autoSelecting tracks whether any outline is selected: deselecting one while true rescans
        // the list, and selecting one while false sets it directly; other combinations leave it
        // alone.
        when (isAutoSelecting()) {
            true -> if (!outline.isSelected) {
                setAutoSelecting(outlines.value.any { it.isSelected })
            }
            false -> if (outline.isSelected) {
                setAutoSelecting(true)
            }
        }

        // 调用日志前临时写入此处读取的上下文值，调用后若未被改动则还原。
        val depth = Logger3.context.depth
        val offset = Logger3.context.offset
        // The state update above always runs; only logging is skipped when the context is
        // disabled.
        if (!Logger3.context.isEnabled) return
        val savedDepth: Int
        val savedOffset: Int
        synchronized(Logger3.context) {
            savedDepth = Logger3.context.depth
            savedOffset = Logger3.context.offset
        }
        Logger3.context.depth = depth
        Logger3.context.offset = offset
        try {
            Logger3.log(outline.isSelected, isAutoSelecting(), getStatus())
        } finally {
            synchronized(Logger3.context) {
                if (Logger3.context.depth == depth && Logger3.context.offset == offset) {
                    Logger3.context.depth = savedDepth
                    Logger3.context.offset = savedOffset
                }
            }
        }
    }

    /**
     * Consumes the outline recorded by the layer listener; a second call returns null until
     * another selection arrives.
     */
    fun takePendingOutline(): DetectionOutline? {
        val outline = pendingOutline
        pendingOutline = null
        return outline
    }

    val callbackHolder = CallbackHolder<Boolean> { }

    val lazyState = AdapterLazyState()

    fun isBusy(): Boolean = busy.value

    private val busy = mutableStateOf(false)

    fun disableAutoSelect(newMode: Int) {
        var targetMode = newMode
        // Repeating the current mode is a no-op, so asking for mode 3 while already in mode 3
        // neither completes nor notifies.
        if (getMode() == targetMode) return
        Logger3.log(targetMode, getMode(), getStatus(), autoSelecting)
        // Either an active selection was just ended or mode 3 was asked for. For example, from
        // mode 0, disableAutoSelect(3) sets COMPLETED and notifies index 0, while
        // disableAutoSelect(-1) with nothing to confirm sets mode -1.
        if (confirmSelection() || targetMode == 3) {
            setStatus(COMPLETED)
            targetMode = 0
        }
        setMode(targetMode)
        delegate.notifyIndexChanged(this, getMode())
    }

    fun exitSelection() {
        // Nothing to end while IDLE; otherwise the hint flag is cleared, any active selection is
        // confirmed, and a new delegate round starts.
        if (status.intValue == IDLE) return
        pending.value = false
        confirmSelection()
        dispatchAutoSelect()
    }

    fun dispatchAutoSelect() {
        // Captured before the delegate runs, so a later status change does not alter the value
        // given to applyState.
        val allowApply = status.intValue == COMPLETED
        callbackHolder.setCallback { isAutoSelecting ->
            applyState(isAutoSelecting, allowApply)
        }
        val bitmap = host.getPreviewIndex(false)
        // The delegate gets the holder's accept rather than the lambda, so its answer reaches
        // whichever callback is current at that time.
        delegate.prepare(this, host, bitmap, callbackHolder::accept)
    }

    // 仅在分析完成后才把操作交给回调处理。
    fun handleAction(code: Int, action: BadgeItem): Boolean {
        if (getStatus() != ANALYZED) return false
        return delegate.checkIntercept(this, code, action)
    }

    /**
     * Layer listener that ignores deselection. A selected outline is stored for takePendingOutline
     * unless busy. When the lazy list shows items, a coroutine on host.fallbackScope scrolls to
     * the outline's index; a missing scope or an outline absent from the list means no scroll.
     * Exceptions are logged, not rethrown.
     */
    private fun onOutlineSelectChange(outline: DetectionOutline) {
        try {
            if (outline.isSelected) {
                if (!isBusy()) {
                    pendingOutline = outline
                }
                if (lazyState.hasVisibleItems()) {
                    val index = outlines.value.indexOf(outline)
                    if (index != -1) {
                        host.fallbackScope?.launch {
                            try {
                                lazyState.animateScrollToCenterItem2(index)
                            } catch (e: Exception) {
                                Logger3.logError(e)
                            }
                        }
                    }
                }
            }
            return
        } catch (e: Exception) {
            Logger3.logError(e)
            return
        }
    }

    fun setBusy(busy: Boolean) {
        this.busy.value = busy
    }

    // 用图层中的选中状态刷新大纲清单，并绑定该图层。
    fun loadOutlines(layer: OutlineLayer?) {
        // A null layer leaves the current list and binding untouched.
        if (layer == null) return
        setBusy(false)
        val list = layer.currentOutlines()
        // Each outline's flag is copied from the layer before publishing, so the list state
        // matches the layer's selection.
        for (index in list.indices) {
            val outline = list[index]
            outline.isSelected = layer.isSelected(outline)
        }
        outlines.value = list
        attachLayer(layer)
    }

    fun attachLayer(layer: OutlineLayer?) {
        // The layer currently held loses the listener when it is replaced, by null or another layer.
        if (outlineLayer !== layer) outlineLayer?.setOnSelectChangeListener(null)
        // Re-attaching the same layer installs the listener again; passing null leaves no layer
        // bound.
        layer?.setOnSelectChangeListener(::onOutlineSelectChange)
        this.outlineLayer = layer
    }

    fun applyState(success: Boolean, completed: Boolean) {
        // 调用日志前临时写入此处读取的上下文值，调用后若未被改动则还原。
        val depth = Logger3.context.depth
        val offset = Logger3.context.offset
        if (Logger3.context.isEnabled) {
            val savedDepth: Int
            val savedOffset: Int
            synchronized(Logger3.context) {
                savedDepth = Logger3.context.depth
                savedOffset = Logger3.context.offset
            }
            Logger3.context.depth = depth
            Logger3.context.offset = offset
            try {
                Logger3.log(success, completed, getMode(), getStatus())
            } finally {
                synchronized(Logger3.context) {
                    if (Logger3.context.depth == depth && Logger3.context.offset == offset) {
                        Logger3.context.depth = savedDepth
                        Logger3.context.offset = savedOffset
                    }
                }
            }
        }

        val layer = outlineLayer
        // Unlike loadOutlines, this publishes the snapshot without recopying selection flags; with
        // no layer the list becomes empty.
        val snapshot = layer?.currentOutlines() ?: emptyList()
        outlines.value = snapshot
        // Selectable with success runs disableAutoSelect(-1) and then sets ANALYZED, and
        // selectable with failure gives ACTIVE. Non-selectable with success runs
        // disableAutoSelect(3) and then sets ANALYZED, and non-selectable with failure gives
        // COMPLETED. setStatus runs last, so it overwrites any COMPLETED set inside
        // disableAutoSelect.
        var nextStatus = ANALYZED
        if (selectable) {
            if (success) {
                disableAutoSelect(-1)
            } else {
                nextStatus = ACTIVE
            }
        } else if (success) {
            disableAutoSelect(3)
        } else {
            nextStatus = COMPLETED
        }
        setStatus(nextStatus)
    }

    // 只在首次启动成功时查询一次提示状态。
    fun updatePendingOnce() {
        if (!autoStartPending) return
        autoStartPending = false
        // The key adds a suffix to label, so a subclass that overrides label queries a different
        // key.
        pending.value = AiConfig.isNewFunction("${label}_3")
    }

    fun prepareAutoSelect() {
        // Only a PREPARING controller requests a result; the delegate answers through
        // startCallbackResult.
        if (status.intValue != PREPARING) return
        delegate.requestResult(this, ::startCallbackResult)
    }

    override fun startCallbackResult(awaitingConfirm: Int) {
        // Positive results activate the controller and mark the run started; -1 (UNSELECTED) keeps
        // PREPARING; zero and other negatives leave status unchanged.
        when {
            awaitingConfirm > 0 -> {
                status.intValue = ACTIVE
                started = true
                updatePendingOnce()
            }

            awaitingConfirm == UNSELECTED -> status.intValue = PREPARING
        }
    }

    /**
     * This is true only for ACTIVE; PREPARING and ANALYZED are not active.
     */
    override fun isActive() = status.intValue == ACTIVE

    fun confirmSelection(): Boolean {
        if (!started) return false
        // True only for a started, ACTIVE controller with a selection; it notifies the delegate
        // once and clears started, so a repeat call returns false.
        return if (status.intValue == ACTIVE && isAutoSelecting()) {
            delegate.notifyEnd(this)
            started = false
            true
        } else {
            false
        }
    }

    fun setVisible(visible: Boolean) {
        this.visible.value = visible
    }
}
