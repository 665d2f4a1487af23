package unnamed

import kotlin.math.cbrt
import kotlin.math.pow

/**
 * Pixel-buffer steps of the inpainting pyramid (values 0..1; 4-component buffers are ARGB, alpha
 * first, as LocalColorEffect packs them): mask to area, copies between areas, blur-and-halve for
 * the next level, ARGB -> RGB -> Lab for the patch distances and back for the result.
 */
object ImageOps {

    /** Points whose alpha (component 0) is above zero. */
    fun maskToRuns(mask: PixelBuffer): PointRuns {
        val width = mask.width
        val height = mask.height
        if (width == 0 || height == 0) return PointRuns.empty()
        val c = mask.components
        val pixels = mask.pixels
        var any = false
        val rows = Array(height) { y ->
            ByteArray(width) { x ->
                if (pixels[(y * width + x) * c] > 0.0) {
                    any = true
                    1
                } else 0
            }
        }
        return if (any) PointRuns.fromBytes(0, 0, rows) else PointRuns.empty()
    }

    /**
     * Copies the pixels of [srcArea] from [src] into [dst]; each point moves by the offset between
     * the two areas' bounds and is written only where it lands inside [dstArea]. Returns [dst].
     */
    fun copyRegion(dst: PixelBuffer, dstArea: PointRuns, src: PixelBuffer, srcArea: PointRuns): PixelBuffer {
        if (srcArea.isEmpty || dstArea.isEmpty) return dst
        val dx = dstArea.bounds.positionX - srcArea.bounds.positionX
        val dy = dstArea.bounds.positionY - srcArea.bounds.positionY
        val components = minOf(dst.components, src.components).toInt()
        for (point in srcArea.points()) {
            val tx = point.x + dx
            val ty = point.y + dy
            if (tx !in 0 until dst.width || ty !in 0 until dst.height) continue
            if (point.x !in 0 until src.width || point.y !in 0 until src.height) continue
            if (dstArea.indexOf(tx, ty) < 0) continue
            val from = (point.y * src.width + point.x) * src.components
            val to = (ty * dst.width + tx) * dst.components
            for (k in 0 until components) {
                dst.pixels[to + k] = src.pixels[from + k]
            }
        }
        return dst
    }

    /**
     * Prepares the image for the next (coarser) level: blurs the pixels of [area] with their
     * 3x3 neighbours inside the area, then halves the buffer. [parallel] splits the rows over
     * ParallelRanges' tasks.
     */
    fun copyRegion(image: PixelBuffer, area: PointRuns, parallel: Boolean): PixelBuffer {
        val width = image.width
        val height = image.height
        val c = image.components.toInt()
        val source = image.pixels.clone()
        val inArea = BooleanArray(width * height)
        for (point in area.points()) {
            if (point.x in 0 until width && point.y in 0 until height) inArea[point.y * width + point.x] = true
        }
        val tasks = if (parallel && width * height > PixelBuffer.PARALLEL_THRESHOLD) PixelBuffer.THREAD_COUNT else 1
        val rowsPerTask = height / tasks
        ParallelRanges.forEachParallel(0, tasks) { task ->
            val start = task * rowsPerTask
            val end = if (task == tasks - 1) height else start + rowsPerTask
            val sum = DoubleArray(c)
            for (y in start until end) {
                for (x in 0 until width) {
                    if (!inArea[y * width + x]) continue
                    sum.fill(0.0)
                    var n = 0
                    for (ny in y - 1..y + 1) {
                        for (nx in x - 1..x + 1) {
                            if (nx !in 0 until width || ny !in 0 until height || !inArea[ny * width + nx]) continue
                            val at = (ny * width + nx) * c
                            for (k in 0 until c) sum[k] += source[at + k]
                            n++
                        }
                    }
                    val at = (y * width + x) * c
                    for (k in 0 until c) image.pixels[at + k] = sum[k] / n
                }
            }
        }
        return image.halveSize()
    }

    /**
     * Halves a markup mask for the next level; each 2x2 block keeps its largest values, so a
     * marked pixel is never lost. [parallel] splits the rows over ParallelRanges' tasks.
     */
    fun applyMarkup(mask: PixelBuffer, parallel: Boolean): PixelBuffer {
        val width = mask.width / 2
        val height = mask.height / 2
        val c = mask.components.toInt()
        val source = mask.pixels
        val result = DoubleArray(width * height * c)
        val tasks = if (parallel && width * height > PixelBuffer.PARALLEL_THRESHOLD) PixelBuffer.THREAD_COUNT else 1
        val rowsPerTask = height / tasks
        ParallelRanges.forEachParallel(0, tasks) { task ->
            val start = task * rowsPerTask
            val end = if (task == tasks - 1) height else start + rowsPerTask
            for (y in start until end) {
                for (x in 0 until width) {
                    val to = (y * width + x) * c
                    for (k in 0 until c) {
                        var value = source[((2 * y) * mask.width + 2 * x) * c + k]
                        value = maxOf(value, source[((2 * y) * mask.width + 2 * x + 1) * c + k])
                        value = maxOf(value, source[((2 * y + 1) * mask.width + 2 * x) * c + k])
                        value = maxOf(value, source[((2 * y + 1) * mask.width + 2 * x + 1) * c + k])
                        result[to + k] = value
                    }
                }
            }
        }
        mask.pixels = result
        mask.width = width
        mask.height = height
        return mask
    }

    /**
     * ARGB -> RGB: each colour is laid over [background] (an ARGB colour) by its alpha, and the
     * alpha component is dropped.
     */
    fun applyBlendWeights(image: PixelBuffer, background: DoubleArray): PixelBuffer {
        val pixels = image.pixels
        val c = image.components
        for (i in 0 until image.width * image.height) {
            val at = i * c
            val alpha = pixels[at]
            for (k in 1..3) {
                pixels[at + k] = pixels[at + k] * alpha + background[k] * (1.0 - alpha)
            }
        }
        return image.removeComponents(0)
    }

    /** RGB (sRGB, 0..1) -> CIE Lab (D65), in place. */
    fun fromLinear(image: PixelBuffer): PixelBuffer {
        val pixels = image.pixels
        val c = image.components
        for (i in 0 until image.width * image.height) {
            val at = i * c
            val r = toLinear(pixels[at])
            val g = toLinear(pixels[at + 1])
            val b = toLinear(pixels[at + 2])
            val x = (0.4124564 * r + 0.3575761 * g + 0.1804375 * b) / WHITE_X
            val y = (0.2126729 * r + 0.7151522 * g + 0.0721750 * b) / WHITE_Y
            val z = (0.0193339 * r + 0.1191920 * g + 0.9503041 * b) / WHITE_Z
            val fx = labF(x)
            val fy = labF(y)
            val fz = labF(z)
            pixels[at] = 116.0 * fy - 16.0
            pixels[at + 1] = 500.0 * (fx - fy)
            pixels[at + 2] = 200.0 * (fy - fz)
        }
        return image
    }

    /** CIE Lab (D65) -> RGB (sRGB, clamped to 0..1), in place. */
    fun wrap(image: PixelBuffer): PixelBuffer {
        val pixels = image.pixels
        val c = image.components
        for (i in 0 until image.width * image.height) {
            val at = i * c
            val fy = (pixels[at] + 16.0) / 116.0
            val fx = fy + pixels[at + 1] / 500.0
            val fz = fy - pixels[at + 2] / 200.0
            val x = labInverse(fx) * WHITE_X
            val y = labInverse(fy) * WHITE_Y
            val z = labInverse(fz) * WHITE_Z
            pixels[at] = fromLinearChannel(3.2404542 * x - 1.5371385 * y - 0.4985314 * z)
            pixels[at + 1] = fromLinearChannel(-0.9692660 * x + 1.8760108 * y + 0.0415560 * z)
            pixels[at + 2] = fromLinearChannel(0.0556434 * x - 0.2040259 * y + 1.0572252 * z)
        }
        return image
    }

    /** RGB -> ARGB: an alpha component goes in front, opaque for the points of [area], clear elsewhere. */
    fun normalizeRegion(image: PixelBuffer, area: PointRuns): PixelBuffer {
        image.addComponents(doubleArrayOf(0.0), 0)
        for (point in area.points()) {
            if (point.x in 0 until image.width && point.y in 0 until image.height) {
                image.pixels[(point.y * image.width + point.x) * image.components] = 1.0
            }
        }
        return image
    }

    private const val WHITE_X = 0.95047
    private const val WHITE_Y = 1.0
    private const val WHITE_Z = 1.08883

    private fun toLinear(v: Double) = if (v <= 0.04045) v / 12.92 else ((v + 0.055) / 1.055).pow(2.4)

    private fun fromLinearChannel(v: Double): Double {
        val s = if (v <= 0.0031308) 12.92 * v else 1.055 * v.pow(1.0 / 2.4) - 0.055
        return s.coerceIn(0.0, 1.0)
    }

    private fun labF(t: Double) = if (t > 216.0 / 24389.0) cbrt(t) else (24389.0 / 27.0 * t + 16.0) / 116.0

    private fun labInverse(f: Double): Double {
        val cube = f * f * f
        return if (cube > 216.0 / 24389.0) cube else (116.0 * f - 16.0) / (24389.0 / 27.0)
    }
}
