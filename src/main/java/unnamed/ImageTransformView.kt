package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent

class ImageTransformView(
    context: Context,
    private val fitToView: Boolean = true
) : AbstractProxyRenderer(), Invalidatable {

    var image: ImageWrapper? = null
        set(value) {
            // The outgoing image is kept so that switching to the same picture only redraws and
            // keeps the current transform.
            val lastImage = field
            field = value
            if (lastImage != null && value != null && value.isSameImage(lastImage)) {
                invalidate()
                return
            }
            // Copied before applyFit() runs, so it still holds the bounds the previous image was
            // shown at.
            val fromRect = RectF(transformer.bounds)
            val toRect = value?.let { RectF().also { rect -> it.fillBounds(rect) } }
            // applyFit() is leftmost, so it always runs. The matrix is then replaced so the new
            // image's bounds map onto the old displayed bounds, keeping position and zoom across a
            // swap.
            if (applyFit() && lastImage != null && value != null) {
                transformer.matrix.setRectToRect(
                    toRect,
                    fromRect,
                    Matrix.ScaleToFit.CENTER
                )
                transformer.controller.refresh()
            }
            invalidate()
        }

    lateinit var orgDrawProxy: ScaledImageDrawer

    var proxyEnabled: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    val transformer = ElasticityMoveScaleUtils(context, this)
    private val paint by lazy { createPaint() }

    private fun updateMatrix() {
        val img = image ?: return
        val fromRect = RectF().apply { img.fillBounds(this) }
        // CENTER keeps the aspect ratio. For example, a 200x100 image in a 100x100 area scales by
        // 0.5 and sits at y 25..75.
        val toRect = if (fitToView) {
            val rect = Rect()
            getPadding(rect)
            RectF(rect)
        } else {
            RectF(0f, 0f, width.toFloat(), height.toFloat())
        }
        transformer.matrix.setRectToRect(
            fromRect,
            toRect,
            Matrix.ScaleToFit.CENTER
        )
        transformer.controller.refresh()
        invalidate()
    }

    fun applyFit(): Boolean {
        val img = image ?: return false
        // Before layout the view has no size. onViewBoundsChanged calls this again once it does.
        if (img.width <= 0 || img.height <= 0 || width <= 0 || height <= 0) {
            return false
        }
        transformer.fitMatrix(
            width,
            height,
            img.width,
            img.height
        )
        updateMatrix()
        return true
    }

    fun applyProxyImage(): Boolean {
        if (::orgDrawProxy.isInitialized) {
            image = orgDrawProxy
            return true
        }
        return false
    }

    fun setImageWithProxy(img: ImageWrapper) {
        orgDrawProxy = ScaledImageDrawer(img)
        image = img
    }

    override fun onDraw(canvas: Canvas) {
        if (proxyEnabled) {
            if (::orgDrawProxy.isInitialized) {
                orgDrawProxy.drawTile(
                    canvas,
                    image?.width ?: 0,
                    image?.height ?: 0,
                    transformer.bounds,
                    paint
                )
            }
        } else {
            image?.draw(canvas, transformer.matrix, paint)
        }
    }

    override fun onViewBoundsChanged(width: Int, height: Int, bound: Rect) {
        // super runs first so that width and height hold the new size when refitting.
        super.onViewBoundsChanged(width, height, bound)
        applyFit()
    }

    override fun drawContent(canvas: Canvas) {
        onDraw(canvas)
    }

    override fun handleTouchEvent(event: MotionEvent): Boolean {
        transformer.handleTouch(event)
        // Always reports the event as handled, whatever the transformer did with it.
        return true
    }

    companion object {
        private fun createPaint(): Paint {
            return PaintHelper.newPaint()
        }
    }
}
