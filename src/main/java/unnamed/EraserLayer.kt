/*
 * Keeps an erase mask bitmap alongside a transformable drawable and composites the two so that
 * opaque mask pixels cut holes in the drawable. applyEraserPath first records a history entry,
 * then paints a path into the mask through the inverse of the layer matrix. When the X and Y
 * scales differ, it rasterizes the path into a pooled bitmap covering only the affected area
 * before doing so. drawDrawable draws the drawable, then the mask with DST_OUT, inside an
 * offscreen layer. undo and redo move SuspendKeyHolder entries between the history stacks and pass
 * the layer to load or put.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.core.graphics.withSave
import androidx.core.graphics.withTranslation

import com.ralbenex.codeutils.AppUtils
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EraserLayer constructor(
    width: Int,
    height: Int,
    drawable: Drawable? = null,
    matrix: Matrix,
    vararg handles: TransformableShape
) : ControlledDrawable(width, height, drawable, matrix, *handles) {

    /**
     * Only setBrushSize writes this, and it sets width and height to the same value; brushHeight
     * can still be changed on its own afterwards.
     */
    var brushWidth: Float = 0F
        private set
    var brushHeight: Float = 0F

    var eraseMode = false

    /**
     * Holds the mask bitmap and its cache key; while it has no bitmap, nothing has been erased and
     * drawDrawable falls back to the plain super drawing.
     */
    var bitmapHolder = BitmapCacheEntry()

    // DST_OUT punches the erased pixels out of the drawable layer.
    val eraseXfermode by lazy { createEraseXfermode() }
    val history by lazy { createHistory() }

    companion object {

        private fun createEraseXfermode(): PorterDuffXfermode {
            return PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }

        private fun createHistory(): WindowStackStore {
            val history = WindowStackStore()
            return history
        }
    }

    fun setBrushSize(size: Float) {
        brushWidth = size
        brushHeight = size
    }

    /**
     * Creates the mask lazily at width2 x height in ARGB_8888, so its pixels line up with the
     * drawable bounds set in drawDrawable; the first call stores it so later calls reuse it.
     */
    private fun getOrCreateBitmap(): Bitmap {
        return bitmapHolder.currentBitmap() ?: (Bitmap.createBitmap(
            width2,
            height,
            Bitmap.Config.ARGB_8888
        )
            .also { newBmp ->
                bitmapHolder.setBitmap(newBmp)
            })
    }

    suspend fun undo(): Boolean {
        // The indicator is checked before switching to IO; if the stack pop throws, the entry is
        // dropped, nothing is loaded, and the method still returns true.
        if (history.indicator.canUndo().not()) return false
        return withContext(Dispatchers.IO) {
            val stack = history
            val action = if (stack.undoStack.isNotEmpty()) {
                try {
                    // Moves the newest undo entry onto the redo stack before loading it, so a
                    // following redo can re-apply that same entry through put.
                    stack.undoStack.removeLast().also { last ->
                        stack.redoStack.add(last)
                        stack.refreshState()
                    }
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
            (action as SuspendKeyHolder?)?.load(this@EraserLayer)
            true
        }
    }

    suspend fun redo(): Boolean {
        if (history.indicator.canRedo().not()) return false
        return withContext(Dispatchers.IO) {
            val stack = history
            val action = if (stack.redoStack.isNotEmpty()) {
                try {
                    // Mirror of undo: the newest redo entry goes back on the undo stack, and put
                    // is called instead of load.
                    stack.redoStack.removeLast().also { last ->
                        stack.undoStack.add(last)
                        stack.refreshState()
                    }
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
            (action as SuspendKeyHolder?)?.put(this@EraserLayer)
            true
        }
    }

    override fun drawDrawable(canvas: Canvas, paint: Paint) {
        val backgroundBitmap = bitmapHolder.currentBitmap()
        if (backgroundBitmap == null) {
            super.drawDrawable(canvas, paint)
            return
        }
        val drawable = drawable
        if (drawable == null) return
        canvas.apply {
            save()
            concat(this@EraserLayer.matrix)
            clipRect(0, 0, width2, height)

            // The drawable and mask share their own offscreen layer, so DST_OUT removes only the
            // drawable's pixels and not whatever the canvas already holds underneath.
            saveLayer(0F, 0F, width2.toFloat(), height.toFloat(), paint).let { layerId ->

                drawable.setBounds(0, 0, width2, height)

                drawable.draw(canvas)

                // paint belongs to the caller, so the xfermode is set only for the mask draw and
                // cleared right after.
                paint.xfermode = eraseXfermode
                canvas.drawBitmap(backgroundBitmap, 0F, 0F, paint)
                paint.xfermode = null

                restoreToCount(layerId)
            }
            restore()
        }
    }

    override fun getIcon(): Drawable? {
        return drawable?.let {
            if (it is BitmapDrawable) {

                // A new BitmapDrawable over the same bitmap is returned rather than the layer's
                // own drawable; non-bitmap drawables are returned unchanged.
                BitmapDrawable(AppUtils.getApplication().resources, it.bitmap)
            } else it
        }
    }

    override fun copyStateTo(copyLayer: ControlledDrawable) {
        super.copyStateTo(copyLayer)
        if (copyLayer is EraserLayer) {
            copyLayer.apply {
                val newBackBitmap =
                    this@EraserLayer.bitmapHolder.currentBitmap()?.let {
                        // The mask is rescaled to the target's size, because the target may differ
                        // in width2 or height and getOrCreateBitmap sizes masks that way.
                        Bitmap.createScaledBitmap(
                            it,
                            copyLayer.width2,
                            copyLayer.height,
                            true
                        )
                    }
                bitmapHolder.setCacheEntry(this@EraserLayer.bitmapHolder.currentKey(),
                    newBackBitmap)
                this.setBrushSize(this@EraserLayer.brushWidth)
                brushHeight = this@EraserLayer.brushHeight
                eraseMode = this@EraserLayer.eraseMode
            }
        }
        // This runs for any target layer, not only an EraserLayer: 255 * 0.6 = 153, so the copy's
        // drawable is drawn at alpha 153.
        copyLayer.drawable?.alpha = (255F * 0.6F).roundToInt()
    }

    @SuppressLint("CheckResult")
    suspend fun applyEraserPath(
        currentPath: Path, tempMatrix: Matrix,
        tempPaint: Paint, bitmapPool: Lazy<BitmapPool>,
        realEraseRect: RectF,
    ) {
        // The undo entry is recorded before any check, so it is added even when an empty area
        // makes the method return below.
        history.recordAction(
            bitmapHolder.ensureCacheKey(history.globalStack)
                .let(::SuspendKeyHolder))
        val skew = isNonUniformScale
        if (skew) {
            // Render the path into a pooled bitmap covering only the affected area first.
            val area = computeBounds()
            if (area.isEmpty) return
            // The area is clipped to realEraseRect with edges floored on the left and top and
            // rounded on the right and bottom, e.g. 3.7..20.4 becomes 3..20.
            area.intersect(
                realEraseRect.left.toInt(),
                realEraseRect.top.toInt(),
                realEraseRect.right.roundToInt(),
                realEraseRect.bottom.roundToInt()
            )
            if (area.isEmpty) return

            val bitmapPoolValue = bitmapPool.value
            val bitmapArea = area.width()
            val bitmapAreaHeight = area.height()
            var usePool = bitmapPoolValue
            // Glide's get, unlike getDirty, returns a cleared bitmap, so only this path's pixels
            // later reach the mask.
            val eraseBitmap: Bitmap = usePool
                .get(bitmapArea, bitmapAreaHeight, Bitmap.Config.ARGB_8888)

            val drawCanvas2 = CanvasUtils2.obtainCanvas()
            drawCanvas2.setBitmap(eraseBitmap)

            // Shifting by minus the area origin puts the path's point (area.left, area.top) at the
            // pooled bitmap's (0, 0).
            drawCanvas2.withTranslation(
                -area.left.toFloat(),
                -area.top.toFloat()
            ) {
                drawPath(currentPath, tempPaint)
            }
            CanvasUtils2.recycleCanvas(drawCanvas2)

            // Mask writes happen on Main, while the pooled rasterization above runs on the
            // caller's dispatcher.
            withContext(Dispatchers.Main) {

                val globalBitmap = getOrCreateBitmap()
                val glodalCanvas = CanvasUtils2.obtainCanvas()

                glodalCanvas.withSave {
                    this@EraserLayer.matrix.invert(tempMatrix)
                    setBitmap(globalBitmap)
                    concat(tempMatrix)
                    // This undoes the earlier shift, so the patch lands where the path was, then
                    // the inverted matrix maps it into mask pixels.
                    translate(area.left.toFloat(), area.top.toFloat())
                    drawBitmap(eraseBitmap, 0f, 0f, tempPaint)
                }
                CanvasUtils2.recycleCanvas(glodalCanvas)
            }
            // The bitmap goes back to the pool only after the Main block has finished drawing it
            // into the mask.
            usePool.put(eraseBitmap)
        } else {
            withContext(Dispatchers.Main) {

                val bitmapGlobal = getOrCreateBitmap()

                val glodalCanvas = CanvasUtils2.obtainCanvas()

                glodalCanvas.withSave {
                    this@EraserLayer.matrix.invert(tempMatrix)
                    setBitmap(bitmapGlobal)
                    concat(tempMatrix)
                    // With uniform scale, the path is drawn straight into the mask through the
                    // inverted matrix, with no intermediate bitmap.
                    drawPath(currentPath, tempPaint)
                }
                CanvasUtils2.recycleCanvas(glodalCanvas)
            }
        }
    }

    fun refreshBitmapLayer() {
        handles.find { it is FinishSkewHandle }
            ?.let {
                val refreshTag = it as FinishSkewHandle
                refreshTag.refresh()
            }
    }

    // Bounding box of the four corner points, widened by half a pixel on each side.
    fun computeBounds(): Rect {
        // Starts at the opposite extremes so the first corner sets all four bounds; toInt
        // truncates toward zero, so 10.2 - 0.5 gives 9 and 50.7 + 0.5 gives 51.
        var minX = Float.MAX_VALUE
        var maxY = -Float.MAX_VALUE
        var minY = Float.MAX_VALUE
        var maxX = -Float.MAX_VALUE
        for (i in 0 until 4) {
            val corner = getCornerPoint(i)
            minX = Math.min(minX, corner.x)
            minY = Math.min(minY, corner.y)
            maxX = Math.max(maxX, corner.x)
            maxY = Math.max(maxY, corner.y)
        }

        return Rect(
            (minX - 0.5F).toInt(),
            (minY - 0.5F).toInt(),
            (maxX + 0.5F).toInt(),
            (maxY + 0.5F).toInt()
        )
    }

    /**
     * True when the scales differ by more than 1e-6, e.g. scaleX 2 and scaleY 1.5, which selects
     * the pooled-bitmap branch in applyEraserPath.
     */
    val isNonUniformScale: Boolean
        get() = abs(getScaleX() - getScaleY()) > 1.0E-6
}
