/*
 * Produces a new bitmap with the source drawn into a rounded rectangle, where each corner can have
 * its own radius. transform first gets the output size from computeTargetSize and allocates a
 * bitmap of that size. It then paints either one uniform round rect or a path with four corner
 * radii. cacheKey encodes all four radii, so transformations with different corners get different
 * keys.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import androidx.annotation.Px
import kotlin.math.roundToInt

/**
 * A [KeyedBitmapTransform] that draws the image into a rounded rectangle.
 */
class RoundedCornersTransformation(
    @param:Px val topLeft: Float = 0f,
    @param:Px val topRight: Float = 0f,
    @param:Px val bottomLeft: Float = 0f,
    @param:Px val bottomRight: Float = 0f,
) : KeyedBitmapTransform() {

    /**
     * Built once from the qualified class name and the four radii, so a single radius of 8 gives
     * the suffix -8.0,8.0,8.0,8.0.
     */
    private val key = "${RoundedCornersTransformation::class.qualifiedName}-$topLeft,$topRight,$bottomLeft,$bottomRight"

    /**
     * Create a [RoundedCornersTransformation] that applies the same [radius] to all four corners.
     */
    constructor(@Px radius: Float) : this(radius, radius, radius, radius)

    init {
        // Any negative radius throws IllegalArgumentException at construction, so every instance
        // has radii of zero or more; all zeros draw square corners.
        require(topLeft >= 0 && topRight >= 0 && bottomLeft >= 0 && bottomRight >= 0) { "All radii must be >= 0." }
    }

    override fun cacheKey(): String = key

    override suspend fun transform(bitmap: Bitmap, size: SizeData): Bitmap {
        val targetSize = computeTargetSize(bitmap, size)
        val width = IntPair.first(targetSize)
        val height = IntPair.second(targetSize)

        val outputBitmap = Bitmap.createBitmap(
            width,
            height,
            bitmap.configOrDefault(),
        )

        val canvas = Canvas(outputBitmap)

        val paint = BitmapPaints.createCenterCropPaint(bitmap, width, height)

        // When all four radii match, a single drawRoundRect call is enough; any difference falls
        // through to a Path with explicit per-corner radii.
        if (topLeft == topRight && topRight == bottomLeft && bottomLeft == bottomRight) {
            canvas.drawRoundRect(
                /* left = */ 0f,
                /* top = */ 0f,
                /* right = */ width.toFloat(),
                /* bottom = */ height.toFloat(),
                /* rx = */ topLeft,
                /* ry = */ topLeft,
                /* paint = */ paint,
            )
        } else {
            // Path.addRoundRect takes eight values, an x and y radius per corner, clockwise from
            // top-left; each corner uses its one radius for both axes.
            val radii = floatArrayOf(
                topLeft, topLeft, // top-left
                topRight, topRight, // top-right
                bottomRight, bottomRight, // bottom-right
                bottomLeft, bottomLeft, // bottom-left
            )

            val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())

            val path = Path()
            path.addRoundRect(rect, radii, Path.Direction.CW)

            canvas.drawPath(path, paint)
        }

        return outputBitmap
    }

    private fun computeTargetSize(bitmap: Bitmap, size: SizeData): Long {
        if (DimensionFactory.isUnset(size)) {
            return IntPair.pack(bitmap.width, bitmap.height)
        }
        val (widthDimension, heightDimension) = size
        if (widthDimension is Dimension2.Fixed && heightDimension is Dimension2.Fixed) {
            return IntPair.pack(widthDimension.pixels(), heightDimension.pixels())
        }
        val widthTarget = size.width
        val heightTarget = size.height
        val scale = BitmapScaler.computeScale(
            srcWidth = bitmap.width,
            srcHeight = bitmap.height,
            dstWidth = if (widthTarget is Dimension2.Fixed) widthTarget.pixels() else Int.MIN_VALUE,
            dstHeight = if (heightTarget is Dimension2.Fixed) heightTarget.pixels() else Int.MIN_VALUE,
            scale = ScaleType.FILL,
            maxAllowedScale = SizeData.ZERO,
        )
        // Each side is rounded half up after scaling, so a 201x99 source at scale 0.5 gives 101x50
        // (100.5 becomes 101, 49.5 becomes 50).
        return IntPair.pack(
            first = (bitmap.width * scale).roundToInt(),
            second = (bitmap.height * scale).roundToInt(),
        )
    }
}
