/*
 * Builds effect processors by integer type and caches them, all sharing one BrushMaskRenderer.
 * getFilter creates a processor with createFilter on its first request and passes it through
 * PassThroughHelper with enableCache. It then stores the result so later requests reuse it. Types
 * 12 to 16 wrap other cached processors, so requesting them fills those entries too.
 */
package unnamed

import android.content.Context
import com.sydetro.touchretouch.effect.ai.AiEffectProcessor
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.jni.JniUtils
import java.util.Objects

class FilterRegistry(
    repository: BrushMaskRenderer,
    private val enableCache: Boolean,
    private val context: Context?,
){

    private val repository = repository

    /**
     * Deferred so PicubApi.createService() runs only on the first read of value. Type 1 receives
     * the Lazy itself and type 10 reads it inside its callback, so they share one service.
     */
    private  val lazyService = lazy {
        createDefaultConfig()
    }

    private val filterCache = HashMap<Int, EffectProcessor>()

    private val cacheManager = PassThroughHelper()

    /**
     * Any exception stops the loop, so the processors after a throwing reset() are left unreset.
     * The cache itself is kept.
     */
    fun stopAll() {
        try {
            filterCache.values.forEach {
                it.reset()
            }
        } catch (e: Exception) { }
    }

    fun createFilter(i: Int): EffectProcessor {
        // Unlisted types fall back to the cached type 0 processor. For example, createFilter(42)
        // returns getFilter(0) rather than a new instance.
        return when (i) {
            0 -> ContextBinding(AppUtils.getApplication(), repository)
            1 ->{
                val bitmapFilter = BitmapFilter(repository, lazyService)
                bitmapFilter.resetTimeoutMillis(Long.MAX_VALUE)
                return bitmapFilter
            }
            2 -> {
                val backgroundEffect = BackgroundEffect(repository)
                backgroundEffect.resetTimeoutMillis(Long.MAX_VALUE)
                return backgroundEffect
            }
            3 -> {
                val localColorEffect = LocalColorEffect(repository)
                localColorEffect.colorModeIndex = 0
                return localColorEffect
            }
            4 -> {
                val localColorEffect = LocalColorEffect(repository)
                localColorEffect.colorModeIndex = 1
                return localColorEffect
            }
            5 -> {
                return MaskedEffect(repository)
            }
            // Objects.requireNonNull throws when JniUtils.getAccKey() returns null, so neither
            // this type nor type 8 can be created without the key.
            6 -> return AiEffectProcessor(
                repository,
                Objects.requireNonNull(JniUtils.getAccKey()),
                AppUtils.getApplication(),
                false,
                { AccessKey.fetchTypeNineOrTen(false)?.accessKeySecret },
                UrlCrypto::decrypt,
                ::encryptByPublicKey,
                RetrofitFactory::createRetrofit
            )
            7 -> {
                return RepositoryEffect(
                    repository
                )
            }
            8 -> {
                // The ads flag is a lambda, so it reflects VipManager's VIP status each time it is
                // invoked, not at creation.
                return DiffusionAiEffect(
                    Objects.requireNonNull<String>(
                        JniUtils.getAccKey()
                    ),
                    AppUtils.getApplication(),
                    AppFeatures.isChineseCached(),
                    RetrofitFactory::createRetrofit,
                    { shouldShowAds() },
                    repository,
                )
            }
            9 -> return NetworkModuleEffect(repository)
            10 -> return LaplacianOptimizationEffect(
                { b1, p1->
                    with(PicubApi) { lazyService.value.fixImageWith(b1, p1) }
                },
                repository
            )
            11 -> return DefaultEffect(AppFeatures.isFeatureSix(), AppUtils.getApplication(), repository)
            // Wrapping goes through getFilter. For example, getFilter(12) also caches type 11, and
            // the wrapper shares that instance with direct type 11 callers.
            12 -> return SuperResolutionEffect(getFilter(11))
            13 -> {
                return SuperResolutionEffect(getFilter(1))
            }
            14 -> {
                return SuperResolutionEffect(getFilter(2))
            }
            15 -> {
                return SuperResolutionEffect(getFilter(0))
            }
            16 -> {
                return SuperResolutionEffect(getFilter(6))
            }
            17 -> {
                return BitmapTransform(context ?: AppUtils.getApplication(), repository)
            }
            else -> return getFilter(0)
        }
    }

    fun getFilter(filterType: Int): EffectProcessor {
        var filter = filterCache[filterType]
        if (filter == null) {
            filter = cacheManager.passThrough(
                filterType,
                createFilter(filterType),
                enableCache
            )

            // Stores what passThrough returned, which is not necessarily the freshly created
            // object.
            filterCache[filterType] = filter
        }
        return filter
    }

    fun getRepository(): BrushMaskRenderer {
        return repository
    }

    /**
     * Calls setup() on each cached processor, then empties the map so the next getFilter builds
     * new instances. If a call throws, the rest are skipped and the cache is not cleared.
     */
    fun releaseAll() {
        try {
            filterCache.values.forEach {
                it.setup()
            }

            filterCache.clear()
        } catch (e: Exception) { }
    }

    companion object {
        fun createDefaultConfig(): PicubApi {
            return PicubApi.createService()
        }

        private fun shouldShowAds(): Boolean {
            return !VipManager.getInstance().isVip()
        }
    }
}
