/*
 * Lays out a name label, a SliderCompat and a value label in one horizontal row, and keeps the
 * value label in step with the slider. The init block reads the XML attributes into the three
 * child views, the slider's range and the optional shown range. It then wires a label formatter
 * and a change listener that both pass the raw slider value through toShown and then formatShown.
 * When persistence is on, the stored value is restored once at construction and written back each
 * time a drag ends. Most public members forward to the slider, and those that change the range or
 * the mapping also rebuild the value text.
 */
package com.ralbenex.commont.widget.slider

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.ralbenex.commont.R
import com.tencent.mmkv.MMKV
import java.util.IllegalFormatException
import java.util.Locale
import kotlin.jvm.JvmOverloads
import kotlin.math.roundToInt
import unnamed.FloatRangeMapper
import unnamed.ValueMapper

/**
 * A [SliderCompat] with its name before it and its value after it. The value text shows the
 * slider's value mapped through [rangeMapper] (the shown range), written with the label pattern.
 * With mmkvEnabled and an mmkvKey the value is kept across launches.
 */
class TextSliderCompat @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Listens to value changes and drags of the slider and decides whether a touch may start. */
    interface SliderListener : SliderCompat.OnValueChangeListener, SliderCompat.TouchTrackingListener,
        SliderCompat.OnPickActiveThumbListener

    private val nameView = TextView(context)
    private val slider = SliderCompat(context)
    private val valueView = TextView(context)

    /**
     * Kept so that the next call to setOnSliderTouchChangeListener can detach this listener from
     * the slider before attaching a new one.
     */
    private var sliderListener: SliderListener? = null
    /**
     * A String.format pattern for the shown value. When it is null, formatShown prints the shown
     * value rounded to a whole number.
     */
    private var labelPattern: String? = null
    /**
     * Key of the kept value. The init block resets it to null when persistence is off or no key is
     * given, so a non-null key means the value is being kept.
     */
    private var mmkvKey: String? = null

    /** Maps the slider's value range onto the range the value text shows; null shows it as is. */
    var rangeMapper: ValueMapper? = null
        set(value) {
            // The same slider value reads differently under a new mapper, so the text is rebuilt
            // at once. This also runs from init when the shown-range attributes are present.
            field = value
            updateValueText()
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        nameView.setTextColor(Color.WHITE)
        valueView.setTextColor(Color.WHITE)
        valueView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Width 0 with weight 1 gives the slider all the width the two labels leave over.
        addView(slider, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(valueView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        // Read inside the try block but used after recycle, so it is held in a local.
        var persist = false
        val a = context.obtainStyledAttributes(attrs, R.styleable.TextSliderCompat, defStyleAttr, 0)
        try {
            nameView.text = a.getString(R.styleable.TextSliderCompat_sliderName)
            // An empty or missing name hides the name view. The drawable check further down can
            // make it visible again.
            nameView.visibility = if (nameView.text.isNullOrEmpty()) GONE else VISIBLE
            if (a.hasValue(R.styleable.TextSliderCompat_sliderNameColor)) {
                nameView.setTextColor(a.getColor(R.styleable.TextSliderCompat_sliderNameColor, Color.WHITE))
            }
            if (a.hasValue(R.styleable.TextSliderCompat_sliderNameSize)) {
                // getDimension already returns pixels, so the size is applied in px to avoid
                // scaling it a second time.
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.TextSliderCompat_sliderNameSize, 0f))
            }
            if (a.hasValue(R.styleable.TextSliderCompat_sliderValueColor)) {
                valueView.setTextColor(a.getColor(R.styleable.TextSliderCompat_sliderValueColor, Color.WHITE))
            }
            if (a.hasValue(R.styleable.TextSliderCompat_sliderValueSize)) {
                valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.TextSliderCompat_sliderValueSize, 0f))
            }
            valueView.visibility =
                if (a.getBoolean(R.styleable.TextSliderCompat_sliderShowValue, true)) VISIBLE else GONE
            labelPattern = a.getString(R.styleable.TextSliderCompat_labelFormatterPattern)

            // -1 means the attribute is unset, and the drawable then keeps its intrinsic size on
            // that axis.
            val dw = a.getDimensionPixelSize(R.styleable.TextSliderCompat_drawableWidth, -1)
            val dh = a.getDimensionPixelSize(R.styleable.TextSliderCompat_drawableHeight, -1)
            // setCompoundDrawablesRelative draws each drawable with its own bounds, so the bounds
            // must be set here first. For example, drawableWidth 20px with no height gives bounds
            // of 20 by the intrinsic height.
            fun drawable(index: Int): Drawable? = a.getDrawable(index)?.also {
                it.setBounds(
                    0, 0,
                    if (dw > 0) dw else it.intrinsicWidth,
                    if (dh > 0) dh else it.intrinsicHeight
                )
            }
            // The name view takes the start, top and bottom drawables, while the end drawable goes
            // only to the value view.
            nameView.setCompoundDrawablesRelative(
                drawable(R.styleable.TextSliderCompat_android_drawableStart),
                drawable(R.styleable.TextSliderCompat_android_drawableTop),
                null,
                drawable(R.styleable.TextSliderCompat_android_drawableBottom)
            )
            valueView.setCompoundDrawablesRelative(
                null, null, drawable(R.styleable.TextSliderCompat_android_drawableEnd), null
            )
            val padding = a.getDimensionPixelSize(R.styleable.TextSliderCompat_android_drawablePadding, 0)
            nameView.compoundDrawablePadding = padding
            valueView.compoundDrawablePadding = padding
            // A name view that has icons but no text still shows, so it works as an icon-only
            // label.
            if (nameView.compoundDrawablesRelative.any { it != null }) nameView.visibility = VISIBLE

            a.getDrawable(R.styleable.TextSliderCompat_android_thumb)?.let { slider.setCustomThumbDrawable(it) }
            if (a.hasValue(R.styleable.TextSliderCompat_trackColorActive)) {
                a.getColorStateList(R.styleable.TextSliderCompat_trackColorActive)?.let { slider.trackActiveTintList = it }
            }
            if (a.hasValue(R.styleable.TextSliderCompat_trackColorInactive)) {
                a.getColorStateList(R.styleable.TextSliderCompat_trackColorInactive)?.let { slider.trackInactiveTintList = it }
            }
            // Either attribute alone is enough, and the missing side is passed as 0.
            if (a.hasValue(R.styleable.TextSliderCompat_trackStartColorActive) || a.hasValue(R.styleable.TextSliderCompat_trackEndColorActive)) {
                slider.setTrackColors(
                    a.getColor(R.styleable.TextSliderCompat_trackStartColorActive, 0),
                    a.getColor(R.styleable.TextSliderCompat_trackEndColorActive, 0)
                )
            }

            // Missing range attributes keep the slider's own range, and a missing value starts at
            // the range start.
            val from = a.getFloat(R.styleable.TextSliderCompat_android_valueFrom, slider.valueFrom)
            val to = a.getFloat(R.styleable.TextSliderCompat_android_valueTo, slider.valueTo)
            slider.setRangeAndValue(from, to, a.getFloat(R.styleable.TextSliderCompat_android_value, from))

            // A missing end of the shown range falls back to the same end of the slider range. For
            // example, only sliderShowValueTo=100 on a 0..1 slider gives FloatRangeMapper(0, 100).
            if (a.hasValue(R.styleable.TextSliderCompat_sliderShowValueFrom) || a.hasValue(R.styleable.TextSliderCompat_sliderShowValueTo)) {
                rangeMapper = FloatRangeMapper(
                    a.getFloat(R.styleable.TextSliderCompat_sliderShowValueFrom, from),
                    a.getFloat(R.styleable.TextSliderCompat_sliderShowValueTo, to)
                )
            }
            persist = a.getBoolean(R.styleable.TextSliderCompat_mmkvEnabled, false)
            mmkvKey = a.getString(R.styleable.TextSliderCompat_mmkvKey)
        } finally {
            // Runs in finally so the TypedArray is returned even if reading an attribute throws.
            a.recycle()
        }

        // The slider reports its value in the shown units, so its balance and end checks compare
        // what the user reads.
        slider.setLabelFormatter { formatShown(toShown(it)) }
        // The id set from the layout is already known here, and setId keeps the tag current after
        // that.
        slider.idTag = id
        // This internal listener is never removed, so setOnSliderTouchChangeListener cannot detach
        // it.
        slider.addOnChangeListener { _, _, _ -> updateValueText() }

        // Both the flag and a non-empty key are required for the value to be kept.
        if (persist && !mmkvKey.isNullOrEmpty()) {
            // Every instance shares one store, so each kept slider needs its own key.
            val store = MMKV.mmkvWithID(MMKV_ID)
            // Without a stored entry the XML value stays. A stored value outside the range is
            // clamped, so 150 on a 0..100 slider becomes 100.
            if (store.containsKey(mmkvKey)) {
                slider.value = store.decodeFloat(mmkvKey, slider.value).coerceIn(slider.valueFrom, slider.valueTo)
            }
            slider.addOnSliderTouchListener(object : SliderCompat.TouchTrackingListener {
                override fun onStartTrackingTouch(slider: SliderCompat) = Unit
                // Saving happens only when a drag ends. Values set from code are not written until
                // the user next drags.
                override fun onStopTrackingTouch(slider: SliderCompat) {
                    store.encode(mmkvKey, slider.value)
                }
            })
        } else {
            mmkvKey = null
        }
        // Sets the first text. For example, with no mapper and no pattern, a value of 0.4 shows
        // "0".
        updateValueText()
    }

    override fun setId(id: Int) {
        super.setId(id)
        // Listeners tell the sliders apart by this id.
        slider.idTag = id
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabling the row also disables the slider itself, not only the container.
        slider.isEnabled = enabled
    }

    var value: Float
        get() = slider.value
        set(value) {
            // Setting the value here does not persist it; only the end of a drag writes to the
            // store.
            slider.value = value
        }

    val valueFrom: Float
        get() = slider.valueFrom

    val valueTo: Float
        get() = slider.valueTo

    /** True while the user drags the slider. */
    val isTracking: Boolean
        get() = slider.isTracking

    var trackInactiveTintList: ColorStateList
        get() = slider.trackInactiveTintList
        set(value) {
            slider.trackInactiveTintList = value
        }

    var balanceProgress: Float
        get() = slider.balanceProgress
        set(value) {
            slider.balanceProgress = value
        }

    fun setValueRange(from: Float, to: Float) {
        slider.setValueRange(from, to)
        // The mapper is given the range, so the shown text changes even when the value stays the
        // same.
        updateValueText()
    }

    /** The range the value text shows for the slider's range. */
    fun setShowRange(from: Float, to: Float) {
        rangeMapper = FloatRangeMapper(from, to)
    }

    /** Sets the value from a number in the shown range. */
    fun setShowValue(shown: Float) {
        val mapper = rangeMapper
        // The shown number is converted back to slider units and clamped to the range. With no
        // mapper, the shown number is used directly as the slider value.
        value = (mapper?.unmap(shown, valueFrom, valueTo) ?: shown).coerceIn(valueFrom, valueTo)
    }

    fun setStepSize(step: Float) {
        slider.stepSize = step
    }

    fun setTickVisible(visible: Boolean) {
        slider.setTickVisible(visible)
    }

    fun setNameColor(color: Int) {
        nameView.setTextColor(color)
    }

    fun setValueColor(color: Int) {
        valueView.setTextColor(color)
    }

    /** White name and value on the plain active track (no gradient). */
    fun applyDefaultStyle() {
        setNameColor(Color.WHITE)
        setValueColor(Color.WHITE)
        slider.setTrackColors(0, 0)
    }

    /** One listener for values, drags and the touch check; a new one replaces the last. */
    fun setOnSliderTouchChangeListener(listener: SliderListener?) {
        // The old listener is removed first, so replacing it never delivers the same callback
        // twice.
        sliderListener?.let {
            slider.removeOnChangeListener(it)
            slider.removeOnSliderTouchListener(it)
        }
        sliderListener = listener
        if (listener != null) {
            slider.addOnChangeListener(listener)
            slider.addOnSliderTouchListener(listener)
        }
        // This runs even for null, which clears the thumb-pick check.
        slider.setOnPickActiveThumbListener(listener)
    }

    fun addOnValueChangeListener(listener: SliderCompat.OnValueChangeListener) {
        // Listeners added here stack up, and setOnSliderTouchChangeListener leaves them in place.
        slider.addOnChangeListener(listener)
    }

    fun addTouchTrackingListener(listener: SliderCompat.TouchTrackingListener) {
        slider.addOnSliderTouchListener(listener)
    }

    fun setOnPickActiveThumbListener(listener: SliderCompat.OnPickActiveThumbListener?) {
        slider.setOnPickActiveThumbListener(listener)
    }

    /**
     * The mapper receives the slider's current range along with the value, and a null mapper
     * passes the value through unchanged.
     */
    private fun toShown(v: Float): Float = rangeMapper?.map(v, valueFrom, valueTo) ?: v

    private fun formatShown(shown: Float): String {
        // The slider also formats its balance point, which is NaN when there is none.
        if (!shown.isFinite()) return shown.toString()
        // With no pattern the value is rounded, so 42.6 shows "43".
        val pattern = labelPattern ?: return shown.roundToInt().toString()
        return try {
            // Locale.US fixes the decimal point, so "%.1f" with 42.56 gives "42.6" on any device
            // locale.
            String.format(Locale.US, pattern, shown)
        } catch (e: IllegalFormatException) {
            // A pattern for whole numbers (%d) gets the rounded value.
            String.format(Locale.US, pattern, shown.roundToInt())
        }
    }

    private fun updateValueText() {
        valueView.text = formatShown(toShown(slider.value))
    }

    companion object {
        /** The MMKV store of kept slider values; clearing the app's caches empties it. */
        const val MMKV_ID = "TextSliderCompat"
    }
}
