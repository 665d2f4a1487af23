package unnamed

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Holds a page's tips: sizes them to the page, draws the shown ones over it and redraws [view] when one changes.
 * A tip's auto-hide runs on the main thread after its delay.
 */
class BalloonBuilder(private var view: View? = null) : Drawable.Callback {
    private val tips = mutableListOf<Tip<*>>()
    private val handler = Handler(Looper.getMainLooper())
    private var width = 0
    private var height = 0

    fun <T : Drawable> newTip(): Tip.Builder<T> = Tip.Builder(this)

    /** Takes the tip in once; it is sized to the page and redraws through this host. */
    fun addTip(tip: Tip<*>) {
        if (tips.any { it === tip }) return
        tips += tip
        tip.setCallback(this)
        tip.setSize(width, height)
    }

    fun show(tip: Tip<*>) {
        addTip(tip)
        tip.show()
    }

    /** Hides every tip. */
    fun dismiss() {
        tips.forEach { it.hide() }
    }

    fun draw(canvas: Canvas) {
        tips.forEach { it.draw(canvas) }
    }

    fun resize(width: Int, height: Int): BalloonBuilder {
        this.width = width
        this.height = height
        tips.forEach { it.setSize(width, height) }
        return this
    }

    /** The view that is redrawn when a tip changes. */
    fun bindTo(view: View?) {
        this.view = view
        view?.invalidate()
    }

    /** Drops every tip and the view. */
    fun release() {
        tips.forEach { it.reset() }
        tips.clear()
        view = null
    }

    override fun invalidateDrawable(who: Drawable) {
        view?.invalidate()
    }

    /** [delay] is in milliseconds from now, as the tips give it. */
    override fun scheduleDrawable(who: Drawable, what: Runnable, delay: Long) {
        handler.postDelayed(what, delay)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        handler.removeCallbacks(what)
    }
}
