/*
 * Immutable holder for an original query string alongside its altered display and override forms,
 * plus alteration method and type.
 */
package com.ralbenex.database.search.bing

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
@StabilityInferred(parameters = 1)
data class QueryContext(
    val originalQuery: String,
    val alterationDisplayQuery: String,
    val alterationOverrideQuery: String,
    val alterationMethod: String,
    val alterationType: String
)
