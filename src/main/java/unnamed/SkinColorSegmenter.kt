package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Finds the skin of a picture as a mask. No segmentation model ships with the app, so a pixel's
 * skin confidence comes from its colour: how close its chroma (YCbCr Cb, Cr) lies to the usual skin
 * range. [mode] is the number of smoothing passes refineMask runs (0: none); [policy] caps the long
 * side the analysis works at; [source] names where a model would be read from and is kept for the
 * callers that pass one.
 */
class SkinColorSegmenter @JvmOverloads constructor(
    val source: Source? = null,
    val mode: Int = 0,
    val policy: Policy = Policy.BALANCED,
) {
    enum class Policy(val maxLongSide: Int) {
        FAST(512),
        BALANCED(1024),
        QUALITY(2048),
    }

    /** Where a segmentation model is read from: an asset, a file path or a uri. */
    sealed class Source {
        data class Asset(val assetPath: String, val assetName: String) : Source()
        data class Path(val path: String) : Source()
        data class Uri(val uri: String) : Source()

        companion object FACTORY {
            fun asset(assetPath: String, assetName: String): Source = Asset(assetPath, assetName)
            fun path(path: String): Source = Path(path)
            fun uri(pathOrUri: String): Source = Uri(pathOrUri)
        }
    }

    /** Skin confidence 0..1 per pixel of a width × height picture, row by row. */
    class Mask(val width: Int, val height: Int, val values: FloatArray)

    companion object {
        private const val TAG = "SkinColorSegmenter"

        fun isLoggingEnabled(): Boolean = Log.isLoggable(TAG, Log.DEBUG)

        fun startTimer(segmenter: SkinColorSegmenter): Long = System.nanoTime()

        fun logElapsed(segmenter: SkinColorSegmenter, label: String, startNanos: Long) {
            if (isLoggingEnabled()) Log.d(TAG, "$label: ${(System.nanoTime() - startNanos) / 1_000_000}ms")
        }

        fun maxProcessingLongSide(segmenter: SkinColorSegmenter): Int = segmenter.policy.maxLongSide

        fun grabCutMode(segmenter: SkinColorSegmenter): Int = segmenter.mode

        /** The bitmap itself when it fits the policy's long side, else a scaled-down copy. */
        fun prepareAnalysisBitmap(segmenter: SkinColorSegmenter, bitmap: Bitmap): Bitmap {
            val longSide = max(bitmap.width, bitmap.height)
            val limit = segmenter.policy.maxLongSide
            if (longSide <= limit) return bitmap
            val scale = limit.toFloat() / longSide
            return Bitmap.createScaledBitmap(
                bitmap,
                max(1, (bitmap.width * scale).roundToInt()),
                max(1, (bitmap.height * scale).roundToInt()),
                true,
            )
        }

        /**
         * Confidence from the chroma distance to the skin centre (Cb 110, Cr 152): 1 inside the
         * core range, falling to 0 at twice its radius. Without useConfidenceMask every value is
         * cut to 0 or 1 at 0.5. Transparent pixels are never skin.
         */
        fun segmentMask(segmenter: SkinColorSegmenter, context: Context, bitmap: Bitmap, useConfidenceMask: Boolean): Mask {
            val w = bitmap.width
            val h = bitmap.height
            val pixels = IntArray(w * h)
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
            val values = FloatArray(w * h)
            for (i in pixels.indices) {
                val c = pixels[i]
                if (Color.alpha(c) < 16) continue
                val r = Color.red(c).toFloat()
                val g = Color.green(c).toFloat()
                val b = Color.blue(c).toFloat()
                val y = 0.299f * r + 0.587f * g + 0.114f * b
                val cb = 128f - 0.168736f * r - 0.331264f * g + 0.5f * b
                val cr = 128f + 0.5f * r - 0.418688f * g - 0.081312f * b
                // Very dark or blown-out pixels carry no usable chroma.
                if (y < 40f || y > 250f) continue
                val dCb = (cb - 110f) / 18f
                val dCr = (cr - 152f) / 16f
                val d = kotlin.math.sqrt(dCb * dCb + dCr * dCr)
                val confidence = (2f - d).coerceIn(0f, 1f)
                values[i] = if (useConfidenceMask) confidence else if (confidence >= 0.5f) 1f else 0f
            }
            return Mask(w, h, values)
        }

        /**
         * Smooths the mask with mode passes of a 3×3 box blur. With face landmarks (normalised x, y
         * pairs) the face's bounding box is kept at full confidence where the colour already said
         * skin, so shadows on the face are not lost.
         */
        fun refineMask(segmenter: SkinColorSegmenter, bitmap: Bitmap, mask: Mask, faceLandmarks: FloatArray?): Mask {
            var values = mask.values
            val w = mask.width
            val h = mask.height
            repeat(segmenter.mode.coerceAtLeast(0)) {
                val out = FloatArray(values.size)
                for (y in 0 until h) {
                    for (x in 0 until w) {
                        var sum = 0f
                        var n = 0
                        for (dy in -1..1) for (dx in -1..1) {
                            val yy = y + dy
                            val xx = x + dx
                            if (yy in 0 until h && xx in 0 until w) {
                                sum += values[yy * w + xx]
                                n++
                            }
                        }
                        out[y * w + x] = sum / n
                    }
                }
                values = out
            }
            if (faceLandmarks != null && faceLandmarks.size >= 2) {
                var minX = 1f; var minY = 1f; var maxX = 0f; var maxY = 0f
                for (i in 0 until faceLandmarks.size - 1 step 2) {
                    minX = minOf(minX, faceLandmarks[i]); maxX = maxOf(maxX, faceLandmarks[i])
                    minY = minOf(minY, faceLandmarks[i + 1]); maxY = maxOf(maxY, faceLandmarks[i + 1])
                }
                val x0 = (minX * w).toInt().coerceIn(0, w)
                val x1 = (maxX * w).toInt().coerceIn(0, w)
                val y0 = (minY * h).toInt().coerceIn(0, h)
                val y1 = (maxY * h).toInt().coerceIn(0, h)
                if (values === mask.values) values = values.copyOf()
                for (y in y0 until y1) for (x in x0 until x1) {
                    val i = y * w + x
                    if (values[i] > 0f) values[i] = 1f
                }
            }
            return Mask(w, h, values)
        }

        /**
     * The mask as white with the confidence in alpha (the filter and the hand-edited mask read the alpha),
     * scaled to width × height.
     */
        fun maskToBitmap(segmenter: SkinColorSegmenter, mask: Mask, width: Int, height: Int): Bitmap {
            val pixels = IntArray(mask.values.size) { i ->
                val v = (mask.values[i].coerceIn(0f, 1f) * 255f).roundToInt()
                Color.argb(v, 255, 255, 255)
            }
            val bitmap = Bitmap.createBitmap(pixels, mask.width, mask.height, Bitmap.Config.ARGB_8888)
            if (bitmap.width == width && bitmap.height == height) return bitmap
            val scaled = Bitmap.createScaledBitmap(bitmap, width, height, true)
            if (scaled !== bitmap) bitmap.recycle()
            return scaled
        }
    }
}
