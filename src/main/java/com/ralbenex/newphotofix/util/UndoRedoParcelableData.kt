package com.ralbenex.newphotofix.util

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat
import com.ralbenex.newphotofix.util.stack.TransitionListParcelable

/**
 * The photo-fix draft: both history stacks, the cache key of the image shown ([currentKey]) and
 * the cache key of the original image ([orgKey]).
 */
class UndoRedoParcelableData() : Parcelable {
    var undoStack: TransitionListParcelable? = null
    var redoStack: TransitionListParcelable? = null
    var currentKey: String? = null
    var orgKey: String? = null

    /** True when either stack holds a step, i.e. there are edits worth saving. */
    fun isNotEmpty(): Boolean =
        !undoStack?.transitionList.isNullOrEmpty() || !redoStack?.transitionList.isNullOrEmpty()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(undoStack, flags)
        parcel.writeParcelable(redoStack, flags)
        parcel.writeString(currentKey)
        parcel.writeString(orgKey)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UndoRedoParcelableData> =
            object : Parcelable.Creator<UndoRedoParcelableData> {
                override fun createFromParcel(parcel: Parcel): UndoRedoParcelableData {
                    val loader = TransitionListParcelable::class.java.classLoader
                    return UndoRedoParcelableData().apply {
                        undoStack = ParcelCompat.readParcelable(parcel, loader, TransitionListParcelable::class.java)
                        redoStack = ParcelCompat.readParcelable(parcel, loader, TransitionListParcelable::class.java)
                        currentKey = parcel.readString()
                        orgKey = parcel.readString()
                    }
                }

                override fun newArray(size: Int): Array<UndoRedoParcelableData?> = arrayOfNulls(size)
            }
    }
}
