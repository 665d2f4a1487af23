/*
 * Room entity for one saved favourite, keyed by type, key and region flag together, with extra
 * string pairs held in one column through MapConverter.
 */
package com.ralbenex.database.bean.collection

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import unnamed.MapConverter

/**
 * Because isDomestic is part of the key, the same type and key saved once with true and once with
 * false gives two separate rows.
 */
@Keep
@Entity(primaryKeys = ["collectionType", "collectionKey", "isDomestic"])
@TypeConverters(MapConverter::class)
data class CollectionBean(
    @ColumnInfo var collectionType: Int = -1,
    @ColumnInfo var collectionKey: Int,
    @ColumnInfo var isDomestic: Boolean = true,
    @ColumnInfo var collectionTime: Long = System.currentTimeMillis(),
    @ColumnInfo var collectionParameter: Map<String, String> = mapOf()
)
