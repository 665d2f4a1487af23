/*
 * A Coil fetcher factory that turns makeup material items into preview fetchers. create picks a
 * fetcher by material type. All fetchers from one factory share three lazily built ExpiringValue
 * holders, for a ColoringStyle, a CachedImageFilter and a GpuMakeupFilter, each with a 30-second
 * timeout on the factory's scope. When the GPU filter is discarded, it is also detached from the
 * shared surface helper if it is the filter currently set there.
 */
package unnamed

import coil3.ImageLoader
import coil3.fetch.Fetcher
import coil3.request.Options
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.CoroutineScope
import kotlin.time.Duration.Companion.seconds

class PreviewControllerFactory(
    private val scope: CoroutineScope,
    private val surfaceHelper: Lazy<OffScreenGLSurfaceHelper>,
    private val engine: Lazy<BitmapProcessor>
) : Fetcher.Factory<MaterialItemData> {

    /**
     * Each holder is created on first access; passing this lets the companion builders read scope,
     * engine and surfaceHelper.
     */
    private val paramsHolder by lazy { createParamsHolder(this) }
    private val sourceHolder by lazy { createSourceHolder(this) }
    private val filterHolder by lazy { createFilterHolder(this) }

    override fun create(
        data: MaterialItemData,
        options: Options,
        imageLoader: ImageLoader
    ): Fetcher? {
        // A bound reference such as paramsHolder::get forces the holder when its branch runs, but
        // get is only called when the fetcher reads the lazy. Returning null for other data lets
        // Coil try its other factories.
        return when (val material = data) {
            is LipstickColorMaterial -> MakeupFetcher(
                ColoringRequest(
                    material.color,
                    1f,
                    0.298f,
                    material.iconRes
                ), options, imageLoader,
                surfaceHelper, lazy(paramsHolder::get)
            )

            is MakeupMaterial -> MakeupPreviewFetcher(
                material = material,
                host = options,
                processor = imageLoader,
                faceDetector = lazy(sourceHolder::get),
                glHelper = surfaceHelper,
                makeupRenderer = lazy(filterHolder::get),
                configProvider = MakeupMaterial::toPreviewMakeupConfig
            )

            is FreckleMaterial -> MakeupPreviewFetcher(
                material = material,
                host = options,
                processor = imageLoader,
                glHelper = surfaceHelper,
                makeupRenderer = lazy(filterHolder::get),
                faceDetector = lazy(sourceHolder::get),
                configProvider = FreckleMaterial::toPreviewMakeupConfig
            )
            else -> return null
        }
    }


    companion object {
        fun createParamsHolder(factory: PreviewControllerFactory): ExpiringValue<ColoringStyle> {
            return ExpiringValue(
                factory.scope, 30.seconds, { ColoringStyle() }
            )
        }

        fun createSourceValue(factory: PreviewControllerFactory): CachedImageFilter {
            // Forces the engine lazy only when the source holder loads a value.
            return CachedImageFilter(factory.engine.value)
        }

        fun createSourceHolder(factory: PreviewControllerFactory): ExpiringValue<CachedImageFilter> {
            return ExpiringValue(
                factory.scope, 30.seconds, {
                    createSourceValue(factory)
                })
        }

        fun createFilterHolder(factory: PreviewControllerFactory): ExpiringValue<GpuMakeupFilter> {
            return ExpiringValue(
                scope = factory.scope,
                timeoutMillis = 30.seconds,
                loader = ::createFilterState,
                onDiscard = { releaseFilter(factory, it) }
            )
        }

        fun createFilterState(): GpuMakeupFilter {
            return GpuMakeupFilter()
        }

        fun releaseFilter(factory: PreviewControllerFactory, filter: GpuMakeupFilter) {
            // This is an identity check, so only the discarded instance is cleared, and a
            // different filter the helper currently holds stays in place.
            if (filter === factory.surfaceHelper.value.filter) {
                factory.surfaceHelper.value.clearFilterAsync()
            }
        }
    }
}
