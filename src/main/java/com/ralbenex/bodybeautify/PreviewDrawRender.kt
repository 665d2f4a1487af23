/*
 * Draws the edited image for the editing screen and clears the HdRenderer mask key whenever its
 * bitmap or drawable is replaced. When the image being drawn comes from a different source than
 * the reference image, it is drawn into a cached rectangle fitted to the view. Otherwise the
 * view's draw matrix is used.
 */
package com.ralbenex.bodybeautify

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import unnamed.HdRenderer
import unnamed.ImageWrapper
import unnamed.OrgDrawProxyView
import unnamed.isSameSource

class PreviewDrawRender( application: Application) : OrgDrawProxyView(application) {
    /**
     * Cache of the fitted image rectangle. It is emptied on drawable and size changes so that the
     * next draw recomputes it.
     */
    private val bounds2 = RectF()

    override fun setBitmap(bitmap: Bitmap?) {
        super.setBitmap(bitmap)
        with(HdRenderer) { setMaskKey(null) }
    }
    override fun setDrawable(drawable: ImageWrapper?) {
        super.setDrawable(drawable)
        bounds2.setEmpty()
        with(HdRenderer) { setMaskKey(null) }
    }
    /**
     * Draws nothing when there is no image. Without a reference image, or with one of the same
     * source, the draw matrix is used.
     */
    override fun drawDrawable(canvas: Canvas, image: ImageWrapper?, other: ImageWrapper?) {
        image ?: return

        if (other != null && !other.isSameSource(image)) {
            image.drawInRectF(canvas, null, computeImageRect(image), null)
        } else {
            image.drawWithMatrix(canvas, getDrawMatrix(), null)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds2.setEmpty()
    }

    // 首次使用时把图像边界按比例居中映射到视图内，之后复用直到布局变化
    private fun computeImageRect(image: ImageWrapper) = bounds2.takeIf {
        it.isEmpty.not()
    } ?: bounds2.also {
        // Scales by the smaller ratio and centers. For example, a 1000x2000 image in a 1080x1920
        // view scales by 0.96 to 960x1920 with its left edge at 60.
        it.set(0f, 0f, image.width.toFloat(), image.height.toFloat())

        val viewRect = RectF(0.0f, 0.0f, width.toFloat(), height.toFloat())

        Matrix().apply {

            setRectToRect(it, viewRect, Matrix.ScaleToFit.CENTER)
            mapRect(it)
        }
    }
}
