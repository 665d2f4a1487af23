/*
 * Holds one set of named request options, all optional except the query text q, and turns them
 * into a String-to-String map keyed by the option names. A mutable Builder collects values through
 * chainable setters and creates the immutable instance with build. toBuilder goes the other way,
 * so a caller can take an existing instance, change a few options and build a new one. The field
 * called id on the instance is held as sourceId inside the Builder but still comes out under the
 * key "id" in the map.
 */
package unnamed

/**
 * Every field except q is nullable, and null means the option is left out of toMap entirely; being
 * a data class, two instances with the same 23 values are equal and hash alike.
 */
data class BingRequestParameter(
        val cc: String?,
        val count: Int?,
        val id: String?,
        val mkt: String?,
        val offset: Int?,
        val q: String,
        val safeSearch: String?,
        val setLang: String?,
        val aspect: String?,
        val color: String?,
        val freshness: String?,
        val height: Int?,
        val imageContent: String?,
        val imageType: String?,
        val license: String?,
        val maxFileSize: Int?,
        val maxHeight: Int?,
        val maxWidth: Int?,
        val minFileSize: Int?,
        val minHeight: Int?,
        val minWidth: Int?,
        val size: String?,
        val width:Int?
) {
    /**
     * Starts a Builder preloaded with every field of this instance, so changes made through it
     * never touch this object; build then returns a separate instance.
     */
    fun toBuilder(): BingRequestParameter.Builder = Builder(this)

    /**
     * Adds one entry per non-null field, so an instance with only q yields a one-entry map. Int
     * values become their decimal text, e.g. count = 50 gives "count" -> "50"; strings go in
     * unchanged, so an empty string is still an entry. mutableMapOf keeps insertion order, so
     * entries come out in the order of the put calls below.
     */
    fun toMap():Map<String,String>{
        val map = mutableMapOf<String,String>()
        cc?.let{ map.put("cc",it)}
        count?.let{ map.put("count",it.toString())}
        // The key is "id" here, matching the constructor property, even though the Builder names
        // the same value sourceId.
        id?.let{ map.put("id",it)}
        mkt?.let{ map.put("mkt",it)}
        offset?.let{ map.put("offset",it.toString())}
        /* q is required, so it is always added */
        map.put("q",q)
        safeSearch?.let{ map.put("safeSearch",it)}
        setLang?.let{ map.put("setLang",it)}
        aspect?.let{ map.put("aspect",it)}
        color?.let{ map.put("color",it)}
        freshness?.let{ map.put("freshness",it)}
        height?.let{ map.put("height",it.toString())}
        imageContent?.let{ map.put("imageContent",it)}
        imageType?.let{ map.put("imageType",it)}
        license?.let{ map.put("license",it)}
        maxFileSize?.let{ map.put("maxFileSize",it.toString())}
        maxHeight?.let{ map.put("maxHeight",it.toString())}
        maxWidth?.let{ map.put("maxWidth",it.toString())}
        minFileSize?.let{ map.put("minFileSize",it.toString())}
        minHeight?.let{ map.put("minHeight",it.toString())}
        minWidth?.let{ map.put("minWidth",it.toString())}
        size?.let{ map.put("size",it)}
        width?.let{ map.put("width",it.toString())}
        return map
    }

    /**
     * Each setter replaces one field and returns this same builder, so calls chain, e.g.
     * Builder("cats").setCount(10).setOffset(20).build().
     */
    class Builder {
        private var cc: String? = null
        private var count: Int? = null
        /**
         * Carries the value that becomes id in the built instance and in its map.
         */
        private var sourceId: String? = null
        private var mkt: String? = null
        private var offset: Int? = null
        /**
         * With no default, each constructor must assign q, so a Builder cannot be created without
         * supplying a query.
         */
        private var q: String
        private var safeSearch: String? = null
        private var setLang: String? = null
        private var aspect: String? = null
        private var color: String? = null
        private var freshness: String? = null
        private var height: Int? = null
        private var imageContent: String? = null
        private var imageType: String? = null
        private var license: String? = null
        private var maxFileSize: Int? = null
        private var maxHeight: Int? = null
        private var maxWidth: Int? = null
        private var minFileSize: Int? = null
        private var minHeight: Int? = null
        private var minWidth: Int? = null
        private var size: String? = null
        private var width: Int? = null

        /**
         * Starts with only the query set; every other option stays null until a setter supplies
         * it.
         */
        constructor(q: String) {

            this.q = q
        }

        /**
         * Copies all 23 fields from an instance, mapping vo.id into sourceId; toBuilder relies on
         * this.
         */
        constructor(vo: BingRequestParameter) {
            this.q = vo.q
            this.cc = vo.cc
            this.count = vo.count
            this.sourceId = vo.id
            this.mkt = vo.mkt
            this.offset = vo.offset
            this.safeSearch = vo.safeSearch
            this.setLang = vo.setLang
            this.aspect = vo.aspect
            this.color = vo.color
            this.freshness = vo.freshness
            this.height = vo.height
            this.imageContent = vo.imageContent
            this.imageType = vo.imageType
            this.license = vo.license
            this.maxFileSize = vo.maxFileSize
            this.maxHeight = vo.maxHeight
            this.maxWidth = vo.maxWidth
            this.minFileSize = vo.minFileSize
            this.minHeight = vo.minHeight
            this.minWidth = vo.minWidth
            this.size = vo.size
            this.width = vo.width
        }

        /**
         * Makes an independent copy of another builder's current values, so later setter calls on
         * either one leave the other unchanged; the values are String and Int, which cannot be
         * altered in place.
         */
        constructor(other: BingRequestParameter.Builder) {
            this.q = other.q
            this.cc = other.cc
            this.count = other.count
            this.sourceId = other.sourceId
            this.mkt = other.mkt
            this.offset = other.offset
            this.safeSearch = other.safeSearch
            this.setLang = other.setLang
            this.aspect = other.aspect
            this.color = other.color
            this.freshness = other.freshness
            this.height = other.height
            this.imageContent = other.imageContent
            this.imageType = other.imageType
            this.license = other.license
            this.maxFileSize = other.maxFileSize
            this.maxHeight = other.maxHeight
            this.maxWidth = other.maxWidth
            this.minFileSize = other.minFileSize
            this.minHeight = other.minHeight
            this.minWidth = other.minWidth
            this.size = other.size
            this.width = other.width
        }

        /**
         * Setters accept null, which clears a previously set option so build and toMap leave it
         * out.
         */
        fun setColor(color: String?): BingRequestParameter.Builder =
                apply { this.color = color }

        fun setCount(count: Int?): BingRequestParameter.Builder =
                apply { this.count = count }

        fun setFreshness(freshness: String?): BingRequestParameter.Builder =
                apply { this.freshness = freshness }

        fun setHeight(height: Int?): BingRequestParameter.Builder =
                apply { this.height = height }

        /**
         * Sets the value that build passes as the id of the instance.
         */
        fun setSourceId(id: String?): BingRequestParameter.Builder =
                apply { this.sourceId = id }

        fun setImageContent(imageContent: String?): BingRequestParameter.Builder =
                apply { this.imageContent = imageContent }

        fun setImageType(imageType: String?): BingRequestParameter.Builder =
                apply { this.imageType = imageType }

        fun setLicense(license: String?): BingRequestParameter.Builder =
                apply { this.license = license }

        fun setMaxFileSize(maxFileSize: Int?): BingRequestParameter.Builder =
                apply { this.maxFileSize = maxFileSize }

        fun setMaxHeight(maxHeight: Int?): BingRequestParameter.Builder =
                apply { this.maxHeight = maxHeight }

        fun setMaxWidth(maxWidth: Int?): BingRequestParameter.Builder =
                apply { this.maxWidth = maxWidth }

        fun setMinFileSize(minFileSize: Int?): BingRequestParameter.Builder =
                apply { this.minFileSize = minFileSize }

        fun setMinHeight(minHeight: Int?): BingRequestParameter.Builder =
                apply { this.minHeight = minHeight }

        fun setMinWidth(minWidth: Int?): BingRequestParameter.Builder =
                apply { this.minWidth = minWidth }

        fun setMkt(mkt: String?): BingRequestParameter.Builder =
                apply { this.mkt = mkt }

        fun setOffset(offset: Int?): BingRequestParameter.Builder =
                apply { this.offset = offset }

        /**
         * Non-nullable, so the query can be replaced but never cleared.
         */
        fun setQ(q: String): BingRequestParameter.Builder =
                apply { this.q = q }

        fun setSafeSearch(safeSearch: String?): BingRequestParameter.Builder =
                apply { this.safeSearch = safeSearch }

        fun setSetLang(setLang: String?): BingRequestParameter.Builder =
                apply { this.setLang = setLang }

        fun setSize(size: String?): BingRequestParameter.Builder =
                apply { this.size = size }

        fun setWidth(width: Int?): BingRequestParameter.Builder =
                apply { this.width = width }

        fun setAspect(aspect: String?): BingRequestParameter.Builder =
                apply { this.aspect = aspect }

        fun setCc(cc: String?): BingRequestParameter.Builder =
                apply { this.cc = cc }

        /**
         * Arguments are positional and must follow the data class constructor order; many
         * neighbours share a type, such as the run of Int? sizes from maxFileSize to minWidth, so
         * a swap would still compile but put values under the wrong keys. Each call creates a new
         * instance, and the builder stays usable afterwards.
         */
        fun build(): BingRequestParameter {
            return BingRequestParameter(
                    this.cc,
                    this.count,
                    this.sourceId,
                    this.mkt,
                    this.offset,
                    this.q,
                    this.safeSearch,
                    this.setLang,
                    this.aspect,
                    this.color,
                    this.freshness,
                    this.height,
                    this.imageContent,
                    this.imageType,
                    this.license,
                    this.maxFileSize,
                    this.maxHeight,
                    this.maxWidth,
                    this.minFileSize,
                    this.minHeight,
                    this.minWidth,
                    this.size,
                    this.width
            )
        }

        /**
         * Getters return the builder's current values, reflecting any setter called since
         * construction; nothing is validated.
         */
        fun getAspect(): String? {
            return aspect
        }

        fun getCc(): String? {
            return cc
        }

        fun getColor(): String? {
            return color
        }

        fun getCount(): Int? {
            return count
        }

        fun getFreshness(): String? {
            return freshness
        }

        fun getHeight(): Int? {
            return height
        }

        /**
         * Returns what build will use as id.
         */
        fun getSourceId(): String? {
            return sourceId
        }

        fun getImageContent(): String? {
            return imageContent
        }

        fun getImageType(): String? {
            return imageType
        }

        fun getLicense(): String? {
            return license
        }

        fun getMaxFileSize(): Int? {
            return maxFileSize
        }

        fun getMaxHeight(): Int? {
            return maxHeight
        }

        fun getMaxWidth(): Int? {
            return maxWidth
        }

        fun getMinFileSize(): Int? {
            return minFileSize
        }

        fun getMinHeight(): Int? {
            return minHeight
        }

        fun getMinWidth(): Int? {
            return minWidth
        }

        fun getMkt(): String? {
            return mkt
        }

        fun getOffset(): Int? {
            return offset
        }

        /**
         * Never null, since every constructor sets q and setQ takes only non-null values.
         */
        fun getQ(): String {
            return q
        }

        fun getSafeSearch(): String? {
            return safeSearch
        }

        fun getSetLang(): String? {
            return setLang
        }

        fun getSize(): String? {
            return size
        }

        /**
         * Like the other getters, returns null when width was never set or was cleared.
         */
        fun getWidth(): Int? {
            return width
        }
    }


}
