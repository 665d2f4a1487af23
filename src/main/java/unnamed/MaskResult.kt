package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * An overlay step: a bitmap drawn in the preview is kept in the disk cache and drawn stretched
 * over the whole picture; the size does not change.
 */
class MaskResult : LayeredCache<MaskResult, MaskResult.MaskData>() {

    class MaskData(var maskKey: String? = null) : LayeredCache.ParcelCodec {
        override suspend fun readFromParcel(parcel: Parcel) {
            maskKey = parcel.readString()
        }

        override suspend fun writeToParcel(parcel: Parcel) {
            parcel.writeString(maskKey)
        }
    }

    override fun newEntry(): MaskData = MaskData()

    override suspend fun applySize(size: IntSize): IntSize = size

    override suspend fun fetchSize(size: IntSize): IntSize = size

    override suspend fun onDealWith(context: OperateContext, canvas: Canvas, paint: Paint, arguments: MaskData) {
        val key = arguments.maskKey
        if (key.isNullOrEmpty()) return
        val mask = diskCache.getBitmap(key) ?: return
        canvas.drawBitmap(mask, null, Rect(0, 0, context.bitmap.width, context.bitmap.height), paint)
        mask.recycle()
    }

    /** Caches the mask under a new id and stores the arguments that name it. */
    suspend fun save(mask: Bitmap): MaskResult {
        withContext(Dispatchers.IO) {
            val maskKey = java.util.UUID.randomUUID().toString()
            diskCache.putBitmap(maskKey, mask)
            saveValue(MaskData(maskKey))
        }
        return this
    }
}
