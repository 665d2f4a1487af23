/*
 * Bundles one body-beautify session into a Parcelable. initData fills the four fields,
 * writeToParcel writes them, and the private Parcel constructor reads them back through CREATOR.
 * Reading must follow the write order exactly: undo list, redo list, current key, then uri.
 */
package com.ralbenex.bodybeautify.stack

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat

/**
 * A body-beautify session saved for restoring later: both history stacks (bottom to top), the
 * cache key of the current bitmap and the source image uri.
 */
class OperateParcelableTask() : Parcelable {
    var undoStack: List<OperateParcelableData> = emptyList()
        private set
    var redoStack: List<OperateParcelableData> = emptyList()
        private set
    var currentKey: String? = null
        private set
    var uri: Uri? = null
        private set

    private constructor(parcel: Parcel) : this() {
        // createTypedArrayList can return null, and orEmpty keeps both stacks non-null.
        undoStack = parcel.createTypedArrayList(OperateParcelableData.CREATOR).orEmpty()
        redoStack = parcel.createTypedArrayList(OperateParcelableData.CREATOR).orEmpty()
        currentKey = parcel.readString()
        uri = ParcelCompat.readParcelable(parcel, Uri::class.java.classLoader, Uri::class.java)
    }

    /**
     * This is the only way to set the fields from outside, since their setters are private. The
     * lists are stored as passed.
     */
    fun initData(undoStack: List<OperateParcelableData>, redoStack: List<OperateParcelableData>, currentKey: String?, uri: Uri?) {
        this.undoStack = undoStack
        this.redoStack = redoStack
        this.currentKey = currentKey
        this.uri = uri
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(undoStack)
        dest.writeTypedList(redoStack)
        dest.writeString(currentKey)
        // A null uri is written as null and reads back as null.
        dest.writeParcelable(uri, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OperateParcelableTask> {
            override fun createFromParcel(source: Parcel) = OperateParcelableTask(source)
            override fun newArray(size: Int) = arrayOfNulls<OperateParcelableTask>(size)
        }
    }
}
