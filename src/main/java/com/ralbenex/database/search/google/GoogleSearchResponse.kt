/*
 * Models a search response as nested immutable data classes. The top-level record holds a URL
 * template, query paging records, timing and count figures, an optional spelling suggestion and
 * the result items, and each item may carry image details and labels. Every class is marked @Keep
 * so code shrinking does not strip or rename it or its members. Result totals are kept as strings,
 * while search time and image sizes are numeric.
 */
package com.ralbenex.database.search.google

import androidx.annotation.Keep

@Keep
data class GoogleSearchResponse(
    val kind: String,
    val url: Url,
    val queries: Queries?,
    val searchInformation: SearchInformation,
    val spelling: Spelling? = null,
    val items: List<GoogleSearchItem>? = null
) {
    @Keep
    data class Label(val name: String, val displayName: String, val label_with_op: String)

    @Keep
    data class Url(val type: String, val template: String)

    @Keep
    data class Queries(
        val previousPage: List<Request>?,
        val request: List<Request>,
        val nextPage: List<Request>?
    )

    @Keep
    data class Request(
        val title: String?,
        val totalResults: String?,
        val searchTerms: String?,
        val count: Int?,
        val startIndex: Int?,
        val startPage: Int?,
        val language: String?,
        val inputEncoding: String?,
        val outputEncoding: String?,
        val safe: String?,
        val cx: String?,
        val sort: String?,
        val filter: String?,
        val gl: String?,
        val cr: String?,
        val googleHost: String?,
        val disableCnTwTranslation: String?,
        val hq: String?,
        val hl: String?,
        val siteSearch: String?,
        val siteSearchFilter: String?,
        val exactTerms: String?,
        val excludeTerms: String?,
        val linkSite: String?,
        val orTerms: String?,
        val relatedSite: String?,
        val dateRestrict: String?,
        val lowRange: String?,
        val highRange: String?,
        val fileType: String?,
        val rights: String?,
        val searchType: String?,
        val imgSize: String?,
        val imgType: String?,
        val imgColorType: String?,
        val imgDominantColor: String?
    )

    @Keep
    data class SearchInformation(
        val searchTime: Double,
        val formattedSearchTime: String,
        val totalResults: String,
        val formattedTotalResults: String
    )

    @Keep
    data class Spelling(val correctedQuery: String, val htmlCorrectedQuery: String)

    @Keep
    data class GoogleSearchItem(
        val kind: String,
        val title: String,
        val htmlTitle: String,
        val link: String,
        val displayLink: String,
        val snippet: String,
        val htmlSnippet: String,
        val cacheId: String? = null,
        val formattedUrl: String,
        val htmlFormattedUrl: String,
        val mime: String? = null,
        val fileFormat: String? = null,
        val image: Image? = null,
        val labels:List<Label>? = null
    ) {
        @Keep
        data class Image(
            val contextLink: String,
            val height: Int,
            val width: Int,
            val byteSize: Int,
            val thumbnailLink: String,
            val thumbnailHeight: Int,
            val thumbnailWidth: Int
        )
    }
}
