/*
 * A background-image record stored by Room, passed between components as a Parcelable, and cached
 * under its big image URL. The primary key is id plus isDomestic, so one id can have a row for
 * each region. formUser and cacheState are not stored in the table.
 */
package com.ralbenex.database.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.CacheKeyRequest

@Keep
@Entity(primaryKeys = ["id", "isDomestic"])
data class BackgroundBean(
    @ColumnInfo var id: Int,
    @ColumnInfo var small: String,
    @ColumnInfo var big: String,
    @ColumnInfo var viewNum: Int,
    @ColumnInfo var isLock: Boolean,
    @ColumnInfo var isDomestic: Boolean = true,
    @ColumnInfo var type: String?,
    @ColumnInfo var order: Int,
) : Parcelable, CacheKeyRequest {
    /**
     * Reads fields in exactly the order writeToParcel writes them, ending with formUser. A null
     * small or big string throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readInt()
    ) {
        // formUser is not a constructor parameter, so it is restored after the primary constructor
        // runs.
        formUser = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(small)
        parcel.writeString(big)
        parcel.writeInt(viewNum)
        parcel.writeByte(if (isLock) 1 else 0)
        parcel.writeByte(if (isDomestic) 1 else 0)
        parcel.writeString(type)
        parcel.writeInt(order)
        parcel.writeByte(if (formUser) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Not parceled, so a bean rebuilt from a Parcel starts with a cache state of 0.
     */
    @Ignore
    override val cacheState: MutableStateFlow<Int> = MutableStateFlow(0)

    /**
     * Two beans with the same big URL share one cache key.
     */
    override val key: Any
        get() = big

    /**
     * Because it is declared in the body, formUser is left out of the data class's equals,
     * hashCode and copy.
     */
    @Ignore
    var formUser = false

    companion object CREATOR : Parcelable.Creator<BackgroundBean> {
        override fun createFromParcel(parcel: Parcel): BackgroundBean {
            return BackgroundBean(parcel)
        }

        override fun newArray(size: Int): Array<BackgroundBean?> {
            return arrayOfNulls(size)
        }
    }
}
