/*
 * Collects optional text, hint, size, color, gravity, spacing, single-line and icon settings
 * through chained setters or applyAttributes, and applyTo copies only the ones that are set onto a
 * TextView. Fields left null leave the view's own values untouched, and hint and input type reach
 * only EditText views. build returns the wrapped value unchanged.
 */
package unnamed

import android.util.TypedValue
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes

/**
 * Builder that captures text styling and applies it to a [android.widget.TextView].
 *
 * Supports icons through a background binder and single-line styling via [SpannableHelper].
 */
open class TextBuilder<T>(private val value: T) : DialogBuilderBase<T>() {

    /**
     * Every style field is nullable, so null means not set and applyTo skips it.
     */
    @StringRes
    private var textResId: Int? = null
    private var text: CharSequence? = null
    @StringRes
    private var hintResId: Int? = null
    private var hintText: CharSequence? = null
    private var inputType: Int? = null
    private var textSize: Float? = null
    @ColorInt
    private var textColor: Int? = null
    private var gravity: Int? = null
    private var lineSpacingAdd: Float? = null
    private var lineSpacingMult: Float? = null
    private var singleLine: Boolean? = null
    private var singleLineHelper: SpannableHelper? = null
    private var binder: ViewBackgroundTarget<TextBuilder<T>>? = null

    /**
     * Applies the captured styling to [view].
     *
     * When the style requests single-line layout, this method lazily attaches a
     * [SpannableHelper] and enables it.
     */
    fun applyTo(view: TextView) {
        // The resource text is set first, so when both are present the literal text wins.
        textResId?.let { view.setText(it) }
        text?.let { view.setText(it) }
        // The size is given in raw pixels, not scaled units.
        textSize?.let { view.setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
        textColor?.let { view.setTextColor(it) }
        gravity?.let { view.gravity = it }
        // The binder is attached using its own removeOnLayout flag.
        binder?.let { it.attachTo(view, it.removeOnLayout) }
        // If only one spacing value was set, the other falls back to its neutral default.
        if (lineSpacingAdd != null || lineSpacingMult != null) {
            // With only lineSpacingAdd set to 4, this calls setLineSpacing(4f, 1f).
            view.setLineSpacing(getLineSpacingAdd(), getLineSpacingMult())
        }
        // Both null and false take the else branch, which only switches off a helper attached
        // earlier.
        if (singleLine == true) {
            view.maxLines = 1
            // The helper is created on the first single-line apply and reused afterwards.
            val helper = singleLineHelper ?: SpannableHelper.attach(view).also {
                singleLineHelper = it
            }
            helper.setSingleLine(true)
        } else {
            singleLineHelper?.setSingleLine(false)
        }
        // Hint and input type are stored for any view but applied only to an EditText.
        if (view is EditText) {
            hintResId?.let { view.setHint(it) }
            hintText?.let { view.hint = it }
            inputType?.let { view.inputType = it }
        }
    }

    /** Builds and returns the underlying value. */
    override fun build(): T = getValue()

    fun setGravity(gravity: Int?): TextBuilder<T> {
        this.gravity = gravity
        return this
    }

    fun setLineSpacing(add: Float, mult: Float): TextBuilder<T> {
        lineSpacingAdd = add
        lineSpacingMult = mult
        return this
    }

    /**
     * A null style returns the builder as is. Otherwise each field is overwritten from the style,
     * replacing earlier setter calls, and the hint fields change only for a TextItem.
     */
    fun applyAttributes(attributes: ItemStyle?): TextBuilder<T> {
        val attrs = attributes ?: return this
        singleLine = attrs.enabled
        textColor = attrs.textColor
        textSize = attrs.textSize
        text = attrs.text
        textResId = attrs.titleRes
        gravity = attrs.minWidth
        lineSpacingAdd = attrs.lineSpacing
        lineSpacingMult = attrs.lineHeight
        if (attrs is TextItem) {
            hintResId = attrs.titleRes2
            hintText = attrs.subtitle
            inputType = attrs.iconRes
        }
        val icon = attrs.icon
        // An icon replaces any earlier binder with a new one holding the drawable.
        if (icon != null) {
            initBinder().setDrawable(icon)
        }
        return this
    }

    fun setColor(@ColorInt color: Int?): TextBuilder<T> {
        textColor = color
        return this
    }

    fun setTextResId(@StringRes id: Int?): TextBuilder<T> {
        textResId = id
        return this
    }

    fun setTextSize(size: Float?): TextBuilder<T> {
        textSize = size
        return this
    }

    fun setText(text: String?): TextBuilder<T> {
        this.text = text
        return this
    }

    fun setSingleLine(singleLine: Boolean?): TextBuilder<T> {
        this.singleLine = singleLine
        return this
    }

    fun setBinder(binder: ViewBackgroundTarget<TextBuilder<T>>?): TextBuilder<T> {
        this.binder = binder
        return this
    }

    /**
     * Detaches the binder but keeps it, so the next applyTo attaches it again.
     */
    fun refreshBinder() {
        binder?.detach()
    }

    fun getBinder(): ViewBackgroundTarget<*>? = binder

    /**
     * build delegates here, so overriding this changes what build returns.
     */
    open fun getValue(): T = value

    fun getGravity(): Int? = gravity

    fun getLineSpacingAdd(): Float = lineSpacingAdd ?: 0f

    fun getLineSpacingMult(): Float = lineSpacingMult ?: 1f

    @ColorInt
    fun getColor(): Int? = textColor

    @StringRes
    fun getTextResId(): Int? = textResId

    fun getTextSize(): Float? = textSize

    fun getText(): CharSequence? = text

    fun getSingleLine(): Boolean? = singleLine

    /**
     * Creates a binder bound to this builder and stores it, replacing any previous one.
     */
    private fun initBinder(): ViewBackgroundTarget<TextBuilder<T>> =
        ViewBackgroundTarget(this).also { binder = it }
}
