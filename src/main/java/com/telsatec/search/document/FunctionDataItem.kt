package com.telsatec.search.document

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from renaming or stripping these properties.
 */
@Keep
data class FunctionDataItem(
    val name: String,
    val image: String,
    val title: String,
    val keyword: String,
    val sign: String
)
