/*
 * Room entity keyed by name; rows built without a name all share the "Unknown" key.
 */
package com.ralbenex.database.bean

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity
data class UpdateInfo(
    @PrimaryKey var name: String = "Unknown",
    @ColumnInfo var signature: String? = null,
    @ColumnInfo var updateTime: String = "",
)
