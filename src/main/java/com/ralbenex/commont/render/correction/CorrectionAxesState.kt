/*
 * Tracks which of two correction axes, horizontal or vertical, is selected, and owns one lazily
 * created AngleStepSliderState for each axis. The selection is kept in Compose int state, so
 * anything reading isHorizontal or selectedSlider during composition sees changes. attachListener
 * sets an AngleController on each slider through a SliderListenerCache, so slider gesture start,
 * change and end reach the listener tagged with that slider's axis index. resetSliders scrolls
 * both sliders to offset 0 and then calls the completion listener. animateSliders snaps both
 * sliders to their current angle.
 */
package com.ralbenex.commont.render.correction

import androidx.collection.MutableIntObjectMap
import androidx.collection.mutableIntObjectMapOf
import androidx.compose.runtime.mutableIntStateOf
import com.ralbenex.commont.render.crop.AngleStepSliderState
import unnamed.AngleController

private const val AXIS_HORIZONTAL = 0
private const val AXIS_VERTICAL = 1

class CorrectionAxesState {
    // Creates one slider listener per axis and forwards its events to the listener with the axis index.
    class SliderListenerCache(private val listener: AxisEventListener) {
        /**
         * Keyed by axis index; getOrPut builds the controller for an index once, so later requests
         * to the same cache return that same object.
         */
        private val sliderListeners: MutableIntObjectMap<AngleController> = mutableIntObjectMapOf()

        fun getSliderListener(axesIndex: Int): AngleController {
            return sliderListeners.getOrPut(axesIndex) {
                // The controller captures axesIndex, so for index 1 a call to onAngleChanged(2.5f)
                // becomes onAxisMoved(1, 2.5f) on the listener.
                object : AngleController {
                    override fun onGestureStart() {
                        listener.onAxisPressed(axesIndex)
                    }

                    override fun onAngleChanged(delta: Float) {
                        listener.onAxisMoved(axesIndex, delta)
                    }

                    override fun onGestureEnd() {
                        listener.onAxisReleased(axesIndex)
                    }

                }
            }
        }
    }

    interface CompletionListener {
        fun onComplete()
    }

    interface AxisEventListener {
        fun onAxisPressed(index: Int)
        fun onAxisMoved(index: Int, angle: Float)
        fun onAxisReleased(index: Int)
    }

    interface CorrectionListener : AxisEventListener, CompletionListener

    /**
     * Starts on the horizontal axis.
     */
    private val selectedAxisState = mutableIntStateOf(AXIS_HORIZONTAL)

    private val selectedAxis: Int
        get() = selectedAxisState.intValue

    val isHorizontal: Boolean get() = selectedAxis == AXIS_HORIZONTAL
    /**
     * Any stored index other than 0 reads as vertical here, but getSlider accepts only 0 and 1.
     */
    val isVertical: Boolean get() = !isHorizontal

    private val horizontalSlider by lazy { AngleStepSliderState() }
    private val verticalSlider by lazy { AngleStepSliderState() }

    /**
     * Throws IllegalArgumentException if setSelectedAxis stored an index other than 0 or 1.
     */
    val selectedSlider: AngleStepSliderState get() = getSlider(selectedAxis)
    val horizontalSliderState: AngleStepSliderState get() = horizontalSlider
    val horizontalAngle: Float get() = horizontalSlider.coercedAngle
    val verticalAngle: Float get() = verticalSlider.coercedAngle
    val verticalSliderState: AngleStepSliderState get() = verticalSlider
    private var completionListener: CompletionListener? = null

    private fun getSlider(axisIndex: Int): AngleStepSliderState {
        return when (axisIndex) {
            AXIS_HORIZONTAL -> horizontalSlider
            AXIS_VERTICAL -> verticalSlider
            else -> throw IllegalArgumentException("Invalid axis: $axisIndex")
        }
    }

    private inline fun forEachAxis(block: (axisIndex: Int) -> Unit) {
        block(AXIS_HORIZONTAL)
        block(AXIS_VERTICAL)
    }

    /**
     * Not range-checked; a bad index is stored and fails only when selectedSlider is read.
     */
    fun setSelectedAxis(index: Int) {
        selectedAxisState.intValue = index
    }

    fun setHorizontalAxis(isHorizontal: Boolean) {
        setSelectedAxis(if (isHorizontal) AXIS_HORIZONTAL else AXIS_VERTICAL)
    }

    fun setVerticalAxis(isVertical: Boolean) {
        setSelectedAxis(if (isVertical) AXIS_VERTICAL else AXIS_HORIZONTAL)
    }

    /**
     * The completion callback runs only after both scrolls return; if either throws, for example
     * on coroutine cancellation, the listener is not called.
     */
    suspend fun resetSliders() {
        horizontalSlider.scrollToOffset(0f)
        verticalSlider.scrollToOffset(0f)
        completionListener?.onComplete()
    }

    /**
     * Passing null clears the controllers on both sliders and the completion listener.
     */
    fun attachListener(listener: CorrectionListener?) {
        bindListener(listener)
        completionListener = listener
    }

    suspend fun animateSliders() {
        horizontalSlider.snapToCurrentAngle()
        verticalSlider.snapToCurrentAngle()
    }

    private fun bindListener(listener: AxisEventListener?) {
        if (listener == null) {
            getSlider(AXIS_HORIZONTAL).controller = null
            getSlider(AXIS_VERTICAL).controller = null
            return
        }

        // Each bind makes a fresh cache, so reattaching replaces both controllers with new objects
        // tied to the new listener.
        val listenerCache = SliderListenerCache(listener)

        forEachAxis { axesIndex ->
            getSlider(axesIndex).controller = listenerCache.getSliderListener(axesIndex)
        }
    }
}
