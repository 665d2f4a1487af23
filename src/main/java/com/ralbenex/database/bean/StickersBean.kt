/*
 * Room entity for one sticker that is also Parcelable, so it can be passed between Android
 * components. It tracks its favorite state at runtime in a Compose state plus a generation id, and
 * both are set only through onCollectionChange. Neither of these is stored in the table or written
 * to a parcel. The big string is the cache key, and pay equal to 1 marks the sticker as VIP.
 */
package com.ralbenex.database.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import androidx.compose.runtime.mutableStateOf
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import kotlinx.coroutines.flow.MutableStateFlow

import unnamed.CacheKeyRequest
import unnamed.CollectionListener
import unnamed.CoreMarker
import unnamed.CustomerProfile

@Keep
@Entity
data class StickersBean(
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
    override var isDomestic: Boolean = true,
    // 分类
    @ColumnInfo
    var type: String?,
    // 排序
    @ColumnInfo
    var order: Int

) : CacheKeyRequest, Parcelable, CollectionListener,CustomerProfile,CoreMarker {

    @Ignore
    var formUser = false

    @Ignore
    override val cacheState = MutableStateFlow(0)


    // id 有主键约束
    override val collectionId get() = id
    // 生成id
    @Ignore
    private var generationId = Int.MIN_VALUE
    /**
     * Int.MIN_VALUE until onCollectionChange first runs.
     */
    override val collectionGenerationId: Int get() = generationId
    // 收藏状态
    @Ignore
    private val collectionState = mutableStateOf(false)

    override val key: Any
        get() = big

    /**
     * Reads Compose state, so a composable that calls this recomposes when onCollectionChange
     * changes the value.
     */
    override fun hasCollection(): Boolean {
        return collectionState.value
    }

    /**
     * True if either the small or the big image string is empty.
     */
    val isEmpty: Boolean
        get() {
            return small.isEmpty() || big.isEmpty()
        }


    override val isVip: Boolean get() = pay == 1

    override fun onCollectionChange(generationId: Int, hasCollection: Boolean) {
        this.generationId = generationId
        collectionState.value = hasCollection
    }

    /**
     * Reads the values in exactly the order that writeToParcel writes them. A null small or big
     * throws at the !! operator. formUser and the collection state keep their defaults.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readInt()
    )

    /**
     * isDomestic is written as a byte, 1 or 0, which the parcel constructor turns back into a
     * Boolean.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(small)
        parcel.writeString(big)
        parcel.writeInt(viewNum)
        parcel.writeInt(pay)
        parcel.writeInt(style)
        parcel.writeByte(if (isDomestic) 1 else 0)
        parcel.writeString(type)
        parcel.writeInt(order)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because that is the static field Android looks up to rebuild
     * parcels of this class.
     */
    companion object CREATOR : Parcelable.Creator<StickersBean> {
        override fun createFromParcel(parcel: Parcel): StickersBean {
            return StickersBean(parcel)
        }

        override fun newArray(size: Int): Array<StickersBean?> {
            return arrayOfNulls(size)
        }
    }
}
