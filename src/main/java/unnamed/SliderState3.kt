/*
 * Tracks a two-mode selection, MODE_OFF and MODE_ON, together with a saved float value per mode
 * and two painter sliders. select saves currentValue for the old index into a SparseArray,
 * switches selectedIndex, notifies onValueChanged, then loads the new index's saved value. When
 * nothing is stored for an index, the value falls back to the strength slider's mapping of 50.
 * Setting enabled to false forces MODE_OFF through resetSelection, and toggle flips between the
 * two modes through select.
 */
package unnamed

import android.util.SparseArray
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class SliderState3 {

    @Retention(AnnotationRetention.SOURCE)
    annotation class Mode {
        companion object {
            const val MODE_OFF = 0
            const val MODE_ON = 1
        }
    }

    var onValueChanged: Function1<@ParameterName(name = "mode") Int, Unit>? =
        null

    private val valueCache: SparseArray<Float> by lazy(
        initializer = ::createValueCache
    )

    var selectedIndex by mutableIntStateOf(0)

    // Same value as selectedIndex, read as a mode.
    val mode: Int
        get() = selectedIndex

    private val enabledState = mutableStateOf(false)

    // Changing this may reset the selection to MODE_OFF.
    var enabled: Boolean
        get() = enabledState.value
        set(value) {
            enabledState.value = value
            resetSelection()
        }

    val sizeSlider: PainterSliderState by lazy(
        initializer = ::createSizeSlider
    )

    val strengthSlider: PainterSliderState by lazy(
        initializer = ::createStrengthSlider
    )

    /**
     * Reading sizeSlider here builds it during construction, and the default is its mapping of
     * linear 25, the same position createSizeSlider starts the slider at.
     */
    var defaultSize by mutableFloatStateOf(sizeSlider.valueOfLinear(25f))

    /**
     * The cache is empty at construction, so this starts as the strength slider's mapping of
     * linear 50 and also builds strengthSlider early.
     */
    var currentValue by mutableFloatStateOf(readValue(selectedIndex))

    private fun createSizeSlider(): PainterSliderState {
        val sliderState = createSliderState(
            valueRange = 40f..300f,
            mappedRange = 1f..100f
        )
        sliderState.setTracking(true)
        sliderState.withLinearValue(25f)
        return sliderState
    }

    private fun createStrengthSlider(): PainterSliderState {
        val sliderState = createSliderState(
            valueRange = 0f..100f,
            mappedRange = 0f..100f
        )
        sliderState.setTracking(true)
        sliderState.withLinearValue(50f)
        return sliderState
    }

    private fun createValueCache(): SparseArray<Float> = SparseArray()

    fun select(index: Int) {
        // Reselecting the current index returns here, so the listener is not called and no value
        // is saved or reloaded.
        if (selectedIndex == index) return
        storeValue(selectedIndex, currentValue)
        selectedIndex = index
        // The listener runs before currentValue is reloaded, so during the callback currentValue
        // still holds the previous mode's value.
        onValueChanged?.invoke(index)
        currentValue = readValue(selectedIndex)
    }

    fun resetSelection() {
        // Only a disabled state changes the selection, and since select returns early when the
        // index is already MODE_OFF, setting enabled to false repeatedly calls the listener at
        // most once.
        if (!enabled)
            select(Mode.MODE_OFF)
    }

    private fun readValue(index: Int = selectedIndex): Float = valueCache.get(
        index,
        strengthSlider.valueOfLinear(50f)
    )

    private fun storeValue(i: Int = selectedIndex, f: Float) = valueCache.put(i, f)

    fun toggle() {
        // Any index other than MODE_OFF, not only MODE_ON, toggles to MODE_OFF.
        val nextIndex = if (selectedIndex == Mode.MODE_OFF)
            Mode.MODE_ON
        else
            Mode.MODE_OFF
        select(nextIndex)
    }

}
