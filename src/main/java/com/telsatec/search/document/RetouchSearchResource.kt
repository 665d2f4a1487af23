package com.telsatec.search.document

import androidx.annotation.Keep

/**
 * Keep preserves property names of this top-level resource and children.
 */
@Keep
data class RetouchSearchResource(
    val version: String,
    val hot: List<HotItem>,
    val functions: List<FunctionItem>,
    val materials: List<MaterialItem>
)
