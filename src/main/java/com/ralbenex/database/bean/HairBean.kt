/*
 * Room entity and Parcelable for one hair item, holding image paths, counters and flags plus
 * in-memory state that is never stored. A one-shot callback can be set, fired once through
 * invokeCallback, or cleared; clearTag also resets formUser. The secondary constructor must read
 * the parcel in the order writeToParcel writes it.
 */
package com.ralbenex.database.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.CoreMarker
import unnamed.CustomerProfile

@Keep
@Entity
data class HairBean(
    @PrimaryKey
    override var id: Int,

    @ColumnInfo
    override var small: String,

    @ColumnInfo
    override var big: String,

    @ColumnInfo
    var viewNum: Int,

    @ColumnInfo
    var pay: Int,

    @ColumnInfo
    var style: Int,

    @ColumnInfo
    var isMan: Boolean = true,
    @ColumnInfo
    override var isDomestic: Boolean = true
) : CoreMarker, Parcelable, CustomerProfile {


    /**
     * Held only in memory: Ignore keeps it out of the table and writeToParcel skips it, so an
     * instance rebuilt from a parcel has no callback.
     */
    @Ignore
    private var callback: ((Boolean) -> Unit)? = null

    @Ignore
    var formUser: Boolean = false

    fun clearCallback() {
        this.callback = null
    }

    fun clearTag() {
        this.callback = null
        this.formUser = false
    }

    fun setCallback(callback: (Boolean) -> Unit) {
        this.callback = callback
    }

    /**
     * 尝试调用并消费回调
     *
     * @param value 要传递给回调的布尔值
     * @return Boolean true表示回调已被调用，false表示没有可调用的回调
     */
    fun invokeCallback(value: Boolean): Boolean {
        // Drops the callback after calling it, so a second call returns false until setCallback
        // runs again.
        return callback?.let {
            it(value)
            callback = null
            true
        } ?: false
    }

    @Ignore
    override val cacheState: MutableStateFlow<Int> = MutableStateFlow(0)

    override val key: Any get() = big
    /**
     * Any positive pay counts as VIP: pay 1 gives true, while 0 or a negative value gives false.
     */
    override val isVip: Boolean
        get() = pay > 0


    /**
     * Each boolean is one byte where any nonzero value means true; a null string fails at the
     * non-null assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(small)
        parcel.writeString(big)
        parcel.writeInt(viewNum)
        parcel.writeInt(pay)
        parcel.writeInt(style)
        parcel.writeByte(if (isMan) 1 else 0)
        parcel.writeByte(if (isDomestic) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HairBean> {
        override fun createFromParcel(parcel: Parcel): HairBean {
            return HairBean(parcel)
        }

        override fun newArray(size: Int): Array<HairBean?> {
            return arrayOfNulls(size)
        }
    }
}
