/*
 * Describes one image result: links to the full file, thumbnail and host page, pixel size, and
 * nested Thumbnail and InsightsMetadata objects.
 */
package com.ralbenex.database.search.bing

import androidx.annotation.Keep

@Keep
data class ImageItem(
    val webSearchUrl: String,
    val name: String,
    val thumbnailUrl: String,
    val datePublished: String,
    val isFamilyFriendly: Boolean,
    val contentUrl: String,
    val hostPageUrl: String,
    val contentSize: String,
    val encodingFormat: String,
    val hostPageDisplayUrl: String,
    val width: Int,
    val height: Int,
    val hostPageDiscoveredDate: String, // 将日期作为字符串处理
    val isTransparent: Boolean,
    val thumbnail: Thumbnail,
    val imageInsightsToken: String,
    val insightsMetadata: InsightsMetadata,
    val imageId: String,
    val accentColor: String
)
