/*
 * A scene for choosing an optimization type and a 0–100 strength, feeding both to a PhotoOptimizer
 * and recording the changes as undo steps. Type and strength live in Compose state, and the apply
 * flag is derived from the type being nonzero. The source bitmap and its cache key are captured on
 * first use and cleared, together with the optimizer, in onDisplayHide. The optimizer sends
 * results back through saveResult, which writes them into the image content. Applying goes through
 * tryUnlock, and a successful unlock appends an OptimizationOperation holding the current state.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.ui.PhotoFixView
import kotlin.math.roundToInt

class OptimizationScene(val lifecycleOwner: LifecycleOwner) : StatefulFragment(), PhotoFixView.Listener,
    PhotoOptimizer.Callback,
    ViewLifecycle<OptimizationScene> {
    /**
     * Created on demand by getOptimizer; released and set to null in onDisplayHide.
     */
    private var optimizer: PhotoOptimizer? = null
    private var cacheKey: String? = null
    /**
     * Set together with cacheKey in getSourceBitmap, and used by onExitRequested to save the
     * content under that key.
     */
    private var bitmap: Bitmap? = null
    private val stateHolder = lazy {
        UndoRedoController(this)
    }

    private val typeState = mutableIntStateOf(0)
    /**
     * Type 0 means no optimization is chosen; the value recomputes whenever typeState changes.
     */
    private val canApplyState = derivedStateOf { getCurrentType() != 0 }
    private val strengthState = mutableFloatStateOf(100f)
    /**
     * initialValue reads strengthState, so strengthState must stay declared above this property or
     * it would still be null here.
     */
    private val sliderState: PainterSliderState = createSliderState(
        valueRange = 0f..100f,
        mappedRange = 0f..100f,
        initialValue = getStrength()
    ).apply {
        enabled = true
        // state before the slide starts; published as an undo step if the slide changed it
        var param: PhotoOptimizer.OptimizationParameter =
            PhotoOptimizer.OptimizationParameter(0, 0F)
        addResetListener {
            param = this@OptimizationScene.getState()
        }
        // An undo step is committed only if the state differs (by !=) from the snapshot taken when
        // the slide began.
        addDragEndListener {
            val p = this@OptimizationScene.getState()
            if (p != param) {
                publishState(param)
            }
        }
    }


    override fun getSavedKey(): String {
        return "优化"
    }

    /**
     * Depends only on the type; a strength of 0 still counts as applied here.
     */
    override fun isItemApplied(): Boolean = canApply()

    /** Applies through the confirm path, so the unlock check stays in force. */
    override fun applyItem() {
        tryUnlock()
    }

    fun onPaintStart() {

    }

    override fun isTouchEnabled(): Boolean {
        // Picks the PhotoFixView.Listener implementation out of the inherited ones.
        return super<PhotoFixView.Listener>.isTouchEnabled()
    }

    fun onPaintEnd() {
    }

    @Stable
    fun isBrushVisible(): Boolean {
        return false
    }

    /**
     * Consumes every gesture without acting on it.
     */
    override fun handleGesture(event: MotionEvent): Boolean {
        return true
    }

    override fun onReset() {
        super.onReset()
        setType(0)
        setStrength(100F)
    }

    override fun onUnlocked() {
        super.onUnlocked()
        ImageFixDelegate.operations.add(OptimizationOperation(getState()))
    }

    override fun onDisplayHide() {
        super.onDisplayHide()
        bitmap = null
        cacheKey = null
        optimizer?.release()
        optimizer = null
        // Clears the undo history so no steps outlive the released optimizer and the dropped
        // bitmap.
        getUndoRedoController().resetHistory(false)
    }

    override fun tryUnlock(): Boolean {
        // Rounded strength 0 or type 0 leaves without applying; e.g. a strength of 0.4 rounds to 0
        // and exits, while 0.5 rounds to 1 and proceeds.
        return if (getStrength().roundToInt() == 0 || getCurrentType() == 0) {
            onExitRequested()
            false
        } else {
            super.tryUnlock()
        }
    }

    override fun onExitRequested() {
        // The cached bitmap is saved under its key only if it is still live.
        bitmap?.let {
            if (!it.isRecycled) {
                getImageFixContent().saveContent(cacheKey, it)
            }
        }
        super.onExitRequested()
    }

    fun isPainting(): Boolean {
        return false
    }

    override fun getSourceBitmap(): Bitmap {
        // The first call caches the display content and the current cache key, and later calls
        // return that bitmap until onDisplayHide clears it.
        return bitmap ?: getImageFixContent().displayContent.apply {
            bitmap = this
            cacheKey = getImageFixContent().getCacheKey()
        }
    }

    override fun drawOverlay(canvas: Canvas) {
        // The cached bitmap is drawn only while the undo controller is active and the bitmap is
        // unrecycled; otherwise drawing is left to the content.
        if (getUndoRedoController().isActive() && (bitmap?.let { !it.isRecycled } == true)) {
            canvas.drawBitmap(bitmap!!, getImageFixContent().getTransform(), null)
        } else {
            getImageFixContent().drawContent(canvas)
        }
    }

    /**
     * Falls back to the application context when getContext returns null.
     */
    fun getOptimizer() =
        optimizer ?: PhotoOptimizer(
            getContext() ?: AppUtils.getApplication(),
            lifecycleOwner, this
        ).also {
            optimizer = it
        }

    fun getSlider() = sliderState
    fun getStrength() = strengthState.floatValue
    fun setStrength(value: Float) {
        strengthState.floatValue = value
    }

    fun getCurrentType() = typeState.intValue
    fun setType(value: Int) {
        typeState.intValue = value
    }

    fun canApply() = canApplyState.value

    override fun getUndoRedoController(): UndoRedoController<OptimizationScene> {
        return stateHolder.value
    }


    override fun getStore(name: String): KeyedStore<OptimizationScene> {
        return super<ViewLifecycle>.getStore(name)
    }

    fun getState() = PhotoOptimizer.OptimizationParameter(getCurrentType(), getStrength())

    /**
     * Updates the UI state and passes the full parameter to the optimizer without committing an
     * undo step.
     */
    fun applyState(value: PhotoOptimizer.OptimizationParameter) {
        setType(value.type)
        setStrength(value.strength)
        getOptimizer().setParameter(value)
    }

    private fun publishCurrentState() {
        publishState(getState())
    }

    fun publishState(state: PhotoOptimizer.OptimizationParameter) {
        getUndoRedoController().commitState(OptimizationStateRecord(state))
    }

    /**
     * Picking the current type again does nothing; otherwise the old state is committed first, so
     * undo returns to it, and strength resets to 100.
     */
    fun changeType(type: Int) {
        if (type == getCurrentType()) {
            return
        }
        publishCurrentState()
        setType(type)
        setStrength(100F)
        getOptimizer().updateParameterValue(type, getStrength())
    }

    /**
     * Commits no undo step itself; the slider's drag-end listener does that once the slide
     * finishes.
     */
    fun changeStrength(strength: Float) {
        setStrength(strength)
        getOptimizer().updateParameterValue(getCurrentType(), getStrength())
    }

    override fun saveResult(
        param: PhotoOptimizer.OptimizationParameter,
        result: Bitmap
    ) {
        // The flag is set only when the rounded strength is nonzero, e.g. 0.3 gives false.
        setFlagC(param.strength.roundToInt() != 0)
        // applies the logger settings for this call and restores them afterwards unless changed meanwhile
        val handler = Logger3.getState()
        val repeatCount = handler.getStackOffset()
        val preProcessCount = handler.getStackCount()
        if (handler.isEnabled()) {
            var strengthLevelTemp = 0
            var countTemp = 0
            synchronized(Logger3.getState()) {
                strengthLevelTemp = handler.getStackOffset()
                countTemp = handler.getStackCount()
            }
            handler.setStackOffset(repeatCount)
            handler.setStackCount(preProcessCount)
            try {
                Logger3.debug(
                    this@OptimizationScene.javaClass.simpleName,
                    param,
                    result,
                    bitmap
                )
            } finally {
                synchronized(Logger3.getState()) {
                    if (handler.getStackOffset() == repeatCount && handler.getStackCount() == preProcessCount) {
                        handler.setStackOffset(strengthLevelTemp)
                        handler.setStackCount(countTemp)
                    }
                }
            }
        }
        // The optimizer's output becomes the image content.
        getImageFixContent().setContent(result)
    }

    override fun self(): OptimizationScene {
        return this
    }
}
