package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import androidx.compose.ui.unit.IntSize

/**
 * The acne step: the preview's retouched picture is kept in the disk cache and drawn stretched
 * over the whole picture; the size does not change.
 */
class EliminateAcneEffect : LayeredCache<EliminateAcneEffect, EliminateAcneEffect.AcneData>() {

    class AcneData(var resultKey: String? = null) : LayeredCache.ParcelCodec {
        override suspend fun readFromParcel(parcel: Parcel) {
            resultKey = parcel.readString()
        }

        override suspend fun writeToParcel(parcel: Parcel) {
            parcel.writeString(resultKey)
        }
    }

    override fun newEntry(): AcneData = AcneData()

    override suspend fun applySize(size: IntSize): IntSize = size

    override suspend fun fetchSize(size: IntSize): IntSize = size

    override suspend fun onDealWith(context: OperateContext, canvas: Canvas, paint: Paint, arguments: AcneData) {
        val key = arguments.resultKey
        if (key.isNullOrEmpty()) return
        val result = diskCache.getBitmap(key) ?: return
        canvas.drawBitmap(result, null, Rect(0, 0, context.bitmap.width, context.bitmap.height), paint)
        result.recycle()
    }
}
