package com.ralbenex.database.bean

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keep stops code shrinkers from renaming or removing this class.
 */
@Keep
@Entity
data class PhotoBean(
    @PrimaryKey(autoGenerate = true) var uid: Int,

    @ColumnInfo(name = "name")
    val name: String,
    //相册ID
    @ColumnInfo(name = "album_id", index = true)
    var albumId: Int,
    // 修改日期排序
    @ColumnInfo(name = "modification_time", index = true)
    var modificationTime: Long,
    // 拍摄日期排序
    @ColumnInfo(name = "shooting_time", index = true)
    val shootingTime: Long,
    @ColumnInfo(name = "path")
    var path: String,

    )
