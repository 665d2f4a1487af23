/*
 * Replays recorded strokes onto a bitmap. Outside restore mode it paints them in the bean's
 * colour; in restore mode it replaces the stroked pixels with the matching pixels of a mask
 * bitmap. execute sizes the drawing by the bitmap width over originWidth and builds the paint,
 * then drawStrokes draws each path under that scale and under the inverse of the stroke's own
 * matrix. The canvas comes from CanvasUtils2 and is handed back at the end.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

data class PaintOperation(val data: PaintBean, val originWidth: Int) {

    /**
     * Stroke width and blur radius go through the same inverse matrix as the path; e.g. penSize 20
     * under an inverse that halves gives strokeWidth 10. The outer restore undoes the scale even
     * if drawing throws.
     */
    fun drawStrokes(canvas: Canvas, paint: Paint, scale: Float) {
        val matrix = Matrix()
        logD("scale: $scale")
        val count = canvas.save()
        canvas.scale(scale, scale, 0f, 0f)
        try {
            for (stroke in data.paths) {
                stroke.matrix.invert(matrix)

                val strokeCount = canvas.save()
                canvas.concat(matrix)
                paint.strokeWidth = matrix.mapRadius(stroke.penSize)

                // A blur filter is made only outside restore mode and only for a positive mapped
                // radius.
                if (!data.isRestoreMode && data.blurRadius > 0) {
                    val radius = matrix.mapRadius(data.blurRadius)
                    if (radius > 0) {
                        paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                    }
                }

                canvas.drawPath(stroke.path, paint)
                // Cleared after each stroke so the next stroke does not inherit this blur.
                paint.maskFilter = null
                canvas.restoreToCount(strokeCount)
            }
        } finally {
            canvas.restoreToCount(count)
        }
    }

    fun execute(bitmap: Bitmap, mask: Bitmap) {
        logE("===========", "PaintOperation execute", bitmap, mask, originWidth)
        // e.g. a 2000-pixel-wide bitmap with originWidth 1000 gives scale 2.
        val scale = bitmap.width.toFloat() / originWidth

        val canvas = CanvasUtils2.obtainCanvas()
        canvas.setBitmap(bitmap)

        val paint = Paint().apply {
            color = data.paintColor
            isAntiAlias = true
            isDither = true
            style = Paint.Style.STROKE
            strokeWidth = 25f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        // First pass punches the strokes out of the bitmap with DST_OUT, with flags 0 so
        // anti-aliasing and dither are off.
        if (data.isRestoreMode) {
            paint.color = Color.WHITE
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

            // Strokes are drawn without draw filter and paint flags
            val drawFilter = canvas.drawFilter
            val flags = paint.flags
            canvas.drawFilter = null
            paint.flags = 0
            drawStrokes(canvas, paint, scale)
            canvas.drawFilter = drawFilter
            paint.flags = flags
            paint.xfermode = null
            // Second pass draws the strokes into an offscreen layer. SRC_IN then keeps mask pixels
            // only where the layer has stroke coverage, and restoring the layer composites them
            // into the cleared area.
            val count = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)
            val layerDrawFilter = canvas.drawFilter
            val layerFlags = paint.flags
            canvas.drawFilter = null
            paint.flags = 0
            drawStrokes(canvas, paint, scale)
            canvas.drawFilter = layerDrawFilter
            paint.flags = layerFlags

            // Fill the stroked area of the layer with the mask bitmap
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(mask, 0f, 0f, paint)
            paint.xfermode = null
            canvas.restoreToCount(count)
        } else {
            drawStrokes(canvas, paint, scale)
        }
        CanvasUtils2.recycleCanvas(canvas)
    }
}
