/*
 * A Room entity for a photo album row, with a hand-written Parcelable implementation. The parcel
 * constructor reads the fields in exactly the order that writeToParcel writes them, so the two
 * must change together. The two set overloads update an existing instance in place, either from
 * another album or for just the chosen fields. The thumbnail ids, photo count and max times use -1
 * as both the Kotlin default and the SQL column default.
 */
package com.ralbenex.database.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate on an Int key, Room treats a uid of 0 as unset on insert and assigns a new
 * one. createTime defaults to the moment the object is built, not when it is inserted.
 */
@Keep
@Entity
data class PhotoAlbum(
    @PrimaryKey(autoGenerate = true) var uid: Int,
    @ColumnInfo(name = "album_name") var albumName: String,
    @ColumnInfo(name = "is_lock") var isLock: Boolean = false,
    @ColumnInfo(name = "password") var password: String? = null,    // 密码
    @ColumnInfo(name = "sort_type") var sortType: Int = 0,

    @ColumnInfo(name = "modification_thumb_id", defaultValue = "-1") var modificationThumbId: Int = -1,
    @ColumnInfo(name = "shooting_thumb_id", defaultValue = "-1") var shootingThumbId: Int = -1,
    @ColumnInfo(name = "photos_count", defaultValue = "-1") var photosCount: Int = -1,
    @ColumnInfo(name = "modification_max_time", defaultValue = "-1") var modificationMaxTime: Long = -1,
    @ColumnInfo(name = "shooting_thumb_max_time", defaultValue = "-1") var shootingMaxTime: Long = -1,
    @ColumnInfo(name = "create_time", collate = ColumnInfo.BINARY) var createTime: Long = System.currentTimeMillis()
) : Parcelable {

    /**
     * A null album name read from the parcel becomes an empty string, while password stays
     * nullable. The lock flag is true for any nonzero byte.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong()
    )

    /**
     * Copies all eleven fields, uid included, so this instance takes on the other album's primary
     * key as well.
     */
    fun set(album: PhotoAlbum) {
        set(
            album.uid, album.albumName, album.isLock, album.password, album.sortType, album.modificationThumbId,
            album.shootingThumbId, album.photosCount, album.modificationMaxTime, album.shootingMaxTime, album.createTime
        )
    }


    /**
     * Each default is the current value, so set(photosCount = 5) changes only the count. All
     * defaults are evaluated before the first assignment runs.
     */
    fun set(
        uid: Int = this.uid, albumName: String = this.albumName,
        isLock: Boolean = this.isLock, password: String? = this.password,
        sortType: Int = this.sortType, modificationThumbId: Int = this.modificationThumbId,
        shootingThumbId: Int = this.shootingThumbId, photosCount: Int = this.photosCount,
        modificationMaxTime: Long = this.modificationMaxTime, shootingMaxTime: Long = this.shootingMaxTime,
        createTime: Long = this.createTime
    ) {
        this.uid = uid
        this.albumName = albumName
        this.isLock = isLock
        this.password = password
        this.sortType = sortType
        this.modificationThumbId = modificationThumbId
        this.shootingThumbId = shootingThumbId
        this.photosCount = photosCount
        this.modificationMaxTime = modificationMaxTime
        this.shootingMaxTime = shootingMaxTime
        this.createTime = createTime
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is a contract with the parcel constructor. For example, swapping the two
     * thumb id writes would silently swap those values on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(uid)
        parcel.writeString(albumName)
        // Stores the lock flag as 1 or 0, which the reader turns back into a Boolean by testing
        // for nonzero.
        parcel.writeByte(if (isLock) 1 else 0)
        parcel.writeString(password)
        parcel.writeInt(sortType)
        parcel.writeInt(modificationThumbId)
        parcel.writeInt(shootingThumbId)
        parcel.writeInt(photosCount)
        parcel.writeLong(modificationMaxTime)
        parcel.writeLong(shootingMaxTime)
        parcel.writeLong(createTime)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the Parcelable
     * machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<PhotoAlbum> {
        override fun createFromParcel(parcel: Parcel): PhotoAlbum {
            return PhotoAlbum(parcel)
        }

        /**
         * Array slots start as null until the caller fills them.
         */
        override fun newArray(size: Int): Array<PhotoAlbum?> {
            return arrayOfNulls(size)
        }
    }

}
