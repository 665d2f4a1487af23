package unnamed

import android.graphics.Canvas

/**
 * Content action for drawErase: draws the renderer's mask layer (what shows behind the image)
 * before the erased image is composed over it.
 */
class DrawContentAction(private val renderer: CutoutRenderer) : (Canvas) -> Unit {
    override fun invoke(canvas: Canvas) {
        renderer.drawMaskLayer(canvas, renderer.paint)
    }
}
