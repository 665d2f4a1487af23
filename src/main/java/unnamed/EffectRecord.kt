package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import androidx.compose.ui.unit.IntSize

/**
 * The pull-long-legs step: every bake of the preview is replayed on the full picture. A bake
 * stretches the band of 2 * radius around the anchor (in the bake's input pixels) so that the
 * picture grows from its input size to its output size along the axis that changed; the rest of
 * the picture keeps its scale.
 */
class EffectRecord : LayeredCache<EffectRecord, EffectRecord.EffectInput>() {

    class EffectSnapshot(
        val inputWidth: Int,
        val inputHeight: Int,
        val outputWidth: Int,
        val outputHeight: Int,
        val angle: Float,
        val radius: Float,
        val strength: Float,
        val anchor: PointF,
        val maxStrength: Float,
    )

    class EffectInput(
        var originalWidth: Int = 0,
        var originalHeight: Int = 0,
        var resultWidth: Int = 0,
        var resultHeight: Int = 0,
        var history: List<EffectSnapshot> = emptyList(),
    ) : LayeredCache.ParcelCodec {
        /** Read in the order written: the four sizes, the count, then each bake's fields. */
        override suspend fun readFromParcel(parcel: Parcel) {
            originalWidth = parcel.readInt()
            originalHeight = parcel.readInt()
            resultWidth = parcel.readInt()
            resultHeight = parcel.readInt()
            history = List(parcel.readInt()) {
                EffectSnapshot(
                    parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(),
                    parcel.readFloat(), parcel.readFloat(), parcel.readFloat(),
                    PointF(parcel.readFloat(), parcel.readFloat()), parcel.readFloat(),
                )
            }
        }

        override suspend fun writeToParcel(parcel: Parcel) {
            parcel.writeInt(originalWidth)
            parcel.writeInt(originalHeight)
            parcel.writeInt(resultWidth)
            parcel.writeInt(resultHeight)
            parcel.writeInt(history.size)
            history.forEach {
                parcel.writeInt(it.inputWidth)
                parcel.writeInt(it.inputHeight)
                parcel.writeInt(it.outputWidth)
                parcel.writeInt(it.outputHeight)
                parcel.writeFloat(it.angle)
                parcel.writeFloat(it.radius)
                parcel.writeFloat(it.strength)
                parcel.writeFloat(it.anchor.x)
                parcel.writeFloat(it.anchor.y)
                parcel.writeFloat(it.maxStrength)
            }
        }
    }

    private var sizeInput: EffectInput? = null

    override fun newEntry(): EffectInput = EffectInput()

    /** Stores the bakes and returns this operate. */
    suspend fun process(input: EffectInput): EffectRecord {
        saveValue(input)
        sizeInput = input
        return this
    }

    private suspend fun input(): EffectInput? = sizeInput ?: key?.let { loadValue(it) }?.also { sizeInput = it }

    /** The picture grows by the ratio of the result size to the original size. */
    override suspend fun applySize(size: IntSize): IntSize {
        val input = input() ?: return size
        if (input.originalWidth <= 0 || input.originalHeight <= 0) return size
        return IntSize(
            (size.width.toLong() * input.resultWidth / input.originalWidth).toInt(),
            (size.height.toLong() * input.resultHeight / input.originalHeight).toInt(),
        )
    }

    override suspend fun fetchSize(size: IntSize): IntSize {
        val input = input() ?: return size
        if (input.resultWidth <= 0 || input.resultHeight <= 0) return size
        return IntSize(
            (size.width.toLong() * input.originalWidth / input.resultWidth).toInt(),
            (size.height.toLong() * input.originalHeight / input.resultHeight).toInt(),
        )
    }

    override suspend fun onDealWith(context: OperateContext, canvas: Canvas, paint: Paint, arguments: EffectInput) {
        for (bake in arguments.history) {
            val source = context.bitmap
            val stretched = stretch(source, bake, paint) ?: continue
            canvas.setBitmap(stretched)
            context.setResult(stretched)
            source.recycle()
        }
    }

    private fun stretch(source: Bitmap, bake: EffectSnapshot, paint: Paint): Bitmap? {
        if (bake.inputWidth <= 0 || bake.inputHeight <= 0) return null
        val vertical = bake.outputHeight != bake.inputHeight
        val inLength = if (vertical) bake.inputHeight else bake.inputWidth
        val outLength = if (vertical) bake.outputHeight else bake.outputWidth
        if (outLength == inLength) return null
        // Bake pixels are scaled to this picture along the stretched axis.
        val length = if (vertical) source.height else source.width
        val scale = length.toFloat() / inLength
        val center = (if (vertical) bake.anchor.y else bake.anchor.x) * scale
        val bandStart = (center - bake.radius * scale).coerceIn(0f, length.toFloat())
        val bandEnd = (center + bake.radius * scale).coerceIn(bandStart, length.toFloat())
        if (bandEnd - bandStart < 1f) return null
        // A shrinking band keeps at least one pixel.
        val grow = ((outLength - inLength) * scale).coerceAtLeast(1f - (bandEnd - bandStart))
        val newLength = (length + grow).toInt()
        if (newLength <= 0) return null
        val width = if (vertical) source.width else newLength
        val height = if (vertical) newLength else source.height
        val result = Bitmap.createBitmap(width, height, source.config ?: Bitmap.Config.ARGB_8888)
        val out = Canvas(result)
        // The part before the band, the band grown by grow, then the part after it.
        val cuts = floatArrayOf(0f, bandStart, bandEnd, length.toFloat())
        val targets = floatArrayOf(0f, bandStart, bandEnd + grow, newLength.toFloat())
        for (i in 0 until 3) {
            if (cuts[i + 1] <= cuts[i] || targets[i + 1] <= targets[i]) continue
            val src = if (vertical) Rect(0, cuts[i].toInt(), source.width, cuts[i + 1].toInt())
            else Rect(cuts[i].toInt(), 0, cuts[i + 1].toInt(), source.height)
            val dst = if (vertical) RectF(0f, targets[i], width.toFloat(), targets[i + 1])
            else RectF(targets[i], 0f, targets[i + 1], height.toFloat())
            out.drawBitmap(source, src, dst, paint)
        }
        return result
    }
}
