/*
 * Draws a soft-edged brush stroke and three shape effects (square, circle and band), where a
 * scissor bitmap shows through only inside a blurred mask over a background. The paints and paths
 * are shared fields that each draw call changes for a moment and then resets, so calls must not
 * overlap. Stroke width and radius come from percentages through percentToSize and
 * setRadiusOffset, and computeBlurRadius derives the feather width from radius and blurScale.
 * renderStrokeMask and renderStrokesWithCopy replay saved strokes and then basePath into a target
 * bitmap, scaling widths by the matrix scale. scheduleFade fades the outline after a delay.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Handler
import androidx.annotation.IntRange
import com.google.android.renderscript.Toolkit
import kotlin.math.pow
import kotlin.math.sqrt

class StrokeBrush() {
    val sizeRange: ClosedFloatingPointRange<Float> = 50f..200f

    val basePath = Path()

    /**
     * The blur filter is not set here: the init block adds smallBlurFilter after outlinePaint has
     * copied this paint, so copies made at construction get no mask filter.
     */
    val strokePaint = Paint().also {
        it.strokeWidth = percentToSize(25f)
        it.style = Paint.Style.STROKE
        it.color = Color.RED
        it.strokeCap = Paint.Cap.ROUND
        it.strokeJoin = Paint.Join.ROUND
        it.isAntiAlias = true
    }

    /**
     * Copies the stroke style, caps and joins of strokePaint as it is before init runs, then makes
     * it a thin white line.
     */
    val outlinePaint = Paint().also {
        it.set(strokePaint)
        it.color = Color.WHITE
        it.strokeWidth = 5f
    }

    val fillPaint = Paint().also {
        it.color = Color.WHITE
        it.style = Paint.Style.FILL
    }

    /**
     * Dashes of 20 px on and 20 px off, with a phase of 20. It is used for the feathered outer
     * edge of each shape.
     */
    val dashedPaint = Paint().also {
        it.set(outlinePaint)
        it.pathEffect = DashPathEffect(floatArrayOf(20f, 20f), 20f)
    }

    val baseRadius = 50f
    /**
     * Effect size is baseRadius plus an offset, so setRadiusOffset(25f) gives 75.
     */
    var radius = 50f + 60f
    private var strokeWidth: Float = percentToSize(25f)
    val scratchPath = Path()

    /**
     * Maps a 0–100 percentage onto sizeRange, starting at sizeRange.start, so 0 gives 50. Each
     * step of percent adds one hundredth of rangeLength(sizeRange).
     */
    fun percentToSize(percent: Float): Float {
        return sizeRange.start + rangeLength(sizeRange) * percent / 100f
    }

    private var fadeRunnable: Runnable? = null

    /**
     * Only the latest call keeps a pending fade, because any earlier runnable is removed and any
     * running animator is stopped. Each call also shows the outline at full alpha at once. After
     * 500 ms the animator maps its Int value over 100 onto alpha, so a value of 50 gives 255 × 0.5
     * = 127.
     */
    fun scheduleFade(
        handler: Handler,
        updateOutlineAlpha: () -> Unit
    ) {
        ViewAnimationHelper.instance.stopAnimator()
        outlinePaint.alpha = 255
        fadeRunnable?.let { handler.removeCallbacks(it) }
        val runnable = Runnable {
            ViewAnimationHelper.instance.startAnimator(150) { animation ->
                val progress = (animation.animatedValue as Int) / 100f
                val alpha = 255 * (1f - progress)
                outlinePaint.alpha = alpha.toInt()
                updateOutlineAlpha()
            }
        }
        fadeRunnable = runnable
        handler.postDelayed(runnable, 500)
    }

    fun resetAndScheduleFade(
        handler: Handler,
        updateOutlineAlpha: () -> Unit
    ) {
        resetOutlineAlpha()
        scheduleFade(handler, updateOutlineAlpha)
    }

    fun resetStrokeAndRadius() {
        setStrokeWidth(25f)
        setRadiusOffset(25f)
    }

    /**
     * Starts at 160. After that it is set only through setBlurScale, so setBlurScale(30f) gives
     * 70.
     */
    private var blurScale = 30f * 5f + 10f

    fun setBlurScale(value: Float) {
        blurScale = value * 2f + 10f
    }

    fun setStrokeWidth(percent: Float) {
        strokeWidth = percentToSize(percent)
        strokePaint.strokeWidth = strokeWidth
    }

    fun getStrokeWidth(): Float {
        return strokeWidth
    }

    fun resetOutlineAlpha() {
        outlinePaint.alpha = 255
    }

    fun setRadiusOffset(value: Float) {
        radius = baseRadius + value
    }

    fun drawFilledBitmap(
        canvas: Canvas,
        background: Bitmap,
        bitmapMatrix: Matrix
    ) {
        canvas.drawBitmap(background, bitmapMatrix, fillPaint)
    }

    /**
     * The 500 px blur filter is built on first use and then reused by all three shape effects.
     */
    val lazyBlurFilter: BlurMaskFilter by lazy { createLargeBlur() }

    /**
     * Grows faster than linearly with radius. With radius 75 and blurScale 160: t = 25/250 = 0.1,
     * the base multiplier is 1.2, the distance multiplier is 0.25, and the result is 48. With
     * radius 50 the result is 160/6, about 26.7.
     */
    fun computeBlurRadius(): Float {
        val distance = radius
        val t = (distance - 50f) / 250f
        val baseMultiplier = 1f + t * 2f
        val distanceMultiplier = distance / 300f
        return blurScale * baseMultiplier * distanceMultiplier
    }

    val srcInXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    /**
     * Draws the background first. In a separate layer it fills a hard circle and a blurred circle
     * that is larger by computeBlurRadius. The scissor is then drawn with SRC_IN, so it appears
     * only where that soft mask has coverage. restoreToCount blends the layer over the background.
     */
    fun drawCircleEffect(
        canvas: Canvas,
        cx: Float,
        cy: Float,
        bitmapMatrix: Matrix,
        scissor: Bitmap,
        background: Bitmap,
        drawOutline: Boolean = true
    ) {
        drawFilledBitmap(canvas, background, bitmapMatrix)
        val save = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null)
        canvas.drawCircle(cx, cy, radius, fillPaint)
        // The mask filter and xfermode are set on the shared fillPaint only for one draw each and
        // are cleared right after. Without that, drawFilledBitmap and later fills would be blurred
        // or clipped.
        fillPaint.maskFilter = lazyBlurFilter
        canvas.drawCircle(cx, cy, radius + computeBlurRadius(), fillPaint)
        fillPaint.maskFilter = null
        fillPaint.xfermode = srcInXfermode
        canvas.drawBitmap(scissor, bitmapMatrix, fillPaint)
        fillPaint.xfermode = null
        canvas.restoreToCount(save)
        // The solid outline marks the hard edge at radius. The dashed circle marks where the
        // blurred edge ends.
        if (drawOutline) {
            canvas.drawCircle(cx, cy, radius, outlinePaint)
            scratchPath.reset()
            scratchPath.addCircle(cx, cy, radius + computeBlurRadius(), Path.Direction.CCW)
            canvas.drawPath(scratchPath, dashedPaint)
        }
    }

    val smallBlurFilter = BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)

    /**
     * Runs after the fields above it in declaration order, so smallBlurFilter is already set here.
     */
    init {
        strokePaint.maskFilter = smallBlurFilter
    }

    fun drawBasePath(canvas: Canvas, paint: Paint = strokePaint) {
        canvas.drawPath(basePath, paint)
    }

    val drawMatrix = Matrix()

    /**
     * Same layered steps as drawCircleEffect, but the mask is a horizontal band of height radius
     * centred on cy. It spans x from 0 to ScreenMetrics.width(), and cx is ignored.
     */
    fun drawBandEffect(
        canvas: Canvas,
        cx: Float,
        cy: Float,
        bitmapMatrix: Matrix,
        scissor: Bitmap,
        background: Bitmap,
        drawOutline: Boolean = true
    ) {
        drawFilledBitmap(canvas, background, bitmapMatrix)
        val save = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null)
        val halfHeight = radius / 2f
        val top = cy - halfHeight
        val right = ScreenMetrics.width().toFloat()
        val bottom = cy + halfHeight
        canvas.drawRect(0f, top, right, bottom, fillPaint)
        fillPaint.maskFilter = lazyBlurFilter
        canvas.drawRect(0f, top - computeBlurRadius(), ScreenMetrics.width().toFloat(), bottom + computeBlurRadius(), fillPaint)
        fillPaint.maskFilter = null
        fillPaint.xfermode = srcInXfermode
        canvas.drawBitmap(scissor, bitmapMatrix, fillPaint)
        fillPaint.xfermode = null
        canvas.restoreToCount(save)
        // The dashed path has two separate horizontal lines made with moveTo, not a closed shape,
        // because the band has no left or right edge.
        if (drawOutline) {
            canvas.drawRect(0f, top, ScreenMetrics.width().toFloat(), bottom, outlinePaint)
            scratchPath.reset()
            scratchPath.moveTo(0f, top - computeBlurRadius())
            scratchPath.lineTo(ScreenMetrics.width().toFloat(), top - computeBlurRadius())
            scratchPath.moveTo(0f, bottom + computeBlurRadius())
            scratchPath.lineTo(ScreenMetrics.width().toFloat(), bottom + computeBlurRadius())
            canvas.drawPath(scratchPath, dashedPaint)
        }
    }

    /**
     * A square of side radius centred on (cx, cy), with a blurred square larger by
     * computeBlurRadius on each side. With radius 75 and blur 48, the hard square spans ±37.5 and
     * the dashed square spans ±85.5.
     */
    fun drawSquareEffect(
        canvas: Canvas,
        cx: Float,
        cy: Float,
        bitmapMatrix: Matrix,
        scissor: Bitmap,
        background: Bitmap,
        drawOutline: Boolean = true
    ) {
        drawFilledBitmap(canvas, background, bitmapMatrix)
        val save = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null)
        val halfSize = radius / 2f
        val left = cx - halfSize
        val top = cy - halfSize
        val right = cx + halfSize
        val bottom = cy + halfSize
        canvas.drawRect(left, top, right, bottom, fillPaint)
        fillPaint.maskFilter = lazyBlurFilter
        canvas.drawRect(
            left - computeBlurRadius(), top - computeBlurRadius(), right + computeBlurRadius(), bottom + computeBlurRadius(), fillPaint
        )
        fillPaint.maskFilter = null
        fillPaint.xfermode = srcInXfermode
        canvas.drawBitmap(scissor, bitmapMatrix, fillPaint)
        fillPaint.xfermode = null
        canvas.restoreToCount(save)
        if (drawOutline) {
            canvas.drawRect(left, top, right, bottom, outlinePaint)
            scratchPath.reset()
            scratchPath.moveTo(left - computeBlurRadius(), top - computeBlurRadius())
            scratchPath.lineTo(right + computeBlurRadius(), top - computeBlurRadius())
            scratchPath.lineTo(right + computeBlurRadius(), bottom + computeBlurRadius())
            scratchPath.lineTo(left - computeBlurRadius(), bottom + computeBlurRadius())
            scratchPath.close()
            canvas.drawPath(scratchPath, dashedPaint)
        }
    }

    /**
     * The event point is mapped through bitmapMatrix into bitmap space. The shapes are then drawn
     * with drawMatrix, which is created as identity, and outlines are switched off. A targetType
     * other than 1–3 leaves only the background copy in destBitmap.
     */
    fun renderEffect(
        destBitmap: Bitmap,
        background: Bitmap,
        scissor: Bitmap,
        bitmapMatrix: Matrix,
        event_x: Float,
        event_y: Float,
        targetType: Int
    ) {
        val canvas = CanvasUtils2.obtainCanvas()
        canvas.setBitmap(destBitmap)
        canvas.drawBitmap(background, 0f, 0f, null)
        val floatArray = floatArrayOf(event_x, event_y)
        bitmapMatrix.mapPoints(floatArray)
        val x = floatArray[0]
        val y = floatArray[1]
        // 1: square, 2: circle, 3: band
        when (targetType) {
            1 -> {
                drawSquareEffect(canvas, x, y, drawMatrix, scissor, background, false)
            }
            2 -> {
                drawCircleEffect(canvas, x, y, drawMatrix, scissor, background, false)
            }
            3 -> {
                drawBandEffect(canvas, x, y, drawMatrix, scissor, background, false)
            }
        }
        CanvasUtils2.recycleCanvas(canvas)
    }

    /**
     * Each saved stroke and then basePath is drawn white in its own layer. The scissor is drawn
     * with SRC_IN in that layer, so the scissor pixels are kept only under the stroke. The
     * background parameter is not read here.
     */
    fun renderStrokeMask(
        foreground: Bitmap,
        background: Bitmap,
        scissor: Bitmap,
        foregroundMatrix: Matrix,
        savedScissors: List<AbstractStrokeView.PathSave>? = null,
        originalMatrixForSavedScissors: Matrix? = null
    ) {
        val canvas = CanvasUtils2.obtainCanvas()
        canvas.setBitmap(foreground)

        if (savedScissors != null && originalMatrixForSavedScissors != null) {
            for (saved in savedScissors) {
                val transformedPath = Path(saved.path)
                // The correction matrix equals originalMatrixForSavedScissors ×
                // inverse(saved.matrix). The path is first taken back out of the matrix active
                // when it was recorded, then placed with the current original matrix and
                // foregroundMatrix.
                val inverseSaved = Matrix()
                saved.matrix.invert(inverseSaved)
                val correctionMatrix = Matrix(originalMatrixForSavedScissors)
                correctionMatrix.preConcat(inverseSaved)
                transformedPath.transform(correctionMatrix)
                transformedPath.transform(foregroundMatrix)
                val originalWidth = strokePaint.strokeWidth
                // Width follows the same chain of scales, so a pen size of 50 under matrices of
                // scale 2 and 0.5 stays 50. The previous width is restored after each stroke.
                strokePaint.strokeWidth = saved.penSize * correctionMatrix.getScale() * foregroundMatrix.getScale()
                val saveCount = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null)
                strokePaint.color = Color.WHITE
                canvas.drawPath(transformedPath, strokePaint)
                strokePaint.xfermode = srcInXfermode
                canvas.drawBitmap(scissor, 0f, 0f, strokePaint)
                strokePaint.xfermode = null
                canvas.restoreToCount(saveCount)
                strokePaint.strokeWidth = originalWidth
            }
        }
        basePath.transform(foregroundMatrix, maskPath)
        val saveCount = canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null)
        strokePaint.color = Color.WHITE
        strokePaint.strokeWidth *= foregroundMatrix.getScale()
        canvas.drawPath(maskPath, strokePaint)
        strokePaint.xfermode = srcInXfermode
        // The blur is removed only while the scissor is drawn, so the bitmap itself stays sharp.
        // It is then set back to smallBlurFilter.
        strokePaint.maskFilter = null
        canvas.drawBitmap(scissor, 0f, 0f, strokePaint)
        strokePaint.maskFilter = smallBlurFilter
        strokePaint.xfermode = null
        canvas.restoreToCount(saveCount)

        CanvasUtils2.recycleCanvas(canvas)
        strokePaint.strokeWidth = strokeWidth
    }

    /**
     * Unlike renderStrokeMask, this draws the saved strokes and basePath without blur straight
     * into background as a white mask, with no layer. The mask filter found on entry is restored
     * before Toolkit.copyTo is called with scissor, foreground and background.
     */
    fun renderStrokesWithCopy(
        foreground: Bitmap,
        background: Bitmap,
        scissor: Bitmap,
        foregroundMatrix: Matrix,
        savedScissors: List<AbstractStrokeView.PathSave>? = null,
        originalMatrixForSavedScissors: Matrix? = null
    ) {
        val canvas = CanvasUtils2.obtainCanvas()
        canvas.setBitmap(background)
        val originalFilter = strokePaint.maskFilter
        strokePaint.maskFilter = null

        if (savedScissors != null && originalMatrixForSavedScissors != null) {
            for (saved in savedScissors) {
                val transformedPath = Path(saved.path)
                val inverseSaved = Matrix()
                saved.matrix.invert(inverseSaved)
                val correctionMatrix = Matrix(originalMatrixForSavedScissors)
                correctionMatrix.preConcat(inverseSaved)
                transformedPath.transform(correctionMatrix)
                transformedPath.transform(foregroundMatrix)
                val originalWidth = strokePaint.strokeWidth
                strokePaint.strokeWidth = saved.penSize * correctionMatrix.getScale() * foregroundMatrix.getScale()
                strokePaint.color = Color.WHITE
                strokePaint.xfermode = null
                canvas.drawPath(transformedPath, strokePaint)
                strokePaint.strokeWidth = originalWidth
            }
        }

        basePath.transform(foregroundMatrix, maskPath)
        strokePaint.color = Color.WHITE
        strokePaint.strokeWidth *= foregroundMatrix.getScale()
        strokePaint.xfermode = null
        canvas.drawPath(maskPath, strokePaint)

        CanvasUtils2.recycleCanvas(canvas)
        strokePaint.strokeWidth = strokeWidth
        strokePaint.maskFilter = originalFilter
        Toolkit.copyTo(scissor, foreground, background)
    }

    /**
     * Filled by Path.transform in both render methods, so its contents are only valid right after
     * those calls.
     */
    val maskPath = Path()

    /**
     * One shared buffer: each getMatrixValue call overwrites the values left by the previous call.
     */
    private val matrixValues = FloatArray(9)

    fun getMatrixValue(matrix: Matrix, @IntRange(from = 0, to = 9) index: Int): Float {
        matrix.getValues(matrixValues)
        return matrixValues[index]
    }

    /**
     * Gives the length of the transformed x axis, sqrt(scaleX² + skewY²). This makes it
     * independent of rotation: a scale of 2 rotated 90° has scaleX 0 and skewY 2, and still gives
     * 2.
     */
    fun Matrix.getScale(): Float {
        val scaleX = getMatrixValue(this, Matrix.MSCALE_X)
        val skewY = getMatrixValue(this, Matrix.MSKEW_Y)
        return sqrt(scaleX.toDouble().pow(2.0) + skewY.toDouble().pow(2.0)).toFloat()
    }

    companion object {
        private fun createLargeBlur(): BlurMaskFilter {
            return BlurMaskFilter(500f, BlurMaskFilter.Blur.NORMAL)
        }
    }
}
