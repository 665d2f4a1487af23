/*
 * One material entry: key becomes the document id, name its classification, keyword the searchable
 * text.
 */
package com.telsatec.search.document

import androidx.annotation.Keep

@Keep
data class MaterialDataItem(
    val name: String,
    val key: String,
    val keyword: String
)
