package com.telsatec.search.document

import androidx.annotation.Keep

/**
 * Keep preserves property names; fields mirror FunctionDataItem one for one.
 */
@Keep
data class HotItem(
    val name: String,
    val image: String,
    val title: String,
    val keyword: String,
    val sign: String
)
