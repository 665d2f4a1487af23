/*
 * Every loader builder here ends in toImageLoader, which wraps an ImageLoaderRef in
 * CallFactoryNetworkClient. The factory overloads all share the JVM name "factory" and differ only
 * in their parameters. They defer building the loader by handing Factory a lambda, and those
 * without a supplied reference fall back to AiServiceApi().
 */
package unnamed

import coil3.disk.DiskCache
import coil3.ImageLoader
import android.content.Context
import coil3.network.ConnectivityChecker

fun defaultDiskCache(): DiskCache = DiskCache

fun defaultCachePolicy(): CachePolicy = CachePolicy.DEFAULT

fun defaultCachePolicyAlt(): CachePolicy = CachePolicy.DEFAULT

fun buildImageLoader(ref: () -> ImageLoaderRef): ImageLoader = toImageLoader(ref())

fun buildImageLoaderWithCache(ref: () -> ImageLoaderRef): ImageLoader = toImageLoader(ref())

fun buildImageLoaderFromLazy(ref: () -> ImageLoaderRef): ImageLoader = toImageLoader(ref())

fun buildDefaultImageLoader(): ImageLoader = toImageLoader(AiServiceApi())

fun buildImageLoaderLazy(ref: () -> ImageLoaderRef): ImageLoader = toImageLoader(ref())

fun buildImageLoaderFrom(ref: ImageLoaderRef): ImageLoader = toImageLoader(ref)

fun defaultNetworkCachePolicy(): CachePolicy = CachePolicy.DEFAULT

/**
 * This is the single point where every builder and factory here gets its loader, so changes here
 * reach all of them.
 */
fun toImageLoader(ref: ImageLoaderRef): ImageLoader = CallFactoryNetworkClient(ref)

/**
 * The loader is built only when Factory invokes this lambda. A new AiServiceApi is created on each
 * invocation.
 */
@JvmName("factory")
fun defaultFactory(): Factory = Factory(imageLoader = { buildDefaultImageLoader() })

@JvmName("factory")
fun factoryFromImageLoader(ref: ImageLoaderRef): Factory = Factory(imageLoader = { buildImageLoaderFrom(ref) })

@JvmName("factory")
fun factoryFromLazyImageLoader(ref: () -> ImageLoaderRef): Factory = Factory(imageLoader = { buildImageLoader(ref) })

/**
 * Callers may override either supplier, and defaults apply independently to each.
 */
@JvmName("factory")
fun factoryWithCachePolicy(
    ref: () -> ImageLoaderRef = { AiServiceApi() },
    ref2: () -> CachePolicy = { defaultCachePolicy() },
): Factory = Factory(
    imageLoader = { buildImageLoaderLazy(ref) },
    cachePolicy = ref2,
)

/**
 * At HIDDEN level it stays in the bytecode for existing callers, but Kotlin source can no longer
 * call it.
 */
@Deprecated(message = "Kept for binary compatibility.", level = DeprecationLevel.HIDDEN)
@JvmName("factory")
fun factoryWithInterceptors(
    ref: () -> ImageLoaderRef = { AiServiceApi() },
    ref2: () -> CachePolicy = { defaultNetworkCachePolicy() },
    ref3: (Context) -> ConnectivityChecker = { ConnectivityChecker(it) },
): Factory = Factory(
    imageLoader = { buildImageLoaderWithCache(ref) },
    cachePolicy = ref2,
    connectivityChecker = ref3,
)

/**
 * This is the widest overload, and it also lets the caller supply the disk cache.
 */
@JvmName("factory")
fun factoryWithContext(
    ref: () -> ImageLoaderRef = { AiServiceApi() },
    ref2: () -> CachePolicy = { defaultCachePolicyAlt() },
    ref3: (Context) -> ConnectivityChecker = { ConnectivityChecker(it) },
    ref4: () -> DiskCache = { defaultDiskCache() },
): Factory = Factory(
    imageLoader = { buildImageLoaderFromLazy(ref) },
    cachePolicy = ref2,
    connectivityChecker = ref3,
    diskCache = ref4,
)
