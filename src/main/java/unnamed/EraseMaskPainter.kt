/*
 * Draws the erase/restore editing layer and, while the user drags, a magnifier lens on top of it.
 * draw() picks one of three paths: the session's own drawing when there is no erase proxy, a
 * single pass through drawWithProxy when not dragging, or that pass plus a magnified copy clipped
 * to the lens shape and an optional lens drawable. drawWithProxy hands the erase proxy a content
 * callback that draws the scene and then drawMaskPreview. createEraseProxy picks the proxy type
 * from the outline record. The mask preview shares the session's Paint, and restores its colour
 * and style after use.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntRect
import com.telsatec.oneclickcutout.controller.erase.EraseProxy
import com.telsatec.oneclickcutout.controller.restoration.RestorationOutlineProxy
import com.telsatec.oneclickcutout.controller.restoration.RestorationProxy

/**
 * 橡皮擦遮罩绘制器：绘制擦除内容，触摸时另行绘制放大区域及其附加内容。
 */
class EraseMaskPainter(
    session: ControllerSource2,
    eraseController: CutoutRenderer
) : EraseController(session, eraseController) {
    /**
     * ARGB literal with alpha 0x66 (102 of 255), so the grey fill over the preview stays
     * see-through.
     */
    private val highlightColor = Color(0x66D9D9D9).toArgb()
    /**
     * Last IntRect converted by updateCachedRect, paired with cachedBounds so one Rect is reused
     * across frames.
     */
    private var cachedIntRect: IntRect = IntRect.Zero
    private var cachedBounds: Rect = Rect()

    override fun draw(scope: DrawScope) {
        // With no erase proxy, the session draws everything itself and no lens is shown.
        val proxy = eraseProxy ?: run {
            session.onDraw(scope)
            return
        }
        // The lens only appears during a drag; otherwise one plain pass is drawn.
        if (!touchState.isDragging()) {
            drawWithProxy(scope, proxy)
            return
        }
        val canvas = scope.drawContext.canvas
        val lens = maskRenderer
        val nativeCanvas = canvas.nativeCanvas
        // The full-size scene is drawn first, and the lens is painted over it below.
        drawWithProxy(scope, proxy)
        val dx = lens.drawOffsetX
        val dy = lens.drawOffsetY
        // The saved count lets the finally block undo the offset, clip, translate and scale
        // together, even if drawing throws.
        val shaderSave = nativeCanvas.save()
        nativeCanvas.translate(dx, dy)
        try {
            nativeCanvas.clipPath(lens.shape.path)
            // Moves the touch point onto the shape's left/top corner. For example, with touch
            // (200,300) and shape left/top (20,20), the shift is (-180,-280). After the 2x scale
            // around the touch point, (210,300) becomes (220,300) and then lands at (40,20).
            nativeCanvas.translate(
                lens.shape.left - lens.touchPoint.x,
                lens.shape.top - lens.touchPoint.y
            )
            nativeCanvas.scale(lens.scale, lens.scale, lens.touchPoint.x, lens.touchPoint.y)
            // Fills the clipped lens area with the lens paint, so the magnified scene drawn next
            // covers a backdrop rather than the full-size scene.
            nativeCanvas.drawPaint(lens.paint)
            drawWithProxy(scope, proxy)
        } finally {
            nativeCanvas.restoreToCount(shaderSave)
        }
        // The lens content uses only the drag offset: it sits outside the lens clip and is not
        // magnified.
        val contentDx = lens.drawOffsetX
        val contentDy = lens.drawOffsetY
        val contentSave = nativeCanvas.save()
        nativeCanvas.translate(contentDx, contentDy)
        try {
            if (lens.showContent) {
                lens.drawable?.let { drawable ->
                    if (lens.contentScale > 0f) {
                        // A contentScale of 0 or below leaves the drawable at its own size;
                        // otherwise it is scaled about the centre of its bounds.
                        nativeCanvas.scale(lens.contentScale, lens.contentScale, drawable.bounds.exactCenterX(), drawable.bounds.exactCenterY())
                    }
                    drawable.draw(nativeCanvas)
                }
            }
        } finally {
            nativeCanvas.restoreToCount(contentSave)
        }
    }

    override fun createEraseProxy(): EraseProxy {
        // When the outline record is incomplete, a RestorationProxy is used; otherwise a
        // RestorationOutlineProxy. Both fall back to a default StrokeStyle if there is no
        // controller.
        return if (session.outlineRecord.isIncomplete()) {
            RestorationProxy(session, eraseController?.sliderValues ?: StrokeStyle())
        } else {
            RestorationOutlineProxy(session, eraseController?.sliderValues ?: StrokeStyle())
        }
    }

    private fun drawWithProxy(scope: DrawScope, proxy: EraseProxy) {
        val runtime = session
        val canvas = scope.drawContext.canvas
        // With an empty mask proxy, the content action and wrapper carry no clip. Otherwise the
        // preview is limited to the mask-mapped content bounds.
        if (runtime.maskProxy.isEmpty()) {
            val nativeCanvas = canvas.nativeCanvas
            val paint = runtime.paint
            val drawContent = EmptyCanvasAction
            val clipWrapper = SaveRestoreWrapper
            with(proxy) {
                // The same wrapper is given twice: to drawErase, and inside the content callback
                // around drawMaskPreview.
                scope.drawErase(
                    nativeCanvas,
                    paint,
                    fun(target: Canvas) {
                        drawContent(target)
                        clipWrapper(target) { drawMaskPreview(it) }
                    },
                    clipWrapper
                )
            }
            // Touch lines are drawn after the erase pass in both branches, so they sit on top of
            // it.
            runtime.drawTouchLines(canvas.nativeCanvas)
            return
        }
        // Maps the session's content bounds through the mask proxy; the result is the clip for the
        // preview in this branch.
        val clipRect = runtime.maskProxy.mapRectToBounds(runtime.contentBounds)
        val nativeCanvas = canvas.nativeCanvas
        val paint = runtime.paint
        val drawContentAction = DrawContentAction(runtime)
        val clipRectWrapper = ClipRectWrapper(clipRect)
        with(proxy) {
            scope.drawErase(
                nativeCanvas,
                paint,
                fun(target: Canvas) {
                    drawContentAction(target)
                    clipRectWrapper(target) { drawMaskPreview(it) }
                },
                clipRectWrapper
            )
        }
        runtime.drawTouchLines(canvas.nativeCanvas)
    }

    /** 以降低的透明度绘制原图，再用半透明高亮色覆盖记录的区域（区域为空时覆盖整张图） */
    private fun drawMaskPreview(canvas: Canvas) {
        val original = session.originalProxy ?: return
        val paint = session.paint
        val originalColor = paint.color
        val originalStyle = paint.style
        val originalAlpha = paint.alpha
        // The original image is drawn at 30% of the paint's alpha. For example, 255 becomes 76,
        // because 76.5 is truncated by toInt().
        paint.alpha = (originalAlpha * 0.3f).toInt()
        val matrixSave = canvas.save()
        // The canvas matrix is applied so the image and the highlight line up with the on-screen
        // content.
        canvas.concat(session.canvasMatrix)
        try {
            val erasedRect = session.outlineRecord.contentRect
            if (!erasedRect.isEmpty) {
                // A non-empty recorded rect limits both the image and the highlight to that rect.
                val rect = updateCachedRect(erasedRect)
                original.drawInRect(canvas, null, rect, paint)
                paint.color = highlightColor
                paint.style = Paint.Style.FILL
                canvas.drawRect(rect, paint)
            } else {
                // With no recorded rect, the whole image is drawn at the origin and highlighted
                // over its full width and height.
                original.drawAt(canvas, 0f, 0f, paint)
                paint.color = highlightColor
                paint.style = Paint.Style.FILL
                canvas.drawRect(0f, 0f, original.width.toFloat(), original.height.toFloat(), paint)
            }
        } finally {
            canvas.restoreToCount(matrixSave)
        }
        // Paint colour carries the alpha channel, so this also undoes the 30% alpha and the
        // highlight colour.
        paint.color = originalColor
        paint.style = originalStyle
    }
    private fun updateCachedRect(rect: IntRect): Rect {
        // IntRect compares by value, so the Rect is reset only when the bounds actually change.
        if (cachedIntRect != rect) {
            cachedIntRect = rect
            cachedBounds.set(rect.left, rect.top, rect.right, rect.bottom)
        }
        return cachedBounds
    }
}
