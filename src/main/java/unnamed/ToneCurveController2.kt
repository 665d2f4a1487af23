/*
 * Runs a tone-curve editing session over the image-fix content. attachManager registers this
 * controller as a ToneCurveManager's change listener, then collects the manager's state stream;
 * each state is rendered through a ToneCurveRenderer into a bitmap that drawOverlay paints. Each
 * parameter change pushes the previous parameter onto the undo history and updates Compose-backed
 * flags for curve index, point selection, origin state and enabled state. Confirming either exits
 * when the curve is default, or writes the bitmap back as content and appends a curve operation to
 * ImageFixDelegate.operations. The manager is held only while attachManager's collection runs.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.databinding.FragmentNewImageFixBinding
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.ralbenex.tutorial.TutorialDetailFragment
import unnamed.BitmapUtils.drawMatrixIfAlive

class ToneCurveController2(private val binding2: FragmentNewImageFixBinding) :
    UndoRedoController2<ToneCurveController2>(), PhotoFixView.Listener, EditorCallback {

    private var bitmap: Bitmap? = null

    private var curveManager: ToneCurveManager? = null

    /**
     * Selected curve type, kept in Compose state; it starts at 1, and onInitialized and
     * resetToDefault both set it back to 1.
     */
    private val curveIndex = mutableIntStateOf(1)

    private val loading = mutableStateOf(false)

    private val originState = mutableStateOf(true)

    private val enabled = mutableStateOf(true)

    /**
     * True only when a snapshot exists and is not default; with no manager attached it is false.
     */
    val isInteractive: Boolean get() = curveParams?.isDefault == false

    override fun getSavedKey(): String = "色调曲线"

    fun isInterceptTouch(event: MotionEvent): Boolean {
        return true
    }

    val allowReturnsBack: Boolean = false

    /**
     * Vibrates only on activation; the invalidate lets drawOverlay switch between the rendered
     * bitmap and the unedited content.
     */
    fun onActiveChanged(active: Boolean) {
        if (active) {
            Haptics.vibrate(100L)
        }
        getUndoRedoController().setActive(active)
        binding2.photoFixView.invalidate()
    }

    val isEditable: Boolean get() = acceptsTouch()

    val allowsSaveDraft: Boolean get() = false

    var lineWidth: Int = 0

    /**
     * Ignores density and value and returns lineWidth, which starts at 0.
     */
    override fun scaleDimension(density: Density, value: Int): Int {
        return lineWidth
    }

    override fun handleGesture(event: MotionEvent): Boolean {
        return false
    }

    /**
     * When the undo/redo controller is active, or nothing has been rendered yet, the unedited
     * content is drawn instead of the curve result.
     */
    override fun drawOverlay(canvas: Canvas) {
        val w = bitmap
        if (!getUndoRedoController().isActive() && w != null) {
            w.drawMatrixIfAlive(canvas, getImageFixContent().getTransform(), null)
        } else {
            getImageFixContent().drawContent(canvas)
        }
    }

    override fun showTutorial() {
        getBinding()?.imageFixFragment?.start(
            TutorialDetailFragment.newInstance(
                baseSign = getSavedKey()
            )
        )
    }

    /**
     * Both arguments are ignored; canSave is recomputed from isOriginState.
     */
    fun onEnabledChanged(old: Boolean, new: Boolean) {
        canSave = !isOriginState
    }

    /**
     * Exit is refused while the undo/redo controller is active.
     */
    override fun onExitRequested() {
        if (getUndoRedoController().isActive()) {
            return
        }
        super.onExitRequested()
    }

    /**
     * The rendered bitmap becomes the content before the operation is recorded. Each channel's
     * points are wrapped in a ToneCurveRenderer.Array; with no manager, curveParams is null and a
     * NoParamOperation is recorded instead.
     */
    override fun onUnlocked() {
        TraceLog.trace("ToneCurveController_onConfirm")
        super.onUnlocked()
        bitmap?.let {
            getImageFixContent().setContent(it)
        }
        curveParams?.let {
            ImageFixDelegate.operations += ToneCurveController(
                redPoints = ToneCurveRenderer.Array(it.red),
                greenPoints = ToneCurveRenderer.Array(it.green),
                bluePoints = ToneCurveRenderer.Array(it.blue),
                rgbPoints = ToneCurveRenderer.Array(it.rgb)
            )
            TraceLog.trace("ToneCurveController_onConfirm_add_operation")
        } ?: run {
            ImageFixDelegate.operations += NoParamOperation()
            TraceLog.trace("ToneCurveController_onConfirm_no_parameter")
        }
    }

    /**
     * The fast-click and active checks both reject with false. A default snapshot or a missing
     * manager exits and reports true without calling super.tryUnlock().
     */
    override fun tryUnlock(): Boolean {
        if (BaseActivity.isFastClick()) {
            return false
        }
        TraceLog.start("ToneCurveController_confirm")
        if (getUndoRedoController().isActive()) {
            return false
        }
        return curveManager?.let {
            val b = it.snapshot.isDefault
            if (b) {
                TraceLog.trace("ToneCurveController_confirm_origin_state")
                onExitRequested()
                true
            } else {
                TraceLog.trace("ToneCurveController_confirm_valid_state")
                super.tryUnlock()
            }
        } ?: run {
            TraceLog.trace("ToneCurveController_confirm_no_manager")
            onExitRequested()
            true
        }
    }

    /**
     * Dropping the bitmap and history here means the next session starts with no rendered result
     * and no undo steps.
     */
    override fun onDisplayHide() {
        super.onDisplayHide()
        bitmap = null
        history.clearAll()
        TraceLog.trace("ToneCurveController_onEnd")
    }

    /**
     * The old parameter is pushed, so history holds the state to return to. For example, moving a
     * point away from the default pushes the default parameter and sets isOriginState to false and
     * canSave to true.
     */
    override fun onParameterChanged(oldParameter: ToneCurveParameter, newParameter: ToneCurveParameter) {
        operation(oldParameter)
        isOriginState = newParameter.isDefault
        canSave = !isOriginState
        logger {
            LogUtils.d(
                "ToneCurveController",
                "onChanged: oldParameter: $oldParameter, newParameter: $newParameter, isOriginState: $isOriginState"
            )
        }
        refreshPointState()
    }

    /**
     * Resets every UI flag to its starting value: curve 1, enabled, not loading, no undo, redo or
     * save.
     */
    override fun onInitialized() {
        super.onInitialized()
        isCurveEnabled = true
        currentCurve = 1
        isLoading = false
        canUndo = false
        canRedo = false
        canSave = false
        getUndoRedoController().setActive(false)
    }

    /**
     * The counts are ignored; only the selection flag is re-read.
     */
    override fun onPointCountChanged(activePointCount: Int, maxAllowed: Int, index: Int) {
        refreshPointState()
    }

    val curveParams: ToneCurveParameter?
        get() = curveManager?.snapshot

    var currentCurve: Int
        get() = curveIndex.intValue
        set(value) {
            curveIndex.intValue = value
        }

    // The point-selection flag; its accessors are renamed on the JVM, where the base's isLoading()/setLoading() stand.
    var isLoading: Boolean
        @JvmName("isPointLoading") get() = loading.value
        @JvmName("setPointLoading") set(value) {
            loading.value = value
        }

    var isOriginState: Boolean
        get() = originState.value
        set(value) {
            originState.value = value
        }

    /** Whether the curve differs from its default: the top bar's changed flag (C). */
    var canSave: Boolean
        get() = isFlagC()
        set(value) = setFlagC(value)

    var isCurveEnabled: Boolean
        get() = enabled.value
        set(value) {
            enabled.value = value
        }

    /**
     * The default argument reads the snapshot at call time, so with no manager a
     * DrawProxyHolder(null) is still pushed.
     */
    fun operation(parameter: ToneCurveParameter? = curveManager?.snapshot) {
        pushStep(DrawProxyHolder(parameter))
    }

    /**
     * Suspends for as long as the collection runs. The finally block unregisters the listener and
     * clears the manager on normal end, failure or cancellation, so later manager-dependent calls
     * do nothing.
     */
    suspend fun attachManager(manager: ToneCurveManager) {
        curveManager = manager
        manager.setChangeListener(this)
        try {
            collectOperations(manager)
        } finally {
            manager.setChangeListener(null)
            curveManager = null
        }
    }

    /**
     * The filter and renderer live for a single collection, and use closes the renderer when it
     * ends or throws. A null process result keeps the previous bitmap and skips the redraw.
     */
    private suspend fun collectOperations(manager: ToneCurveManager) {
        val gpu = ToneCurveFilter()
        ToneCurveRenderer(
            getImageFixContent().displayContent,
            gpu
        ).use { tool ->
            manager.observeState().collect { operation ->
                val result = tool.process(operation)
                logger {
                    LogUtils.d(
                        "ToneCurveController",
                        "handle operation: $operation, result: ${result != null}",
                        gpu.isOriginal
                    )
                }
                result?.let {
                    bitmap = it
                    invalidate()
                }
            }
        }
    }

    fun refreshPointState() {
        // False when no manager is attached.
        isLoading = curveManager?.isPointSelected() ?: false
    }

    fun resetCurve() {
        curveManager?.tryCommit()
        invalidate()
    }

    /**
     * Ignored while the undo/redo controller is active; choosing a curve also re-enables it.
     */
    fun onCurveChanged(curve: Int) {
        if (!getUndoRedoController().isActive()) {
            currentCurve = curve
            isCurveEnabled = true
            curveManager?.setCurveType(curve)
            refreshPointState()
        }
    }

    /**
     * Does nothing while active or already at origin. Otherwise it clears the snapshot, returns to
     * curve type 1 and selects point 0.
     */
    fun resetToDefault() {
        if (getUndoRedoController().isActive()) {
            return
        }
        if (isOriginState) {
            return
        }
        curveManager?.apply {
            applySnapshot(null, true)
            setCurveType(1)
        }
        currentCurve = 1
        curveManager?.selectPoint(0)
    }

    /**
     * A null parameter is still handed to applySnapshot, but the curve index and flags stay as
     * they are; point state is refreshed either way.
     */
    fun restore(parameter: ToneCurveParameter?) {
        curveManager?.applySnapshot(parameter)
        if (parameter != null) {
            currentCurve = parameter.activeCurveType
            isOriginState = parameter.isDefault
            canSave = !isOriginState
        }
        refreshPointState()
    }

    /**
     * Ignored while the undo/redo controller is active.
     */
    fun toggleEnabled() {
        if (!getUndoRedoController().isActive()) {
            isCurveEnabled = !isCurveEnabled
        }
    }
}
