/*
 * Room entity for a puzzle texture keyed by id, which also carries runtime-only state that is not
 * stored in its table. That state is a collection listener built from the id and a cache state
 * flow. The big image string is used as its cache key.
 */
package com.ralbenex.database.bean

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.google.gson.annotations.Expose

import kotlinx.coroutines.flow.MutableStateFlow

import unnamed.CacheKeyRequest
import unnamed.CollectionListener
import unnamed.CollectionObserver
import unnamed.CollectionTrackerState

@Keep
@Entity
class PuzzleTextureBean(
    @PrimaryKey
    var id: Int,
    @ColumnInfo
    var small: String,
    @ColumnInfo
    var big: String,
    @ColumnInfo
    var viewNum: Int,
    @ColumnInfo
    var vip: Int,
    @ColumnInfo
    var isDomestic: Boolean = true,
    // 分类名称
    @ColumnInfo(defaultValue = "")
    var className: String

): CollectionObserver, CacheKeyRequest {

    @Ignore
    var blendType = 0


    @Ignore
    var tagName : String? =null

    /**
     * Built once from the id given to the constructor, so assigning id later does not rebuild it.
     */
    @Ignore
    override val baseCollectionListener: CollectionListener = CollectionTrackerState(id)

    /**
     * Ignore keeps this out of the table, and Expose turned off both ways makes a Gson instance
     * that honors Expose skip it. It starts at 0.
     */
    @Expose(serialize = false, deserialize = false)
    @Ignore
    override val cacheState = MutableStateFlow(0)

    override val key: Any
        get() = big
}
