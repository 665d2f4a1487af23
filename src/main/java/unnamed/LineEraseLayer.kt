/*
 * Records a swipe's start and end view points and, when the finger lifts, runs a background job
 * that turns the image strip under the swipe into a horizontal band, detects lines in it and
 * erases them from the host. The touch callbacks set startPoint and endPoint, which onTouchUp
 * hands to launchProcess. launchProcess allows one job at a time and shows loading. runEraseTask
 * builds matrixHolder, renders the band with renderBitmapWithMatrix, calls detectLines and may
 * narrow the result with filterPoints. It then rebuilds path on Main for drawContent's preview and
 * passes the segments to host.eraseSuspending.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.core.graphics.withMatrix
import com.ralbenex.codeutils.RuntimeConfig
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.imagehelper.ImageHelperKit
import com.ralbenex.photoeraser.controller.lineerase.EraseEditor
import com.ralbenex.photoeraser.controller.lineerase.LineEraseMutableInteractionSource
import com.ralbenex.photoeraser.controller.lineerase.stack.ManualEraseCommand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * The line-erase tool's auto mode: a straight swipe (down point to up point) is searched for image
 * lines along it, and the lines found are erased from [host]'s image. [source] is the panel; its line
 * style 0 follows the lines across the whole image, any other style only under the swipe.
 */
@Suppress("SameParameterValue")
class LineEraseLayer(host: LineEraseLayer2, private val source: LineEraseMutableInteractionSource) :
    BaseStateController<LineEraseLayer2>(), EraseEditor.Callback {
    /**
     * Replacing host through proxy does not refresh sourceBitmap, which is read once from the
     * constructor's host.
     */
    var host: LineEraseLayer2 = host

    override var proxy: LineEraseLayer2
        get() = host
        set(value) {
            host = value
        }

    private val sourceBitmap: Bitmap? = host.originalBitmap
    private var currentJob: Job? = null
    /**
     * Increments once per launched job; the id is only logged.
     */
    private var taskCounter = 0
    /**
     * In view units; runEraseTask maps it into bitmap units with the inverse of host.transform.
     */
    private var strokeWidth = 0f
    /**
     * Translucent red stroke for the preview path; runEraseTask sets its width to factor before
     * each rebuild.
     */
    private val manualPaintLazy = lazy {
        PaintHelper.newPaint().apply {
            strokeCap = Paint.Cap.SQUARE
            style = Paint.Style.STROKE
            color = Color.RED
            alpha = 100
        }
    }

    private val pathLazy = lazy {
        Path()
    }
    private val paint by manualPaintLazy
    private val path by pathLazy
    private var startPoint = Offset.Unspecified
    private var endPoint = Offset.Unspecified
    /**
     * Scratch buffer reused by mapOffset so that no array is allocated per call.
     */
    private val pointBuffer = FloatArray(2)
    /**
     * Maps bitmap coordinates into band coordinates; the inverse of this matrix carries detected
     * segments back to the bitmap.
     */
    private val matrixHolder = ObservableMatrix()
    /**
     * Holds one point pair for setPolyToPoly with count 2. Because the destination length equals
     * distance, the result only rotates and translates, with scale 1.
     */
    private val srcPoints = FloatArray(4)
    private val dstPoints = FloatArray(4)
    private val strokePaint: Paint = PaintHelper.newPaint()
    /**
     * Added in view units before mapping, so the band is wider than the brush; with strokeWidth 20
     * and an inverse scale of 2, the band is 200 wide and factor is 40.
     */
    private val radiusOffset = 80
    private fun mapOffset(matrix: Matrix, offset: Offset): Offset {
        pointBuffer[0] = offset.x
        pointBuffer[1] = offset.y
        matrix.mapPoints(pointBuffer)
        return Offset(pointBuffer[0], pointBuffer[1])
    }

    /**
     * 过滤线段：用相邻线段不断扩展区间，保留端点落在区间内的线段
     */
    private fun IntArray.filterPoints(fi: Int, si: Int, factor: Int): IntArray {
        // The receiver is flat x1,y1,x2,y2 groups, so its size must be a multiple of 4; only x1
        // and x2 of each segment take part in growing the range.
        val points = ArrayList<Pair<Int, Int>>(size / 4).apply {
            repeat(size / 4) {
                add(this@filterPoints[it * 4] to this@filterPoints[it * 4 + 2])
            }
        }
        var changed = true
        var candidate: Pair<Int, Int>? = null
        var newFi = fi
        var newSi = si
        // Repeats until no segment extends [newFi, newSi]. For example, with fi 100, si 200 and
        // factor 40, segment 230..300 sets newSi to 300 because the gap is 30, and 20..80 then
        // sets newFi to 20. Segment 350..400, with a gap of 50, stays out.
        while (changed) {
            val iterator = points.listIterator()
            changed = false
            while (iterator.hasNext()) {
                candidate = iterator.next()
                if (candidate.second > newSi) {
                    if (candidate.first - newSi < factor) {
                        iterator.remove()
                        changed = true
                        newSi = candidate.second
                    }
                } else {
                    if (candidate.first < newFi) {
                        if (newFi - candidate.second < factor) {
                            iterator.remove()
                            changed = true
                            newFi = candidate.first
                        }
                    }
                }
            }
        }
        val lines = ArrayList<Int>()
        val fiRange = newFi..newSi
        var i = 0
        val indexRange = 0..size - 1
        while (i <= indexRange.last) {
            val x1 = this[i]
            val y1 = this[i + 1]
            val x2 = this[i + 2]
            val y2 = this[i + 3]
            // A segment is kept when x1 or x2 lies in the final range; the y values are ignored.
            val inLine = !(x1 !in fiRange && x2 !in fiRange)
            if (inLine) {
                lines.add(x1)
                lines.add(y1)
                lines.add(x2)
                lines.add(y2)
            }
            i += 4
        }
        return lines.toIntArray()
    }

    override fun isEditable(): Boolean {
        return host.isEditable()
    }

    /**
     * Matrix.invert leaves the new matrix as identity when the receiver cannot be inverted.
     */
    private fun Matrix.inverted(): Matrix = Matrix().also { invert(it) }

    private suspend fun runEraseTask(taskId: Int, bitmap: Bitmap) {
        try {
            Logger3.log("----->", taskId)
            // Takes the view-space swipe points into the bitmap's coordinates, where width and
            // factor are measured too.
            val matrix = host.transform.inverted()
            val startMapped = mapOffset(matrix, startPoint)
            val endMapped = mapOffset(matrix, endPoint)
            val distance = (endMapped - startMapped).getDistance()
            val width = matrix.mapRadius((strokeWidth + radiusOffset))
            val factor = matrix.mapRadius(strokeWidth)
            // A zero-length swipe would give setPolyToPoly two equal points, so it stops here.
            if (distance <= 0f || width <= 0f) {
                return
            }
            // 把起止点映射到以 y = width / 2 为中线的水平带上
            srcPoints[0] = startMapped.x
            srcPoints[1] = startMapped.y
            srcPoints[2] = endMapped.x
            srcPoints[3] = endMapped.y
            dstPoints[0] = 0f
            dstPoints[1] = width / 2
            dstPoints[2] = distance
            dstPoints[3] = width / 2
            matrixHolder.setPolyToPoly(srcPoints, 0, dstPoints, 0, 2)
            val imageRect = BitmapRects.bitmapBoundsF(bitmap)
            // Becomes the axis-aligned bounds of the rotated image in band space.
            matrixHolder.mapRect(imageRect)
            val crop = RectF(0F, 0F, distance, width)
            // fi and si are the swipe's own x extent clipped to the image, taken before style 0
            // widens crop.
            val fi = crop.left.coerceAtLeast(imageRect.left)
            val si = crop.right.coerceAtMost(imageRect.right)
            // Style 0 keeps the band height 0..width but spans the whole mapped image
            // horizontally.
            if (source.lineStyle == 0) {
                crop.left = imageRect.left
                crop.right = imageRect.right
            } else {
                crop.intersect(imageRect)
            }
            if (crop.isEmpty) {
                return
            }
            // Shifts the band so crop's left edge lands at x 0. With imageRect.left -300, fi 0 and
            // si 500 in style 0, the range becomes 300..800.
            matrixHolder.postTranslate(-crop.left, 0f)
            val rangeStart = fi - crop.left
            val rangeEnd = si - crop.left
            crop.offsetTo(0f, crop.top)
            val destWidth = crop.width().roundToInt()
            val destHeight = crop.height().roundToInt()
            if (destWidth <= 0 || destHeight <= 0) {
                return
            }
            Logger3.log(destWidth, destHeight, distance)
            val transformedBitmap = renderBitmapWithMatrix(bitmap, matrixHolder, destWidth, destHeight)
            Logger3.log(destWidth, destHeight, transformedBitmap)
            // The swipe lies on the band's centre row, so that row, from x 0 to the full width, is
            // passed to detectLines.
            val halfHeight = (transformedBitmap.height / 2f)
            val edge =
                ImageHelperKit.INSTANCE.detectLines(
                    transformedBitmap,
                    0,
                    halfHeight.roundToInt(),
                    transformedBitmap.width,
                    halfHeight.roundToInt(),
                    Math.toRadians(10.0).toFloat(),
                    halfHeight
                )
            // A null result from detectLines ends the task at the elvis return below, after the
            // band bitmap is recycled.
            var resultArray: IntArray? = edge
            Logger3.log(edge?.size, source.lineStyle == 0)
            if (source.lineStyle == 0) {
                // Only style 0 narrows the lines, using four brush widths as the allowed gap.
                resultArray = resultArray?.filterPoints(
                    rangeStart.roundToInt(),
                    rangeEnd.roundToInt(),
                    (4 * factor).roundToInt()
                )
            }
            Logger3.log(transformedBitmap)
            transformedBitmap.recycle() // 回收位图
            Logger3.log("pppppp")
            val lines = resultArray ?: return
            // path is read by drawContent, so it is rebuilt on Main; the layer then erases along the
            // same segments, records the undo step and takes the result.
            val segments = ArrayList<Path>()
            withContext(Dispatchers.Main) {
                path.reset()
                // Set in bitmap units, because drawContent draws through the view matrix.
                paint.strokeWidth = factor
                host.getPath().reset()
                for (i in 0..lines.lastIndex step 4) {
                    val segment = Path()
                    segment.moveTo(lines[i].toFloat(), lines[i + 1].toFloat())
                    segment.lineTo(lines[i + 2].toFloat(), lines[i + 3].toFloat())
                    // Takes each segment from band coordinates back to bitmap coordinates.
                    segment.transform(matrixHolder.inverted())
                    segments.add(segment)
                    path.addPath(segment)
                }
                host.invalidate()
            }
            Logger3.log("pathGroupBuilder", segments.size)
            // Each segment is erased with width factor and the value 100, under a
            // ManualEraseCommand for the document.
            host.eraseSuspending({ ManualEraseCommand(host.getOrCreateDocumentId()) }) { pathGroupBuilder ->
                segments.forEach { pathGroupBuilder.addPath(it, factor, 100) }
            }
            // Keeps the job alive so the preview stays on screen before the completion handler
            // clears it.
            delay(500)
        } catch (e: Throwable) {
            Logger3.log(e)
        }
    }

    /**
     * A swipe is dropped silently when there is no bitmap or a job is still running.
     */
    private fun launchProcess() {
        Logger3.log("----->", taskCounter)
        val bitmap = sourceBitmap ?: return
        val runningJob = currentJob
        if (runningJob != null && !runningJob.isCompleted) {
            return
        }
        // Paired with hideLoad, which runs on completion whether the job succeeds, fails or is
        // cancelled.
        MessageBus.INSTANCE.showLoad(null, true)
        taskCounter++
        val taskId = taskCounter
        Logger3.log("----->", taskId)
        val job = host.scope.launch(Dispatchers.Default) {
            runEraseTask(taskId, bitmap)
        }
        job.invokeOnCompletion {
            Logger3.log("======>", taskId)
            MessageBus.INSTANCE.hideLoad()
            // Clears both the host's path and the preview path, then redraws, once the job has
            // ended.
            RuntimeConfig.post {
                Logger3.log("======>", taskId)
                host.getPath().reset()
                Logger3.log("======>", taskId)
                path.reset()
                Logger3.log("======>", taskId)
                host.invalidate()
                Logger3.log("======>", taskId)
            }
        }
        currentJob = job
    }

    /**
     * Draws the whole bitmap through matrix into a new width×height ARGB_8888 bitmap; anything
     * outside it is clipped away. The pooled canvas is returned, and the caller owns the result.
     */
    private fun renderBitmapWithMatrix(
        bitmap: Bitmap,
        matrix: Matrix,
        width: Int,
        height: Int
    ): Bitmap {
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        CanvasPool.obtainCanvas().let { tempCanvas ->
            tempCanvas.setBitmap(result)
            tempCanvas.drawBitmap(bitmap, matrix, strokePaint)
            CanvasPool.recycleCanvas(tempCanvas) // 释放Canvas
        }
        return result
    }

    override fun onTouchDown(event: MotionEvent, viewX: Float, viewY: Float) {
        super.onTouchDown(event, viewX, viewY)
        // Stored in view coordinates; it is mapped only when the task runs.
        startPoint = Offset(viewX, viewY)
    }

    override fun onTouchDrag(event: MotionEvent, viewX: Float, viewY: Float) {
        super.onTouchDrag(event, viewX, viewY)
        // Updated on every drag, so it holds the last drag point; a tap without a drag leaves it
        // unspecified.
        endPoint = Offset(viewX, viewY)
    }

    override fun onTouchUp() {
        super.onTouchUp()
        // Both points must be set. onRelease clears them between gestures.
        if (startPoint.isSpecified && endPoint.isSpecified && host.hasErased) {
            launchProcess()
        }
        // Runs whether or not a job was launched.
        host.getPath().reset()
        host.invalidate()
    }

    override fun onRelease() {
        super.onRelease()
        startPoint = Offset.Unspecified
        endPoint = Offset.Unspecified
    }

    override fun drawContent(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?) {
        super.drawContent(canvas, matrix, wrapper)
        canvas.withMatrix(matrix) {
            // path is in bitmap coordinates, so matrix carries it into view space.
            drawPath(path, paint)
        }
    }

    /** Lines are erased as each swipe ends, so confirming has nothing left to apply. */
    override suspend fun applyErase() {

    }

    override fun setStrokeWidth(width: Float) {
        // Read at the start of the next task, in view units.
        strokeWidth = width
    }

}
