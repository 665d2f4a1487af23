package unnamed

import coil3.size.Size
import coil3.size.Precision
import coil3.request.ImageRequest
import coil3.ImageLoader
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import coil3.request.LifecycleRequestDelegate
import coil3.request.ViewTargetRequestDelegate
import kotlinx.coroutines.Job

/**
 * 视图目标请求代理工厂
 * 负责为绑定到 View 的请求创建生命周期管理代理，
 * 并处理硬件位图配置的校验与降级逻辑
 * @property imageLoader 关联的图片加载器实例
 * @property requestService 请求服务
 * @property imageConfig 图片配置对象
 */
class ViewTargetDelegateFactory(
    private val imageLoader: ImageLoader,
    private val requestService: RequestService,
    imageConfig: ImageConfig?
) : RequestDelegateFactory {

    /**
     * 硬件图片支持检测器
     * 通过图片配置动态判断当前设备是否支持硬件位图及尺寸限制
     */
    private val hardwareChecker = HardwareCheckerFactory.create(imageConfig)

    /**
     * 为给定请求创建对应的请求代理
     * 若目标为 ViewHost，则创建绑定 View 生命周期的代理；否则回退到通用生命周期代理或空代理
     * @param request 包含目标、生命周期信息的图片请求
     * @param job 当前请求关联的协程 Job，用于生命周期绑定
     * @param observeLifecycleIfNoView 当请求未绑定 View 时，是否尝试监听请求上下文的生命周期
     * @return 适用于当前目标的请求代理实例
     */
    override fun createDelegate(
        request: ImageRequest,
        job: Job,
        observeLifecycleIfNoView: Boolean
    ): RequestDelegate {
        // The request's own lifecycle always wins over one looked up from a context, for View
        // targets and others alike.
        val target = request.target

        if (target is ViewHost<*>) {
            val lifecycle = request.lifecycle

            // Without an explicit lifecycle, a View target observes the lifecycle found from its
            // view's context.
            return ViewTargetRequestDelegate(imageLoader, request, target, lifecycle ?: lifecycleOf(request), job)
        } else {
            // A non-View target gets a context lifecycle only when observeLifecycleIfNoView is
            // true; otherwise it may end up with none.
            val lifecycle = request.lifecycle
                ?: (if (observeLifecycleIfNoView) lifecycleOf(request) else null)

            return if (lifecycle != null) {
                LifecycleRequestDelegate(lifecycle, job)
            } else {
                // With no lifecycle at all, the delegate wraps only the job's scope, so no
                // lifecycle event touches the request.
                Disposables.create(Disposables.scopeOf(job))
            }
        }
    }

    /**
     * 根据当前配置进行硬件位图回退处理
     * 如果所需位图配置为硬件类型且当前环境不支持，则改用 ARGB_8888
     * @param options 原始配置
     * @return 经过回退校验后的配置
     */
    override fun fallbackConfig(options: Options): Options {
        var redundantConfig = options.extras
        var needsUpdate = false

        // Only a hardware config on a device without hardware bitmap support is rewritten to
        // ARGB_8888.
        if (!allowsHardware(options)) {
            needsUpdate = true
            redundantConfig = redundantConfig
                .toBuilder()
                .put(
                    Extras.Key.presetConfigKey,
                    Bitmap.Config.ARGB_8888
                )
                .build()
        }

        // Unchanged options are returned as the same instance rather than a copy.
        return if (needsUpdate) {
            options.copy(extras = redundantConfig)
        } else {
            options
        }
    }

    /**
     * 检查当前内存缓存值的 Bitmap 配置是否与请求要求兼容
     * @param request 原始图片请求
     * @param cacheValue 内存缓存中的值
     * @return 如果缓存可安全复用返回 true，否则返回 false
     */
    override fun canReuseCache(
        request: ImageRequest,
        cacheValue: MemoryCache.Value
    ): Boolean {
        val image = cacheValue.image

        // Only bitmaps carry a Bitmap.Config to check; any other cached image is reusable as is.
        if (image is BitmapImage) {
            val bitmap = image.bitmap
            val configFlag = BitmapSizer.configOf(bitmap)

            // A cached hardware bitmap is reused only while isConfigValid still accepts hardware
            // for this request.
            return isConfigValid(request, configFlag)
        } else {
            return true
        }
    }

    /**
     * 根据请求和图片尺寸构建每个图片单独的处理选项（Options）
     * @param baseRequest 已基于 defaults 解析完的请求
     * @param baseSize 解析结果的目标 Size
     * @return 封装了所有处理参数与扩展数据的 Options 对象
     */
    override fun createOptions(
        baseRequest: ImageRequest,
        baseSize: Size
    ): Options {
        return Options(
            baseRequest.context,
            baseSize,
            baseRequest.scale,
            baseRequest.precision,
            baseRequest.diskCacheKey,
            baseRequest.fileSystem,
            baseRequest.memoryCachePolicy,
            baseRequest.diskCachePolicy,
            baseRequest.networkCachePolicy,
            buildParameters(baseRequest, baseSize)
        )
    }

    /**
     * 套用加载器的默认值，并为未显式设置的尺寸解析器、缩放与精度补全取值
     * @param request 原始图片请求
     * @return 补全后的请求
     */
    override fun withDefaults(request: ImageRequest): ImageRequest {
        // Loader defaults are merged first; the checks below fill only the values still null in
        // request.defaults.
        val newRequestBuilder = request.newBuilder()
            .defaults(imageLoader.newRequestBuilder())

        var resolvedSizeResolver = request.defaults.sizeResolver

        if (resolvedSizeResolver == null) {
            // The chosen resolver is kept so that precision below is decided against the same
            // resolver.
            resolvedSizeResolver = resolveScale(request)
            newRequestBuilder.setSizeResolver(resolvedSizeResolver)
        }
        if (request.defaults.scale == null) {
            newRequestBuilder.setScale(resolveSize(request))
        }
        if (request.defaults.precision == null) {
            newRequestBuilder.setPrecision(resolvePrecision(request, resolvedSizeResolver))
        }

        return newRequestBuilder.build()
    }

    /**
     * 获取与请求目标 View 绑定的生命周期
     * 若请求未绑定 View，则回退到请求上下文的生命周期
     * @param request 图片请求
     * @return 可用于监听生命周期事件的 Lifecycle 实例
     */
    private fun lifecycleOf(request: ImageRequest): Lifecycle {
        var context: Context = request.context
        val target = request.target

        // The view's context is preferred over request.context when looking up the lifecycle.
        if (target is ViewHost<*>) {
            context = (target as ViewHost<*>).view.context
        }

        return context.findLifecycle()
    }

    /**
     * 判断当前请求是否可以使用请求中的 Bitmap 配置
     * 需满足：无变换或该配置可用于变换；若为硬件配置，还需配置合法且目标尺寸受支持
     * @param request 图片请求
     * @param size 目标显示尺寸
     * @return 若可使用该配置返回 true，否则返回 false
     */
    private fun canUseHardwareConfig(
        request: ImageRequest,
        size: Size
    ): Boolean {
        val transformations = request.`readTransformations`()
        // With any transformation, the requested config must be in allowedConfigs(), or hardware
        // use is refused.
        val inexact =
            transformations.isNotEmpty() && !allowedConfigs().contains(getConfig(request))

        // A hardware config additionally needs isConfigValid and a size the hardware checker
        // accepts.
        val hardwareSwitch = BitmapSizer.isHardware(
            getConfig(request)
        ) && (!isConfigValid(request, getConfig(request)) || !hardwareChecker.isSizeSupported(
            size
        ))

        return !inexact && !hardwareSwitch
    }

    /**
     * 判断当前选项配置是否允许使用硬件位图
     * 若所需位图配置非硬件类型，直接允许；若为硬件类型，还需设备支持硬件位图
     * @param options 待检查的选项
     * @return 若允许返回 true，否则返回 false
     */
    private fun allowsHardware(options: Options): Boolean {
        return !BitmapSizer.isHardware(getConfigDefault(options)) || hardwareChecker.supportsHardware()
    }

    /**
     * 判断给定的 Bitmap 配置对当前请求是否合法
     * 若配置为硬件位图，需满足：允许非精确复用、目标 View 若挂载则必须开启硬件加速
     * @param request 图片请求
     * @param config   待校验的 Bitmap 配置标识
     * @return 配置合法返回 true，否则返回 false
     */
    private fun isConfigValid(
        request: ImageRequest,
        config: Bitmap.Config
    ): Boolean {
        if (!BitmapSizer.isHardware(config)) {
            return true
        }

        if (!isInexactAllowed(request)) {
            return false
        }

        val target = request.target
        if (target is ViewHost<*>) {
            val view: View = target.view

            // Hardware acceleration is only checked on an attached view; a detached view does not
            // block hardware.
            if (view.isAttachedToWindow) {
                if (!view.isHardwareAccelerated) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * 根据请求配置构建内部扩展参数对象
     * 包含 Bitmap 配置与复用策略的依赖项
     * @param request 图片请求
     * @param size 目标显示尺寸
     * @return 封装了硬件配置与复用标志的 Parameters
     */
    private fun buildParameters(
        request: ImageRequest,
        size: Size
    ): Extras {
        var config = getConfig(request)
        val allowInexact = isReuseAllowed(request)

        // Any config refused here is replaced by ARGB_8888 before the extras are built.
        if (!canUseHardwareConfig(request, size)) {
            config = Bitmap.Config.ARGB_8888
        }

        // Inexact reuse needs reuse allowed, no transformations and a config other than ALPHA_8.
        var inexactKey = allowInexact && request.`readTransformations`()
            .isEmpty() && config != Bitmap.Config.ALPHA_8

        var extrasBuilder = Extras.Builder(
            request.defaultExtras.getData().getPropertyNode() + request.getExtras().getPropertyNode()
        )

        // Keys are written only when they differ from the request's own value, leaving matching
        // values to the merged extras.
        if (config != getConfig(request)) {
            extrasBuilder = extrasBuilder.put(Extras.Key.presetConfigKey, config)
        }

        if (inexactKey != isReuseAllowed(request)) {
            extrasBuilder = extrasBuilder.put(Extras.Key.presetAllowInexactKey, inexactKey)
        }

        return extrasBuilder.build()
    }

    /**
     * 解析采样精度
     * 当未显式设置尺寸解析器且解析结果为默认值、或目标 ImageView 与 ViewSizeResolver 的 View 相同时，
     * 返回 INEXACT，其余返回 EXACT
     * @param request     请求对象
     * @param sizeResolver 最终解析的尺寸解析器
     * @return 采样精度模式
     */
    private fun resolvePrecision(
        request: ImageRequest,
        sizeResolver: DataProvider
    ): Precision {
        // No explicit resolver and the default resolver chosen gives INEXACT.
        if (request.defaults.sizeResolver != null || sizeResolver != DataProvider.DEFAULT_INSTANCE) {
            val target = request.target
            if (target is ViewHost<*>) {
                val view: View = (target as ViewHost<*>).view

                if (view is ImageView) {
                    // An ImageView measured by its own ViewSizeResolver gets INEXACT; every other
                    // case here is EXACT.
                    if (sizeResolver is ViewSizeResolver<*> && view == (sizeResolver as ViewSizeResolver<*>).view) {
                        return Precision.INEXACT
                    }
                }
            }

            return Precision.EXACT
        } else {
            return Precision.INEXACT
        }
    }

    /**
     * 解析缩放策略
     * 若目标 View 为 ImageView，根据其 scaleType 转换缩放策略；否则使用请求的缩放值
     * @param request 请求对象
     * @return DataScale 缩放策略
     */
    private fun resolveSize(request: ImageRequest): ImageDataScale {
        val target = request.target
        var view: View? = null

        if (target is ViewHost<*>) {
            view = (target as ViewHost<*>).view
        }

        if (view is ImageView) {
            return scaleTypeOf((view as ImageView))
        } else {
            return request.scale
        }
    }

    /**
     * 解析并返回最终的尺寸解析器
     * 规则：若目标为 ImageView 且 scaleType 为 CENTER 或 MATRIX，返回默认尺寸解析器；
     * 其余 View 目标使用其 ViewSizeResolver；
     * 若没有任何 View 目标，则返回默认尺寸解析器。
     *
     * @param request 用户提供的图片请求，包含目标视图等信息。
     * @return     用于执行尺寸计算的数据提供者对象。
     */
    private fun resolveScale(request: ImageRequest): DataProvider {
        val target = request.target

        if (target is ViewHost<*>) {
            val view = (target as ViewHost<*>).view

            if (view is ImageView) {
                val imageView = view
                val scaleType = imageView.scaleType
                // CENTER and MATRIX do not fit the image to the view bounds, so the view's size is
                // not used for them.
                if (scaleType == ImageView.ScaleType.CENTER ||
                    scaleType == ImageView.ScaleType.MATRIX
                ) {
                    return DataProvider.DEFAULT_INSTANCE
                }
            }
            // Non-ImageView targets and other scale types are sized from the view.
            return create(view)
        }

        return DataProvider.DEFAULT_INSTANCE
    }
}
