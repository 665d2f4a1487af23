/*
 * Plain data class for one tutorial step, held inside TutorialAllBean's items list.
 */
package com.ralbenex.database.bean

import androidx.annotation.Keep
import androidx.room.ColumnInfo

@Keep
data class TutorialItemBean(
    @ColumnInfo val text: String,
    @ColumnInfo val image_url: String,
    @ColumnInfo val desc: String,
)
