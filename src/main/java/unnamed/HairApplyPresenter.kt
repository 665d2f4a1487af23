/*
 * Connects a HairColorState controller to a HairApplyListener for slider index 4, and keeps a
 * Compose-observable integer state and applying flag. start() sets state 1, starts the controller
 * and installs its hue, saturation and index-value callbacks, which reach the listener as cancel,
 * finish and progress. stop() sets state 0, stops the controller and clears those callbacks.
 * updateProgress() writes progress into the slider and publishes a mask key, which maskUpdates()
 * emits with nulls removed.
 */
package unnamed

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

class HairApplyPresenter(val controller: HairColorState) : HairSliderSource {

    private var listener: HairApplyListener? = null
    interface HairApplyListener {
        fun onProgress(progress: Float)
        fun onFinished()
        fun onCancelled()
    }


    private var started = false
    /**
     * Compose state, so readers of state and isApplied recompose. start() and stop() use 1 and 0,
     * and only the value 2 counts as applied.
     */
    private val stateValue = mutableIntStateOf(0)
    val state: Int get() = stateValue.value
    val isApplied: Boolean get() = stateValue.value == 2

    val stateFlow: MutableStateFlow<String?> by lazy { MutableStateFlow<String?>(null) }

    private val applying = mutableStateOf(false)
    val isApplying: Boolean get() = applying.value

    private val tag = "hair_apply_tip"



    // Slider index 4 is the one driven by this presenter
    private fun onValueChanged(index: Int, value: Float) {
        when (index) {
            4 -> {
                listener?.onProgress(value)
            }
        }
    }

    private fun onAction(index: Int) {
        when (index) {
            4 -> {
                listener?.onCancelled()
            }
        }
    }
    
    private fun onFinish(index: Int) {
        when (index) {
            4 -> {
                listener?.onFinished()
            }
        }
    }

    override fun release() {
        super.release()
        controller.toggle()
    }

    fun apply() {
        // Works only once. Only the first call reads the tip preference, and nothing here resets
        // started, even stop().
        if (started) return
        started = true
        setApplying(TipPreferences.instance.consumeCount(tag, 3))
    }

    fun updateProgress(progress: Float, maskKey: String?) {
        controller.sliderState.setUntransformed(4, progress)
        stateFlow.value = maskKey
    }
    
    /** The cache keys of the applied hair masks, as they are stored. */
    fun maskUpdates(): Flow<String> = stateFlow.filterNotNull()

    fun setListener(listener: HairApplyListener) {
        this.listener = listener
    }
    fun setApplying(applying: Boolean) {
        this.applying.value = applying
    }

    fun setState(state: Int) {
        // Setting the value already held acts as a release instead. For example, setState(1) while
        // in state 1 runs release(), which also toggles the controller, and the state stays 1.
        if (this.stateValue.value == state) {
            release()
            return
        }
        this.stateValue.value = state
    }

    override fun start() {
        super.start()
        setState(1)
        controller.start()
        InAppPurchaseTracker.setDetail("涂抹")
        
        controller.onHueChanged = { onAction(it) }
        
        controller.onSaturationChanged = { onFinish(it) }
        controller.onIndexValueChanged = { index, value -> onValueChanged(index, value) }
        
        // Sends the slider's current value so the listener starts in sync. A listener set after
        // start() misses this value.
        listener?.onProgress(controller.sliderState.computeValue(4))
    }


    override fun stop() {
        super.stop()
        setState(0)
        controller.stop()
        controller.onHueChanged = null
        controller.onSaturationChanged = null
        controller.onIndexValueChanged = null
    }
}
