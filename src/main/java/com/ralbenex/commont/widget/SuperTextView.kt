/*
 * A text view (extending AutoFitTextView) that adds state colours for the text and the
 * compound-drawable tint, extra top images for the selected and disabled states, a fixed size for
 * the compound drawables, and optional dimming while pressed. The init block reads the attributes,
 * builds colour state lists through buildColorStateList and records which states the tint reacts
 * to. drawableStateChanged applies the tint again on each state change. onMeasure resizes the
 * compound drawables and puts the top state drawable in place before the normal measure.
 * Exceptions thrown while drawing are logged instead of being passed on.
 */
package com.ralbenex.commont.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import com.ralbenex.commont.R
import com.ralbenex.commont.widget.autofit.AutoFitTextView

import unnamed.SafeBundleWriter

import kotlin.jvm.JvmOverloads

open class SuperTextView @JvmOverloads constructor(
    context: Context, attributes: AttributeSet? = null,
    style: Int = 0
) : AutoFitTextView(context, attributes, style) {

    /**
     * Size in pixels from XML, where 0 means not set. It is applied only in onMeasure.
     */
    var drawableWidth:Int = 0
        private set
    var drawableHeight:Int = 0
        private set

    /**
     * The compound-drawable tint found before this class set its own. When it is null, the tint is
     * cleared whenever no tracked state is active.
     */
    private var originalTint:ColorStateList? = null
    /**
     * The state attributes (selected, pressed) that have their own tint colour. If it is empty,
     * drawableStateChanged leaves the tint alone.
     */
    private val drawableTintState: MutableList<Int> by lazy {
        createTintState()
    }
    private var drawableTint: ColorStateList? = null
    /**
     * Holds the selected and disabled top images. The current top drawable is added as the
     * catch-all entry in onMeasure.
     */
    private var topStateDrawable: StateListDrawable? = null
    private var pressedAnim = false
    /**
     * -1 means no alpha has been saved by setPressed.
     */
    private var savedAlpha = 0f

    @Suppress("NOTHING_TO_INLINE")
    private inline fun createTintState(): MutableList<Int> {
        return ArrayList()
    }

    /**
     * Index 1 of compoundDrawables is the top drawable, in left, top, right, bottom order.
     */
    val topDrawable: Drawable?
        get() {
            return if (topStateDrawable != null) {
                topStateDrawable
            } else {
                compoundDrawables[1]
            }
        }

    init {
        if(attributes != null){
            val attr = context.obtainStyledAttributes(attributes, R.styleable.SuperTextView)
            drawableWidth = attr.getDimensionPixelSize(R.styleable.SuperTextView_drawableWidth, 0)
            drawableHeight = attr.getDimensionPixelSize(R.styleable.SuperTextView_drawableHeight, 0)
            val colorSelect = attr.getColorStateList(R.styleable.SuperTextView_drawableSelectTint)
            val colorPress = attr.getColorStateList(R.styleable.SuperTextView_drawablePressedColor)
            // Read before any tint is applied, so it records the tint from the XML.
            originalTint = androidx.core.widget.TextViewCompat.getCompoundDrawableTintList(this)
            val colorSelectText = attr.getColorStateList(R.styleable.SuperTextView_textSelectColor)
            val colorPressText = attr.getColorStateList(R.styleable.SuperTextView_textPressedColor)
            val colorDisableText = attr.getColorStateList(R.styleable.SuperTextView_textDisableColor)
            val textDefaultColor = textColors
            pressedAnim = attr.getBoolean(R.styleable.SuperTextView_pressedAnim, false)
            // The drawable tint has no disabled colour; only the text gets one.
            val csl = buildColorStateList(originalTint, colorSelect, colorPress, null)
            // The tint and text colour are replaced only when new colours were built.
            if(csl != null && csl != originalTint) {
                androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(this, csl)
            }
            val textCsl = buildColorStateList(textDefaultColor, colorSelectText, colorPressText, colorDisableText)
            if(textCsl != null && textCsl != textDefaultColor) {
                setTextColor(textCsl)
            }
            drawableTint = csl
            if(colorSelect != null){
                drawableTintState.add(android.R.attr.state_selected)
            }
            if(colorPress != null){
                drawableTintState.add(android.R.attr.state_pressed)
            }
            val selected = attr.getBoolean(R.styleable.SuperTextView_selected, false)
            isSelected = selected
            // Listed first, so when the view is both selected and disabled, the selected image is
            // shown.
            var stateDrawable = attr.getDrawable(R.styleable.SuperTextView_drawableSelectTopCompat)
            if(stateDrawable != null){
                val d = StateListDrawable()
                d.addState(intArrayOf(android.R.attr.state_selected), stateDrawable)
                topStateDrawable = d
            }
            stateDrawable = attr.getDrawable(R.styleable.SuperTextView_drawableDisableTopCompat)
            if(stateDrawable != null){
                val d = topStateDrawable?: StateListDrawable()
                d.addState(intArrayOf(-android.R.attr.state_enabled), stateDrawable)
                topStateDrawable = d
            }
            attr.recycle()
        }
        savedAlpha = -1f
    }

    /**
     * Returns defaultColor unchanged unless a selected or pressed colour is given, so a disabled
     * colour on its own is ignored. Each input contributes only its default colour, in the order
     * selected, pressed, disabled, then the catch-all. For example, select red, pressed blue and
     * default gray make a selected-and-pressed view red. With a null default, no catch-all entry
     * is added.
     */
    fun buildColorStateList(defaultColor: ColorStateList?, selectColor: ColorStateList?, pressedColor: ColorStateList?, disableColor: ColorStateList?): ColorStateList? {
        if(selectColor == null && pressedColor == null){
            return defaultColor
        }
        val state = ArrayList<IntArray>()
        val color = ArrayList<Int>()
        if(selectColor != null) {
            state.add(intArrayOf(android.R.attr.state_selected))
            color.add(selectColor.defaultColor)
        }
        if(pressedColor != null){
            state.add(intArrayOf(android.R.attr.state_pressed))
            color.add(pressedColor.defaultColor)
        }
        if(disableColor != null) {
            state.add(intArrayOf(-android.R.attr.state_enabled))
            color.add(disableColor.defaultColor)
        }
        if(defaultColor != null){
            state.add(intArrayOf())
            color.add(defaultColor.defaultColor)
        }
        val statesArray = state.toTypedArray()
        val colorsArray = color.toIntArray()
        return ColorStateList(statesArray, colorsArray)
    }

    fun toggleSelected() {
        isSelected = !isSelected
    }

    override fun drawableStateChanged() {
        // Sets contain to true when any current drawable state is a tracked one. The tint is
        // removed only when no tracked state is active and there was no original tint; in every
        // other case drawableTint is applied.
        if(drawableTintState.isNotEmpty()){
            //state标记不为空的时候做处理
            var contain = false
            drawableState.forEach ch@ {
                if(drawableTintState.contains(it)){
                    contain = true
                    return@ch
                }
            }
            if(contain){
                androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(this, drawableTint)
            } else if(originalTint == null){
                androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(this, null)
            } else {
                androidx.core.widget.TextViewCompat.setCompoundDrawableTintList(this, drawableTint)
            }
        }
        super.drawableStateChanged()
    }

    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (e: Exception){
            //绘制出错时只记录异常，不崩溃
            SafeBundleWriter.INSTANCE.logException(e)
        }
    }

    /**
     * Resizing must happen before super.onMeasure so that measurement sees the new drawable sizes.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if(drawableWidth > 0 || drawableHeight > 0){
            //指定宽高
            val newDraws = compoundDrawables
            // On the first pass where the top drawable is not yet the state drawable, the current
            // top image becomes its catch-all entry. Because it is added last, the selected and
            // disabled entries take precedence.
            if(newDraws.size >= 4 && topStateDrawable != null && newDraws[1] != topStateDrawable){
                topStateDrawable?.addState(intArrayOf(), newDraws[1])
                newDraws[1] = topStateDrawable
            }
            var changed = false
            for (drawable in newDraws) {
                if (drawable != null) {
                    val ow = drawable.intrinsicWidth
                    val oh = drawable.intrinsicHeight
                    val w = drawableWidth
                    val h = drawableHeight
                    // When only one side is set, the aspect ratio is kept. For example, an
                    // intrinsic size of 48x24 with drawableHeight = 12 gives bounds of 24x12. A
                    // drawable without an intrinsic size is skipped.
                    if (w > 0 && h > 0) {
                        //同时指定了宽高
                        drawable.setBounds(0, 0, w, h)
                    } else if (ow > 0 && oh > 0) {
                        //只指定了宽或者高
                        if (w <= 0) {
                            val heightAuto = h
                            val widthAuto = (heightAuto.toFloat() * ow.toFloat() / oh.toFloat()).toInt()
                            drawable.setBounds(0, 0, widthAuto, heightAuto)
                        } else {
                            val widthAuto = w
                            val heightAuto = (widthAuto.toFloat() * oh.toFloat() / ow.toFloat()).toInt()
                            drawable.setBounds(0, 0, widthAuto, heightAuto)
                        }
                    } else {
                        continue
                    }
                    changed = true
                }
            }
            if (changed && newDraws.size >= 4){
                // setCompoundDrawables keeps the bounds set above and uses the absolute left, top,
                // right, bottom order.
                setCompoundDrawables(newDraws[0], newDraws[1], newDraws[2], newDraws[3])
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The new drawable takes the old one's bounds, so a size set by onMeasure carries over. This
     * call clears the other three compound drawables.
     */
    fun setBottomDrawable(@DrawableRes resId: Int){
        val d = ContextCompat.getDrawable(context, resId)
        val old = compoundDrawables[3]
        if(old != null && d != null){
            d.bounds = old.bounds
        }
        androidx.core.widget.TextViewCompat.setCompoundDrawablesRelative(this, null, null, null, d)
    }

    fun setLeftDrawable(@DrawableRes resId: Int){
        val d = ContextCompat.getDrawable(context, resId)
        val old = compoundDrawables[0]
        if(old != null && d != null){
            d.bounds = old.bounds
        }
        androidx.core.widget.TextViewCompat.setCompoundDrawablesRelative(this, d, null, null, null)
    }

    /**
     * Dims the view to 80% of its saved alpha; for example, 1.0 becomes 0.8. Because alpha is
     * saved only once, repeated press events do not compound to 0.64. Releasing restores the saved
     * value and resets it to -1.
     */
    override fun setPressed(pressed: Boolean) {
        if(pressedAnim){
            if(pressed) {
                if(savedAlpha < 0) {
                    savedAlpha = alpha
                }
                alpha = savedAlpha * 0.8f
            } else {
                if(savedAlpha >= 0) {
                    alpha = savedAlpha
                    savedAlpha = -1f
                }
            }
        }
        super.setPressed(pressed)
    }

    fun setRightDrawable(@DrawableRes resId: Int){
        val d = ContextCompat.getDrawable(context, resId)
        val old = compoundDrawables[2]
        if(old != null && d != null){
            d.bounds = old.bounds
        }
        androidx.core.widget.TextViewCompat.setCompoundDrawablesRelative(this, null, null, d, null)
    }

    /**
     * Clearing topStateDrawable stops onMeasure and topDrawable from using the state images.
     */
    fun setTopDrawable(@DrawableRes resId: Int){
        topStateDrawable = null
        val d = ContextCompat.getDrawable(context, resId)
        val old = compoundDrawables[1]
        if(old != null && d != null){
            d.bounds = old.bounds
        }
        androidx.core.widget.TextViewCompat.setCompoundDrawablesRelative(this, null, d, null, null)
    }

    /**
     * Like the resource version, this clears the other three compound drawables and takes the old
     * top drawable's bounds.
     */
    fun setTopDrawable(drawable: Drawable?){
        topStateDrawable = null
        val old = compoundDrawables[1]
        if(old != null && drawable != null){
            drawable.bounds = old.bounds
        }
        androidx.core.widget.TextViewCompat.setCompoundDrawablesRelative(this, null, drawable, null, null)
    }
}
