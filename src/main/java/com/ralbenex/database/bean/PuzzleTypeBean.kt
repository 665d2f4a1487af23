/*
 * Room entity for a puzzle category, keyed by className together with isDomestic, so one className
 * can appear once for each flag value. The names column holds encoded text that the localized name
 * map is parsed from.
 */
package com.ralbenex.database.bean

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore

import com.google.gson.annotations.Expose

import unnamed.LocalizedNames
import unnamed.TextCodec

@Keep
@Entity(primaryKeys = ["className", "isDomestic"])
data class PuzzleTypeBean(
    //分类标识
    @ColumnInfo
    var className: String,
    // 分类名称
    @ColumnInfo
    var names: String,
    @ColumnInfo
    var classNameUrl: String,
    // 更新时间
    @ColumnInfo
    var updateTime: String,
    @ColumnInfo
    var isDomestic: Boolean = true,
) : LocalizedNames {

    @Ignore
    @Expose(serialize = false, deserialize = false)
    private var _languageBean: Map<String, String>? = null

    /**
     * The first read parses names with TextCodec and stores the map in _languageBean, and later
     * reads return that stored map.
     */
    @get:Ignore
    override val languageBean: Map<String, String>
        get() = _languageBean ?: TextCodec.parse(names).languageMap.apply {
            _languageBean = this
        }
}
