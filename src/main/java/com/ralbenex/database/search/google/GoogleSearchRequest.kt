/*
 * Holds the query parameters of one search request as an immutable data class and turns them into
 * a string map for an HTTP query. Callers either construct the class directly or use its nested
 * Builder, whose fields have longer names that build() maps onto the short parameter names.
 * toBuilder() copies an existing request back into a Builder, so a few fields can be changed and
 * the request rebuilt without touching the original. toQueryMap() is the exit point: it drops
 * every null property and turns the two Int properties into strings, so only parameters that are
 * set reach the query.
 */
package com.ralbenex.database.search.google

import androidx.annotation.IntRange

/**
 * Every property is nullable and, except searchType, defaults to null, which toQueryMap() treats
 * as leaving the parameter out. The keys in toQueryMap() are string literals that currently equal
 * these property names, so renaming a property does not rename its key.
 */
data class GoogleSearchRequest(

    val c2coff : String? = null,
    val cr : String? = null,
    val cx : String? = null,
    val dateRestrict : String? = null,
    val exactTerms : String? = null,
    val fileType : String? = null,
    val filter : String? = null,
    val gl : String? = null,
    val highRange : String? = null,
    val hl : String? = null,
    val hq : String? = null,
    val imgColorType : String? = null,
    val imgDominantColor : String? = null,
    val imgSize : String? = null,
    val imgType : String? = null,
    val linkSite : String? = null,
    val lowRange : String? = null,
    val lr : String? = null,
    @IntRange(from = 1, to = 10)
    val num : Int? = null,
    val orTerms : String? = null,
    val q : String? = null,
    val rights : String? = null,
    val safe : String? = null,
    val searchType : String? = "image",
    val siteSearch : String? = null,
    val siteSearchFilter : String? = null,
    val sort : String? = null,
    val start : Int? = null,
    val key: String? = null
) {
    /**
     * Each setter mutates this instance and returns it, so one Builder can be reused. build()
     * copies the current values into a new request, and later setter calls do not affect requests
     * already built.
     */
    class Builder constructor() {
        /**
         * Several field names here differ from the data-class property names, and build() and the
         * copy constructor translate between them. For example, countryRestrict maps to cr,
         * customEngine to cx, geoLocation to gl, resultCount to num, query to q, startIndex to
         * start and apiKey to key.
         */
        private var c2coff : String? = null
        private var countryRestrict : String? = null
        private var customEngine : String? = null
        private var dateRestrict : String? = null
        private var exactTerms : String? = null
        private var fileType : String? = null
        private var filter : String? = null
        private var geoLocation : String? = null
        private var highRange : String? = null
        private var language : String? = null
        private var highQuality : String? = null
        private var imgColorType : String? = null
        private var imgDominantColor : String? = null
        private var imgSize : String? = null
        private var imgType : String? = null
        private var linkSite : String? = null
        private var lowRange : String? = null
        private var resultLanguage : String? = null
        /**
         * IntRange is only a static-analysis hint. Neither setResultCount() nor build() checks the
         * value, so 0 or 50 passes straight through to num and reaches the query map as "0" or
         * "50".
         */
        @IntRange(from = 1, to = 10)
        private var resultCount : Int? = null
        private var orTerms : String? = null
        private var query : String? = null
        private var rights : String? = null
        private var safeSearch : String? = null
        /**
         * Defaults to "image", the same as the data class, so both a fresh Builder and a directly
         * constructed request emit searchType unless setSearchType(null) is called.
         */
        private var searchType : String? = "image"
        private var siteSearch : String? = null
        private var siteSearchFilter : String? = null
        private var sortOrder : String? = null
        private var startIndex : Int? = null
        private var apiKey : String?=null

        /**
         * Copies every property of request into its matching field, so calling build() on an
         * untouched copy yields a request equal to the original under data-class equality.
         */
        constructor(request: GoogleSearchRequest) : this() {
            c2coff = request.c2coff
            countryRestrict = request.cr
            customEngine = request.cx
            dateRestrict = request.dateRestrict
            exactTerms = request.exactTerms
            fileType = request.fileType
            filter = request.filter
            geoLocation = request.gl
            highRange = request.highRange
            language = request.hl
            highQuality = request.hq
            imgColorType = request.imgColorType
            imgDominantColor = request.imgDominantColor
            imgSize = request.imgSize
            imgType = request.imgType
            linkSite = request.linkSite
            lowRange = request.lowRange
            resultLanguage = request.lr
            resultCount = request.num
            orTerms = request.orTerms
            query = request.q
            rights = request.rights
            safeSearch = request.safe
            siteSearch = request.siteSearch
            searchType = request.searchType
            siteSearchFilter = request.siteSearchFilter
            sortOrder = request.sort
            startIndex = request.start
            apiKey = request.key
        }


        fun getC2coff() = c2coff

        fun getCountryRestrict() = countryRestrict

        fun getCustomEngine() = customEngine

        fun getDateRestrict() = dateRestrict

        fun getExactTerms() = exactTerms

        fun getFileType() = fileType

        fun getFilter() = filter

        fun getGeoLocation() = geoLocation

        fun getHighRange() = highRange

        fun getLanguage() = language

        fun getHighQuality() = highQuality

        fun getImgColorType() = imgColorType

        fun getImgDominantColor() = imgDominantColor

        fun getImgSize() = imgSize

        fun getImgType() = imgType

        fun getApiKey() = apiKey

        fun getLinkSite() = linkSite

        fun getLowRange() = lowRange

        fun getResultLanguage() = resultLanguage

        fun getResultCount() = resultCount

        fun getOrTerms() = orTerms

        fun getQuery() = query

        fun getRights() = rights

        fun getSafeSearch() = safeSearch

        fun getSearchType() = searchType

        fun getSiteSearch() = siteSearch

        fun getSiteSearchFilter() = siteSearchFilter

        fun getSortOrder() = sortOrder

        fun getStartIndex() = startIndex


        /**
         * Assigns the value and returns this Builder through apply, so calls can be chained.
         * Passing null clears the field, which removes that parameter from the later query map.
         */
        fun setC2coff(c2coff : String?) = apply {
            this.c2coff = c2coff
        }

        fun setCountryRestrict(countryRestrict : String?) = apply {
            this.countryRestrict = countryRestrict
        }

        fun setCustomEngine(customEngine : String?) = apply {
            this.customEngine = customEngine
        }

        fun setDateRestrict(dateRestrict : String?) = apply {
            this.dateRestrict = dateRestrict
        }

        fun setExactTerms(exactTerms : String?) = apply {
            this.exactTerms = exactTerms
        }

        fun setFileType(fileType : String?) = apply {
            this.fileType = fileType
        }

        fun setFilter(filter : String?) = apply {
            this.filter = filter
        }

        fun setGeoLocation(geoLocation : String?) = apply {
            this.geoLocation = geoLocation
        }

        fun setHighRange(highRange : String?) = apply {
            this.highRange = highRange
        }

        fun setLanguage(language : String?) = apply {
            this.language = language
        }

        fun setHighQuality(highQuality : String?) = apply {
            this.highQuality = highQuality
        }

        fun setImgColorType(imgColorType : String?) = apply {
            this.imgColorType = imgColorType
        }

        fun setImgDominantColor(imgDominantColor : String?) = apply {
            this.imgDominantColor = imgDominantColor
        }

        fun setImgSize(imgSize : String?) = apply {
            this.imgSize = imgSize
        }

        fun setImgType(imgType : String?) = apply {
            this.imgType = imgType
        }

        fun setApiKey(apiKey : String?) = apply {
            this.apiKey = apiKey
        }

        fun setLinkSite(linkSite : String?)  = apply {
            this.linkSite = linkSite
        }

        fun setLowRange(lowRange : String?) = apply {
            this.lowRange = lowRange
        }

        fun setResultLanguage(resultLanguage : String?) = apply {
            this.resultLanguage = resultLanguage
        }

        fun setResultCount(@IntRange(from = 1, to = 10) resultCount : Int?) = apply {
            this.resultCount = resultCount
        }

        fun setOrTerms(orTerms : String?) = apply {
            this.orTerms = orTerms
        }

        fun setQuery(query : String?) = apply {
            this.query = query
        }

        fun setRights(rights : String?) = apply {
            this.rights = rights
        }

        fun setSafeSearch(safeSearch : String?) = apply {
            this.safeSearch = safeSearch
        }

        fun setSearchType(searchType : String?) = apply {
            this.searchType = searchType
        }

        fun setSiteSearch(siteSearch : String?) = apply {
            this.siteSearch = siteSearch
        }

        fun setSiteSearchFilter(siteSearchFilter : String?) = apply {
            this.siteSearchFilter = siteSearchFilter
        }

        fun setSortOrder(sortOrder : String?) = apply {
            this.sortOrder = sortOrder
        }

        fun setStartIndex(startIndex : Int?) = apply {
            this.startIndex = startIndex
        }

        /**
         * Builds the request with named arguments, so the order of properties in the data class
         * does not matter. The Builder stays usable after this call.
         */
        fun build() = GoogleSearchRequest(
            c2coff = c2coff,
            cr = countryRestrict,
            cx = customEngine,
            dateRestrict = dateRestrict,
            exactTerms = exactTerms,
            fileType = fileType,
            filter = filter,
            gl = geoLocation,
            highRange = highRange,
            hl = language,
            hq = highQuality,
            imgColorType = imgColorType,
            imgDominantColor = imgDominantColor,
            imgSize = imgSize,
            imgType = imgType,
            linkSite = linkSite,
            lowRange = lowRange,
            lr = resultLanguage,
            num = resultCount,
            orTerms = orTerms,
            q = query,
            rights = rights,
            safe = safeSearch,
            searchType = searchType,
            siteSearch = siteSearch,
            siteSearchFilter = siteSearchFilter,
            sort = sortOrder,
            start = startIndex,
            key = apiKey
        )
    }

    /**
     * Returns a new Builder seeded from this request, and changes made through it leave this
     * instance untouched. For example, request.toBuilder().setStartIndex(11).build() differs from
     * request only in start.
     */
    fun toBuilder(): Builder {
        return GoogleSearchRequest.Builder(request = this)
    }

    /**
     * Produces a read-only Map<String, String> holding only the non-null properties, in the order
     * of the put calls below. For example,
     * Builder().setQuery("cats").setResultCount(5).build().toQueryMap() has three entries,
     * iterated as num to "5", q to "cats", then searchType to "image".
     */
    fun toQueryMap() = buildMap {
        // Only null is filtered out. An empty or blank string is still put, so setting a field to
        // "" emits its key with an empty value.
        c2coff?.let { put("c2coff", it) }
        cr?.let { put("cr", it) }
        cx?.let { put("cx", it) }
        dateRestrict?.let { put("dateRestrict", it) }
        exactTerms?.let { put("exactTerms", it) }
        fileType?.let { put("fileType", it) }
        filter?.let { put("filter", it) }
        gl?.let { put("gl", it) }
        highRange?.let { put("highRange", it) }
        hl?.let { put("hl", it) }
        hq?.let { put("hq", it) }
        imgColorType?.let { put("imgColorType", it) }
        imgDominantColor?.let { put("imgDominantColor", it) }
        imgSize?.let { put("imgSize", it) }
        imgType?.let { put("imgType", it) }
        linkSite?.let { put("linkSite", it) }
        lowRange?.let { put("lowRange", it) }
        lr?.let { put("lr", it) }
        // num and start are the only Int properties, and toString() converts them so that every
        // value in the map is a String.
        num?.let { put("num", it.toString()) }
        orTerms?.let { put("orTerms", it) }
        q?.let { put("q", it) }
        rights?.let { put("rights", it) }
        safe?.let { put("safe", it) }
        searchType?.let { put("searchType", it) }
        siteSearch?.let { put("siteSearch", it) }
        siteSearchFilter?.let { put("siteSearchFilter", it) }
        sort?.let { put("sort", it) }
        start?.let { put("start", it.toString()) }
        // The key property is emitted like any other parameter, so the returned map carries it
        // whenever it is set, as the last entry.
        key?.let { put("key", it) }
    }

}
