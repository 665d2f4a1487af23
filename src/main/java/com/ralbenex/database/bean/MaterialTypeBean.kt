/*
 * Room entity for a material category, with the same key and columns as the mask category, that
 * keeps its parsed names in a private field.
 */
package com.ralbenex.database.bean

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import com.google.gson.annotations.Expose
import unnamed.LanguageBean
import unnamed.LocalizedBean
import unnamed.TextCodec

@Keep
@Entity(primaryKeys = ["className", "isDomestic"])
data class MaterialTypeBean(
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
     * Hidden from Room, and from Gson when Gson applies Expose rules; it stays null until
     * languageBean is first read.
     */
    @Expose(serialize = false, deserialize = false)
    @Ignore
    private var _languageBean: LanguageBean? = null

    // Parsed from names on first access and cached.
    @get:Ignore
    override val languageBean: LanguageBean
        get() = _languageBean ?: kotlin.run {
            // Later changes to names are not seen, because nothing clears the stored value.
            val map = TextCodec.parse(names)
            _languageBean = map
            return@run map
        }

}
