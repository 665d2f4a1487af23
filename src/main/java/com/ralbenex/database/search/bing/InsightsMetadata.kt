/*
 * Holds two counts for an image: pages including it and available sizes.
 */
package com.ralbenex.database.search.bing

import androidx.annotation.Keep

@Keep
data class InsightsMetadata(
    val pagesIncludingCount: Int,
    val availableSizesCount: Int
)
