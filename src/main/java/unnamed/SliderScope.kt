package unnamed

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import java.math.BigDecimal
import java.math.MathContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.ClosedFloatingPointRange
import kotlin.ranges.coerceIn

/**
 * Abstract base for slider behavior and state management.
 *
 * This abstract class provides the core slider logic including:
 * - Value range and step management
 * - Track color management
 * - Thumb rendering
 * - Drag handling
 * - Value flow management for reactive updates
 */
@Stable
abstract class SliderScope(
    valueRange: ClosedFloatingPointRange<Float>,
    value: Float,
    step: Float,
    thumbWidth: Dp = 20.dp,
    trackHeight: Dp = 3.dp,
    thumbHeight: Dp = 4.dp,
    enabled: Boolean = true
) {
    /** Set by [stop]; drag events are ignored until [reset] */
    private var stopped: Boolean = false

    /** Current density for dp to px conversion */
    @PublishedApi
    @JvmField
    internal var density = Density(1f, 1f)

    /** List of listeners called when slider is reset */
    private val resetListeners = mutableListOf<(SliderScope) -> Unit>()

    /** List of listeners called when a drag ends */
    private val dragEndListeners = mutableListOf<(SliderScope) -> Unit>()

    /** Drag delta accumulated since the last reset */
    private var dragOffset: Float = 0f

    /** Whether the slider is enabled */
    var enabled: Boolean = enabled

    /** List of listeners called when value changes */
    private val valueChangedListeners = mutableListOf<(SliderScope, Float, Boolean) -> Unit>()

    /** Lazily-initialized value flow */
    private val valueFlowLazy = lazy { MutableStateFlow(value) }

    /** Lazily-initialized read-only view of the value flow */
    private val valueStateFlowLazy = lazy<StateFlow<Float>> { getValueFlow() }

    /** The current value range (min to max) */
    private var valueRange = valueRange

    /** Track color when the value is above the range start */
    val activeTrackColor = Color(49, 101, 246, 51)

    /** Last value deferred while tracking */
    private var pendingValue = Float.NaN

    /** Whether the deferred value came from the user */
    private var lastFromUser: Boolean = false

    /** Inactive track color (transparent when at minimum) */
    val inactiveTrackColor = Color.Transparent

    /** Last IntSize passed to [convertToSize] */
    private var lastIntSize: IntSize = IntSize.Zero

    /** Pixel size computed from [lastIntSize] */
    private var cachedSize: Size = Size.Unspecified

    /** The discrete step size for slider values (0 for continuous) */
    private var step = step

    /** Fraction of the active track (0 to 1) */
    private val fractionState = mutableFloatStateOf(valueToFraction(value))

    /** While tracking, applied values are deferred unless forced */
    private var tracking: Boolean = false

    /** The width of the slider thumb in dp */
    val thumbWidth: Dp = thumbWidth

    /** The height of the slider track in dp */
    private val trackHeight: Dp = trackHeight

    /** Callback for value changes */
    private var onValueChange: ((SliderScope, Float, Boolean) -> Unit)? = null

    /** Height of the thumb in dp */
    private val thumbHeight: Dp = thumbHeight

    /** Current track color */
    val currentTrackColor: Color
        get() = trackColorState.value

    /** State holder for the track color */
    val trackColorState = mutableStateOf(
        if (value == valueRange.start) inactiveTrackColor else activeTrackColor
    )

    /** Color used to draw the thumb outline */
    val thumbColor = Color(0xFF3D73FF)

    /** The stroke paint used for drawing the thumb outline */
    private lateinit var thumbStroke: Stroke

    /**
     * Converts value to fraction (0-1 range).
     *
     * @param value The value to convert
     * @return Fraction of track length (0 at min, 1 at max)
     */
    protected fun valueToFraction(value: Float): Float = (value - valueRange.start) / (valueRange.endInclusive - valueRange.start)

    /**
     * Width of the thumb outline stroke.
     */
    val strokeWidth: Dp = 2.5.dp

    /** Set while [setValueProgrammatically] runs */
    private var programmaticChange: Boolean = false

    /** Coerced offset captured at the start of the current drag */
    private var cachedOffset: Offset = Offset.Unspecified

    /** State holder for the brush used to paint the track */
    private val brushState: MutableState<Brush> by lazy { mutableStateOf(createDefaultBrush()) }

    /** Current track brush */
    @get:JvmName("trackBrushValue")
    private val trackBrush: Brush by brushState

    /** Brush returned by [getBrush] */
    private val accentBrushLazy = lazy { SolidColor(Color(61, 115, 255)) }

    /**
     * The debug build rejects an out-of-range initial value outright. Other builds coerce it into
     * the range below.
     */
    init {
        if (AppEnv.isDebug() && value !in valueRange) {
            throw AssertionError("Initial values $value is out of range $valueRange")
        }
        // Both checks use check(), which throws IllegalStateException when the range end or the
        // initial value is off the step grid. Outside strict mode the slider falls back to
        // continuous values with step 0.
        try {
            validateStepSize()
            validateValues()
        } catch (e: Exception) {
            if (AppFeatures.isDebugBuildCached()) throw e
            // Fall back to continuous values when the step does not fit
            this.step = 0f
        }
        // fractionState already holds the initial value's fraction, so this applies a value only
        // when coercion moved it into the range.
        try {
            coerceAndSetValue(value)
        } catch (e: Exception) {
            // Outside debug builds the failure is swallowed, and the value stays as it was when
            // the flow was created.
            if (AppEnv.isDebug()) {
                throw AssertionError(
                    "setValues error values:$value,range:${this.valueRange},step:${this.step} \n" +
                        Log.getStackTraceString(e)
                )
            }
        }
    }

    /**
     * Gets the state holder for the brush.
     *
     * @return The mutable state holding the brush
     */
    fun getBrushStateHolder(): MutableState<Brush> = brushState

    /**
     * Checks whether [value] lies on the step grid starting at the range start.
     */
    protected fun isOffsetOnStep(value: Float): Boolean = isMultipleOfStep(value - valueRange.start)

    /**
     * Snaps [value] to the step and applies it if it differs from the current value.
     */
    private fun setSnappedValue(value: Float, fromUser: Boolean, force: Boolean) {
        val snapped = snapToStep(value)
        // Skips values that snap to the current value, so sub-step drags notify nobody.
        if (snapped != getValue()) {
            applyValue(snapped, fromUser, force)
        }
    }

    /**
     * Applies a new value with boundary feedback and notifications.
     */
    protected fun applyValue(value: Float, fromUser: Boolean, force: Boolean) {
        val snapped = snapToStep(value)
        // While tracking, an unforced value is only recorded and reported to onValueChange. The
        // flow, the listeners, the haptics and the track color stay unchanged until a forced
        // apply.
        if (!force && tracking) {
            pendingValue = snapped
            lastFromUser = fromUser
            onValueChange?.invoke(this, snapped, fromUser)
            return
        }
        val oldValue = getValueFlow().value
        getValueFlow().value = snapped

        // A forced apply of the value that was deferred keeps the fromUser flag recorded at
        // deferral time.
        val effectiveFromUser = if (tracking && snapped == pendingValue) {
            lastFromUser
        } else {
            fromUser
        }

        // While tracking, onValueChange already received the deferred value, so a forced apply of
        // that same value does not call it again.
        if (!tracking || snapped != pendingValue) {
            onValueChange?.invoke(this, snapped, fromUser)
        }

        notifyValueChanged(snapped, effectiveFromUser)
        // Programmatic changes also get boundary feedback, even though fromUser is false for them.
        performBoundaryFeedback(oldValue, value, effectiveFromUser || programmaticChange)
        updateTrackColor(oldValue, value)

        // Cleared so that a later forced apply of another value does not inherit the flag.
        lastFromUser = false
    }

    /**
     * Triggers feedback when a change reaches either end of the range.
     */
    protected open fun performBoundaryFeedback(oldValue: Float, newValue: Float, tracking: Boolean) {
        // No feedback when the flag is false. Feedback fires only when the value moves onto either
        // end, not while it stays there.
        if (!tracking) return

        if (newValue == valueRange.start || newValue == valueRange.endInclusive) {
            if (oldValue != newValue) {
                Haptics.vibrate(100L)
            }
        }
    }

    /**
     * Switches the track color depending on whether [newValue] is at the range start.
     */
    protected open fun updateTrackColor(oldValue: Float, newValue: Float) {
        trackColorState.value = if (newValue == valueRange.start) inactiveTrackColor else activeTrackColor
    }

    /**
     * Height of the slider track.
     */
    open fun getTrackHeight(): Dp = trackHeight

    /**
     * Validates if a value is a multiple of the step size.
     */
    private fun isMultipleOfStep(value: Float): Boolean {
        // Dividing the decimal string forms keeps float binary error out of the quotient. For
        // example, 0.75 / 0.25 gives 3.0, which counts as a multiple, while 0.8 / 0.25 gives 3.2,
        // which does not. DECIMAL64 keeps non-terminating quotients such as 1 / 3 from throwing. A
        // zero step would throw, so callers return early when step <= 0.
        val steps = BigDecimal(value.toString())
            .divide(BigDecimal(step.toString()), MathContext.DECIMAL64)
            .toDouble()
        return abs(steps.roundToInt() - steps) < STEP_TOLERANCE
    }

    /**
     * Rounds a value to the nearest step if discrete stepping is enabled.
     */
    fun snapToStep(value: Float): Float =
        if (step > 0f) ((value - valueRange.start) / step).roundToInt() * step + valueRange.start else value

    /**
     * Converts a fraction (0-1) back to a value in the range.
     */
    fun fractionToValue(fraction: Float): Float = valueRange.start + (valueRange.endInclusive - valueRange.start) * fraction

    /**
     * Whether value changes are currently deferred.
     */
    fun isTracking(): Boolean = tracking

    /**
     * Adds a listener for value changes.
     */
    fun addOnValueChangedListener(listener: (SliderScope, Float, Boolean) -> Unit) {
        valueChangedListeners.add(listener)
    }

    /**
     * Adds a listener called when a drag ends.
     */
    fun addDragEndListener(listener: (SliderScope) -> Unit) {
        dragEndListeners.add(listener)
    }

    /**
     * Whether a drag can start.
     */
    abstract fun canStartDrag(): Boolean

    /**
     * Adds a listener for slider reset.
     */
    fun addResetListener(listener: (SliderScope) -> Unit) {
        resetListeners.add(listener)
    }

    /**
     * @see addOnValueChangedListener
     */
    fun removeOnValueChangedListener(listener: (SliderScope, Float, Boolean) -> Unit) {
        valueChangedListeners.remove(listener)
    }

    /**
     * Ignores drag events until [reset].
     */
    fun stop() {
        stopped = true
    }

    /**
     * Computes the coerced offset for the given size.
     */
    abstract fun coerceOffset(size: Size): Offset

    /**
     * Abstract method to convert offset to fraction (0-1).
     */
    abstract fun offsetToFraction(offset: Offset): Float

    /**
     * Converts a size to a fraction through [coerceOffset].
     */
    fun sizeToFraction(size: Size): Float = offsetToFraction(coerceOffset(size))

    /**
     * Returns the offset captured at the start of the current drag, capturing it if needed.
     */
    fun getStartOffset(size: Size): Offset {
        // Unspecified marks "no drag in progress". reset and resetDragState restore it, so the
        // next drag captures a fresh start offset.
        if (cachedOffset.isUnspecified) {
            cachedOffset = coerceOffset(size)
        }
        return cachedOffset
    }

    fun removeDragEndListener(listener: (SliderScope) -> Unit) {
        dragEndListeners.remove(listener)
    }

    /**
     * Abstract method to get tick fractions for drawing.
     */
    abstract fun getTickFractions(): FloatArray

    /**
     * Updates the value range (starting value, ending value)
     * and triggers value recalculation if needed.
     *
     * @param newRange The new value range to use.
     */
    fun setValueRange(newRange: ClosedFloatingPointRange<Float>) {
        if (valueRange == newRange) return
        // The range must be replaced first, so that coercion and the fraction use the new bounds.
        replaceValueRange(newRange)
        // Reinitialize fraction based on current value and new range
        coerceAndSetValue(getValue())
    }

    /**
     * Removes a reset listener.
     */
    fun removeResetListener(listener: (SliderScope) -> Unit) {
        resetListeners.remove(listener)
    }

    /**
     * Replaces the density without rebuilding the thumb stroke.
     */
    fun setDensity(density: Density) {
        this.density = density
    }

    /**
     * Runs [block] with the current density as receiver.
     */
    inline fun <T> withDensity(block: Density.() -> T): T = block(density)

    /**
     * Removes all listeners.
     */
    fun clearAllListeners() {
        resetListeners.clear()
        dragEndListeners.clear()
        valueChangedListeners.clear()
    }

    /**
     * Removes all value change listeners.
     */
    fun clearOnValueChangedListeners() {
        valueChangedListeners.clear()
    }

    /**
     * Sets the value change callback and, unless tracking, reports the current value to it.
     */
    fun setOnValueChangeListener(listener: (SliderScope, Float, Boolean) -> Unit) {
        // Re-registering the same listener does nothing. A new listener immediately receives the
        // current value with fromUser false.
        if (onValueChange != listener) {
            onValueChange = listener
            if (!tracking) {
                applyValue(getValue(), false, false)
            }
        }
    }

    /**
     * Removes all drag end listeners.
     */
    fun clearDragEndListeners() {
        dragEndListeners.clear()
    }

    /**
     * Removes all reset listeners.
     */
    fun clearResetListeners() {
        resetListeners.clear()
    }

    fun setFraction(f: Float) {
        fractionState.floatValue = f
    }

    /**
     * Returns false when stopped or when the fraction would not change. dragOffset accumulates
     * every delta since the last reset.
     */
    open fun onDrag(size: IntSize, delta: Float): Boolean {
        if (stopped) return false
        dragOffset += delta

        val currentSize = convertToSize(size)
        val oldFraction = offsetToFraction(getStartOffset(currentSize))

        val normalizedOffset = offsetToFraction(coerceOffset(currentSize))
        // Start fraction plus the accumulated drag, minus the current coerced fraction. For
        // example, with a start of 0.2, a drag of 0.1 and a current fraction of 0.25, the
        // contribution is 0.05. If the coerced offset has not moved since the start, this equals
        // dragOffset.
        val contribution = (oldFraction + dragOffset) - normalizedOffset

        val toValue = computeDragFraction(size, contribution)

        val oldValue = getFraction()
        if (toValue == oldValue) return false

        val actualValue = fractionToValue(toValue)
        setSnappedValue(actualValue, true, false)

        // While tracking, both the value and the fraction stay where they were. Only onValueChange
        // sees the deferred value.
        if (!tracking) {
            setFraction(toValue)
        }

        return true
    }

    protected fun notifyValueChanged(value: Float, fromUser: Boolean) {
        // Listeners run in registration order.
        for (listener in valueChangedListeners.toList()) {
            listener(this, value, fromUser)
        }
    }

    protected fun convertToSize(size: IntSize): Size {
        // Reuses the last Size while the IntSize is unchanged, so repeated drag events with the
        // same size allocate nothing.
        if (size != lastIntSize) {
            cachedSize = Size(size.width.toFloat(), size.height.toFloat())
            lastIntSize = size
        }
        return cachedSize
    }

    /**
     * Clears the drag state and notifies drag end listeners.
     */
    fun resetDragState() {
        // Unlike reset, this leaves stopped as it is and notifies the drag end listeners instead
        // of the reset listeners.
        dragOffset = 0f
        cachedOffset = Offset.Unspecified
        notifyDragEnd()
    }

    protected fun notifyDragEnd() {
        for (i in 0 until dragEndListeners.size) {
            dragEndListeners[i](this)
        }
    }

    fun reset() {
        // Reset state for fresh drag sequence
        stopped = false
        dragOffset = 0f
        cachedOffset = Offset.Unspecified

        notifyReset()
    }

    protected fun notifyReset() {
        for (i in 0 until resetListeners.size) {
            resetListeners[i](this)
        }
    }

    abstract fun computeDragFraction(size: IntSize, dragDelta: Float): Float

    open fun getThumbHeight(): Dp = thumbHeight

    /**
     * thumbStroke is lateinit. Reading it before setThumbStroke or updateDensity throws
     * UninitializedPropertyAccessException, and drawSliderCircles reads it too.
     */
    fun getThumbStroke(): Stroke = thumbStroke

    fun setThumbStroke(thumbStroke: Stroke) {
        this.thumbStroke = thumbStroke
    }

    fun drawTrack(drawScope: DrawScope) {
        drawTrackImpl(drawScope)
    }

    protected abstract fun drawTrackImpl(drawScope: DrawScope)

    fun setTracking(tracking: Boolean) {
        this.tracking = tracking
    }

    fun drawThumb(drawScope: DrawScope) {
        drawThumbImpl(drawScope)
    }

    protected abstract fun drawThumbImpl(drawScope: DrawScope)

    /**
     * Coerces [newValue] into the range and applies it if its fraction changed.
     */
    fun coerceAndSetValue(newValue: Float) {
        // Returns without applying when neither the fraction nor the value changes. Passing force = tracking lets
        // programmatic and range-driven values bypass deferral while tracking. The fraction is set
        // even while tracking, unlike in onDrag.
        val coercedValue = newValue.coerceIn(valueRange)
        val newFraction = valueToFraction(snapToStep(coercedValue))

        val oldFraction = getFraction()
        if (newFraction == oldFraction && coercedValue == getValue()) return

        setSnappedValue(coercedValue, false, force = tracking)
        setFraction(newFraction)
    }

    open fun drawSliderCircles(drawScope: DrawScope, size: Float, offset: Offset) {
        val trackColor = currentTrackColor

        // The size is used as a diameter. A fill in the track color is drawn first, then the thumb
        // outline at the same radius on top of it.
        val radiusPx = size / 2
        drawScope.drawCircle(
            color = trackColor,
            radius = radiusPx,
            center = offset
        )

        drawScope.drawCircle(
            color = thumbColor,
            radius = radiusPx,
            center = offset,
            style = thumbStroke
        )
    }

    fun getValueRange(): ClosedFloatingPointRange<Float> = valueRange

    fun setValueProgrammatically(newValue: Float) {
        // Set flag for programmatic calls
        programmaticChange = true
        coerceAndSetValue(newValue)
        programmaticChange = false
    }

    protected fun replaceValueRange(newRange: ClosedFloatingPointRange<Float>) {
        this.valueRange = newRange
    }

    /**
     * Initial brush for the track.
     */
    protected open fun createDefaultBrush(): Brush = SolidColor(Color(0xC7, 0xC7, 0xC7, 0xCD))

    fun getFraction() = fractionState.floatValue

    fun getValue() = getValueStateFlow().value

    open fun getBrush(): Brush = accentBrushLazy.value

    fun getDensity() = density

    fun getTrackBrush(): Brush = trackBrush

    /**
     * Lazily-initialized flow for value updates
     */
    fun getValueStateFlow(): StateFlow<Float> = valueStateFlowLazy.value

    /**
     * The flow is created on first access and shared with the read-only view returned by
     * getValueStateFlow.
     */
    private fun getValueFlow(): MutableStateFlow<Float> {
        return valueFlowLazy.value
    }

    /**
     * Stores [value] and rebuilds the thumb stroke if the density changed.
     */
    open fun updateDensity(value: Density) {
        if (density == value && this::thumbStroke.isInitialized) return
        // The thumb stroke width depends on density, so it is rebuilt only when the density
        // actually changes or the stroke is not built yet. setDensity does not rebuild it.
        density = value
        setThumbStroke(withDensity { Stroke(width = strokeWidth.toPx()) })
    }

    private fun validateStepSize() {
        if (step <= 0) return
        // The range end must lie on the step grid. For example, the range 0..1 with step 0.3
        // fails, because 1 / 0.3 is about 3.33.
        check(isOffsetOnStep(valueRange.endInclusive)) {
            "validateStepSize error range:$valueRange,step:$step"
        }
    }

    private fun validateValues() {
        if (step <= 0) return
        check(isOffsetOnStep(getValue())) {
            "validateValues error Values:${getValue()},step:$step"
        }
    }

    companion object {
        /**
         * Tolerance measured in steps, not in value units.
         */
        const val STEP_TOLERANCE = 1e-4
        const val DEFAULT_INT = 0
    }
}
