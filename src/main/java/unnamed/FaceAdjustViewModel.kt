/*
 * Holds the per-face warp adjustment state behind a Compose screen and keeps the weight store, the
 * UI and the render listener in step. Face detections and selection changes come in through
 * onFacesDetected and the session's selection listener, and weight edits go through setValue or
 * setParamValue into valueCache. After each change, the per-key callbacks and the selected param's
 * currentValue are refreshed, revision is bumped, and listener is asked to start when faces are
 * present. Compose watches revision through rememberParamLimitState, and getStyle builds render
 * parameters from the weights of the selected face indices.
 */
package unnamed

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.collection.MutableScatterMap
import androidx.collection.MutableScatterSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.snapshotFlow
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.unlock.UnlockHelper
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlin.time.Duration.Companion.milliseconds

/**
 * The FlowPreview opt-in covers the debounce operator used in rememberParamLimitState.
 */
@OptIn(FlowPreview::class)
class FaceAdjustmentState(
    private val callback: RefreshListener?,
) : FaceListener, ItemContainer, StyleProvider, ImageTransform {

    companion object {
        @Deprecated("Debounce interval of the param limit state")
        const val DEBOUNCE_MILLIS = 150L
    }

    private val paramGroups = FaceAdjustmentConfig()

    private val valueCache = WeightStore()

    /**
     * Params that have already had their first-selection default handled. Nothing here removes
     * entries, so the default of 25 is tried at most once per paramString for the life of this
     * object.
     */
    private val changedKeys = MutableScatterSet<String>()

    private var listener: ScreenCallbacks? = null
    /**
     * One callback per paramString; registering the same key again replaces the earlier callback.
     */
    private val listeners = MutableScatterMap<String, (Float) -> Unit>()

    private val selectedIndex = mutableIntStateOf(0)
    /**
     * Must come after selectedIndex, because getParamsForIndex reads it as its default argument.
     * first() throws if group 0 has no params.
     */
    private val selectedParam = mutableStateOf(getParamsForIndex().first())
    private val currentValue = mutableFloatStateOf(0f)
    /**
     * Only rememberParamLimitState reads this counter, so any change that can affect the limit
     * state must bump it.
     */
    private val revision = mutableIntStateOf(0)

    private val session = SelectionState()
        .withListener(
            object : SelectionState.SelectionListener {
                // A current id of -1 clears the active face, so listeners and currentValue are
                // refreshed with no face selected.
                override fun onSelectionEnded(selection: SelectionState) {
                    valueCache.setCurrentId(-1)
                    notifyAllListeners()
                    incrementRevision()
                    listener?.onStop()
                }

                override fun onSelectionStarted(selection: SelectionState) {
                    val first = selection.getCurrent()
                    valueCache.setCurrentId(first?.faceIndex ?: -1)
                    notifyAllListeners()
                    incrementRevision()
                    listener?.onBind(this@FaceAdjustmentState)
                }
            }
        )

    /**
     * Computed on first use and then reused, so the once/continuous sets reflect paramGroups at
     * that moment.
     */
    private val derivedSetsValue by lazy {
        buildDerivedSets()
    }

    override fun getCurrent(): FuFace? {
        return session.getCurrent()
    }

    override fun getItems(): List<FuFace> {
        return session.getItems()
    }

    override fun addItem(item: FuFace) {
        // Re-adding the face that is already current returns early, which skips a redundant notify
        // and revision bump.
        if (item.faceIndex == valueCache.getCurrentId()) {
            return
        }
        session.addItem(item)
        valueCache.setCurrentId(item.faceIndex)
        notifyAllListeners()
        incrementRevision()
    }

    override fun onFacesDetected(items: List<FuFace>) {
        session.onFacesDetected(items)
        incrementRevision()

        // No faces leads to the refresh callback and onRelease. Faces whose selected ids already
        // carry a weight lead to a render request. Faces with no weights only get the revision
        // bump.
        when {
            items.isEmpty() -> {
                callback?.onRefresh()
                listener?.onRelease()
            }

            allFlagsSet() -> {
                requestRefresh()
            }
        }
    }

    private fun incrementRevision() {
        revision.intValue = revision.intValue + 1
    }

    private fun requestRefresh() {
        if (!session.isItemsEmpty()) {
            listener?.onStart()
        }
    }

    override fun apply(snapshot: FaceAdjustmentParamSnapshot): FaceAdjustmentParamSnapshot {
        val targetKey = snapshot.param
        // The backup is taken before applySnapshot, so it holds the prior values. A caller can
        // pass it back to apply to restore them.
        val backup = valueCache.snapshot(targetKey)

        valueCache.applySnapshot(snapshot)

        if (targetKey != null) {
            notifyValueChanged(targetKey)
        } else {
            notifyAllListeners()
        }
        incrementRevision()

        requestRefresh()

        return backup
    }

    /**
     * Runs block, then notifies only key, or every listener when key is null. Pass triggerRefresh
     * = false to update the UI without asking listener to start.
     */
    fun updateAndNotify(key: String? = null, triggerRefresh: Boolean = true, block: () -> Unit) {
        block()
        if (key != null) {
            notifyValueChanged(key)
        } else {
            notifyAllListeners()
        }
        incrementRevision()
        if (triggerRefresh) {
            requestRefresh()
        }
    }

    fun getParamsForIndex(index: Int = selectedIndex.intValue): List<FaceWarpParamOption> {
        return paramGroups.getItems(index)
    }

    /**
     * Sorts every param in every category by limitInt: 2 goes into the once set and 1 into the
     * continuous set. Params with any other limitInt are left out, so they never count toward the
     * limit state.
     */
    private fun buildDerivedSets(): UnlockParams {
        val once = mutableSetOf<String>()
        val continuous = mutableSetOf<String>()
        for (category in getGroups()) {
            for (param in getParamsForIndex(category.id)) {
                when (param.limitInt) {
                    2 -> once.add(param.paramString)
                    1 -> continuous.add(param.paramString)
                }
            }
        }
        return UnlockParams(once, continuous)
    }

    fun getDerivedSets(): UnlockParams {
        return derivedSetsValue
    }

    override fun getStyle(): FaceWarpRenderParam2 {
        return FaceWarpRenderParam2(valueCache.getWeightGroups(getSelectedIds()))
    }

    fun getSelectedIds(): List<Int> {
        val sessionItems = session.getItems()

        return when {
            sessionItems.isEmpty() -> emptyList()
            sessionItems.size == 1 -> listOf(sessionItems.first().faceIndex)
            else -> sessionItems.map { it.faceIndex }
        }
    }

    fun setSelectedIndex(index: Int) {
        if (index == selectedIndex.intValue) {
            return
        }
        selectedIndex.intValue = index
        val params = getParamsForIndex(index)
        // If the new group is empty, selectedParam stays on a param from the previous group.
        if (params.isNotEmpty()) {
            selectedParam.value = params.first()
            syncCurrentValue(adjust = false)
        }
    }

    fun setValue(value: Float) {
        // The value is clamped before it is compared, so repeated drags past the maximum clamp to
        // the same value and stop here.
        val limited = getSelectedParam().clampToRange(value)
        if (limited == currentValue.floatValue) {
            return
        }
        currentValue.floatValue = limited
        syncCurrentValue(adjust = true)
    }

    fun selectParam(param: FaceWarpParamOption) {
        if (param == selectedParam.value) {
            return
        }
        selectedParam.value = param

        // A limited param gets a default weight the first time it is selected
        if (changedKeys.add(param.paramString)) {
            if (param.limitInt == 2 || param.limitInt == 1) {
                trackChange(param.paramString) {
                    setParamValue(param, 25f)
                }
            }
        }

        syncCurrentValue(adjust = false)
    }

    fun resetValue() {
        if (session.isEmptyAndLoaded()) {
            return
        }
        // Opens a pending change for the selected param. commitValue later closes it with
        // takePending and reports any result to onEvent.
        valueCache.setPending(selectedParam.value.paramString)
    }

    fun commitValue() {
        val changed = valueCache.takePending(selectedParam.value.paramString)
        if (changed != null) {
            listener?.onEvent(changed)
        }
        if (session.isEmptyAndLoaded()) {
            callback?.onRefresh()
        }
    }

    fun readValue(param: FaceWarpParamOption): Float {
        return valueCache.getCurrentWeight(param.paramString)
    }

    /**
     * With adjust = true, currentValue is written into the store. With adjust = false, the stored
     * weight is read back into currentValue.
     */
    fun syncCurrentValue(adjust: Boolean) {
        if (adjust) {
            setParamValue(selectedParam.value, currentValue.floatValue)
            return
        }
        currentValue.floatValue = readValue(selectedParam.value)
    }

    fun getCurrentValue(): Float {
        return currentValue.floatValue
    }

    fun finishSession() {
        session.toggleSelection()
    }

    fun getGroups(): List<FaceAdjustmentItem> {
        return paramGroups.getCategories()
    }

    fun isSessionDirty(): Boolean {
        return session.canToggle()
    }

    fun isSessionReady(): Boolean {
        return session.hasMultipleItems()
    }

    fun getSelectedIndex(): Int {
        return selectedIndex.intValue
    }

    fun isDirty(): Boolean {
        return session.isLoaded
    }

    fun getSelectedParam(): FaceWarpParamOption {
        return selectedParam.value
    }

    fun hasHistory(): Boolean {
        return session.isSelectionMode()
    }

    fun isLimitedByCount(): Boolean {
        return when (computeLimitState()) {
            // State 1 depends on how many free uses remain, state 2 is always limited, and state 0
            // never is.
            1 -> UnlockHelper.remainingFreeCount(0) > 0
            2 -> true
            else -> false
        }
    }

    fun isLimitedByAccess(): Boolean {
        return when (computeLimitState()) {
            1 -> (UnlockHelper.remainingFreeCount(0) > 0)
            2 -> true
            else -> false
        }
    }

    fun notifyAllListeners() {
        // currentValue is refreshed first, so the selected param's UI matches the store before the
        // callbacks run.
        syncCurrentValue(false)
        listeners.forEach { key, cb ->
            cb.invoke(valueCache.getCurrentWeight(key))
        }
    }

    fun notifyValueChanged(key: String) {
        val value = valueCache.getCurrentWeight(key)
        listeners[key]?.invoke(value)
        if (getSelectedParam().paramString == key) {
            currentValue.floatValue = value
        }
    }

    fun registerListener(key: String, cb: (Float) -> Unit) {
        listeners[key] = cb
        // The callback fires at once with the stored weight, so a newly registered control starts
        // in sync.
        cb.invoke(valueCache.getCurrentWeight(key))
    }

    fun unregisterListener(key: String) {
        listeners.remove(key)
    }

    @Composable
    fun rememberParamLimitState(): State<Int> {
        // Keyed on this and seeded with a synchronous computeLimitState call. Bursts of revision
        // bumps, such as a slider drag, are collapsed into one recomputation 150 ms after the last
        // bump.
        return produceState(
            computeLimitState(),
            this
        ) {
            @Suppress("DEPRECATION")
            snapshotFlow { revision.intValue }
                .debounce(DEBOUNCE_MILLIS.milliseconds)
                .map { computeLimitState() }
                .distinctUntilChanged()
                .collect {
                    value = it
                }
        }
    }

    fun setListener(listener: ScreenCallbacks) {
        this.listener = listener
    }

    fun setParamValue(param: FaceWarpParamOption, value: Float) {
        // Clamped here as well, because callers like applyCurrentValue and selectParam write
        // values directly without going through setValue.
        val finalV = param.clampToRange(value)
        val paramString = param.paramString
        valueCache.setWeight(param.paramString, finalV)

        notifyValueChanged(paramString)

        incrementRevision()

        requestRefresh()
    }

    fun computeLimitState(): Int {
        // When neither set has entries, the result is 0 without asking ComposeStates to resolve
        // anything.
        return if (getDerivedSets().isUnlockEmpty()) {
            0
        } else {
            ComposeStates.resolveLimitType(valueCache, getSelectedIds(), getDerivedSets())
        }
    }

    fun allFlagsSet(): Boolean {
        return valueCache.hasAnyWeight(getSelectedIds())
    }

    fun applyCurrentValue() {
        val param = selectedParam.value

        // When the session is empty and loaded, the value is zeroed without a pending record, so
        // no onEvent is fired.
        if (session.isEmptyAndLoaded()) {
            setParamValue(param, 0f)
            return
        }

        val key = param.paramString

        if (session.isEmptyAndLoaded()) {
            return
        }
        // Setting the value to 0 inside a pending window lets the store report the change through
        // onEvent.
        valueCache.setPending(key)
        setParamValue(param, 0f)
        val changed = valueCache.takePending(key)

        if (changed != null) {
            listener?.onEvent(changed)
        }
    }

    fun trackChange(key: String, block: () -> Unit) {
        // When the session is empty and loaded, block is not run at all.
        if (session.isEmptyAndLoaded()) {
            return
        }
        valueCache.setPending(key)
        block()
        val changed = valueCache.takePending(key)
        if (changed != null) {
            listener?.onEvent(changed)
        }
    }

    suspend fun showUnlockDialog(activity: Activity?) {
        // Returns early for a missing or non-ComponentActivity host and for VIP users.
        val act = activity as? ComponentActivity ?: return
        if (VipManager.getInstance().isVip()) {
            return
        }

        InAppPurchaseTracker.setDetail("立即体验")

        // The finally block clears the tracker detail even when the dialog throws or the coroutine
        // is cancelled.
        try {
            val helper = UnlockHelper.getInstance()
            helper.awaitUnlockDialog(act)
        } finally {
            InAppPurchaseTracker.setDetail(null)
        }
    }
}
