package unnamed

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuffXfermode
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas

/**
 * The focus types without a shape: neither has an outline, a size or a place. [GaugeElement.drawMasked]
 * draws the blurred picture and then the sharp one inside the element, so an element that covers
 * nothing leaves the whole picture blurred (type 4, "all").
 */
open class FocusAllElement(type: Int = 4) : GaugeElement(type) {
    override fun onValueChanged(old: Float, new: Float) {}

    override fun onProgressChanged(old: Float, new: Float) {}

    override fun onOffsetChanged(old: Offset, new: Offset) {}

    override fun drawOutline(scope: DrawScope, highlightColor: Brush, selectionStroke: Stroke, hoverStroke: Stroke) {}

    override fun drawContent(scope: DrawScope) {}
}

/** Type -1, "none": the picture stays sharp, nothing is blurred. */
class FocusNoneElement : FocusAllElement(-1) {
    override fun drawMasked(
        scope: DrawScope,
        src: Bitmap,
        dst: Bitmap,
        bitmapMatrix: Matrix,
        bitmapPaint: Paint,
        porterDuffXfermode: PorterDuffXfermode
    ) {
        scope.drawContext.canvas.nativeCanvas.drawBitmap(src, bitmapMatrix, bitmapPaint)
    }
}
