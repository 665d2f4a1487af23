/*
 * Wraps AppCompatTextView's uniform auto-size so it can be switched on from layout attributes with
 * a minimum size and step. The constructor resolves minTextSize, stepGranularity and maxTextSize
 * to SP once, then setAutoSizeEnabled either applies them through applyAutoSize or turns auto-size
 * off. The three fields are not changed after construction, so every later applyAutoSize call
 * reuses them. setTextSize turns auto-size off and back on around a size change.
 */
package com.ralbenex.commont.widget.autofit

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.ralbenex.commont.R
import unnamed.DensityUtils2

@Deprecated("官方的AppCompatTextView 支持 autoSize", replaceWith = ReplaceWith("AppCompatTextView", "androidx.appcompat.widget.AppCompatTextView"))
open class AutoFitTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * 文字最小尺寸
     */
    private var minTextSize = -1

    /**
     * 文字最大尺寸
     */
    private var maxTextSize = -1

    /**
     * 文字尺寸的基本单位
     */
    private var stepGranularity = -1


    init {
        var autoFitEnabled = true
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoFitTextView)
            autoFitEnabled =
                typedArray.getBoolean(R.styleable.AutoFitTextView_aftv_enable, autoFitEnabled)
            minTextSize =
                typedArray.getDimensionPixelSize(R.styleable.AutoFitTextView_aftv_minTextSize, -1)
            stepGranularity =
                typedArray.getDimensionPixelSize(R.styleable.AutoFitTextView_aftv_precision, -1)
            typedArray.recycle()
        }

        // An unset attribute (-1) falls back to the minimum the base constructor already
        // configured. An attribute value arrives in pixels and goes through DensityUtils2.pxToSp,
        // so all three fields share SP units with applyAutoSize.
        minTextSize = if (minTextSize == -1) getMinTextSize() else {
            DensityUtils2.pxToSp(context, minTextSize)
        }
        stepGranularity = if (stepGranularity == -1) getStepGranularity() else {
            DensityUtils2.pxToSp(context, stepGranularity)
        }
        // No attribute exists for the maximum, so it comes only from the base auto-size config. A
        // -1 here makes applyAutoSize derive the maximum from the current text size.
        maxTextSize = getMaxTextSize()

        setAutoSizeEnabled(autoFitEnabled)
    }


    fun getMaxTextSize(): Int {
        val typedValueSize = TextViewCompat.getAutoSizeMaxTextSize(this@AutoFitTextView)
        // A -1 from TextViewCompat is returned unchanged, so callers can tell an unset value from
        // a converted one.
        return if (typedValueSize != -1) DensityUtils2.pxToSp(context, typedValueSize) else -1
    }

    fun getMinTextSize(): Int {
        val typedValueSize = TextViewCompat.getAutoSizeMinTextSize(this@AutoFitTextView)
        return if (typedValueSize != -1) DensityUtils2.pxToSp(context, typedValueSize) else -1
    }


    fun getStepGranularity(): Int {
        val typedValueSize = TextViewCompat.getAutoSizeStepGranularity(this@AutoFitTextView)
        return if (typedValueSize != -1) DensityUtils2.pxToSp(context, typedValueSize) else -1
    }

    fun applyAutoSize() {
        var minSize = minTextSize
        var maxSize = maxTextSize
        val stepSize = stepGranularity

        // Example: a min of -1 becomes 1. With max -1 and a text size that pxToSp turns into 14,
        // max becomes 15, so the view auto-sizes between 1 and 15 sp in steps of 1.
        if (minSize <= 0)
            minSize = 1

        if (maxSize == -1) {
            maxSize = DensityUtils2.pxToSp(context, textSize) + 1
        }
        // An empty or inverted range leaves the current auto-size settings untouched.
        if (minSize >= maxSize)
            return

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            this@AutoFitTextView, minSize, maxSize, if (stepSize == -1) 1 else stepSize, TypedValue.COMPLEX_UNIT_SP
        )
    }

    fun isUniformAutoSize() =
        TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM == TextViewCompat.getAutoSizeTextType(this@AutoFitTextView)

    fun setAutoSizeEnabled(enable: Boolean) {
        if (enable)
            applyAutoSize()
        else
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this@AutoFitTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
    }


    /**
     *
     * 需要手动修改，受AutoSize影响
     * */
    override fun setTextSize(unit: Int, size: Float) {
        // The platform ignores a plain text size while uniform auto-size is on, so auto-size is
        // dropped first and reapplied afterwards. With maxTextSize unset, the new text size then
        // sets the new upper bound.
        val needRefresh = isUniformAutoSize()
        if (needRefresh)
            setAutoSizeEnabled(false)
        super.setTextSize(unit, size)
        if (needRefresh)
            setAutoSizeEnabled(true)

    }
}
