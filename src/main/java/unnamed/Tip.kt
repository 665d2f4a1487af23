package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.tencent.mmkv.MMKV

/**
 * Owns one lazily created drawable. It is that drawable's Drawable.Callback, forwarding to the
 * host callback, and the Runnable that auto-hides it.
 */
class Tip<T : Drawable>(
    private val name: String?,
    private val maxShowNum: Int? = null,
    private val showLimit: Int = Int.MAX_VALUE,
    /**
     * 自动隐藏时间 <br/>
     * &gt;0表示时间毫秒，否则不启用
     */
    private val autoHideTime: Long,
    private val drawableFactory: () -> T?,
    private val drawBoundsChangeListener: T.(w: Int, h: Int) -> Unit
) : Drawable.Callback, Runnable {

    class Builder<T : Drawable>(private val host: BalloonBuilder) {
        private var showLimit = Int.MAX_VALUE
        private var name: String? = null
        private var autoHideTime: Long = 0
        private var maxShowNum: Int? = null
        private var drawableFactory: (() -> T?)? = null
        private var drawBoundsChangeListener: (T.(w: Int, h: Int) -> Unit)? =
            null

        fun setShowLimit(g: Int): Builder<T> {
            showLimit = g
            return this
        }

        fun setAutoHideTime(d: Long): Builder<T> {
            autoHideTime = d
            return this
        }

        fun setName(b: String): Builder<T> {
            name = b
            return this
        }

        fun setMaxShowNum(i: Int): Builder<T> {
            maxShowNum = i
            return this
        }

        fun setDrawableFactory(e: () -> T?): Builder<T> {
            drawableFactory = e
            return this
        }

        fun setDrawBoundsChangeListener(f: T.(w: Int, h: Int) -> Unit): Builder<T> {
            drawBoundsChangeListener = f
            return this
        }

        /**
         * Centres the drawable on (x, y), using intrinsic size when bounds are empty and the
         * current size otherwise. Intrinsic 100x40 at (540, 60) gives (490, 40, 590, 80). Odd
         * sizes lose a pixel to integer halving.
         */
        fun setDrawableBounds(drawable: Drawable, x: Int, y: Int) {
            if (drawable.bounds.isEmpty()) {
                drawable.setBounds(
                    x - drawable.intrinsicWidth / 2, y - drawable.intrinsicHeight / 2,
                    x + drawable.intrinsicWidth / 2, y + drawable.intrinsicHeight / 2
                )
            } else {
                drawable.setBounds(
                    x - drawable.bounds.width() / 2, y - drawable.bounds.height() / 2,
                    x + drawable.bounds.width() / 2, y + drawable.bounds.height() / 2
                )
            }
        }

        fun centerInContext(context: Context): Builder<T> {
            return apply {
                // Horizontally centred, 8dp below the top edge
                setDrawBoundsChangeListener { w, _ ->
                    val centerY = DensityUtils2.dp2px(context, 8f) + intrinsicHeight / 2
                    setDrawableBounds(this, w / 2, centerY)
                }
            }
        }

        /**
         * Returns null and registers nothing with the host unless both the factory and the bounds
         * listener were set.
         */
        operator fun invoke(): Tip<T>? {
            val drawableFactory = drawableFactory ?: return null
            val bounds = drawBoundsChangeListener ?: return null

            val tip = Tip(
                name, maxShowNum, showLimit, autoHideTime,
                drawableFactory, bounds
            )
            host.addTip(tip)
            return tip
        }
    }

    private var drawable: T? = null
    private var callback: Drawable.Callback? = null
    private var isShow = false
    private var width = 0
    private var height = 0
    private var shownCount = 0

    override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) {
        callback?.scheduleDrawable(who, what, time)
    }

    override fun invalidateDrawable(drawable: Drawable) {
        callback?.invalidateDrawable(drawable)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        callback?.unscheduleDrawable(who, what)
    }

    override fun run() {
        hide()
    }

    private fun rescheduleAutoHide(drawable: Drawable) {
        if (autoHideTime > 0) {
            // Cancel the pending hide first, so a repeated show restarts the countdown instead of
            // adding a second one.
            unscheduleDrawable(drawable, this)
            scheduleDrawable(drawable, this, autoHideTime)
        }
    }

    fun obtainDrawable(): Drawable? {
        if (drawable == null) {
            // If the factory returns null, drawable stays null and the factory is tried again on
            // the next call. Bounds wait for setSize until a size is known.
            drawable = drawableFactory()?.apply {
                this.callback = this@Tip
                if (width > 0 && height > 0) {
                    drawBoundsChangeListener(width, height)
                }
            }
        }

        return drawable
    }

    fun show() {
        // Already visible: only the auto-hide countdown restarts and no count changes.
        if (isShow) {
            drawable?.let {
                rescheduleAutoHide(it)
            }
        } else if (shownCount < showLimit) {
            if (maxShowNum != null) {
                if (maxShowNum <= 0) return
                if (name != null) {
                    // Persisted show count, shared by all tips with the same name
                    var showNum by PreferenceDelegates.intDelegate(getStorage(), name, 0)
                    if (showNum >= maxShowNum) {
                        // 当期提示已达上限
                        return
                    }
                    // The stored count rises before the drawable is obtained, so it counts even if
                    // the factory returns null.
                    showNum += 1
                } else if (shownCount >= maxShowNum) {
                    return
                }
            }
            // Counted before obtainDrawable, so a failed creation still uses up one of showLimit.
            shownCount += 1
            obtainDrawable()?.let {
                isShow = true
                invalidateDrawable(it)
                rescheduleAutoHide(it)
            }
        }
    }

    fun hide() {
        if (isShow) {
            isShow = false
            drawable?.let {
                unscheduleDrawable(it, this)
                invalidateDrawable(it)
            }
        }
    }

    fun setCallback(callback: Drawable.Callback?): Tip<T> {
        this.callback = callback
        // While a host callback exists, the drawable routes through this Tip. A null callback
        // detaches it.
        drawable?.callback = callback?.let { this }
        return this
    }

    override fun toString(): String {
        return "Tip(name=$name, maxShowNum=$maxShowNum, autoHideTime=$autoHideTime, drawableFactory=$drawableFactory, drawBoundsChangeListener=$drawBoundsChangeListener, drawable=$drawable, callback=$callback, isShow=$isShow, width=$width, height=$height)"
    }

    fun getStorage(): MMKV {
        return TipPreferences.tipStore
    }

    fun setSize(width: Int, height: Int): Tip<T> {
        // Only a real size change re-runs the bounds listener. The size is kept even before the
        // drawable exists.
        if (this.width != width || this.height != height) {
            this.width = width
            this.height = height
            drawable?.drawBoundsChangeListener(width, height)
        }
        return this
    }

    fun draw(canvas: Canvas) {
        if (isShow) {
            drawable?.draw(canvas)
        }
    }

    /**
     * Drops the drawable so the factory runs again and clears the in-memory count. The stored
     * per-name count is untouched.
     */
    fun reset() {
        hide()
        shownCount = 0
        callback = null
        drawable = null
    }
}
