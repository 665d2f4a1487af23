/*
 * Holds one page of image search results: the value list of images, plus offset and
 * estimated-match fields used for paging.
 */
package com.ralbenex.database.search.bing

import androidx.annotation.Keep

@Keep
data class BingImageResponseBody(
    val _type: String,
    val instrumentation: Instrumentation,
    val readLink: String,
    val webSearchUrl: String,
    val queryContext: QueryContext,
    val totalEstimatedMatches: Int,
    val nextOffset: Int,
    val currentOffset: Int,
    val value: List<ImageItem>
)
