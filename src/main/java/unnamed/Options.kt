/*
 * Groups the settings for one image load: target size, scale, precision, an optional disk cache
 * key, file system, cache policies and extras. By default it fits exactly and enables memory, disk
 * and network caching.
 */
package unnamed

import coil3.request.CachePolicy
import coil3.size.Precision
import coil3.size.Scale
import android.content.Context
import okio.FileSystem

data class Options(
    val context: Context,
    val size: SizeData = SizeData.ZERO,
    val scale: Scale = Scale.FIT,
    val precision: Precision = Precision.EXACT,
    val diskCacheKey: String? = null,
    val fileSystem: FileSystem = DefaultFactory.getDefault(),
    val memoryCachePolicy: CachePolicy = CachePolicy.ENABLED,
    val diskCachePolicy: CachePolicy = CachePolicy.ENABLED,
    val networkCachePolicy: CachePolicy = CachePolicy.ENABLED,
    val extras: Extras = Extras.EMPTY
)
