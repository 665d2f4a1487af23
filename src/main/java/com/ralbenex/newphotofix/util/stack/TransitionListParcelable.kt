package com.ralbenex.newphotofix.util.stack

import android.os.Parcel
import android.os.Parcelable
import unnamed.CachedBitmapStep
import unnamed.CropTransition
import unnamed.PhotoFixTransition

/**
 * One undo or redo stack of the photo-fix history, in order. Each step is written as its type
 * code followed by its own fields, and read back as the step class of that code.
 */
class TransitionListParcelable(
    val transitionList: MutableList<PhotoFixTransition>,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(transitionList.size)
        for (transition in transitionList) {
            parcel.writeInt(transition.getTypeCode())
            transition.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransitionListParcelable> =
            object : Parcelable.Creator<TransitionListParcelable> {
                override fun createFromParcel(parcel: Parcel): TransitionListParcelable {
                    val size = parcel.readInt()
                    val list = ArrayList<PhotoFixTransition>(size)
                    repeat(size) {
                        val transition = when (val type = parcel.readInt()) {
                            0 -> CachedBitmapStep()
                            1 -> CropTransition()
                            else -> throw IllegalStateException("unknown transition type $type")
                        }
                        transition.readFromParcel(parcel)
                        list.add(transition)
                    }
                    return TransitionListParcelable(list)
                }

                override fun newArray(size: Int): Array<TransitionListParcelable?> = arrayOfNulls(size)
            }
    }
}
