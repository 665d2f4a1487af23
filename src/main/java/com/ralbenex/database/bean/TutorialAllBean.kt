/*
 * Room entity for one tutorial, keyed by id, with its step list kept in a single column that Room
 * reads and writes through TutorialItemConverter. The last two fields have defaults, so callers
 * may leave them out and get true and "zh".
 */
package com.ralbenex.database.bean

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import unnamed.TutorialItemConverter

@Keep
@Entity
@TypeConverters(TutorialItemConverter::class)
class TutorialAllBean(
    @PrimaryKey var id: Int,
    @ColumnInfo var name: String,
    @ColumnInfo var desc: String,
    @ColumnInfo var cover_url: String,
    @ColumnInfo var items: List<TutorialItemBean>,
    @ColumnInfo var sign: String,
    @ColumnInfo var baseSign: String,
    @ColumnInfo var keyword: String,
    @ColumnInfo var view_num: Int,
    @ColumnInfo var like_num: Int,
    @ColumnInfo var created_at: String,
    @ColumnInfo var order: Int,
    @ColumnInfo var isDomestic: Boolean = true,
    @ColumnInfo var language: String = "zh",
) {
    override fun toString(): String {
        // The items text comes from the list's own toString, which prints each TutorialItemBean in
        // data class form.
        return "TutorialAllBean(id=$id, name='$name', desc='$desc', cover_url='$cover_url', items=$items, " +
            "sign='$sign', baseSign='$baseSign', keyword='$keyword', view_num=$view_num, like_num=$like_num, " +
            "created_at='$created_at', order=$order, isDomestic=$isDomestic, language='$language')"
    }
}
