/*
 * Holds three float slider values as observable Compose state, each with a fixed start value,
 * enabled flag and snap-to-int flag. Indexed helpers dispatch an index from 0 to 2 to the matching
 * per-slot field or method. Drag events go through the notify methods to optional callbacks that
 * get this state and the slot index. When no change callback is set, a change is written straight
 * into the slot's state. hasRoundedValueChanged compares the current values with the start values.
 */
package unnamed

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableFloatStateOf
import kotlin.math.roundToInt

@Stable
class AdjustSliderState2(
    initialValue0: Float = LerpMath.INSTANCE.lerpProgress(1f, 100f, 25f, 0f, 100f),
    initialValue1: Float = 25f,
    initialValue2: Float = 25f,
    enabled0: Boolean = true,
    enabled1: Boolean = true,
    enabled2: Boolean = true,
    snapToInt0: Boolean = false,
    snapToInt1: Boolean = false,
    snapToInt2: Boolean = false
) {

    /**
     * Start values are fixed at construction and never reassigned, so hasRoundedValueChanged
     * always compares against the constructor values, not against the last committed value.
     */
    val startValue0 = initialValue0
    val startValue1 = initialValue1
    val startValue2 = initialValue2

    /**
     * Mutable float states, so composables that read value0..value2 or valueAt are recomposed when
     * a setter writes a new value.
     */
    val value0State = mutableFloatStateOf(startValue0)
    val value1State = mutableFloatStateOf(startValue1)
    val value2State = mutableFloatStateOf(startValue2)

    val enabled0 = enabled0
    val enabled1 = enabled1
    val enabled2 = enabled2

    val snapToInt0 = snapToInt0
    val snapToInt1 = snapToInt1
    val snapToInt2 = snapToInt2

    /**
     * All three callbacks may be null; the started and finished notifications then do nothing.
     */
    var onValueChangeStartedFirst: ((AdjustSliderState2, Int) -> Unit)? = null
    var onValueChanged: ((AdjustSliderState2, Int, Float, Boolean) -> Unit)? = null
    var onValueChangeFinishedFirst: ((AdjustSliderState2, Int) -> Unit)? = null

    val value0: Float
        get() = value0State.floatValue

    val value1: Float
        get() = value1State.floatValue

    val value2: Float
        get() = value2State.floatValue

    /**
     * An index outside 0..2 reads as 0f here and as false in isEnabled and isSnapToIntAt, while
     * setValueAt and the notify dispatchers ignore it.
     */
    fun valueAt(index: Int): Float {
        return when (index) {
            0 -> value0State.floatValue
            1 -> value1State.floatValue
            2 -> value2State.floatValue
            else -> 0f
        }
    }

    fun isEnabled(index: Int) = when (index) {
        0 -> enabled0
        1 -> enabled1
        2 -> enabled2
        else -> false
    }

    fun isSnapToIntAt(index: Int) = when (index) {
        0 -> snapToInt0
        1 -> snapToInt1
        2 -> snapToInt2
        else -> false
    }

    fun setValueAt(index: Int, value: Float) {
        when (index) {
            0 -> setValue0(value)
            1 -> setValue1(value)
            2 -> setValue2(value)
        }
    }

    fun isAnyEnabled() = enabled0 || enabled1 || enabled2

    /**
     * Each default is the callback currently set, so passing only one argument replaces that
     * callback and keeps the other two; returns this so it can be chained after the constructor.
     */
    fun withCallbacks(onFinishedFirst: ((AdjustSliderState2, Int) -> Unit)? = onValueChangeFinishedFirst,
        onChanged: ((AdjustSliderState2, Int, Float, Boolean) -> Unit)? = onValueChanged,
        onStartedFirst: ((AdjustSliderState2, Int) -> Unit)? = onValueChangeStartedFirst): AdjustSliderState2 {
        onValueChangeFinishedFirst = onFinishedFirst
        onValueChanged = onChanged
        onValueChangeStartedFirst = onStartedFirst
        return this
    }

    /**
     * Only snapping slots count, and values are compared after rounding: with start 25f, 25.4f
     * rounds to 25 and counts as unchanged, while 25.6f rounds to 26 and counts as changed. A
     * non-snapping slot never counts, however far it moves.
     */
    fun hasRoundedValueChanged(): Boolean {
        if (snapToInt0 && value0State.floatValue.roundToInt() != startValue0.roundToInt()) {
            return true
        }
        if (snapToInt1 && value1State.floatValue.roundToInt() != startValue1.roundToInt()) {
            return true
        }
        if (snapToInt2 && value2State.floatValue.roundToInt() != startValue2.roundToInt()) {
            return true
        }
        return false
    }

    fun notifyValueStarted(index: Int) {
        when (index) {
            0 -> notifyFirstStarted()
            1 -> notifySecondStarted()
            2 -> notifyThirdStarted()
        }
    }

    fun notifyValueFinished(index: Int) {
        when (index) {
            0 -> notifyFirstFinished()
            1 -> notifySecondFinished()
            2 -> notifyThirdFinished()
        }
    }

    fun notifyValueChanged(index: Int, value: Float, fromUi: Boolean) {
        when (index) {
            0 -> notifyFirstChanged(value, fromUi)
            1 -> notifySecondChanged(value, fromUi)
            2 -> notifyThirdChanged(value, fromUi)
        }
    }

    fun notifyFirstStarted() {
        onValueChangeStartedFirst?.invoke(this, 0)
    }

    fun notifySecondStarted() {
        onValueChangeStartedFirst?.invoke(this, 1)
    }

    fun notifyThirdStarted() {
        onValueChangeStartedFirst?.invoke(this, 2)
    }

    fun notifyFirstChanged(value: Float, fromUi: Boolean) {
        // When onValueChanged is set, invoke returns Unit, which is non-null, so the elvis branch
        // is skipped and the callback must store the value itself; only with no callback is the
        // value written here.
        onValueChanged?.invoke(this, 0, value, fromUi) ?: setValue0(value)
    }

    fun notifySecondChanged(value: Float, fromUi: Boolean) {
        onValueChanged?.invoke(this, 1, value, fromUi) ?: setValue1(value)
    }

    fun notifyThirdChanged(value: Float, fromUi: Boolean) {
        onValueChanged?.invoke(this, 2, value, fromUi) ?: setValue2(value)
    }

    fun notifyFirstFinished() {
        onValueChangeFinishedFirst?.invoke(this, 0)
    }

    fun notifySecondFinished() {
        onValueChangeFinishedFirst?.invoke(this, 1)
    }

    fun notifyThirdFinished() {
        onValueChangeFinishedFirst?.invoke(this, 2)
    }

    /**
     * Setters write the state directly, with no callback, clamping or rounding.
     */
    fun setValue0(value: Float) {
        value0State.floatValue = value
    }

    fun setValue1(value: Float) {
        value1State.floatValue = value
    }

    fun setValue2(value: Float) {
        value2State.floatValue = value
    }

}
