/*
 * Records finger strokes as paths, maps each one into image coordinates through the inverse of the
 * current transform, and stores it in a PathSegmentList with its radius, point count and brush
 * size. renderMask draws those segments into one reused ALPHA_8 bitmap and caches it by the list's
 * modCount. blurMask dilates and blurs that mask, and applyMask uses it to keep only the stroked
 * part of a photo. One shared Paint and pooled Canvas objects serve every draw. As an
 * ImageLoadCallback it blocks touch input while a load runs and forwards each event to
 * nextListener.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.Log
import android.view.MotionEvent
import com.ralbenex.newphotofix.ui.curve.ObjectPool
import com.ralbenex.imagehelper.ImageHelperKit
import com.google.android.renderscript.Toolkit
import kotlin.math.sqrt

class BrushMaskRenderer : ImageLoadCallback {

    /**
     * Mask and compositing draws take a canvas from here and release it after drawing.
     */
    private val canvasPool by lazy {
        createCanvasPool()
    }
    /**
     * Finished strokes in image coordinates; its modCount keys the mask cache.
     */
    private val strokes by lazy {
        createStrokes()
    }
    /**
     * Holds the inverse of transform, set when a stroke starts and used when it ends to map the
     * path and radius.
     */
    private val tempMatrix by lazy {
        createMatrix()
    }
    /**
     * Shared by every draw here; each method that sets an xfermode on it sets it back to null
     * afterwards, so later draws blend normally.
     */
    private val paint by lazy {
        createPaint()
    }
    private val dstOutXfermode by lazy {
        createDstOutXfermode()
    }
    private val dstInXfermode by lazy {
        createDstInXfermode()
    }


    private val path = Path()
    private val lastPoint = PointF()

    private var brushSize = 0
    private var brushRadius = 0f
    /**
     * When null, strokes are stored as drawn; otherwise its inverse maps them into image space.
     */
    private var transform: Matrix? = null
    /**
     * True between onLoadStarted and onLoadCleared; touch input is ignored meanwhile.
     */
    private var drawing = false
    /**
     * One on down, plus one per move and one on lift.
     */
    private var pointCount = 0

    private var blurRadius = 0f
    private var blurFilter: BlurMaskFilter? = null

    /**
     * Identifies maskBitmap's contents: modCount for an inverted mask, its negation for a plain
     * one, null when cleared.
     */
    private var cachedMaskKey: Int? = null
    private var maskBitmap: Bitmap? = null

    /**
     * Pairs the generationId given to setMaskSource with its value; Int.MIN_VALUE marks no
     * pairing.
     */
    private var lastGenerationId = Int.MIN_VALUE
    private var lastGenerationValue = Int.MIN_VALUE

    // Another renderer is rejected as the next listener
    var nextListener: ImageLoadCallback? = null
        set(value) {
            // A BrushMaskRenderer goes to StateChecks.fail and is never assigned, so the previous
            // listener stays.
            if (value !is BrushMaskRenderer) {
                field = value
                return
            }
            StateChecks.fail()
        }

    val paintValue
        get() = paint


    fun getBrushSize(): Int {
        return brushSize
    }

    fun setBrushSize(a: Int) {
        brushSize = a
    }

    fun getBrushRadius(): Float {
        return brushRadius
    }

    fun setBrushRadius(e: Float) {
        brushRadius = e
    }

    fun getPointCount(): Int {
        return pointCount
    }

    /**
     * Copies the round cap and join to another paint; a no-op for the shared paint itself.
     */
    fun syncPaintCaps(paint: Paint) {
        if (paint === this.paint) return
        paint.strokeCap = this.paint.strokeCap
        paint.strokeJoin = this.paint.strokeJoin
    }

    fun getTransform(): Matrix? {
        return transform
    }

    fun setTransform(f: Matrix?) {
        transform = f
    }

    val pathValue
        get() = path

    val strokesValue
        get() = strokes

    val tempMatrixValue
        get() = tempMatrix

    val dstOutXfermodeValue
        get() = dstOutXfermode

    val isDrawing
        get() = drawing


    fun onTouchEvent(event: MotionEvent) {
        // Cancel and other actions are dropped here, so an aborted gesture needs the no-argument
        // finishStroke.
        if (brushRadius <= 0f || drawing) return
        val px = event.x
        val py = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startStroke(px, py)
            MotionEvent.ACTION_MOVE -> extendStroke(px, py)
            MotionEvent.ACTION_UP -> finishStroke(px, py)
        }
    }

    fun startStroke(x: Float, y: Float) {
        pointCount = 1
        // Computed before any point is added; with no transform, tempMatrix is left untouched.
        transform?.invert(tempMatrix)
        path.moveTo(x, y)
        lastPoint.set(x, y)
    }

    fun extendStroke(x: Float, y: Float) {
        path.quadTo(lastPoint.x, lastPoint.y, x, y)
        lastPoint.set(x, y)
        pointCount++
    }

    fun finishStroke(x: Float, y: Float) {
        // Also counts the lift point, so down, one move and up store 3.
        pointCount++
        path.quadTo(lastPoint.x, lastPoint.y, x, y)
        val p = Path()
        var radius = brushRadius
        // Example: if transform scales by 2, tempMatrix scales by 0.5, so a brushRadius of 20 is
        // stored as 10 and the path shrinks to match.
        if (transform != null) {
            radius = tempMatrix.mapRadius(radius)
            path.transform(tempMatrix, p)
        } else {
            p.set(path)
        }
        strokes.addPath(p, radius, pointCount, brushSize)
        path.reset()
    }

    /** Ends the stroke at the last point it reached (a gesture cancelled without a lift). */
    fun finishStroke() = finishStroke(lastPoint.x, lastPoint.y)

    fun clearAll() {
        strokes.clear()
        path.reset()
        // With the mask gone, the next renderMask allocates a new one whatever cachedMaskKey
        // holds.
        maskBitmap?.recycle()
        maskBitmap = null
    }

    /**
     * A change counter rather than a segment count.
     */
    fun getStrokeCount(): Int = strokes.modCount

    /**
     * Example: after setMaskSource(b, 42) while b's id is 100, this returns 42; once b's id
     * becomes 101 it returns 101 and drops the pairing until setMaskSource runs again.
     */
    fun resolveGeneration(bitmap: Bitmap): Int {
        val gen = bitmap.generationId
        return if (gen == lastGenerationId) {
            lastGenerationValue
        } else {
            lastGenerationId = Int.MIN_VALUE
            gen
        }
    }

    fun setMaskSource(bitmap: Bitmap, u: Int) {
        lastGenerationId = bitmap.generationId
        lastGenerationValue = u
    }

    companion object {
        private fun createCanvasPool(): ObjectPool<Canvas> {
            return ObjectPool(5, {
                createCanvas()
            }, {
                resetCanvas(it)
            })
        }

        private fun createCanvas(): Canvas {
            return Canvas()
        }

        /**
         * Detaches the target bitmap, matrix and draw filter, so a reused canvas does not draw
         * into a bitmap from an earlier use.
         */
        private fun resetCanvas(canvas: Canvas): Boolean {
            canvas.setBitmap(null)
            canvas.setMatrix(null)
            canvas.setDrawFilter(null)
            return true
        }

        private fun createStrokes(): PathSegmentList {
            return PathSegmentList()
        }

        private fun createMatrix(): Matrix {
            return Matrix()
        }

        private fun createPaint(): Paint {
            val newPaint =
                Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            newPaint.style = Paint.Style.STROKE
            newPaint.strokeCap = Paint.Cap.ROUND
            newPaint.strokeJoin = Paint.Join.ROUND
            return newPaint
        }

        private fun createDstInXfermode(): PorterDuffXfermode {
            return PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }

        private fun createDstOutXfermode(): PorterDuffXfermode {
            return PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }
    }


    override fun onLoadStarted(c: Class<in EffectProcessor>) {
        drawing = true
        nextListener?.onLoadStarted(c)
    }

    override fun onLoadFailed(c: Class<in EffectProcessor>, e: Exception?) {
        nextListener?.onLoadFailed(c, e)
    }

    override fun onResourceReady(c: Class<in EffectProcessor>, bitmap: Bitmap) {
        nextListener?.onResourceReady(c, bitmap)
    }

    override fun onLoadCleared(c: Class<in EffectProcessor>) {
        nextListener?.onLoadCleared(c)
        // Strokes are discarded before touch input is accepted again.
        strokes.clear()
        drawing = false
    }

    fun clearCachedMask() {
        cachedMaskKey = null
    }


    /**
     * Renders a plain mask with opaque strokes, dilates it and blurs it with the same odd kernel;
     * any exception, including a failed dilation, is logged and the mask is returned as far as it
     * got.
     */
    fun blurMask(bitmap: Bitmap, params: PathSegmentList): Bitmap {
        Logger3.log("getMaskBlur", bitmap, params)
        var mask = renderMask(bitmap, false, params)
        val dstRect = RectF()
        params.unionBounds(dstRect, RectF(), true)
        try {
            val rect = android.graphics.RectF(
                0f,
                0f,
                mask.width.toFloat(),
                mask.height.toFloat()
            )
            // If the bounds miss the mask, RectF.intersect leaves rect as the whole mask.
            rect.intersect(dstRect)
            val baseSize = 20
            // Examples: 40×30 gives sqrt(60)=7; 50×40 gives 10, raised to 11; 200×100 gives 31,
            // capped at 25.
            var kernelSize =
                sqrt(rect.width() * rect.height() / baseSize).toInt()
            if (kernelSize % 2 == 0) { // 确保kernelSize为奇数
                kernelSize += 1
            }
            kernelSize = kernelSize.coerceIn(3, 25) // 限制kernelSize在3到25之间
            Log.e("kernelSize", "$kernelSize")
            val dilateResult = ImageHelperKit.INSTANCE.dilate(mask, kernelSize)
            if (dilateResult) {
                mask = Toolkit.blur(mask, kernelSize)
            } else {
                throw RuntimeException("膨胀失败")
            }
        } catch (e: Exception) {
            Logger3.log("maskBlur", e)
        }
        // Changes the key so that renderMask does not return maskBitmap as a match for these
        // strokes after this processing.
        cachedMaskKey = Int.MIN_VALUE
        return mask
    }

    @SuppressLint("RestrictedApi")
    fun applyMask(
        bitmap: Bitmap,
        params: PathSegmentList
    ): Bitmap {
        // An immutable input or an empty stroke list returns the input unchanged.
        if (!bitmap.isMutable || params.isEmpty()) return bitmap
        try{
            // The mask is drawn into a new ARGB bitmap, then SRC_IN draws the photo only where the
            // mask has alpha; the input is recycled, so callers must use the returned bitmap.
            val tempCanv = canvasPool.acquire()
            val tempBitmap =
                Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            tempCanv.setBitmap(tempBitmap)
            val mask = blurMask(bitmap, params)
            paint.alpha = 255

            tempCanv.drawBitmap(mask, 0f, 0f, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            tempCanv.drawBitmap(bitmap, 0f, 0f, paint)
            paint.xfermode = null
            canvasPool.release(tempCanv)
            bitmap.recycle()
            return tempBitmap
        }catch (e:OutOfMemoryError){
            // If that bitmap cannot be allocated, DST_IN applies the mask to the input in place,
            // scaling its pixels by mask alpha, and returns the input.
            val canvas = canvasPool.acquire()
            canvas.setBitmap(bitmap)
            paint.alpha = 255
            val mask = blurMask(bitmap, params)
            paint.xfermode = dstInXfermode
            canvas.drawBitmap(mask, 0f, 0f, paint)
            paint.xfermode = null
            canvasPool.release(canvas)
            return bitmap
        }
    }

    @SuppressLint("RestrictedApi")
    fun drawOver(bitmap: Bitmap, bitmap1: Bitmap): Bitmap {
        // Keeps bitmap1's pixels only where bitmap has alpha and draws in place; it returns
        // bitmap1 untouched when either bitmap is recycled or bitmap1 is immutable.
        if (bitmap.isRecycled || bitmap1.isRecycled || !bitmap1.isMutable) return bitmap1
        val canv = canvasPool.acquire()
        canv.setBitmap(bitmap1)
        paint.alpha = 255
        paint.xfermode = dstInXfermode
        canv.drawBitmap(bitmap, 0f, 0f, paint)
        paint.xfermode = null
        canvasPool.release(canv)
        return bitmap1
    }

    fun drawStrokes(canvas: Canvas, params: PathSegmentList, paint: Paint) {
        for (segment in params) {
            // Style 1 (lasso) is filled; any other style is stroked with the segment's width.
            if (segment.style == 1) {
                paint.style = Paint.Style.FILL
            } else {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = segment.strokeWidth
            }
            if (segment.style == 2) {
                // Style 2 erases what earlier segments drew.
                paint.xfermode = dstOutXfermode
            }
            canvas.drawPath(segment.path, paint)
            // Cleared on every pass, so only style-2 segments erase.
            paint.xfermode = null
        }
    }

    fun renderMask(
        bitmap: Bitmap,
        invert: Boolean = true,
        params: PathSegmentList
    ): Bitmap {
        // A matching key means maskBitmap already holds these strokes in the requested polarity;
        // modCount 7 caches as 7 inverted and as -7 plain.
        val h = params.modCount
        val bm = maskBitmap
        if (bm == null || bm.isRecycled || !isSameSize(
                bitmap,
                bm
            )
        ) {
            // A missing, recycled or differently sized mask is replaced by an alpha-only bitmap
            // the size of the input.
            bm?.recycle()
            maskBitmap =
                Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ALPHA_8)
        } else if (if (invert) {
                cachedMaskKey == h
            } else {
                cachedMaskKey == -h
            }
        ) {
            return bm
        } else {
            bm.eraseColor(Color.TRANSPARENT)
        }
        val targetBitmap = maskBitmap!!
        val canvas = canvasPool.acquire()
        canvas.setBitmap(targetBitmap)
        drawStrokes(canvas, params, paint)
        if (invert) {
            // White with SRC_OUT keeps coverage only where nothing was drawn, so stroked pixels
            // turn transparent and the rest opaque.
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_OUT)
        }
        canvasPool.release(canvas)
        cachedMaskKey = if (invert) h else -h
        return targetBitmap
    }

    fun isSameSize(bitmap: Bitmap, bitmap2: Bitmap): Boolean {
        return bitmap.width == bitmap2.width && bitmap.height == bitmap2.height
    }

    /**
     * Returns null for a radius of zero or less and reuses the previous filter while the radius is
     * unchanged.
     */
    fun createBlurFilter(): BlurMaskFilter? {
        val r = blurRadius
        if (r <= 0f) return null
        val cached = blurFilter
        if (cached != null && r == lastBlurRadius) {
            return cached
        }
        lastBlurRadius = r
        val filter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
        blurFilter = filter
        return filter
    }

    private var lastBlurRadius = 0f
}
