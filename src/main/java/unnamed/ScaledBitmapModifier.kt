/*
 * Crops a bitmap with a stored CropResult and converts sizes through that crop, keeping the
 * CropResult in a parcel-encoded cache entry. updateBitmapState stores a new transform. onDealWith
 * then crops the context bitmap and sets the scaled target size. applySize and fetchSize map sizes
 * forward and back for the entry under key.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Parcel
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScaledBitmapModifier : LayeredCache<ScaledBitmapModifier, ScaledBitmapModifier.BitmapState>() {
    override suspend fun onDealWith(context: OperateContext, source: Canvas, matrix: Paint, state: BitmapState) {
        val bitmap = (state.transform.cropBitmap(
            ImageWrapper.fromBitmap(context.bitmap))
        ).bitmap
        context.setResult(bitmap)
        // The cropped bitmap is both the stored result and the canvas target, so later drawing on
        // source lands in it.
        source.setBitmap(bitmap)
        with(state.transform) {
            context.setTargetSize(
                (context.width * widthRatio).roundToInt(),
                (context.height * heightRatio).roundToInt()
            )
        }
    }

    suspend fun updateBitmapState(transform: CropResult): ScaledBitmapModifier =
        apply {
            // Saving runs on the IO dispatcher, and the method returns this modifier.
            withContext(Dispatchers.IO) { saveValue(BitmapState(transform = transform)) }
        }

    override suspend fun applySize(size: IntSize): IntSize {
        val key = requireNotNull(key)
        // CropResult scales the packed form: width in the upper 32 bits, height in the lower.
        val packed = loadValue(key).transform.scaleSize((size.width.toLong() shl 32) or (size.height.toLong() and 0xffffffffL))
        // The low half was masked when packing so that a negative height cannot spill into the
        // width bits; unpacking reverses the shift and the mask.
        return IntSize((packed shr 32).toInt(), (packed and 0xffffffffL).toInt())
    }

    override suspend fun fetchSize(size: IntSize): IntSize {
        // Dividing by the ratios undoes the scaling used in onDealWith: with widthRatio 0.5, a
        // width of 100 maps back to 200.
        val key = requireNotNull(key)
        return with(loadValue(key).transform) {
            IntSize(
                (size.width / widthRatio).roundToInt(),
                (size.height / heightRatio).roundToInt()
            )
        }
    }

    override fun newEntry(): BitmapState =
        BitmapState(
            transform = CropResult(Matrix(), 0, 0, 0f, 0f, false)
        )

    class BitmapState(var transform: CropResult) : LayeredCache.ParcelCodec {
        // The field order, nine matrix values, then source ints, destination floats and a flip
        // byte, must match readFromParcel exactly.
        override suspend fun writeToParcel(out: Parcel) {
            val i = FloatArray(9)
            transform.matrix.getValues(i)
            out.writeFloatArray(i)

            with(transform) {
                out.writeInt(srcWidth)
                out.writeInt(srcHeight)
                out.writeFloat(dstWidth)
                out.writeFloat(dstHeight)
                out.writeByte((if (flip) 1 else 0).toByte())
            }
        }

        override suspend fun readFromParcel(source: Parcel) {
            val v = FloatArray(9)
            source.readFloatArray(v)

            // Values are written into the existing transform in place rather than replacing it.
            with(transform) {
                matrix.setValues(v)
                srcWidth = source.readInt()
                srcHeight = source.readInt()
                dstWidth = source.readFloat()
                dstHeight = source.readFloat()
                flip = source.readByte() != 0.toByte()
            }
        }
    }
}
