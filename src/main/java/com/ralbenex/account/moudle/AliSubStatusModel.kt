/*
 * Parcelable model that adds one subscription status string to the fields BaseModel writes.
 */
package com.ralbenex.account.moudle

import android.os.Parcel
import com.ralbenex.accountaervice.moudle.BaseModel
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class AliSubStatusModel : BaseModel {

    var data: DataBean? = null

    constructor()

    /**
     * Reads BaseModel's fields first, then one nullable string: null leaves data null, and any
     * other value becomes the DataBean's subStatus.
     */
    constructor(parcel: Parcel) : super(parcel) {
        val dataBeanString = parcel.readString()
        data = if (dataBeanString != null) {
            DataBean(dataBeanString)
        } else {
            null
        }
    }

    /**
     * Writes in the same order the parcel constructor reads, with null when data is null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(data?.subStatus)
    }

    data class DataBean @JvmOverloads constructor(

        var subStatus: String = SubStatus.UNSIGN
    )

    @Retention(
        AnnotationRetention.SOURCE
    )
    /**
     * Source retention only, so nothing checks at runtime that a value is NORMAL or UNSIGN.
     */
    annotation class SubStatus {
        companion object {
            const val NORMAL = "NORMAL"
            const val UNSIGN = "UNSIGN"
        }
    }
}
