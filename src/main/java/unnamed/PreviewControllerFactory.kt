package unnamed

import coil3.ImageLoader
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.CoroutineScope
import kotlin.time.Duration.Companion.seconds

class PreviewControllerFactory(
    private val scope: CoroutineScope,
    private val surfaceHelper: Lazy<OffScreenGLSurfaceHelper>,
    private val engine: Lazy<BitmapProcessor>
) : ResultProvider.Factory<MaterialItemData> {

    /**
     * Each holder is created on first use and then shared by every fetcher this factory creates.
     */
    private val paramsHolder by lazy { createParamsHolder(this) }
    private val sourceHolder by lazy { createSourceHolder(this) }
    private val filterHolder by lazy { createFilterHolder(this) }

    override fun create(
        material: MaterialItemData,
        options: Options,
        imageLoader: ImageLoader
    ): ResultProvider? {
        // Only lipstick, blush and freckle materials get a provider; any other material yields
        // null.
        return when (material) {
            is LipstickColorMaterial -> MakeupFetcher(
                ColoringRequest(
                    material.colorValue,
                    1f,
                    0.298f,
                    material.originalModel
                ), options, imageLoader,
                surfaceHelper, lazy(paramsHolder::sharedValue)
            )

            is BlushMaterial -> MakeupPreviewFetcher(
                material = material,
                options = options,
                imageLoader = imageLoader,
                lazySource = lazy(sourceHolder::sharedValue),
                surfaceHelper = surfaceHelper,
                lazyFilter = lazy(filterHolder::sharedValue),
                configMapper = BlushMaterial::toPreviewMakeupConfig
            )

            is FreckleMaterial -> MakeupPreviewFetcher(
                material = material,
                options = options,
                imageLoader = imageLoader,
                surfaceHelper = surfaceHelper,
                lazyFilter = lazy(filterHolder::sharedValue),
                lazySource = lazy(sourceHolder::sharedValue),
                configMapper = FreckleMaterial::toPreviewMakeupConfig
            )
            else -> return null
        }
    }


    companion object {
        fun createParamsHolder(factory: PreviewControllerFactory): ExpiringValue<ColoringStyle> {
            return ExpiringValue(
                factory.scope, 30.seconds, ::ColoringStyle
            )
        }

        /**
         * Reading engine.value here means the engine is first created when a source value is
         * built, not when the factory is constructed.
         */
        fun createSourceValue(factory: PreviewControllerFactory): CachedImageFilter {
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
                timeout = 30.seconds,
                factory = ::createFilterState,
                destroy = { releaseFilter(factory, it) }
            )
        }

        fun createFilterState(): GpuMakeupFilter {
            return GpuMakeupFilter()
        }

        /**
         * The surface helper is cleared only when it still holds this filter, so a filter
         * installed later is left attached. Reading surfaceHelper.value creates the helper if
         * nothing has created it yet.
         */
        fun releaseFilter(factory: PreviewControllerFactory, filter: GpuMakeupFilter) {
            if (filter === factory.surfaceHelper.value.filter) {
                factory.surfaceHelper.value.clearFilterAsync()
            }
        }
    }
}
