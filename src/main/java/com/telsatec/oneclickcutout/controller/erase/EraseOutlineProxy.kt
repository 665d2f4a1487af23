/*
 * Lets erase strokes cut both the mask and a drawn outline layer when the editor's outline record
 * has a source clip mask and an outline layer; otherwise the base erase behaviour is used.
 * drawMaskLayer builds the preview: it clips to the record's content rect, removes the stroke
 * paths, then repaints the original and the outline at the editor alpha. commitMask draws the
 * strokes into two cached ALPHA_8 bitmaps right away. It then does the rest in an editor
 * coroutine: a delay, a load request on IO, cutting the outline bitmap on Main, and applying the
 * mask.
 */
package com.telsatec.oneclickcutout.controller.erase

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.compose.ui.unit.IntRect
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PaintCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BitmapLoadTask
import unnamed.CanvasPool
import unnamed.CutoutRenderer
import unnamed.LogUtils2
import unnamed.StrokeStyle

class EraseOutlineProxy(
    editor: CutoutRenderer,
    brush: StrokeStyle,
) : EraseProxy(editor, brush) {

    /**
     * Float copy of the outline content rect. drawMaskLayer rewrites it on every call, and
     * commitMask reads it to build a rect-to-rect matrix.
     */
    private val clipBounds = RectF()

    override fun commitMask() {
        val outline = editor.outlineRecord
        val srcClipMask = outline.srcClipMask
        val outlineDraw = outline.outlineDrawProxy
        // Both the clip mask and the outline layer are required; without either, the base commit
        // handles the strokes.
        if (srcClipMask != null && outlineDraw != null) {
            val newMask = editor.getCachedBitmap(config = Bitmap.Config.ALPHA_8)
            val maskCanvas = CanvasPool.obtainCanvas()
            newMask?.let {
                maskCanvas.setBitmap(it)
            }
            // The overridden drawStrokes copies the current mask and then removes every stroke
            // path with DST_OUT. newMask therefore ends up as the mask minus the erased area.
            drawStrokes(maskCanvas, bitmapPaint, getMaskBitmap())
            CanvasPool.recycleCanvas(maskCanvas)
            val outlineErase = editor.getCachedBitmap(config = Bitmap.Config.ALPHA_8)
            val outlineCanvas = CanvasPool.obtainCanvas()
            outlineErase?.let {
                outlineCanvas.setBitmap(it)
            }
            // drawOutlinePaths reset the shared paint's blend mode at its end, so the paths draw
            // normally here. The result is a coverage bitmap of exactly the erased area.
            drawOutlinePaths(outlineCanvas, bitmapPaint)
            CanvasPool.recycleCanvas(outlineCanvas)
            // Strokes are cleared only at the end of this coroutine, so preview draws during the
            // 500 ms delay still show them as erased.
            editor.scope.launch {
                delay(500L)
                withContext(Dispatchers.IO) {
                    val task = BitmapLoadTask.create(editor)
                    editor.submitRequest(task)
                    LogUtils2.log("onSingleTouchEnd", "=======", task)
                }
                val resultBounds = Rect()
                srcClipMask.getBounds(resultBounds)
                val resultDst = RectF(resultBounds)
                val m = Matrix()
                m.setRectToRect(
                    clipBounds,
                    resultDst, Matrix.ScaleToFit.FILL
                )
                // Cut the erased outline strokes out of the outline layer
                withContext(Dispatchers.Main) {
                    val srcClip = srcClipMask.bitmap
                    srcClip.prepareToDraw()
                    val srcLayer = outlineDraw.bitmap
                    val c = CanvasPool.obtainCanvas()
                    srcLayer?.let {
                        c.setBitmap(srcLayer)
                    }
                    PaintCompat.setBlendMode(bitmapPaint, BlendModeCompat.DST_OUT)
                    // DST_OUT deletes outline pixels wherever outlineErase has coverage. The blend
                    // mode is reset right after because bitmapPaint is shared with other drawing.
                    c.drawBitmap(outlineErase, 0f, 0f, bitmapPaint)
                    PaintCompat.setBlendMode(bitmapPaint, null)
                    CanvasPool.recycleCanvas(c)
                    outlineDraw.bitmap.prepareToDraw()
                }
                applyMask(newMask)
                outline.applyClip(editor)
                // outlineErase goes back to the pool only after the Main block has finished
                // reading it.
                editor.bitmapPool.put(outlineErase)
                strokes.clear()
                editor.invalidate()
            }
        } else {
            super.commitMask()
        }
    }

    /**
     * Keeps RGB and multiplies alpha by 255, so any nonzero alpha clamps to opaque; for example,
     * alpha 1 becomes 255.
     */
    private val alphaFilter by lazy {
        ColorMatrixColorFilter(
            floatArrayOf(
                1f, 0f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f, 0f,
                0f, 0f, 1f, 0f, 0f,
                0f, 0f, 0f, 255f, 0f
            )
        )
    }

    /**
     * Each recorded stroke is drawn with its own size and percent, set on the shared brush and
     * then restored so the live brush settings survive. The in-progress path is drawn last with
     * the inverse canvas scale; at 2x zoom, mapRadius gives 2, so 0.5 is passed.
     */
    private fun drawOutlinePaths(canvas: Canvas, paint: Paint) {
        val c = canvas
        val p = paint
        strokes.forEach { p2 ->
            val brush = brush
            val prevSize = brush.size
            val prevPercent = brush.percent
            brush.size = p2.size
            brush.percent = p2.percent
            brush.applyTo(p)
            c.drawPath(p2.path, p)
            brush.clearMask(p)
            brush.size = prevSize
            brush.percent = prevPercent
        }
        val brush = brush
        brush.applyTo(p, 1 / editor.canvasMatrix.mapRadius(1f))
        c.drawPath(path, p)
        brush.clearMask(p)
        PaintCompat.setBlendMode(p, null)
    }

    private fun copyRect(f: RectF, rect: IntRect) {
        f.set(
            rect.left.toFloat(),
            rect.top.toFloat(),
            rect.right.toFloat(),
            rect.bottom.toFloat()
        )
    }

    /**
     * Falls back to the base layer when there is no original proxy, outline layer or clip mask, or
     * when the content rect is empty.
     */
    override fun drawMaskLayer(canvas: Canvas, bitmap: Bitmap, paint: Paint) {
        val p = paint
        val original = editor.originalProxy
        if (original == null) {
            super.drawMaskLayer(canvas, bitmap, paint)
            return
        }
        val outline = editor.outlineRecord
        val outlineDraw = outline.outlineDrawProxy
        val clip = outline.srcClipMask
        val contentRect = outline.contentRect
        if (outlineDraw == null || clip == null || contentRect.isEmpty) {
            super.drawMaskLayer(canvas, bitmap, paint)
            return
        }
        val c = canvas

        copyRect(clipBounds, contentRect)
        c.save()
        c.clipRect(clipBounds)
        // 1. ストロークマスクのCLIP
        c.drawBitmap(bitmap, 0f, 0f, p)
        // SRC_IN against the clip keeps mask pixels only where the clip has coverage; DST_OUT then
        // removes the stroke paths.
        PaintCompat.setBlendMode(p, BlendModeCompat.SRC_IN)
        clip.drawInRectF(canvas, null, clipBounds, p)
        PaintCompat.setBlendMode(p, BlendModeCompat.DST_OUT)
        // 2. 経路の除外
        drawOutlinePaths(c, p)

        // 3. クリップ内の再取得
        PaintCompat.setBlendMode(p, BlendModeCompat.SRC_IN)
        // The alpha is restored to 255 afterwards because the same paint is reused for the later
        // layer and outline drawing.
        p.alpha = editor.getAlphaValue()
        original.drawInRectF(c, null, clipBounds, p)
        p.alpha = 255
        PaintCompat.setBlendMode(p, null)

        c.restore()
        // The separate layer makes the step-4 SRC_IN compose only against the strokes drawn inside
        // it. At this point the paint has no blend mode and full alpha.
        val layer = c.saveLayer(
            0f, 0f,
            c.width.toFloat(), c.height.toFloat(),
            p
        )
        // Calls the base drawStrokes, not this class's override.
        super.drawStrokes(canvas, paint, bitmap)
        // 4. 輪郭の反映

        PaintCompat.setBlendMode(p, BlendModeCompat.SRC_IN)
        p.alpha = editor.getAlphaValue()
        outlineDraw.drawAt(c, 0f, 0f, p)
        p.alpha = 255
        PaintCompat.setBlendMode(p, null)

        c.restoreToCount(layer)
    }

    /**
     * Copies the bitmap, then erases all recorded strokes and the current path from it. The
     * paint's blend mode is null on return.
     */
    override fun drawStrokes(canvas: Canvas, paint: Paint, bitmap: Bitmap) {
        val c = canvas
        val p = paint
        c.drawBitmap(bitmap, 0f, 0f, p)
        PaintCompat.setBlendMode(p, BlendModeCompat.DST_OUT)
        drawOutlinePaths(c, p)
    }
}
