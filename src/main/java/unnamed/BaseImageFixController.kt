/*
 * Base class for one image-fix tool: it holds the shared content and view binding, tracks the
 * processing, pause, gesture and touch flags, and runs the unlock-and-close flow. initialize must
 * run first, because it sets the content and binding that activityScope, getActivity and
 * invalidate read. It then starts a background lookup of the saved flag, posts display event 2021,
 * keeps an editable copy of the displayed bitmap and marks the controller ready. tryUnlock and
 * onExitRequested both end in finishDisplay, which posts event 2022, hides the navigator and
 * clears ready. Subclasses fill in the open hooks and the abstract drawing, gesture and saved-key
 * members.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.util.Log
import android.view.MotionEvent
import androidx.annotation.IntRange
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.newphotofix.ImageFixActivity
import com.ralbenex.newphotofix.databinding.FragmentNewImageFixBinding
import com.ralbenex.newphotofix.events.FixMainEvent
import com.ralbenex.newphotofix.events.ViewDisplayEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.pow
import kotlin.math.sqrt

abstract class BaseImageFixController : ControllerInterface, ToggleStateHolder() {

    /**
     * Set by initialize or setImageFixContent; because it is lateinit, reading it before either
     * call throws.
     */
    private lateinit var imageFixContent: ImageFixContent

    /**
     * Nullable so setBinding(null) can detach it; getActivity and getContext then return null and
     * activityScope throws.
     */
    private var binding: FragmentNewImageFixBinding? = null

    /**
     * True from the end of initialize until finishDisplay.
     */
    private var ready = false
    /**
     * Set by consumeEvent and cleared by onTouchReset.
     */
    private var eventConsumed = false
    /**
     * Filled in later by SavedFlagLoader on a background coroutine, so it can still be false right
     * after initialize returns.
     */
    private var hasSavedState = false

    private var processing = false
    private var paused = false
    /**
     * Raised by beginScale or beginPan and lowered by the matching end call; while either flag is
     * set, canTransform returns false.
     */
    private var scaling = false
    private var panning = false
    private var touchEnabled = true

    private val marginPx = DensityUtils.dpToPx(3.5f)

    /**
     * These are Compose state, so composables that read isLoading or isBusy recompose when the
     * values change.
     */
    private val loadingState = mutableStateOf(false)
    private val busyState = mutableStateOf(false)

    /**
     * Backs tempSavedOriginBitmap; initialize sets its key and bitmap together, while saveTempName
     * changes only the key.
     */
    private val tempBitmapDelegate = BitmapCacheProperty<BaseImageFixController, Bitmap>(null)
    var tempSavedOriginBitmap: Bitmap? by tempBitmapDelegate

    /**
     * Reused buffer for Matrix.getValues; each getMatrixValue call overwrites all nine entries.
     */
    private val matrixValues = FloatArray(9)

    open fun initialize(
        content: ImageFixContent,
        binding: FragmentNewImageFixBinding
    ) {
        this.imageFixContent = content
        this.binding = binding

        // Runs off the main thread and depends on binding already being set, because activityScope
        // reads it.
        activityScope.launch(Dispatchers.IO) {
            SavedFlagLoader(binding, this@BaseImageFixController).load()
        }

        LiveEventBus.get(ViewDisplayEvent::class.java).post(
            ViewDisplayEvent(2021)
        )

        // Stores a mutable ARGB_8888 copy, so later edits to the displayed bitmap leave this saved
        // original unchanged.
        tempBitmapDelegate.setKeyAndBitmap(
            getImageFixContent().getCacheKeyOrNull(),
            getImageFixContent().displayContent.copy(Bitmap.Config.ARGB_8888, true)
        )

        setProcessing(false)
        paused = false
        ready = true
        onInitialized()
    }

    // Lifecycle scope of the hosting ImageFixActivity; throws if there is none
    val activityScope: LifecycleCoroutineScope
        get() {
            // Throws when no binding is attached or its root has no context.
            val context = binding?.root?.context ?: throw NullPointerException()
            // A direct Activity that is not an ImageFixActivity gives null here; any other context
            // is unwrapped until an ImageFixActivity appears.
            val activity = when (context) {
                is Activity -> context as? ImageFixActivity
                else -> generateSequence(context, BaseContextUnwrapper).filter(IsImageFixActivityFilter).firstOrNull() as? ImageFixActivity
            }
            // Throws when no ImageFixActivity was found.
            return activity!!.lifecycleScope
        }

    open fun onInitialized() {}

    open fun onReset() {}

    open fun tryUnlock(): Boolean {
        // A paused controller refuses to unlock and does nothing else.
        if (paused) return false

        LicenseChecker.builder.submit()
        // While processing, this clears the pause flag; if checkUnlockByTypeNoActivity returns
        // true, the rest goes to a coroutine and the method returns false at once.
        if (isProcessing()) {
            paused = false
            if (UnlockHelper.checkUnlockByTypeNoActivity(getUnlockId(), false)) {
                activityScope.launch {
                    val ids = getPendingIds()
                    // With no pending ids the plain suspend check runs; a subclass that returns
                    // ids from getPendingIds gets the id-based check instead.
                    val result = if (ids == null) {
                        UnlockHelper.checkUnlockSuspend(getUnlockId())
                    } else {
                        UnlockHelper.checkUnlockWithIds(getUnlockId(), ids)
                    }
                    // The closing steps run only when the suspend check returns false.
                    if (!result) {
                        unlockSuspendStep()
                        onUnlocked()
                        LiveEventBus.get(FixMainEvent::class.java).post(FixMainEvent(2027))
                        finishDisplay()
                    }
                }
                return false
            }
        }

        // Direct path: records the unlock, dismisses prompts, calls onUnlocked, posts event 2027,
        // closes the display and returns true.
        UnlockHelper.recordUnlock(getUnlockId())
        UnlockHelper.dismissAll()
        onUnlocked()
        LiveEventBus.get(FixMainEvent::class.java).post(FixMainEvent(2027))
        finishDisplay()
        return true
    }

    fun finishDisplay() {
        LiveEventBus.get(ViewDisplayEvent::class.java).post(ViewDisplayEvent(2022))
        ActivityNavigator2.navigator.hide(getActivity())
        onDisplayHide()
        // Cleared last, after the subclass hook, so isReady is still true inside onDisplayHide.
        ready = false
    }

    open fun onDisplayHide() {}

    open fun onDetached() {}

    open fun getPendingIds(): IntArray? = null

    open fun onUnlocked() {}

    /** Help button of the top bar: each tool opens its own tutorial page. */
    open fun showTutorial() {}

    /**
     * Used by the coroutine path of tryUnlock; does the same record-and-dismiss calls as the
     * direct path.
     */
    open suspend fun unlockSuspendStep() {
        UnlockHelper.recordUnlock(getUnlockId())
        UnlockHelper.dismissAll()
    }

    open suspend fun awaitEmptySuspend() {}

    /** Runs after a step is emitted or redone (the undo history's counterpart of awaitEmptySuspend). */
    open suspend fun runEmptySuspend() {}

    open suspend fun awaitReady() {}

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun recycleTempBitmap() {
        // The bitmap is read once through the delegate and the property is then nulled, so
        // getSavedOriginBitmap never returns the recycled bitmap.
        val bitmap = tempSavedOriginBitmap
        if (bitmap != null) {
            bitmap.recycle()
        }
        tempSavedOriginBitmap = null
    }

    fun setBinding(binding: FragmentNewImageFixBinding?) {
        this.binding = binding
    }

    open fun onExitRequested() {
        LiveEventBus.get(FixMainEvent::class.java).post(FixMainEvent(2028))
        finishDisplay()
    }

    fun handleUnlockRequest() {
        val state = getUnlockState()
        // getUnlockState is used as it is, except that -1 becomes 1 when
        // checkUnlockByTypeNoActivity returns false; -1 then shows the prompt, 1 hides it, and any
        // other value does nothing.
        val hasUnlock = if (state == -1 && !UnlockHelper.checkUnlockByTypeNoActivity(getUnlockId(), false)) {
            1
        } else {
            state
        }
        when (hasUnlock) {
            -1 -> showUnlockPrompt()
            1 -> hideUnlockPrompt()
        }
    }

    fun setLoading(loading: Boolean) {
        loadingState.value = loading
    }

    open fun setImageFixContent(content: ImageFixContent) {
        imageFixContent = content
    }

    open fun onTouchReset(event: MotionEvent) {
        this.eventConsumed = false
    }

    open fun handleTouchEvent(event: MotionEvent) {
        consumeEvent()
    }

    /**
     * Copies all nine matrix values into the shared buffer and returns the one at index, which is
     * one of the Matrix.M* constants.
     */
    fun getMatrixValue(matrix: Matrix, @IntRange(from = 0, to = 9) index: Int): Float {
        matrix.getValues(matrixValues)
        return matrixValues[index]
    }

    fun getTranslation(matrix: Matrix): PointF = PointF(
        getMatrixValue(matrix, Matrix.MTRANS_X),
        getMatrixValue(matrix, Matrix.MTRANS_Y)
    )

    /**
     * Length of the matrix's first column, so rotation does not change it: scale 2 rotated 30
     * degrees gives MSCALE_X about 1.732 and MSKEW_Y 1, and sqrt(3 + 1) = 2.
     */
    fun getScaleX(matrix: Matrix): Float = sqrt(
        getMatrixValue(matrix, Matrix.MSCALE_X).toDouble().pow(2.0)
            + getMatrixValue(matrix, Matrix.MSKEW_Y).toDouble().pow(2.0)
    ).toFloat()

    /**
     * Same measure for the second column, built from MSCALE_Y and MSKEW_X.
     */
    fun getScaleY(matrix: Matrix): Float = sqrt(
        getMatrixValue(matrix, Matrix.MSCALE_Y).toDouble().pow(2.0)
            + getMatrixValue(matrix, Matrix.MSKEW_X).toDouble().pow(2.0)
    ).toFloat()

    open fun canTransform(
        x: Int,
        y: Int,
        sourceBounds: IntRect,
        canvasBounds: IntRect
    ): Boolean {
        // The base class ignores position and bounds and only blocks a new transform while a pan
        // or scale is in progress.
        return !scaling && !panning
    }

    open fun beginPan(x: IntSize, y: IntSize) {
        panning = true
    }

    open fun beginScale(x: IntSize, y: IntSize) {
        scaling = true
    }

    open fun endPan(x: IntSize, y: IntSize) {
        panning = false
    }

    open fun endScale(x: IntSize, y: IntSize) {
        scaling = false
    }

    open fun isGestureEnabled(): Boolean = true

    open fun isProcessing(): Boolean = processing
    open fun setProcessing(value: Boolean) {
        processing = value
    }

    fun getActivity(): Activity? {
        val localBinding = binding ?: return null
        val fragment = localBinding.imageFixFragment
        // A fragment without an activity returns null here and skips the context walk below.
        if (fragment != null) {
            return fragment.activity ?: run {
                Log.w("BaseController", "getActivity: fragment exist but activity is null")
                null
            }
        }
        Log.w("BaseController", "getActivity: dataBinding exist but fragment is null")

        val context = localBinding.root.context ?: return null
        // Walks wrapper contexts until an Activity; the unwrapper ends the sequence right after
        // the first Activity.
        return when (context) {
            is Activity -> context
            else -> generateSequence(context, ActivityContextUnwrapper).filter(IsActivityFilter).firstOrNull() as? Activity
        }
    }

    fun getContext(): Context? = binding?.root?.context

    fun getBinding(): FragmentNewImageFixBinding? = binding

    fun getImageFixContent(): ImageFixContent = imageFixContent

    fun saveTempName(name: String?) {
        tempBitmapDelegate.setKey(name)
    }

    open fun getUnlockId(): Int = 9

    open fun allowsZoom(): Boolean = false

    open fun allowsPan(): Boolean = false

    fun getMarginPx(): Int = marginPx

    fun setEventConsumed(consumed: Boolean) {
        eventConsumed = consumed
    }

    abstract fun getSavedKey(): String

    open fun onSelectionChanged(id: Int?) {}

    fun isReady(): Boolean = ready

    fun isBusy(): Boolean = busyState.value

    fun isPaused(): Boolean = paused

    /** False stops the page handing touches to this controller; they then only pan and zoom the picture. */
    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun acceptsTouch(): Boolean = touchEnabled

    fun isScaling(): Boolean = scaling

    fun isPanning(): Boolean = panning

    fun isLoading(): Boolean = loadingState.value

    fun invalidate() {
        imageFixContent.invalidate()
    }

    abstract fun drawOverlay(canvas: Canvas)

    fun getSavedOriginBitmap(): Bitmap? = tempSavedOriginBitmap

    fun getTempFileName(): String? = tempBitmapDelegate.getValidKey()

    fun isEventConsumed(): Boolean = eventConsumed

    fun hasSavedState(): Boolean = hasSavedState

    fun setHasSavedState(value: Boolean) {
        hasSavedState = value
    }

    open fun scaleDimension(density: Density, value: Int): Int = value

    /**
     * Only sets the flag; it stays set until onTouchReset clears it.
     */
    open fun consumeEvent() {
        if (!isEventConsumed()) {
            eventConsumed = true
        }
    }

    abstract fun handleGesture(event: MotionEvent): Boolean

    fun setBusy(busy: Boolean) {
        busyState.value = busy
    }

    /**
     * Returns 0 by default, so handleUnlockRequest neither shows nor hides the prompt unless a
     * subclass returns -1 or 1.
     */
    override fun getUnlockState(): Int = 0

    override fun showUnlockPrompt() {
        // A state of 1 skips showing, and a state of -1 skips hiding below.
        if (getUnlockState() == 1) return
        ActivityNavigator2.navigator.show(getActivity())
    }

    override fun hideUnlockPrompt() {
        if (getUnlockState() == -1) return
        ActivityNavigator2.navigator.hide(getActivity())
    }
}
