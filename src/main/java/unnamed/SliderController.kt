/*
 * Keeps one slider value per index in snapshot state, seeded lazily from the host, and exposes
 * each value through a per-index mapping as a conflated flow. combineSliders merges indexes 0 to 3
 * with a color-choice flow into parameters from the host's pool. setUntransformed applies the
 * inverse mapping, so a later computeValue returns what was set.
 */
package unnamed

import android.util.SparseArray
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate

class SliderController(
    val host: HairSliderConfig
) {
    val busy: MutableState<Boolean> = mutableStateOf(false)
    var indexState: State<List<Int>> = LazyState { emptyList() }
    var enabledState: State<Boolean> = LazyState { false }
    val pending: MutableState<Boolean> = mutableStateOf(false)
    private val values = SparseArray<MutableFloatState>()
    private val flows = mutableMapOf<Int, Flow<Float>>()

    var startCallback: ((Int) -> Unit)? = null
    var endCallback: ((Int) -> Unit)? = null
    var valueCallback: ((Int, Float) -> Unit)? = null

    // Index 3 holds the hue, shifted back by the host's default hue.
    fun inverseTransform(i: Int, f: Float): Float =
        when (i) {
            1 -> 2f - f
            // This case round-trips with transformValue. With defaultHue 30, a stored 340 maps out
            // to (340 + 30) % 361 = 9, and 9 maps back to (9 - 30 + 361) % 361 = 340.
            3 -> {
                val d = 361f
                ((f - host.defaultHue + d) % d).coerceIn(0f, 360f)
            }

            0, 2, 4 -> f
            else -> {
                // Indexes outside 0 to 4 are reported and yield 0 rather than throwing.
                ErrorReporter.report("type is invalid")
                0f
            }
        }

    fun transformValue(index: Int, rotation: Float): Float =
        when (index) {
            1 -> 2f - rotation
            // The clamp keeps the hue within 0 to 360, the range Color.hsl accepts in
            // combineSliders.
            3 -> ((rotation + host.defaultHue) % 361f).coerceIn(0f, 360f)
            0, 2, 4 -> rotation
            else -> {
                ErrorReporter.report("type is invalid")
                0f
            }
        }

    fun combineSliders(
        saturation: Float,
        lightness: Float,
        flow: Flow<ColorChoice>
    ): Flow<ColorInput> {
        // Emits whenever any of the four slider flows or the color flow emits; index 4 is not part
        // of the combination.
        return combine(
            flowFor(0),
            flowFor(1),
            flowFor(2),
            flowFor(3),
            flow.conflate()
        ) { sliderX, sliderY, strength, hue, colorInput ->
            val visible = when (colorInput) {
                is ColorChoice.CustomColor -> {
                    // As a side effect, a custom color is recolored from the current hue, and it
                    // is never reported as visible.
                    colorInput.currentColor = Color.hsl(hue, saturation, lightness)
                    false
                }

                is ColorChoice.StaticColor -> colorInput.isSelected
                else -> false
            }
            // Passes the values in index order 0 to 3, then the color as ARGB, or 0 when the
            // choice has no color.
            host.parameterPool.obtainParameter(
                sliderX,
                sliderY,
                strength,
                hue,
                colorInput.color?.toArgb() ?: 0,
                visible
            )
        }
    }

    /**
     * Caches one flow per index so repeated calls share it. snapshotFlow reruns computeValue
     * whenever the float state it reads changes.
     */
    fun flowFor(index: Int): Flow<Float> = flows.getOrPut(index) {
        snapshotFlow { computeValue(index) }.conflate()
    }

    fun computeValue(index: Int): Float = transformValue(index, getValueFor(index))

    /**
     * Computes its value once on first read, without synchronization, and keeps it from then on.
     */
    class LazyState<T>(private val lazy: Lazy<T>) : State<T> {
        constructor(
            function: () -> T
        ) : this(lazy(LazyThreadSafetyMode.NONE, function))

        override val value: T
            get() = lazy.value
    }

    fun notifyEnd(index: Int) {
        endCallback?.invoke(index)
    }

    fun notifyStart(index: Int) {
        startCallback?.invoke(index)
    }

    fun setUntransformed(i: Int, f: Float) {
        setValue(i, inverseTransform(i, f))
    }

    fun setValue(i: Int, f: Float) {
        // An existing state is updated in place so flows already observing it see the change. The
        // callback gets the stored value before transformValue is applied.
        values[i]?.let { it.floatValue = f } ?: values.put(i, mutableFloatStateOf(f))
        valueCallback?.invoke(i, f)
    }

    /**
     * The first read seeds the state from the host and keeps it, so later setValue calls update
     * the same object a flow observes.
     */
    fun getValueFor(i: Int): Float = (values[i] ?: run {
        val state = mutableFloatStateOf(host.getSliderValue(i))
        values.put(i, state)
        state
    }).floatValue
}
