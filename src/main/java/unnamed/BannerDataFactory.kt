/*
 * Supplies the banner list for a Compose screen, keyed by placement. getBannerDataState first
 * shows banners read from an MMKV cache, or a built-in image for the known keys, then replaces
 * them on the IO dispatcher with the result of a fetch. A fetch reuses the cache while under ten
 * minutes have passed since the last successful one. Otherwise it calls the remote API, writes
 * every group in the response to the cache, and converts the beans for the requested key. Both
 * paths turn beans into BannerItem kinds and drop function banners the device cannot use.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import com.ralbenex.commont.R
import com.ralbenex.commont.remoteBanner.RemoteBannerBean
import com.ralbenex.commont.remoteBanner.RemoteBannerBeanList
import com.ralbenex.commont.remoteBanner.RemoteBannerGroupBean
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object BannerDataFactory {

    /**
     * MMKV instance id used for both reading and writing banner groups; each placement key is
     * stored as its own entry inside it.
     */
    const val CACHE_KEY = "RemoteBannerCacheKey"

    /**
     * Shared by all keys, so a successful fetch for one key also opens the cache window for the
     * others. It starts at zero, so the first fetch in a process goes to the network.
     */
    private var lastFetchTime: Long = 0L
    /**
     * Ten minutes: 10 × 60 × 1000 = 600000 ms.
     */
    private const val CACHE_DURATION_MS = 10 * 60 * 1000L


    // Drops function banners whose features are not available on this device.
    private fun filterAvailable(banners: List<BannerItem>): List<BannerItem> {
        return try {
            // If both checks pass, nothing is filtered. With no network, all four AI features are
            // dropped. With network but without face mosaic allowed, only face mosaic is dropped.
            if (AppFeatures.isNetworkAvailable() && AppFeatures.isFaceMosaicAllowed()) {
                banners
            } else {
                val excluded = mutableListOf<String>().apply {
                    if (!AppFeatures.isNetworkAvailable()) {
                        add("MainFeatureAIArt")
                        add("MainFeatureAIExpand")
                        add("MainFeatureAIHair")
                        add("MainFeatureAIFaceMosaic")
                    } else {
                        if (!AppFeatures.isFaceMosaicAllowed()) {
                            add("MainFeatureAIFaceMosaic")
                        }
                    }
                }
                banners.filterNot { banner ->
                    banner is BannerItem.Func && banner.funcType in excluded
                }
            }
        } catch (_: ExceptionInInitializerError) {
            banners
        }
    }

    @Composable
    fun getBannerDataState(key: String): State<List<BannerItem>> {
        // remember keeps this cache read to the first composition, so recompositions do not read
        // MMKV again.
        val cachedBanners = remember { filterAvailable(loadBanners(key)) }

        // Neither remember nor produceState is keyed on key, so both keep their first result and
        // producer for as long as this call site stays in the composition.
        return produceState(initialValue = cachedBanners) {
            withContext(Dispatchers.IO) {
                val fetched = fetchBanners(key)
                // A null fetch, from a failure or a key missing from the response, keeps the
                // cached list instead of clearing the banners.
                value = fetched?.let(::filterAvailable) ?: cachedBanners
            }
        }
    }

    /**
     * Cache first; an absent entry or a failed read falls back to the built-in defaults.
     */
    private fun loadBanners(key: String): List<BannerItem> =
        readCachedBanners(key) ?: defaultBanners(key)

    @Suppress("SwallowedException")
    private fun readCachedBanners(key: String): List<BannerItem>? {
        return try {
            val cache = MMKV.mmkvWithID(CACHE_KEY)
            // An absent key yields null from decodeParcelable, and any throw is also mapped to
            // null.
            cache.decodeParcelable(key, RemoteBannerBeanList::class.java)?.let(::fromCachedList)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Only main, HMain and SMain have a built-in image, each paired with an empty bean; any other
     * key starts with no banners.
     */
    private fun defaultBanners(key: String): List<BannerItem> =
        when (key) {
            "main" -> listOf(
                BannerItem.Image(
                    imageVal = R.drawable.ic_main_big_image,
                    bean = RemoteBannerBean(),
                )
            )

            "HMain" -> listOf(
                BannerItem.Image(
                    imageVal = R.drawable.ic_main_big_image_land,
                    bean = RemoteBannerBean(),
                )
            )

            "SMain" -> listOf(
                BannerItem.Image(
                    imageVal = R.drawable.ic_main_big_image_port,
                    bean = RemoteBannerBean(),
                )
            )

            else -> emptyList()
        }

    @Suppress("SwallowedException")
    private suspend fun fetchBanners(key: String): List<BannerItem>? {
        val now = System.currentTimeMillis()
        // Within the cache window, serve what the last fetch stored.
        if (now - lastFetchTime < CACHE_DURATION_MS) {
            // This can be null when the last response had no entry for this key, and the caller
            // then keeps its cached list.
            return readCachedBanners(key)
        }

        val result = fetchBannerGroup(RemoteBannerApi.INSTANCE.createApi())
        result.exceptionOrNull()?.let { error ->
            AppFeatures.reportException(error)
        }

        // mapCatching turns a throw during conversion into a failure, so lastFetchTime is not
        // advanced then. A response that lacks this key still counts as a success and starts the
        // window.
        return result.mapCatching { bannerGroup ->
            cacheGroup(bannerGroup)
            bannerGroup.data[key]?.let(::toBannerItems)
        }.onSuccess {
            lastFetchTime = System.currentTimeMillis()
        }.getOrNull()
    }

    /**
     * Each group overwrites the entry under the same key, and entries for keys absent from the
     * response are left as they were.
     */
    private fun cacheGroup(bannerGroup: RemoteBannerGroupBean) {
        val cache = MMKV.mmkvWithID(CACHE_KEY)
        try {
            bannerGroup.data.forEach { (itemKey, list) ->
                cache.encode(itemKey, RemoteBannerBeanList(list))
            }
        } catch (error: Exception) {
            AppFeatures.reportException(error)
        }
    }

    private fun fromCachedList(bannerList: RemoteBannerBeanList): List<BannerItem> =
        toBannerItems(bannerList.data)

    /**
     * Precedence: a non-empty click URL makes a Link even when funcType is also set. funcType
     * makes a Func only when there is no URL, and otherwise the banner is a plain Image.
     */
    private fun toBannerItems(list: List<RemoteBannerBean>): List<BannerItem> =
        list.map { banner ->
            val imageVal = resolveImage(banner)
            when {
                banner.imgClickUrl.isNotEmpty() ->
                    BannerItem.Link(
                        linkUrl = banner.imgClickUrl,
                        imageVal = imageVal,
                        bean = banner,
                    )

                banner.funcType.isNotEmpty() ->
                    BannerItem.Func(
                        funcType = banner.funcType,
                        imageVal = imageVal,
                        bean = banner,
                    )

                else ->
                    BannerItem.Image(
                        imageVal = imageVal,
                        bean = banner,
                    )
            }
        }

    /**
     * Returns an Int drawable id when the name matches a bundled image, otherwise the bean's URL
     * string, so imageVal may hold either type.
     */
    private fun resolveImage(bean: RemoteBannerBean): Any {
        val resId = drawableForImage(bean.imgName)
        return if (resId != -1) resId else bean.imgUrl
    }

    @DrawableRes
    private fun drawableForImage(imgName: String?): Int {
        // -1 is the "no bundled drawable" marker checked by resolveImage.
        val name = imgName ?: return -1
        if (name.isBlank()) return -1

        // Matching is by prefix and in the order listed, so any suffix after a prefix still maps
        // to the same drawable.
        return when {
            name.startsWith("iOS_retouch_banner_RemoveObject") -> R.drawable.banner_delete_object
            name.startsWith("Android_retouch_banner_一键抠图") -> R.drawable.banner_one_click_cutout
            name.startsWith("Android_retouch_banner_面部重塑") -> R.drawable.banner_facial_reshaping
            name.startsWith("Android_retouch_banner_替换消除") -> R.drawable.banner_replace_eliminate
            name.startsWith("Android_retouch_banner_puzzle") -> R.drawable.banner_puzzle
            name.startsWith("iOS_retouch_banner_ins") -> R.drawable.banner_ins
            else -> -1
        }
    }
}

/**
 * One remote or built-in banner: its image (a drawable id or a URL) and the bean it came from.
 * Func banners open a feature by funcType, Link banners open a URL, Image banners only show.
 */
sealed class BannerItem {
    abstract val imageVal: Any
    abstract val bean: RemoteBannerBean

    /**
     * Method forms of bean and imageVal.
     */
    fun bean(): RemoteBannerBean = bean

    fun imageModel(): Any = imageVal

    /** A banner whose click goes to the listener with [target]. */
    sealed class Action : BannerItem() {
        abstract fun target(): String
    }

    data class Func(
        val funcType: String,
        override val imageVal: Any,
        override val bean: RemoteBannerBean,
    ) : Action() {
        override fun target(): String = funcType
    }

    /**
     * Link does not extend Action, so code that handles Action never receives a Link.
     */
    data class Link(
        val linkUrl: String,
        override val imageVal: Any,
        override val bean: RemoteBannerBean,
    ) : BannerItem() {
        fun uri(): String = linkUrl
    }

    data class Image(
        override val imageVal: Any,
        override val bean: RemoteBannerBean,
    ) : BannerItem()
}
