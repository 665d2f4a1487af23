package com.ralbenex.bodybeautify.controller.whitenfix

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import androidx.compose.ui.unit.IntSize
import unnamed.LayeredCache
import unnamed.OperateContext

/**
 * The whiten-fix step: the preview's whiten layer is kept in the disk cache under maskKey and drawn
 * stretched over the whole picture. The strokes that made it (operateList, in preview pixels) are
 * kept with it; the size does not change.
 */
class WhitenFixProcessor : LayeredCache<WhitenFixProcessor, WhitenFixProcessor.WhitenFixData>() {

    class WhitenFixData(
        var maskKey: String? = null,
        var operateList: List<WhitenFixApplyOperate> = emptyList(),
        var previewWidth: Int = 0,
        var previewHeight: Int = 0,
    ) : LayeredCache.ParcelCodec {
        /** Read in the order written: maskKey, the preview size, then the strokes. */
        override suspend fun readFromParcel(parcel: Parcel) {
            maskKey = parcel.readString()
            previewWidth = parcel.readInt()
            previewHeight = parcel.readInt()
            operateList = parcel.createTypedArrayList(WhitenFixApplyOperate.CREATOR) ?: emptyList()
        }

        override suspend fun writeToParcel(parcel: Parcel) {
            parcel.writeString(maskKey)
            parcel.writeInt(previewWidth)
            parcel.writeInt(previewHeight)
            parcel.writeTypedList(operateList)
        }
    }

    override fun newEntry(): WhitenFixData = WhitenFixData()

    override suspend fun applySize(size: IntSize): IntSize = size

    override suspend fun fetchSize(size: IntSize): IntSize = size

    override suspend fun onDealWith(context: OperateContext, canvas: Canvas, paint: Paint, arguments: WhitenFixData) {
        val key = arguments.maskKey
        if (key.isNullOrEmpty()) return
        val layer = diskCache.getBitmap(key) ?: return
        canvas.drawBitmap(layer, null, Rect(0, 0, context.bitmap.width, context.bitmap.height), paint)
        layer.recycle()
    }
}
