/*
 * Turns a search string and an option map into Bing image query parameters, fetches pages from the
 * image search API, and converts the results into SearchImage entries. It works through the
 * PageableRequest hooks. createParameter builds the first request at offset 0, and fetchResponse
 * sends it with a stored access key. extractItems maps each response body to images, and nextPage
 * derives the next request from the offset the response reports. The Retrofit service is created
 * on first use and reused after that.
 */
package unnamed

import com.ralbenex.database.search.bing.BingImageResponseBody
import com.ralbenex.database.search.bing.ImageItem
import java.util.Locale

/**
 * Bing image source.
 *
 * <b>Deprecated:</b> microsoft has deprecated bing search api, please use azure bing search api instead.
 */
@Deprecated("bing search api has been deprecated by microsoft, use azure bing search api instead")
class BingImageSource :
    PageableRequest<BingRequestParameter, BingImageResponseBody>() {

    override val endpoint: String = "Bing"

    private val api by lazy {
        RetrofitFactory.getRetrofit("https://api.bing.microsoft.com/").create(BingImageApi::class.java)
    }

    override fun createParameter(s: String, map: Map<String, Any?>): BingRequestParameter {

        // Defaults to 10 results per page; a value such as 0 or 200 fails instead of being clamped
        // into range.
        val pageSize = map.getInt("page_size", 10).takeIf { it in 1..150 }
            ?: fail("pageSize must be in range [1, 150]")

        val transparent = map.getBoolean("transparent_image", false)

        val mkt = getLanguageTag()

        return BingRequestParameter.Builder(s).apply {

            // The first page always starts at offset 0 with strict safe search and the device
            // market tag.
            setCount(pageSize).setOffset(0).setSafeSearch("Strict").setMkt(mkt)

            if (transparent) setImageType("Transparent")

        }.build()

    }

    private fun getLanguageTag(): String {

        val language = Locale.getDefault().language

        val country = Locale.getDefault().country

        // A default locale with language "en" and country "US" yields "en-US"; with no country it
        // yields just "en".
        return if (country.isEmpty()) language else "$language-$country"

    }

    override fun getCursor(vo: BingRequestParameter): String {

        // The query text serves as the cursor, so every page of one search reports the same
        // cursor.
        return vo.q

    }

    /**
     * Fails when the lookup returns null or yields no secret, before any network call is made.
     */
    override suspend fun fetchResponse(vo: BingRequestParameter): BingImageResponseBody {

        // access key type used by the Bing source
        val key = AccessKey.fetchByType(15)?.requireSecret()
            ?: fail("access key is null")

        return api.search(key, vo.toMap())

    }

    override suspend fun nextPage(

        vo: BingRequestParameter, body: BingImageResponseBody, size: Int

    ): BingRequestParameter? {

        return when {

            // A non-positive requested size ends paging by returning null.
            size <= 0 -> null

            else -> vo.toBuilder().apply {
                // Paging continues from the offset the response reports, not from the old offset
                // plus the count.
                setOffset(body.nextOffset)
                setCount(size)
            }.build()

        }

    }

    override suspend fun extractItems(body: BingImageResponseBody): Sequence<SearchImage> {

        return body.value.asSequence().mapNotNull { toSearchResult(it) }

    }

    private fun toSearchResult(item: ImageItem): SearchImage? {

        return when {

            // Items whose thumbnail or full URL fails isHttps are dropped rather than failing the
            // page.
            !isHttps(item.thumbnailUrl) -> null

            !isHttps(item.contentUrl) -> null

            else -> SearchImage(

                id = item.imageId.hashCode(),

                previewUrl = item.thumbnailUrl,

                url = item.contentUrl,

                source = item,

                enabled = isEnabled(),

                optionalValue = optionalValue(),

                origin = endpoint

            )

        }

    }

}
