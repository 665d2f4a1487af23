// Stand-in for the KProgressHUD library (com.kaopiz:kprogresshud), which no registry here serves:
// a dialog with a dimmed background and a spinning arc, built from the calls this app makes.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

class KProgressHUD private constructor(private val context: Context) {

    enum class Style { SPIN_INDETERMINATE }

    private var style = Style.SPIN_INDETERMINATE
    private var cancellable = false
    private var animationSpeed = 1
    private var dimAmount = 0f
    private var dialog: Dialog? = null

    val isShowing: Boolean get() = dialog?.isShowing == true

    fun setStyle(style: Style): KProgressHUD = apply { this.style = style }

    fun setCancellable(cancellable: Boolean): KProgressHUD = apply { this.cancellable = cancellable }

    /** One spin takes 1000 ms divided by [speed]. */
    fun setAnimationSpeed(speed: Int): KProgressHUD = apply { animationSpeed = speed.coerceAtLeast(1) }

    fun setDimAmount(amount: Float): KProgressHUD = apply { dimAmount = amount.coerceIn(0f, 1f) }

    fun show(): KProgressHUD {
        if (isShowing) return this
        val density = context.resources.displayMetrics.density
        val size = (72 * density).toInt()
        // The box here is a plain square, whereas KProgressHUD draws its window colour with
        // rounded corners that setCornerRadius can change.
        val box = FrameLayout(context).apply {
            background = ColorDrawable(0xCC000000.toInt())
            addView(SpinView(context, 1000L / animationSpeed), FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER))
        }
        dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(box, FrameLayout.LayoutParams(size, size))
            window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                it.setDimAmount(dimAmount)
                it.setGravity(Gravity.CENTER)
            }
            setCancelable(cancellable)
            show()
        }
        return this
    }

    fun dismiss() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        dialog = null
    }

    /** A white arc that turns once every [periodMs]. */
    private class SpinView(context: Context, private val periodMs: Long) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
        private val oval = RectF()

        override fun onDraw(canvas: Canvas) {
            val stroke = width / 10f
            paint.strokeWidth = stroke
            oval.set(stroke, stroke, width - stroke, height - stroke)
            val angle = (SystemClock.uptimeMillis() % periodMs) * 360f / periodMs
            canvas.drawArc(oval, angle, 270f, false, paint)
            postInvalidateOnAnimation()
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context): KProgressHUD = KProgressHUD(context)
    }
}
