/*
 * A font record stored by Room with id as its primary key. Region and font language get defaults
 * when not given. The font is cached by id, and its cache-state flow is created on first use.
 * placeholderVisible is a flag kept outside the table.
 */
package com.ralbenex.database.bean

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.CacheKeyRequest

@Keep
@Entity
data class FontBean(
    @PrimaryKey var id: Int,
    @ColumnInfo var name: String,
    @ColumnInfo var type: String,
    @ColumnInfo var coverUrl: String,
    @ColumnInfo var fontUrl: String,
    @ColumnInfo var viewNum: Int,
    @ColumnInfo var likeNum: Int,
    @ColumnInfo var region: String = "domestic",
    @ColumnInfo var fontLanguage: String = "zh"

) : CacheKeyRequest {
    override val key: Any
        @Ignore get() = id

    @Ignore
    private var _cacheState: MutableStateFlow<Int>? = null

    // Created lazily on first access
    @get:Ignore
    override val cacheState: MutableStateFlow<Int> get() {
        // The first call stores the new flow, and later calls return that same flow. Because the
        // backing field lives in the class body, copy() gives a bean whose flow starts fresh.
        return _cacheState ?: MutableStateFlow(0).also {
            _cacheState = it
        }
    }

    @Ignore
    var placeholderVisible = true
}
