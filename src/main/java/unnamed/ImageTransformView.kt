/*
 * Draws an ImageWrapper through the matrix of an ElasticityMoveScaleUtils transformer, which also
 * receives every touch event. applyFit runs when the image changes to a different value and from
 * onBoundsChanged. It gives the transformer the view and image sizes and resets the matrix so the
 * image is centered and fitted. While proxyEnabled is set, a ScaledImageDrawer created by
 * setImageWithProxy is drawn as tiles instead.
 */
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
            val lastImage = field
            field = value
            // An equal image only triggers a redraw, and the current transform stays as it is.
            if (lastImage != null && value != null && value == lastImage) {
                invalidate()
                return
            }
            // This is captured before applyFit rewrites the matrix, so it holds where the previous
            // image was shown on screen.
            val fromRect = RectF(transformer.displayRect())
            val toRect = value?.let { RectF(0f, 0f, it.width.toFloat(), it.height.toFloat()) }
            // applyFit runs first on every real change. If it succeeds while one image replaces
            // another, the new image is fitted into the old image's on-screen rectangle, which
            // overrides the centered fit.
            if (applyFit() && lastImage != null && value != null) {
                transformer.imageTransform().matrix.setRectToRect(
                    toRect,
                    fromRect,
                    Matrix.ScaleToFit.CENTER
                )
                transformer.refresh()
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
        val fromRect = RectF(0f, 0f, img.width.toFloat(), img.height.toFloat())
        // With CENTER, a 200x100 image in a 400x400 target is scaled by 2 to 400x200 and moved 100
        // down. fitToView targets getBounds; otherwise the target runs from 0,0 to the view size.
        val toRect = if (fitToView) {
            val rect = Rect()
            getBounds(rect)
            RectF(rect)
        } else {
            RectF(0f, 0f, getWidth().toFloat(), getHeight().toFloat())
        }
        transformer.imageTransform().matrix.setRectToRect(
            fromRect,
            toRect,
            Matrix.ScaleToFit.CENTER
        )
        transformer.refresh()
        invalidate()
    }

    fun applyFit(): Boolean {
        val img = image ?: return false
        // Before layout the view has no size. onBoundsChanged calls this again once it does.
        if (img.width <= 0 || img.height <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return false
        }
        transformer.setupBounds(
            getWidth(),
            getHeight(),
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
        // The proxy is assigned before the image so that onDraw can already find it when the image
        // setter invalidates.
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
                    transformer.displayRect(),
                    paint
                )
            }
        } else {
            image?.draw(canvas, transformer.imageTransform().matrix, paint)
        }
    }

    override fun onBoundsChanged(width: Int, height: Int, bound: Rect) {
        super.onBoundsChanged(width, height, bound)
        applyFit()
    }

    override fun drawContent(canvas: Canvas) {
        onDraw(canvas)
    }

    override fun handleTouchEvent(event: MotionEvent): Boolean {
        // Always reports the event as consumed, whatever the transformer does with it.
        transformer.onTouchEvent(event)
        return true
    }

    companion object {
        private fun createPaint(): Paint {
            return PaintHelper.newPaint()
        }
    }
}
