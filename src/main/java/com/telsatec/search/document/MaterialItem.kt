/*
 * Groups material entries; mid becomes materialType on each document built from data.
 */
package com.telsatec.search.document

import androidx.annotation.Keep

@Keep
data class MaterialItem(
    val mid: Int,
    val name: String,
    val title: String,
    val sign: String,
    val data: List<MaterialDataItem>
)
