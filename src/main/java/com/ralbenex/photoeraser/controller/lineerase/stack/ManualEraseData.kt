/*
 * Parcelable list of erased-line records that can be replayed onto an editor, restoring each
 * stroke with its own width.
 */
package com.ralbenex.photoeraser.controller.lineerase.stack

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import unnamed.BitmapCache
import unnamed.LineEraseEditor
import unnamed.ObservableMatrix

@Keep
internal data class ManualEraseData(val linesData: List<ManualEraseLineData>?) : Parcelable {
    /**
     * The list is read back with the ManualEraseLineData creator, matching writeTypedList. A list
     * written as null comes back as null.
     */
    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(ManualEraseLineData))

    fun recoveryStrokePathList(
        bitmapCache: BitmapCache,
        lineEraseEditor: LineEraseEditor,
        observableMatrix: ObservableMatrix
    ) {
        // Each record's item is loaded from the cache by its key, and records whose item is
        // missing are skipped. The brush size is set before addItem so that each item is added
        // with its own stroke width.
        linesData?.forEach { linesData ->
            val item = BrushSizeCommand.loadData(bitmapCache, linesData.key)
            if (item != null) {
                lineEraseEditor.setBrushSize(linesData.strokeWidth)
                lineEraseEditor.addItem(item, observableMatrix, linesData.key)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(linesData)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Keep
    companion object CREATOR : Parcelable.Creator<ManualEraseData> {
        override fun createFromParcel(parcel: Parcel): ManualEraseData {
            return ManualEraseData(parcel)
        }

        override fun newArray(size: Int): Array<ManualEraseData?> {
            return arrayOfNulls(size)
        }
    }
}
