/*
 * Groups function entries, and each entry in data becomes one function search document.
 */
package com.telsatec.search.document

import androidx.annotation.Keep

@Keep
data class FunctionItem(
    val fid: Int,
    val title: String,
    val data: List<FunctionDataItem>
)
