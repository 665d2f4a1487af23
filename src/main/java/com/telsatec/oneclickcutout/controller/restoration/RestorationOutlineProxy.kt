/*
 * Extends the erase proxy so that strokes also edit the editor's outline record when that record
 * holds both a source clip mask and an outline draw layer. drawMaskLayer composites the mask, the
 * clip mask, the outline strokes and the original image inside the record's content rect, stores
 * that rect in outlineRect, then overlays the strokes and the outline layer. commitMask draws the
 * strokes into two pooled ALPHA_8 bitmaps, then in a delayed coroutine maps one into the clip
 * mask, cuts it out of the outline layer, applies the mask and clears the strokes. Without the
 * record, both paths fall back to EraseProxy.
 */
package com.telsatec.oneclickcutout.controller.restoration

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.compose.ui.util.fastForEach
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PaintCompat
import com.telsatec.oneclickcutout.controller.erase.EraseProxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BitmapLoadTask
import unnamed.CanvasUtils2
import unnamed.GenerationCachedString
import unnamed.CutoutRenderer
import unnamed.LogUtils2
import unnamed.StrokeStyle

class RestorationOutlineProxy(editor: CutoutRenderer, brush: StrokeStyle):EraseProxy(editor,brush){
    /**
     * Written by drawMaskLayer and read later by commitMask as the source rect of the offset
     * matrix, so it holds whatever the last draw saw.
     */
    private val outlineRect = RectF()

    // 将透明度放大，使轮廓完全不透明
    private val outlineFilter by lazy {
        // RGB passes through unchanged; alpha 2 becomes 510 and is clamped to 255.
        ColorMatrixColorFilter(
            floatArrayOf(
                1.0F, 0F, 0F, 0F, 0F,
                0F, 1.0F, 0F, 0F, 0F,
                0F, 0F, 1.0F, 0F, 0F,
                0F, 0F, 0F, 255F, 0F
            )
        )
    }

    override fun commitMask() {
        val outlineRecord = editor.outlineRecord
        var srcClipMask:GenerationCachedString? = outlineRecord.srcClipMask
        var outlineDrawProxy: GenerationCachedString? = outlineRecord.outlineDrawProxy

        // If either outline layer is missing, the plain erase commit is used instead.
        if(srcClipMask == null || outlineDrawProxy == null){
            super.commitMask()
            return
        }
        // Receives the current mask plus the outline strokes through the overridden drawStrokes;
        // if the pool gives null, setBitmap is skipped.
        val maskBitmap = editor.getCachedBitmap(config = Bitmap.Config.ALPHA_8)
        val maskCanvas = CanvasUtils2.obtainCanvas()
        if (maskBitmap != null) {
            maskCanvas.setBitmap(maskBitmap)
        }
        drawStrokes(maskCanvas, bitmapPaint, getMaskBitmap())
        CanvasUtils2.recycleCanvas(maskCanvas)
        // Holds only the strokes, without the existing mask; it is drawn into the clip mask,
        // subtracted from the outline layer, and returned to the pool at the end.
        val outlineBitmap = editor.getCachedBitmap(config = Bitmap.Config.ALPHA_8)
        val outlineCanvas = CanvasUtils2.obtainCanvas()
        if (outlineBitmap != null) {
            outlineCanvas.setBitmap(outlineBitmap)
        }
        drawOutlines(outlineCanvas, bitmapPaint)
        CanvasUtils2.recycleCanvas(outlineCanvas)
        // The rest runs in the editor scope after 500 ms; the load request is built and submitted
        // on IO before any layer is changed.
        editor.scope.launch {
            delay(500L)
            withContext(Dispatchers.IO){
                val task = BitmapLoadTask.create(editor)
                editor.submitRequest(task)
                LogUtils2.v("onSingleTouchEnd","=======",task)
            }
            val dstBounds = Rect()
            srcClipMask.getBounds(dstBounds)
            val dstRect = RectF(dstBounds)
            val matrix = Matrix()
            //原轮廓按照裁剪后矩形的位置进行偏移
            matrix.setRectToRect(outlineRect,dstRect, Matrix.ScaleToFit.FILL)
            val clipBitmap = srcClipMask.bitmap
            val clipCanvas = CanvasUtils2.obtainCanvas()
            if (clipBitmap != null) {
                clipCanvas.setBitmap(clipBitmap)
            }
            // The filter is set only for this draw and is then removed, because bitmapPaint is
            // shared with the other draws.
            bitmapPaint.colorFilter = outlineFilter
            clipCanvas.drawBitmap(outlineBitmap,matrix,bitmapPaint)
            bitmapPaint.colorFilter = null
            CanvasUtils2.recycleCanvas(clipCanvas)
            // The outline layer is edited on Main, and prepareToDraw asks the platform to build
            // draw caches for both changed bitmaps.
            withContext(Dispatchers.Main) {
                srcClipMask.bitmap.prepareToDraw()
                // 从轮廓图层中扣除新绘制的轮廓
                val drawBitmap = outlineDrawProxy.bitmap
                val drawCanvas = CanvasUtils2.obtainCanvas()
                if (drawBitmap != null) {
                    drawCanvas.setBitmap(drawBitmap)
                }
                // DST_OUT clears the destination wherever the stroke bitmap has alpha; the blend
                // mode is reset because the paint is shared.
                PaintCompat.setBlendMode(bitmapPaint, BlendModeCompat.DST_OUT)
                drawCanvas.drawBitmap(outlineBitmap, 0f, 0f, bitmapPaint)
                PaintCompat.setBlendMode(bitmapPaint, null)
                CanvasUtils2.recycleCanvas(drawCanvas)
                outlineDrawProxy.bitmap.prepareToDraw()
            }
            applyMask(maskBitmap)
            outlineRecord.applyClip(editor)
            editor.bitmapPool.put(outlineBitmap)
            // The strokes are cleared only after the delayed work, so draws during those 500 ms
            // still show them.
            strokes.clear()
            editor.invalidate()
        }
    }

    /**
     * Falls back to the erase layer unless the original image, both outline layers and a non-empty
     * content rect exist.
     */
    override fun drawMaskLayer(canvas: Canvas, maskBitmap: Bitmap, paint: Paint) {
        val originalProxy = editor.originalProxy
        if(originalProxy == null) {
            super.drawMaskLayer(canvas, maskBitmap, paint)
            return
        }
        val outlineRecord = editor.outlineRecord
        val outlineDrawProxy = outlineRecord.outlineDrawProxy
        val srcClipMask = outlineRecord.srcClipMask
        val contentRect = outlineRecord.contentRect
        if(outlineDrawProxy == null || srcClipMask == null  || contentRect.isEmpty){
            super.drawMaskLayer(canvas, maskBitmap, paint)
            return
        }

        outlineRect.set(
            contentRect.left.toFloat(),
            contentRect.top.toFloat(),
            contentRect.right.toFloat(),
            contentRect.bottom.toFloat()
        )
        // Clipped to the content rect, the mask is kept only where the clip mask covers it
        // (SRC_IN), the outline strokes are added, and the original image is drawn at the editor's
        // alpha over that coverage.
        canvas.save()
        canvas.clipRect(outlineRect)
        canvas.drawBitmap(maskBitmap, 0F, 0F, paint)
        PaintCompat.setBlendMode(paint, BlendModeCompat.SRC_IN)
        srcClipMask.drawInRectF(canvas, null, outlineRect, paint)
        PaintCompat.setBlendMode(paint, null)
        drawOutlines(canvas, paint)
        PaintCompat.setBlendMode(paint, BlendModeCompat.SRC_IN)
        paint.alpha = editor.getAlphaValue()
        originalProxy.drawInRectF(canvas, null, outlineRect, paint)
        paint.alpha = 255
        PaintCompat.setBlendMode(paint, null)
        canvas.restore()
        // super.drawStrokes draws without outlines, and SRC_IN limits the outline layer to where
        // the mask and strokes are before the layer is composited back.
        val layerCount = canvas.saveLayer(0f, 0f, getLayer().width.toFloat(), getLayer().height.toFloat(), paint)
        super.drawStrokes(canvas, paint, maskBitmap)
        PaintCompat.setBlendMode(paint, BlendModeCompat.SRC_IN)
        paint.alpha = editor.getAlphaValue()
        outlineDrawProxy.drawAt(canvas, 0f, 0f, paint)
        paint.alpha = 255
        PaintCompat.setBlendMode(paint, null)
        canvas.restoreToCount(layerCount)

    }

    /**
     * Each saved stroke is drawn with its own size and percent, and the brush is restored
     * afterwards; the in-progress path then gets 1 / mapRadius(1), so a canvas zoom of 2 passes
     * 0.5.
     */
    private fun drawOutlines(canvas: Canvas, paint: Paint) {
        strokes.fastForEach {touchPoint->
            val originalStrokeWidth = brush.size

            val originalErasePercent = brush.percent
            brush.size = touchPoint.size
            brush.percent = touchPoint.percent
            brush.applyTo(paint)
            canvas.drawPath(touchPoint.path, paint)
            brush.clearMask(paint)

            brush.size = originalStrokeWidth
            brush.percent = originalErasePercent
        }
        brush.applyTo(paint,1f/ editor.canvasMatrix.mapRadius(1f))
        canvas.drawPath(path,paint)
        brush.clearMask(paint)
        // Cleared so later draws with this shared paint use the default blending.
        paint.xfermode = null
    }
    /**
     * Replaces the erase version, so the commit and the mask layer draw the outline strokes over
     * the mask.
     */
    override fun drawStrokes(canvas: Canvas, paint: Paint, maskBitmap: Bitmap) {
        canvas.drawBitmap(maskBitmap, 0f, 0f, paint)
        drawOutlines(canvas, paint)
    }


}
