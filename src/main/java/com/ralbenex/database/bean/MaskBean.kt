/*
 * Room entity keyed by id and isDomestic together, so one id can exist once in each of the two
 * isDomestic sets. It is also Parcelable, so it can be passed in a Parcel. The parcel constructor
 * and writeToParcel must read and write the eight fields in the same order. The key is the big
 * string.
 */
package com.ralbenex.database.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.CustomerProfile
import unnamed.CoreMarker

@Keep
@Entity(primaryKeys = ["id", "isDomestic"])
data class MaskBean constructor(
    @ColumnInfo
    override var id: Int,
    @ColumnInfo
    override var small: String,
    @ColumnInfo
    override var big: String,
    @ColumnInfo
    var viewNum: Int,
    @ColumnInfo
    override var isVip: Boolean,
    @ColumnInfo
    var className: String,
    @ColumnInfo
    override var isDomestic: Boolean = true,

    @ColumnInfo
    var order: Int
) :
    Parcelable, CoreMarker, CustomerProfile {
    /**
     * Reads fields in exactly the order writeToParcel writes them; any nonzero byte reads back as
     * true, and a null string throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readInt()
    )

    /**
     * Reordering or adding a write shifts every later field on read unless the parcel constructor
     * changes to match.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(small)
        parcel.writeString(big)
        parcel.writeInt(viewNum)
        parcel.writeByte(if (isVip) 1 else 0)
        parcel.writeString(className)
        parcel.writeByte(if (isDomestic) 1 else 0)
        parcel.writeInt(order)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Not stored by Room or written to the parcel, so every instance starts at 0.
     */
    @Ignore
    override val cacheState: MutableStateFlow<Int> = MutableStateFlow(0)

    /**
     * Two beans with equal big strings give equal keys, even with different ids.
     */
    override val key: Any
        get() = big


    companion object CREATOR : Parcelable.Creator<MaskBean> {
        override fun createFromParcel(parcel: Parcel): MaskBean {
            return MaskBean(parcel)
        }

        override fun newArray(size: Int): Array<MaskBean?> {
            return arrayOfNulls(size)
        }
    }
}
