package com.ralbenex.commont.render.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import unnamed.ProxyEventListener
import unnamed.ProxyHost

/**
 * A view that draws nothing itself: its proxy (a ProxyHost) draws, takes the touches and learns
 * the size. The virtual padding keeps a band at the top and bottom free of content (for bars laid
 * over the view); the proxy gets the bounds inside it.
 */
open class ProxyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private var proxyChangeListener: ((ProxyHost?, ProxyHost?) -> Unit)? = null

    /** Setting a proxy detaches the old one and attaches the new one while the view is attached. */
    var proxy: ProxyHost? = null
        set(value) {
            val old = field
            if (old === value) return
            if (isAttachedToWindow) old?.onDetach(this)
            field = value
            if (value != null) {
                if (isAttachedToWindow) value.onAttach(this)
                if (width > 0 && height > 0) value.onMeasure(width, height, visibleBounds())
            }
            proxyChangeListener?.invoke(old, value)
            for (listener in eventListeners.toList()) {
                old?.let { listener.onStateChanged(it, this) }
                value?.let { listener.onUpdateState(it, this) }
            }
            invalidate()
        }

    var virtualPaddingTop: Int = 0
        private set

    var virtualPaddingBottom: Int = 0
        private set

    /** When set (>= 0), both virtual paddings follow this fraction of the view's height. */
    private var paddingPercentage = -1f

    private val eventListeners = LinkedHashSet<ProxyEventListener>()

    /** [listener] hears of every later proxy change (see ProxyEventListener). */
    fun addListener(listener: ProxyEventListener) {
        eventListeners.add(listener)
    }

    fun setOnProxyChangeListener(listener: ((old: ProxyHost?, new: ProxyHost?) -> Unit)?) {
        proxyChangeListener = listener
    }

    fun setPaddingPercentage(percentage: Float) {
        paddingPercentage = percentage
        if (height > 0) applyPercentage()
    }

    /** Keeps top pixels at the top and bottom pixels at the bottom free of content. */
    fun setVisibleBounds(top: Int, bottom: Int) {
        paddingPercentage = -1f
        applyVirtualPadding(top, bottom)
    }

    fun applyVirtualPadding(top: Int, bottom: Int) {
        if (top == virtualPaddingTop && bottom == virtualPaddingBottom) return
        virtualPaddingTop = top
        virtualPaddingBottom = bottom
        val bounds = visibleBounds()
        proxy?.onMeasure(width, height, bounds)
        proxy?.onLayout(bounds)
        invalidate()
    }

    /** Moves [matrix]'s content below the virtual top padding, where the proxy draws. */
    fun postPaddingMatrix(matrix: Matrix) {
        matrix.postTranslate(0f, virtualPaddingTop.toFloat())
    }

    private fun applyPercentage() {
        val band = (height * paddingPercentage).toInt()
        applyVirtualPadding(band, band)
    }

    private fun visibleBounds() = Rect(0, virtualPaddingTop, width, (height - virtualPaddingBottom).coerceAtLeast(virtualPaddingTop))

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        proxy?.onAttach(this)
    }

    override fun onDetachedFromWindow() {
        proxy?.onDetach(this)
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (paddingPercentage >= 0f) applyPercentage()
        proxy?.onMeasure(w, h, visibleBounds())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        proxy?.onLayout(visibleBounds())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        proxy?.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean =
        proxy?.onTouchEvent3(event) ?: super.onTouchEvent(event)
}
