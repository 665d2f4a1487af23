/*
 * Room entity row for one sticker category, keyed by className plus isDomestic, that also exposes
 * a LanguageBean built by TextCodec from its names text.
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
@Entity(
    primaryKeys = ["className", "isDomestic"]
)
data class GetStickersIdBean(
    @ColumnInfo
    var className: String,
    @ColumnInfo
    var names: String,
    @ColumnInfo
    var classNameUrl: String,
    @ColumnInfo
    var updateTime: String,
    @ColumnInfo
    var isDomestic: Boolean = true,
) : LocalizedBean {
    // Parsed lazily from the serialized names
    @get:Ignore
    @delegate:Ignore
    override val languageBean: LanguageBean by lazy {
        // Runs only on first access, so later changes to names leave the cached languageBean as it
        // was; the Ignore annotations keep it out of the table.
        TextCodec.parse(names)
    }
}
