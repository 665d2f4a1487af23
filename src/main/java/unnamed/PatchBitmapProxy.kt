/*
 * Renders a circular patch cut from an ImageWrapper. update maps a brush square through an inverse
 * matrix, derives an integer radius and an offset that centers that area in a 2r×2r square. draw
 * then clips to a circle of that radius and draws the wrapper shifted by the offset. toBitmap and
 * crop rasterize through draw, and applyTransform separately records where the patch's top-left
 * lands for a point.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import androidx.compose.ui.geometry.Offset

data class PatchBitmapProxy(
    val radius: Int,
    val drawProxy: ImageWrapper,
    val offset: Offset,
    val path: Path = Path(),
) : BitmapSource {
    /**
     * Starts at the constructor offset; applyTransform replaces only its last two values.
     */
    var transform: TransformEvent = TransformEvent(1f, 0f, offset.x, offset.y)
    private var paint: Paint? = null
    private val matrix by lazy { Matrix() }

    companion object {
        /**
         * The zero-radius seed leaves the result entirely to update; mat2 defaults to the inverse
         * of mat.
         */
        fun create(proxy: ImageWrapper, brushSize: Float, offset: PointF, mat: Matrix, mat2: Matrix = Matrix().also { mat.invert(it) }) =
            PatchBitmapProxy(0, proxy, Offset.Zero).update(proxy, brushSize, offset, mat, mat2)
    }

    init {
        // The circle is inscribed in the 2r×2r square used by width, height and toBitmap.
        if (radius > 0) {
            path.reset()
            path.addCircle(
                radius.toFloat(),
                radius.toFloat(),
                radius.toFloat(),
                Path.Direction.CW
            )
        }
    }

    private val Paint: android.graphics.Paint
        get() {
            if (paint == null) {
                paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG or android.graphics.Paint.FILTER_BITMAP_FLAG)
            }
            return paint!!
        }


    /**
     * Maps the point through mat2 (by default mat1's inverse, written into the shared scratch
     * matrix) and subtracts radius so the circle's center sits on it; e.g. a point mapping to
     * (100, 80) with radius 20 gives (80, 60).
     */
    fun applyTransform(
        offset: PointF, mat1: Matrix, mat2: Matrix = matrix.also { mat1.invert(it) },
    ): MatrixBuilder {
        val floatArray = floatArrayOf(offset.x, offset.y)
        mat2.mapPoints(floatArray)
        val offsetXValue = floatArray[0] - radius
        val offsetYValue = floatArray[1] - radius
        if (transform.offsetX != offsetXValue || transform.offsetY != offsetYValue) {
            transform = transform.copy(transform.scale, transform.rotation, offsetXValue, offsetYValue)
        }
        return transform
    }

    fun update(
        proxy: ImageWrapper = drawProxy,
        brushSize: Float,
        offset: PointF,
        mat: Matrix,
        mat2: Matrix = matrix.also { mat.invert(it) },
    ): PatchBitmapProxy {
        val rect = RectF(
            offset.x - brushSize,
            offset.y - brushSize,
            offset.x + brushSize,
            offset.y + brushSize
        )
        mat2.mapRect(rect)
        val rect2 = Rect()
        rect.roundOut(rect2)
        // Larger of the integer half-sides; e.g. brushSize 10 at (50, 50) with identity matrices
        // gives bounds 40..60 and radius 10.
        val coerceAtLeast = (rect2.width() / 2).coerceAtLeast(rect2.height() / 2)
        // Translating by this moves the mapped center onto (radius, radius); in that example it is
        // (-40, -40).
        val newOffset = Offset(coerceAtLeast - rect.centerX(), coerceAtLeast - rect.centerY())
        return if (coerceAtLeast == radius && proxy == drawProxy && newOffset == this.offset) {
            this
        } else copy(radius = coerceAtLeast, drawProxy = proxy, offset = newOffset)
    }

    override val width: Int
        get() = radius * 2

    override val height: Int
        get() = radius * 2

    // Reuses the given bitmap when it fits, otherwise allocates a new one
    override fun toBitmap(reuse: Bitmap?): Bitmap {
        val bitmap = reuse?.takeIf { isMatch(it, radius * 2, radius * 2) }
            ?: Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888)
        // A reused bitmap still holds earlier pixels.
        bitmap.eraseColor(Color.TRANSPARENT)
        draw(Canvas(bitmap), Paint)
        return bitmap
    }

    override fun crop(rect: Rect): Bitmap {
        val bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The clip is given after the translate, in source coordinates, so exactly the requested
        // rect lands at the origin.
        canvas.translate(-rect.left.toFloat(), -rect.top.toFloat())
        canvas.clipRect(rect)
        draw(canvas, Paint)
        return bitmap
    }

    override fun draw(canvas: Canvas, paint: Paint?) {

        LogUtils2.e("test_", *run {
            arrayOf("draw", canvas, paint, canvas.matrix, radius)
        })
        // The paint argument is only logged; drawing uses this instance's own Paint.
        if (radius > 0) {
            val save = canvas.save()
            canvas.clipPath(path)
            try {
                canvas.translate(offset.x, offset.y)
                drawProxy.draw(canvas, Paint)

                LogUtils2.e("test_", *run {
                    val bitmap = when (drawProxy) {
                        is BitmapLayer -> drawProxy.getBitmap()
                        else -> null
                    }
                    arrayOf(
                        "draw",
                        offset,
                        Paint,
                        drawProxy,
                        bitmap,
                        (drawProxy as? BitmapLayer)?.getBitmap()?.generationId
                    )
                })
            } finally {
                // Restoring in finally undoes clip and translation even if the wrapper's draw
                // throws.
                canvas.restoreToCount(save)
            }
        }
    }
}
