package com.ralbenex.newphotofix.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.content.ContextCompat
import unnamed.BaseImageFixController
import unnamed.ImageFixContent

/**
 * The photo-fix canvas. It draws the image content under its matrix and then the overlay of the
 * current controller, and hands touches first to the controller and then to pan and zoom of the
 * content.
 */
class PhotoFixView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /** What a controller shown on this view may take part in: size changes, touches, pan and zoom. */
    interface Listener {
        fun onSizeChanged(width: Int, height: Int) {}

        /** True when the controller consumed the touch, so the view neither pans nor zooms. */
        fun dispatchTouch(event: MotionEvent): Boolean = false

        fun canZoom(): Boolean = true

        fun canScroll(): Boolean = true

        /** False while the controller takes no touches, so they only pan and zoom the picture. */
        fun isTouchEnabled(): Boolean = true
    }

    /** The image shown; the view reports its size to it and lets it ask for the active controller. */
    var imageContent: ImageFixContent? = null
        set(value) {
            field = value
            value?.setInterceptorProvider { currentController ?: displayController }
            if (value != null && width > 0 && height > 0) value.setSize(width, height)
            invalidate()
        }

    /** The controller of the open function, or null in the main menu. */
    var currentController: BaseImageFixController? = null
        set(value) {
            field = value
            if (value != null && width > 0 && height > 0) (value as? Listener)?.onSizeChanged(width, height)
            invalidate()
        }

    /** The controller whose panel is shown while it is not (yet) the current one. */
    var displayController: BaseImageFixController? = null
        set(controller) {
            field = controller
            invalidate()
        }

    private var drawWatermark = false

    private val watermark: Drawable? by lazy {
        ContextCompat.getDrawable(context, com.ralbenex.commont.R.mipmap.icon_retouch_watermark)
    }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val content = imageContent ?: return false
            content.scaleBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val panDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (e2.pointerCount > 1 && scaleDetector.isInProgress) return false
            val content = imageContent ?: return false
            content.translateBy(-distanceX, -distanceY)
            return true
        }
    })

    fun setDrawWatermark(draw: Boolean) {
        drawWatermark = draw
        invalidate()
    }

    /** Puts the image back to its fitted place after it was replaced, and redraws it. */
    fun reloadImage() {
        val content = imageContent ?: return
        content.fitCanvas()
        content.animateReset(immediate = true)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        imageContent?.setSize(w, h)
        (currentController as? Listener)?.onSizeChanged(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val content = imageContent ?: return
        content.drawContent(canvas)
        currentController?.takeIf { it.isReady() }?.drawOverlay(canvas)
        if (drawWatermark) drawWatermark(canvas, content)
    }

    /** The watermark sits in the bottom-right corner of the image as it is shown. */
    private fun drawWatermark(canvas: Canvas, content: ImageFixContent) {
        val mark = watermark ?: return
        val rect = content.getMappedRect()
        if (rect.isEmpty) return
        val markWidth = (rect.width() / 4f).coerceAtMost(mark.intrinsicWidth.toFloat())
        val markHeight = if (mark.intrinsicWidth > 0) markWidth * mark.intrinsicHeight / mark.intrinsicWidth else 0f
        val right = rect.right.toInt()
        val bottom = rect.bottom.toInt()
        mark.setBounds(right - markWidth.toInt(), bottom - markHeight.toInt(), right, bottom)
        mark.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val content = imageContent ?: return super.onTouchEvent(event)
        val controller = currentController?.takeIf { it.isReady() }
        val listener = controller as? Listener
        if (controller != null && controller.acceptsTouch() && listener?.isTouchEnabled() != false) {
            if (event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) controller.onTouchReset(event)
            if (listener?.dispatchTouch(event) == true) {
                invalidate()
                return true
            }
            if (controller.handleGesture(event) || controller.isEventConsumed()) {
                invalidate()
                return true
            }
            if (!controller.isGestureEnabled()) return true
        }
        if (listener?.canZoom() != false) scaleDetector.onTouchEvent(event)
        if (listener?.canScroll() != false) panDetector.onTouchEvent(event)
        content.onTouchEvent(event) { invalidate() }
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            content.fixTranslation()
        }
        invalidate()
        return true
    }
}
