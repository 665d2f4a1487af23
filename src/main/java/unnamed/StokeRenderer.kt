package unnamed

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Path
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * One computed outline of the stroke tool: the contour of the image's opaque part, in the image's
 * pixels, with the stroke drawn along it.
 */
class StokeOutline(
    val path: Path,
    private val stroke: Stroke,
    private val padding: Float,
    val color: Color,
    val soft: Boolean,
) {
    /** The stroke the outline is drawn with (its width is the outline's width). */
    fun texture(): Stroke = stroke

    /** The gap between the image's edge and the outline. */
    fun padding(): Float = padding
}

/**
 * Turns the stroke tool's image and settings into outlines. The contour is traced once per image;
 * a change of size, distance (strength, in percent of the size), softness or colour only builds a
 * new [StokeOutline] on it.
 */
class StokeRenderer(
    private val context: CoroutineContext,
    private val combine: (Flow<Any?>, Flow<Any?>) -> Flow<Any?>,
) {
    private class Settings(val size: Float, val strength: Float, val inverted: Boolean, val color: Color?)

    private val bitmapFlow = MutableStateFlow<Bitmap?>(null)
    private val settingsFlow = MutableStateFlow(Settings(0f, 0f, false, null))

    var isClosed: Boolean = false
        private set

    val size: Float get() = settingsFlow.value.size
    val strength: Float get() = settingsFlow.value.strength
    val inverted: Boolean get() = settingsFlow.value.inverted
    val color: Color? get() = settingsFlow.value.color

    fun updateBitmap(bitmap: Bitmap) {
        bitmapFlow.value = bitmap
    }

    fun updateSize(size: Float) = update { Settings(size, it.strength, it.inverted, it.color) }

    fun updateStrength(strength: Float) = update { Settings(it.size, strength, it.inverted, it.color) }

    fun updateInverted(inverted: Boolean) = update { Settings(it.size, it.strength, inverted, it.color) }

    fun updateColor(color: Color) = update { Settings(it.size, it.strength, it.inverted, color) }

    private inline fun update(block: (Settings) -> Settings) {
        if (!isClosed) settingsFlow.value = block(settingsFlow.value)
    }

    /** An outline for each new image or setting; null while there is no colour or no contour. */
    fun results(): Flow<StokeOutline?> {
        val contours: Flow<Any?> = bitmapFlow.filterNotNull().map { traceContour(it) }.flowOn(context)
        return combine(contours, settingsFlow).map { value ->
            val (contour, settings) = value as Pair<*, *>
            buildOutline(contour as Path, settings as Settings)
        }
    }

    private fun buildOutline(contour: Path, settings: Settings): StokeOutline? {
        val color = settings.color ?: return null
        if (contour.isEmpty || settings.size <= 0f) return null
        return StokeOutline(
            path = contour,
            stroke = Stroke(width = settings.size),
            padding = settings.size * settings.strength / 100f,
            color = color,
            soft = settings.inverted,
        )
    }

    fun close() {
        isClosed = true
        bitmapFlow.value = null
    }

    companion object {
        private const val MAX_SIDE = 400f

        /**
         * Traces the borders of the pixels whose alpha is at least half, on a copy at most 400 px
         * on its longer side, and gives them back as closed loops in the bitmap's own pixels.
         */
        fun traceContour(bitmap: Bitmap): Path {
            val path = Path().apply { fillType = Path.FillType.EVEN_ODD }
            if (bitmap.isRecycled || bitmap.width <= 0 || bitmap.height <= 0) return path
            val scale = min(1f, MAX_SIDE / max(bitmap.width, bitmap.height))
            val w = max(1, (bitmap.width * scale).roundToInt())
            val h = max(1, (bitmap.height * scale).roundToInt())
            val small = if (w != bitmap.width || h != bitmap.height) Bitmap.createScaledBitmap(bitmap, w, h, true) else bitmap
            val pixels = IntArray(w * h)
            small.getPixels(pixels, 0, w, 0, 0, w, h)
            if (small !== bitmap) small.recycle()

            fun inside(x: Int, y: Int) = x in 0 until w && y in 0 until h && (pixels[y * w + x] ushr 24) >= 128

            // Border edges run clockwise around the opaque pixels, from one grid corner to the
            // next; a corner where two opaque pixels touch diagonally starts two edges.
            val stride = w + 1
            val first = IntArray(stride * (h + 1)) { -1 }
            val second = IntArray(stride * (h + 1)) { -1 }
            fun addEdge(from: Int, to: Int) {
                if (first[from] == -1) first[from] = to else second[from] = to
            }
            for (y in 0 until h) {
                for (x in 0 until w) {
                    if (!inside(x, y)) continue
                    val tl = y * stride + x
                    val tr = tl + 1
                    val bl = tl + stride
                    val br = bl + 1
                    if (!inside(x, y - 1)) addEdge(tl, tr)
                    if (!inside(x + 1, y)) addEdge(tr, br)
                    if (!inside(x, y + 1)) addEdge(br, bl)
                    if (!inside(x - 1, y)) addEdge(bl, tl)
                }
            }
            fun takeEdge(from: Int): Int {
                val to = first[from]
                if (to != -1) {
                    first[from] = second[from]
                    second[from] = -1
                }
                return to
            }
            for (start in first.indices) {
                if (first[start] == -1) continue
                path.moveTo((start % stride).toFloat(), (start / stride).toFloat())
                var from = start
                var to = takeEdge(from)
                while (to != -1) {
                    val next = if (to == start) -1 else first[to]
                    // Only corners where the direction turns become points of the path.
                    if (next == -1 || next - to != to - from) {
                        path.lineTo((to % stride).toFloat(), (to / stride).toFloat())
                    }
                    if (to == start) break
                    from = to
                    to = takeEdge(from)
                }
                path.close()
            }
            if (scale < 1f) {
                path.transform(Matrix().apply { setScale(bitmap.width / w.toFloat(), bitmap.height / h.toFloat()) })
            }
            return path
        }
    }
}
