/*
 * Room entity for a mask category, keyed by className and isDomestic, that stores localized names
 * as one encoded string.
 */
package com.ralbenex.database.bean

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import unnamed.LanguageBean
import unnamed.LocalizedBean
import unnamed.TextCodec

@Keep
@Entity(primaryKeys = ["className", "isDomestic"])
data class MaskTypeBean(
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
) : LocalizedBean {

    /**
     * Parsed once on first read and then kept, so later changes to names do not change it.
     */
    @delegate:Ignore
    @get:Ignore
    override val languageBean: LanguageBean by lazy { TextCodec.parse(names) }

}
