/*
 * An EditText whose right-hand icon switches the text between masked and plain. The icon is one of
 * two lazily loaded drawables chosen by passwordVisible. Each is sized from the
 * drawableWidth/drawableHeight attributes or from its intrinsic size, and it is set again as the
 * right compound drawable on every change. Touches are tracked from down to up, so a tap that
 * starts and ends over the icon toggles the visibility, and that gesture is kept from the normal
 * text handling.
 */
package com.ralbenex.album.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.ralbenex.album.R
import kotlin.jvm.JvmOverloads

class PasswordEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Starts false, so the hide icon is shown first; showPassword and hidePassword return early
     * when the state already matches.
     */
    private var passwordVisible: Boolean = false

    /**
     * -1 means unset; the custom size applies only when both are set.
     */
    private var drawableWidth: Int = -1
    private var drawableHeight: Int = -1

    /**
     * Set on every ACTION_DOWN and kept until the next one, so each event of a gesture that began
     * on the icon is consumed.
     */
    private var drawableTouched: Boolean = false

    /**
     * The first access comes from updateCompoundDrawables at the end of init, after the size
     * attributes are read, so bounds use those sizes.
     */
    private val showDrawableLazy = lazy {
        ContextCompat.getDrawable(context, R.drawable.icon_password_show)?.let {
            setDrawableBounds(it)
        }
    }

    private val hideDrawableLazy = lazy {
        ContextCompat.getDrawable(context, R.drawable.icon_password_hide)?.let {
            setDrawableBounds(it)
        }
    }

    private val showDrawable: Drawable?
        get() = showDrawableLazy.value

    private val hideDrawable: Drawable?
        get() = hideDrawableLazy.value

    private val currentDrawable: Drawable?
        get() = if (passwordVisible) showDrawable else hideDrawable

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.PasswordEditText, defStyleAttr, 0
            )
            drawableWidth = typedArray.getDimensionPixelSize(R.styleable.PasswordEditText_drawableWidth, -1)
            drawableHeight = typedArray.getDimensionPixelSize(R.styleable.PasswordEditText_drawableHeight, -1)
            typedArray.recycle()
        }
        // 更新Drawables
        updateCompoundDrawables()
    }

    /**
     * If only one size attribute is set, the intrinsic size is used; a drawable without an
     * intrinsic size keeps its current bounds.
     */
    private fun setDrawableBounds(drawable: Drawable): Drawable {
        // 设置Drawable的宽高
        if (drawableWidth != -1 && drawableHeight != -1) {
            drawable.setBounds(0, 0, drawableWidth, drawableHeight)
        } else if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
        return drawable
    }

    private fun updateCompoundDrawables() {
        // 更新Drawables
        setCompoundDrawables(null, null, currentDrawable, null)
    }

    private fun togglePasswordVisibility() {
        if (passwordVisible) {
            hidePassword()
        } else {
            showPassword()
        }
    }

    fun hidePassword() {
        if (!passwordVisible) {
            return
        }
        passwordVisible = false
        // The selection is read before the transformation method changes and set again after it,
        // so the cursor stays where it was.
        val start = selectionStart
        val end = selectionEnd
        transformationMethod = PasswordTransformationMethod.getInstance()
        setSelection(start, end)
        updateCompoundDrawables()
    }

    fun showPassword() {
        if (passwordVisible) {
            return
        }
        passwordVisible = true
        val start = selectionStart
        val end = selectionEnd
        // HideReturnsTransformationMethod shows the typed characters in plain form.
        transformationMethod = HideReturnsTransformationMethod.getInstance()
        setSelection(start, end)
        updateCompoundDrawables()
    }

    private fun isTouchOnDrawable(x: Int, y: Int): Boolean {
        val currentDrawable = currentDrawable ?: return false
        // Only the horizontal position is tested. With width 1000, a 48px drawable and paddingEnd
        // 16, hits need x >= 920.
        return x >= (width - currentDrawable.bounds.width() - (paddingEnd * 2))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                drawableTouched = isTouchOnDrawable(event.x.toInt(), event.y.toInt())
            }
            MotionEvent.ACTION_UP -> {
                // The toggle happens only if the finger is still over the icon on release, so
                // dragging off the icon cancels it.
                if (drawableTouched && isTouchOnDrawable(event.x.toInt(), event.y.toInt())) {
                    togglePasswordVisibility()
                }
            }
        }
        // Returning true for the whole gesture, down included, keeps it from reaching the base
        // EditText handling.
        if (drawableTouched) {
            return true
        }
        return super.onTouchEvent(event)
    }
}
