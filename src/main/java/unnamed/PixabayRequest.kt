package unnamed

/**
 * Request object for the Pixabay API
 *
 * This object represents the request parameters for the Pixabay API
 *
 * @property key the API key
 * @property q the search query
 * @property lan the language of the search query
 * @property id the id of the image
 * @property imageType the type of the image
 * @property orientation the orientation of the image
 * @property category the category of the image
 * @property min_width the minimum width of the image
 * @property min_height the minimum height of the image
 * @property colors the colors of the image
 * @property editors_choice the editors choice filter
 * @property safesearch the safesearch filter
 * @property order the sort order of the results
 * @property page the page number of the results
 * @property per_page the number of images per page
 * @property callback the callback function
 * @property pretty the pretty print flag
 */
data class PixabayRequest(
  val key: String?,
  val q: String? = null,
  val lan: String? = null,
  val id: String? = null,
  val imageType: String? = null,
  val orientation: String? = null,
  val category: String? = null,
  val min_width: Int? = null,
  val min_height: Int? = null,
  val colors: String? = null,
  val editors_choice: Boolean? = null,
  val safesearch: Boolean? = null,
  val order: String? = null,
  val page: Int? = null,
  val per_page: Int? = null,
  val callback: String? = null,
  val pretty: String? = null,
) {
  /**
   * Mutable counterpart of PixabayRequest. Fields are readable from outside but change only
   * through the chainable setters below, each returning this builder.
   */
  class Builder {
    var key: String? = null
      private set
    var query: String? = null
      private set
    var lang: String? = null
      private set
    var id: String? = null
      private set
    var imageType: String? = null
      private set
    var orientation: String? = null
      private set
    var category: String? = null
      private set
    var minWidth: Int? = null
      private set
    var minHeight: Int? = null
      private set
    var colors: String? = null
      private set
    var editorsChoice: Boolean? = null
      private set
    var safesearch: Boolean? = null
      private set
    var order: String? = null
      private set
    var page: Int? = null
      private set
    var perPage: Int? = null
      private set
    var callback: String? = null
      private set
    var pretty: String? = null
      private set

    /**
     * Unlike the other setters, this takes a non-null String, so the builder cannot clear a key
     * once it is set; only a new Builder() starts with a null key.
     */
    fun setKey(key: String) = apply { this.key = key }
    fun setQuery(query: String?) = apply { this.query = query }
    fun setLang(lang: String?) = apply { this.lang = lang }
    fun setId(id: String?) = apply { this.id = id }
    fun setImageType(imageType: String?) = apply { this.imageType = imageType }
    fun setOrientation(orientation: String?) = apply { this.orientation = orientation }
    fun setCategory(category: String?) = apply { this.category = category }
    fun setMinWidth(minWidth: Int?) = apply { this.minWidth = minWidth }
    fun setMinHeight(minHeight: Int?) = apply { this.minHeight = minHeight }
    fun setColors(colors: String?) = apply { this.colors = colors }
    fun setEditorsChoice(editorsChoice: Boolean?) = apply { this.editorsChoice = editorsChoice }
    fun setSafesearch(safesearch: Boolean?) = apply { this.safesearch = safesearch }
    fun setOrder(order: String?) = apply { this.order = order }
    fun setPage(page: Int?) = apply { this.page = page }
    fun setPerPage(perPage: Int?) = apply { this.perPage = perPage }
    fun setCallback(callback: String?) = apply { this.callback = callback }
    fun setPretty(pretty: String?) = apply { this.pretty = pretty }

    constructor()

    /**
     * Copies every field of the request, so build() on an unchanged builder gives a request equal
     * to the one passed in.
     */
    constructor(request: PixabayRequest) {
      key = request.key
      query = request.q
      lang = request.lan
      category = request.category
      imageType = request.imageType
      id = request.id
      orientation = request.orientation
      minWidth = request.min_width
      minHeight = request.min_height
      colors = request.colors
      editorsChoice = request.editors_choice
      safesearch = request.safesearch
      order = request.order
      page = request.page
      perPage = request.per_page
      callback = request.callback
      pretty = request.pretty
    }

    /**
     * Makes a separate builder with the same values; later setter calls on either builder leave
     * the other unchanged.
     */
    constructor(other: Builder) {
      key = other.key
      query = other.query
      lang = other.lang
      id = other.id
      imageType = other.imageType
      orientation = other.orientation
      category = other.category
      minWidth = other.minWidth
      minHeight = other.minHeight
      colors = other.colors
      editorsChoice = other.editorsChoice
      safesearch = other.safesearch
      order = other.order
      page = other.page
      perPage = other.perPage
      callback = other.callback
      pretty = other.pretty
    }


    /**
     * Every call returns a new request from the current values, so one builder can produce several
     * requests, for example page 1 and then page 2.
     */
    fun build(): PixabayRequest {
      return PixabayRequest(
        key = key,
        q = query,
        lan = lang,
        id = id,
        imageType = imageType,
        orientation = orientation,
        category = category,
        min_width = minWidth,
        min_height = minHeight,
        colors = colors,
        editors_choice = editorsChoice,
        safesearch = safesearch,
        order = order,
        page = page,
        per_page = perPage,
        callback = callback,
        pretty = pretty
      )
    }
  }
  /**
   * Shortcut for deriving a changed request, as in toBuilder().setPage(3).build(); the original
   * request keeps its values.
   */
  fun toBuilder() = Builder(this)

  /**
   * Builds the query parameters. Null fields are left out, but an empty string is still sent, for
   * example q="" becomes "q" to "".
   */
  fun toParamMap() : Map<String, String> {
    return buildMap {
      key?.let { put("key", it) }
      q?.let { put("q", it) }
      lan?.let { put("lan", it) }
      id?.let { put("id", it) }
      // The Kotlin property is imageType, but the parameter name sent is image_type.
      imageType?.let { put("image_type", it) }
      orientation?.let { put("orientation", it) }
      category?.let { put("category", it) }
      min_width?.let { put("min_width", it.toString()) }
      min_height?.let { put("min_height", it.toString()) }
      colors?.let { put("colors", it) }
      // Booleans become "true" or "false", and Ints become their decimal text, for example
      // per_page=20 becomes "20".
      editors_choice?.let { put("editors_choice", it.toString()) }
      safesearch?.let { put("safesearch", it.toString()) }
      order?.let { put("order", it) }
      page?.let { put("page", it.toString()) }
      per_page?.let { put("per_page", it.toString()) }
      callback?.let { put("callback", it) }
      pretty?.let { put("pretty", it) }
    }
  }

}
