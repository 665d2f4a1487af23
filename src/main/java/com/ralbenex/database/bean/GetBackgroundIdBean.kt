/*
 * Room entity row for one background category, keyed by className together with isDomestic, so
 * each className can appear once per isDomestic value.
 */
package com.ralbenex.database.bean

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity

@Keep
@Entity(
    primaryKeys = ["className", "isDomestic"]
)
data class GetBackgroundIdBean(
    @ColumnInfo
    var className: String,
    @ColumnInfo
    var names: String,
    @ColumnInfo
    var classNameUrl: String,
    @ColumnInfo
    var updateTime: String,
    @ColumnInfo
    var isDomestic: Boolean = true
)
